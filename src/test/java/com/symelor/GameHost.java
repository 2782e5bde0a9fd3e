package com.symelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dalvolin.gamemaster.AppDirs;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's side, as its scripts and Android's installer set it up: the app's native library
 * folder holds the built libraries, and UnityPlayer.currentActivity is the game's activity.
 */
public final class GameHost {

    private GameHost() {
    }

    public static Activity start() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                new File("target/native").getAbsolutePath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** What the engine stand-in was last told, as it wrote it to the SDK's log folder. */
    public static String engineState() {
        byte[] data = AppDirs.readFile(AppDirs.getLogFile("engine_state"));
        return data == null ? "" : new String(data);
    }

    public static void waitForEngine(String line) {
        waitFor("engine: " + line, () -> ("\n" + engineState()).contains("\n" + line + "\n"));
    }

    /** The messages that the game's scripts received, as "object.method(message)". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

}
