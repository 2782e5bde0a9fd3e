package com.dalvolin.gamemaster;

import android.util.Log;

/**
 * Engine events; nothing registers for them, so dispatch only logs.
 */
final class EngineEvents {

    static String fromNetworkType(int type) {
        return "network type: " + type;
    }

    static String fromDelay(long delay) {
        return "delay: " + delay;
    }

    static String fromRepairState(String state) {
        return "repair: " + state;
    }

    static void dispatch(String event) {
        Log.i("EngineEvents", event);
    }

}
