/*
 * Blocking task that calls native startProxy with its batch size on the looper thread and returns
 * the boolean to the waiting caller.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class StartProxyTask extends BlockingResultTask {

    private final int batchSize;

    StartProxyTask(VpnLooperThread loop, int batchSize) {
        super();
        this.batchSize = batchSize;
    }

    @Override
    public final void run() {
        setResult(VPNJni.startProxy(batchSize));
    }
}
