package com.dalvolin.vpn;

/**
 * Applies the type value on the looper thread, in queue order.
 */
final class SetTypeValueTask implements Runnable {

    private final int value;

    SetTypeValueTask(VpnLooperThread loop, int value) {
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setTypeValue(value);
    }
}
