/*
 * Runnable carrying one foreground value; when run it logs that value and passes it to
 * onGameForegroundChanged on each observer in the dispatcher's snapshot.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import java.util.List;

final class ForegroundNotifyTask implements Runnable {

    private ForegroundDispatcher owner;
    private final boolean foreground;

    ForegroundNotifyTask(ForegroundDispatcher owner, boolean foreground) {
        this.owner = owner;
        this.foreground = foreground;
    }

    @Override
    public final void run() {
        Log.i("TaskManager", "Game foreground changed: " + foreground);
        List<ForegroundListener> list = owner.snapshotObservers();
        // A null list from snapshotObservers skips the loop, so no listener is called.
        if (list != null) {
            for(ForegroundListener listener : list) {
                listener.onGameForegroundChanged(foreground);
            }
        }
    }

}
