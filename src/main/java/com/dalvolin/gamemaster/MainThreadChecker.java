/*
 * Reports whether the calling thread is the main looper's thread, caching that thread's id on
 * first use.
 */
package com.dalvolin.gamemaster;

import android.os.Looper;

final class MainThreadChecker {

    private static long mainThreadId = -1;

    public static boolean isMainThread() {
        long currentThreadId = Thread.currentThread().getId();
        // A negative id means the lookup has not happened yet.
        if (mainThreadId < 0) {
            mainThreadId = Looper.getMainLooper().getThread().getId();
        }
        return currentThreadId == mainThreadId;
    }

}
