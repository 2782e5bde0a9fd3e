/*
 * Tests the cheat check, which fetches a newline-separated list of process names from a server on
 * port 80 and compares it with the running processes. Each test starts the server and the activity
 * in setUp and stops the server in tearDown. The running helper replaces the process list that
 * ActivityManager reports.
 */
package com.symelor;

import static com.symelor.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.BackendServer;

/**
 * The CDN's list of cheat processes against the running ones.
 */
@RunWith(RobolectricTestRunner.class)
public class HackerCheckTest {

    private Activity activity;
    private BackendServer cdn;

    @Before
    public void setUp() throws Exception {
        File served = Files.createTempDirectory("cdn").toFile();
        Files.write(new File(served, "android_hackers").toPath(), "com.example.speedhack\ncom.example.aimbot\n".getBytes());
        cdn = new BackendServer(served, 80);
        activity = GameHost.start();
        IDKInterface.onCreate("efun");
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    /**
     * Installs the given names as the only running processes, replacing any earlier call's list.
     */
    private void running(String... names) {
        ActivityManager.RunningAppProcessInfo[] processes = new ActivityManager.RunningAppProcessInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            processes[i] = new ActivityManager.RunningAppProcessInfo();
            processes[i].processName = names[i];
        }
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(processes));
    }

    @Test
    public void checkCheaterWarnsAndFinishesWhenACheatRuns() {
        // The game's own process is running too and must not count.
        running("com.symelor", "com.example.aimbot");
        IDKInterface.checkCheater();
        waitFor("finish", activity::isFinishing);
        // The words are joined by non-breaking spaces, so text with ordinary spaces would fail.
        assertEquals("Обнаружен\u00a0хак\u00a0или\u00a0бот,\u00a0данная\u00a0программа\u00a0закроется",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProcessIsACheatOnlyWhenTheListCanBeHadAndNamesIt() {
        running("com.symelor", "com.example.aimbot");
        assertTrue(IDKInterface.checkHackersByProgressName());
        // aimbot2 merely starts with a listed name, so a name must match whole.
        running("com.symelor", "com.example.aimbot2");
        assertFalse(IDKInterface.checkHackersByProgressName());
        running("com.example.speedhack");
        // speedhack is listed, but with the server down the list can't be fetched and nothing
        // counts as a cheat.
        cdn.stop();
        assertFalse(IDKInterface.checkHackersByProgressName());
    }

}
