/*
 * Fire-and-forget task that sets a native int value by key on the looper thread; the caller does
 * not wait.
 */
package com.dalvolin.vpn;

final class SetIntValueTask implements Runnable {

    private final int key;
    private final int value;

    SetIntValueTask(VpnLooperThread loop, int key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setIntValue(this.key, this.value);
    }
}
