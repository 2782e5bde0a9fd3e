/*
 * Tests the plugin's single jobs, each against Robolectric's shadows of the Android services,
 * after GameHost.start makes a fresh activity the current one. Messages to the game are read from
 * the Unity log, permission requests and started intents from the activity's shadow, and
 * notifications from the notification manager's shadow.
 */
package com.symelor;

import static com.symelor.GameHost.unityMessages;
import static com.symelor.GameHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Util's, IDKInterface's and AlarmReceiver's own jobs, with UnityPlayer.currentActivity set as
 * the game sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = GameHost.start();
    }

    @Test
    public void sendMessageReachesTheGame() {
        // Both entry points send to the SdkHandler object; an empty message shows as empty
        // parentheses.
        IDKInterface.SendMessage("onPaid", "order-1");
        Util.SendMessage("onShared", "");
        assertEquals(List.of("SdkHandler.onPaid(order-1)", "SdkHandler.onShared()"), unityMessages());
    }

    @Test
    public void deviceQueries() {
        // The resource path is the external files folder with a slash appended.
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + "/", Util.getResPath());
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, Util.dpi());
        assertEquals("02:00:00:00:00:00", Util.getLocalMacAddress());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        Util.openUrl("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void permissionsAreAskedForOnlyWhenOneIsNotGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity shadow = shadowOf(activity);
        // CAMERA is granted, so neither the single form nor the array form asks for anything.
        Util.checkAndRequestPermission(Manifest.permission.CAMERA, "");
        Util.checkAndRequestPermissions(new String[]{Manifest.permission.CAMERA});
        assertNull(shadow.getLastRequestedPermission());

        Util.checkAndRequestPermission(Manifest.permission.RECORD_AUDIO, "");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadow.getLastRequestedPermission().requestedPermissions);
        // A missing permission is requested alone, with Util's request code.
        assertEquals(Util.PERMISSION_GRANT_CODE, shadow.getLastRequestedPermission().requestCode);

        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        // One missing permission is enough to request the whole array, granted ones included.
        Util.checkAndRequestPermissions(both);
        assertArrayEquals(both, shadow.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void vkShareToastsTheAnswer() {
        Util.VKShare("https://example.com/invite", "Join me");
        assertEquals("Не удалось поделиться", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parseAddtionInfoWithOneAndTwoFields() {
        // The first field sets sharing and the second sets preview.
        Util.parseAddtionInfo("true:true");
        assertTrue(Util.isShareEnabled());
        assertTrue(Util.isInPreview());
        // With only one field, preview keeps the value it had.
        Util.parseAddtionInfo("false");
        assertFalse(Util.isShareEnabled());
        assertTrue(Util.isInPreview());
        Util.parseAddtionInfo("");
        assertFalse(Util.isShareEnabled());
    }

    @Test
    public void onLoginRunsWithoutThePhoneStatePermission() {
        // The phone-state permission is withheld to show that onLogin still gets through.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        IDKInterface.onLogin(7, "Hero", 12, 101, "S1", "acc", "", "", 0L, 0, 0L, 0, 0L, 0, 0L, 0L, 0L, 0, 0, 0, 0,
                0f, 0f, 0, 0, 0, "", "", 0, 0, 0, "", "", 0, 0);
        // The logged line holds the first, third and fourth arguments: 7, 12 and 101.
        assertEquals("onLogin 7,12,101", ShadowLog.getLogsForTag("IDK").get(0).msg);
    }

    @Test
    public void onResumeKillsOtherNonSystemAppsBackgroundProcesses() {
        // A system app and a normal app are installed; the shadow keeps only the latest killed
        // package, so the last kill by onResume must be the normal one.
        install("com.android.systemapp", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.other", 0);
        IDKInterface.onResume();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void alarmsPostNotificationsAfterTheirDelayUntilCancelled() {
        // Creates and starts the AlarmReceiver service before any alarm is set.
        Robolectric.buildService(AlarmReceiver.class).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        AlarmReceiver.startAlarm("Energy full", "Come back and play", 1);
        // The notification is not posted at once but only after the delay.
        assertEquals(0, notifications.size());
        waitFor("notification", () -> notifications.size() == 1);
        Notification note = notifications.getAllNotifications().get(0);
        assertEquals("Energy full", shadowOf(note).getContentTitle());
        assertEquals("Come back and play", shadowOf(note).getContentText());
        // The small icon is the plugin's own drawable.
        assertEquals(R.drawable.efun_notifition_icon, note.getSmallIcon().getResId());

        AlarmReceiver.startAlarm("Later", "dropped", 1);
        // cancelAll removes the notification already shown and drops the pending one.
        AlarmReceiver.cancelAll();
        assertEquals(0, notifications.size());
        // Waits 1.5 s, long enough for a pending alarm with a delay of 1 to have fired had it
        // survived.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals(0, notifications.size());
    }

}
