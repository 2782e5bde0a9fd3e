/*
 * Blocking task that sets a native int value by key on the looper thread and then releases the
 * waiting caller.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class SetIntValueAndWaitTask extends BlockingResultTask {

    private final int key;
    private final int value;

    SetIntValueAndWaitTask(VpnLooperThread loop, int key, int value) {
        super();
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setIntValue(this.key, this.value);
        // The null result only signals completion; setIntValueAndWait does not read it.
        setResult(null);
    }
}
