/*
 * Queued task that sends a string under native string key 13; null or empty goes as an empty byte
 * array.
 */
package com.dalvolin.vpn;

final class SetDataStringTask implements Runnable {

    private final String value;

    SetDataStringTask(VpnLooperThread loop, String value) {
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setDataString(value);
    }
}
