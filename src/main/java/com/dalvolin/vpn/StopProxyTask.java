/*
 * Fire-and-forget task that calls native stopProxy on the looper thread.
 */
package com.dalvolin.vpn;

final class StopProxyTask implements Runnable {
    StopProxyTask(VpnLooperThread loop) {
    }

    @Override
    public final void run() {
        VPNJni.stopProxy();
    }
}
