/*
 * Stand-in for the Unity engine's UnityPlayer (the game supplies the real one): the activity that
 * the game runs in, and messages to the game's scripts, written to the log (tag "Unity").
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }

}
