/*
 * Queued task that sends a node list string to native code as bytes; the native boolean return is
 * dropped.
 */
package com.dalvolin.vpn;

final class SetNodelistTask implements Runnable {

    private final String value;

    SetNodelistTask(VpnLooperThread loop, String value) {
        this.value = value;
    }

    @Override
    public final void run() {
        // getBytes uses the platform default charset and needs a non-null value.
        VPNJni.setNodelist(value.getBytes());
    }
}
