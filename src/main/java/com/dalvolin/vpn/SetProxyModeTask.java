/*
 * Blocking task that sets the native proxy mode on the looper thread and hands the native boolean
 * back to the waiting caller.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class SetProxyModeTask extends BlockingResultTask {

    private final int mode;

    SetProxyModeTask(VpnLooperThread loop, int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void run() {
        setResult(VPNJni.setMode(mode));
    }
}
