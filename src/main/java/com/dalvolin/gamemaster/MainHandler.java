/*
 * Holds one Handler bound to the main looper, created by the first init and kept afterwards.
 * getHandler returns null until init has run, and the cross-thread reads in DalvolinEngine post
 * through it.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.os.Handler;

/**
 * 主线程的 Handler
 */
final class MainHandler {

    private static Handler handler;

    static void init(Context context) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
    }

    static Handler getHandler() {
        return handler;
    }

}
