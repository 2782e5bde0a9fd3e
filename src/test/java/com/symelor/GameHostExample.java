/*
 * Plays a whole run from the game's side and prints what each party saw, failing only when a
 * waitFor times out. It copies stubs/data into a temporary folder, serves it on three ports, and
 * starts the activity with a cheat process listed as running. It then calls the plugin as the
 * game's scripts do: set-up, node check, pause and resume, a minute of play, and the cheat check.
 * Each step waits for its own effect before the next one starts.
 */
package com.symelor;

import static com.symelor.GameHost.engineState;
import static com.symelor.GameHost.unityMessages;
import static com.symelor.GameHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import stubs.BackendServer;

/**
 * The start: the game's side of a run, as the game's scripts call the plugin, with the back end's
 * stand-in serving stubs/data. Run with: mvn -q test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to standard output, so the plugin's own logs show beside
        // the printed results.
        ShadowLog.stream = System.out;
        File served = Files.createTempDirectory("backend").toFile();
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
            // Casting the stream's iterator method to Iterable lets a for-each loop walk it. The
            // walk lists a folder before its contents, so each directory exists before its files
            // are copied.
            for (Path source : (Iterable<Path>) files::iterator) {
                // The root itself relativizes to an empty path and resolves to served, which
                // createDirectories accepts even though it already exists.
                Path target = served.toPath().resolve(new File("stubs/data").toPath().relativize(source));
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target);
                }
            }
        }
        // Port 8081 takes the user actions and port 80 serves the cheat list, as the other tests
        // use them.
        BackendServer backend = new BackendServer(served, 8084, 8081, 80);

        // Android: the game's activity, and a cheat running beside it
        Activity activity = GameHost.start();
        ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo();
        cheat.processName = "com.example.speedhack";
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(cheat));

        // the game's scripts
        IDKInterface.onCreate("efun");
        IDKInterface.initXunyou();
        IDKInterface.setServerIp("203.0.113.7");
        IDKInterface.checkXunyouCheckNodeFinish();
        waitFor("node check", () -> unityMessages().contains("SdkHandler.setXunyouCheckNodeFinish()"));
        IDKInterface.onActivityPause();
        IDKInterface.onActivityResume();
        waitFor("node list from the back end", () -> engineState().contains("nodelist="));

        // a minute of play: the user actions go to the back end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("user actions posted", () -> new File(served, "sdkAction.1").isFile());
        System.out.println("\n== the back end received:\n" + new String(Files.readAllBytes(new File(served, "sdkAction.1").toPath())));

        IDKInterface.checkCheater();
        // The activity finishing is the sign that the cheat check matched a running process.
        waitFor("cheat found", activity::isFinishing);
        System.out.println("\n== the player was shown: " + ShadowToast.getTextOfLatestToast());

        System.out.println("\n== the game received:");
        for (String message : unityMessages()) {
            System.out.println(message);
        }
        System.out.println("\n== the engine was told:\n" + engineState());
        backend.stop();
    }

}
