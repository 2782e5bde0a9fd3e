/*
 * Blocking task that sets a native string value by key, sending null or empty as an empty array,
 * then posts a null result so the waiting caller can continue.
 */
package com.dalvolin.vpn;

import com.dalvolin.gamemaster.BlockingResultTask;

final class SetStrValueAndWaitTask extends BlockingResultTask {
    private final int key;
    private final String value;

    SetStrValueAndWaitTask(VpnLooperThread loop, int key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        VPNJni.setStrValueOrEmpty(key, value);
        setResult(null);
    }
}
