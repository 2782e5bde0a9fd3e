/*
 * Queued task that sends an int under native int key 2 through setOptionValue, on the looper
 * thread.
 */
package com.dalvolin.vpn;

final class SetOptionValueTask implements Runnable {

    private final int value;

    SetOptionValueTask(VpnLooperThread loop, int value) {
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setOptionValue(value);
    }
}
