/*
 * Blocking query task that asks native code, on the looper thread, whether UDP is proxied and
 * returns that boolean to the caller.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class UdpProxyQueryTask extends BlockingResultTask {

    UdpProxyQueryTask(VpnLooperThread loop) {
        super();
    }

    @Override
    public final void run() {
        setResult(VPNJni.getSDKUdpIsProxy());
    }
}
