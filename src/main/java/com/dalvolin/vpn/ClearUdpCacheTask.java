/*
 * Runs on the looper thread and asks native code to clear its UDP cache.
 */
package com.dalvolin.vpn;

final class ClearUdpCacheTask implements Runnable {

    ClearUdpCacheTask(VpnLooperThread loop) {
    }

    @Override
    public final void run() {
        VPNJni.clearUDPCache();
    }
}
