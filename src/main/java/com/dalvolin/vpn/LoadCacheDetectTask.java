/*
 * Queued task whose run hands its format value to the native loadCacheDetectResult call on the
 * looper thread.
 */
package com.dalvolin.vpn;

final class LoadCacheDetectTask implements Runnable {

    private final int format;

    LoadCacheDetectTask(VpnLooperThread loop, int format) {
        this.format = format;
    }

    @Override
    public final void run() {
        VPNJni.loadCacheDetectResult(format);
    }
}
