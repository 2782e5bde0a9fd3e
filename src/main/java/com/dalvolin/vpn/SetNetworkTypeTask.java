package com.dalvolin.vpn;

/**
 * Applies the network type on the looper thread, in queue order.
 */
final class SetNetworkTypeTask implements Runnable {

    private final int value;

    SetNetworkTypeTask(VpnLooperThread loop, int value) {
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setNetworkType(value);
    }
}
