/*
 * Blocking query task that asks native code, on the looper thread, whether the given uid is
 * already detected.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class NodeDetectedQueryTask extends BlockingResultTask {

    private final int uid;

    NodeDetectedQueryTask(VpnLooperThread loop, int uid) {
        super();
        this.uid = uid;
    }

    @Override
    public final void run() {
        // The native boolean becomes the result that isNodeDetected is waiting for.
        setResult(VPNJni.isNodeAlreadyDetected(uid));
    }
}
