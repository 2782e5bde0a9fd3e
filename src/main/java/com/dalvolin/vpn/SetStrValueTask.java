/*
 * Fire-and-forget string setter: on the looper thread it sends the value under its key, with null
 * or empty sent as an empty byte array.
 */
package com.dalvolin.vpn;

final class SetStrValueTask implements Runnable {

    private final int key;
    private final String value;

    SetStrValueTask(VpnLooperThread loop, int key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setStrValueOrEmpty(this.key, this.value);
    }
}
