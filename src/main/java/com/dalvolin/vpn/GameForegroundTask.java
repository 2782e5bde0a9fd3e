/*
 * Queued task that logs a game uid and then hands it to native code as int key 4, on the looper
 * thread.
 */
package com.dalvolin.vpn;

import android.util.Log;

final class GameForegroundTask implements Runnable {

    private final int uid;

    GameForegroundTask(VpnLooperThread loop, int uid) {
        this.uid = uid;
    }

    @Override
    public final void run() {
        Log.i("GameMaster", "Game foreground, uid = " + uid);
        VPNJni.setGameUid(uid);
    }
}
