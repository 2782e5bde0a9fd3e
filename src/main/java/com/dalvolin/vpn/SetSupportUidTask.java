/*
 * Queued task that sends a uids string to native code as default-charset bytes; the value must be
 * non-null.
 */
package com.dalvolin.vpn;

final class SetSupportUidTask implements Runnable {

    private final String value;

    SetSupportUidTask(VpnLooperThread loop, String value) {
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setSupportUid(value.getBytes());
    }
}
