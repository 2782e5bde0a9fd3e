/*
 * Lets static callers post Android notifications after a delay. onStartCommand stores the running
 * service in a static field and creates a daemon Timer. startAlarm schedules a task on that timer;
 * the task builds a notification and posts it under the next id from a counter. cancelAll removes
 * posted notifications and replaces the timer, which drops every pending task. Both static entry
 * points do nothing until the service has received at least one start command, because they check
 * the static instance first.
 */
package com.symelor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmReceiver extends Service {
    /**
     * Set by each start command and null before the first one, so static calls made earlier are
     * silently ignored.
     */
    private static AlarmReceiver instance;
    private Timer  timer;
    /**
     * Notification id counter starting at 1000 and incremented per posted notification, so each
     * notification gets its own id and does not replace an earlier one.
     */
    private int curIdx = 1000;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is only used as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;

        // An existing timer is kept on repeated start commands so already scheduled tasks survive;
        // the daemon flag keeps its thread from holding the process alive.
        if (timer == null)
            timer = new Timer(true);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * delay is in seconds and is converted below, e.g. delay 30 posts the notification 30000 ms
     * later.
     */
    public static void startAlarm(final String title, final String content, int delay) {
        if (instance != null)
            instance.triggerNotification(title, content, delay);
    }

    public static void cancelAll()
    {
        if (instance != null)
            instance.deleteAllNotification();
    }

    private void deleteAllNotification() {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.cancelAll();

        // A cancelled Timer rejects new tasks with IllegalStateException, so a fresh one is
        // created to keep later startAlarm calls working.
        timer.cancel();
        timer.purge();
        timer = new Timer(true);
    }

    private void triggerNotification(final String title, final String content, final int delay) {
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

                int resourceId;
                resourceId = getResources().getIdentifier("com.symelor.cmge:drawable/app_icon", null, null);

                Notification.Builder builder = new Notification.Builder(UnityPlayer.currentActivity);
                builder.setTicker(""+title);
                builder.setSmallIcon(R.drawable.efun_notifition_icon);
                builder.setContentText(content);
                builder.setContentTitle(title);

                builder.setDefaults(Notification.DEFAULT_SOUND);

                Intent intent = new Intent(getApplicationContext(), UnityPlayer.currentActivity.getClass());
                // Tapping opens the current Unity activity's class; with request code 0 and an
                // equal intent, all notifications share one PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                builder.setContentIntent(pendingIntent);
                Notification note= builder.build();

                // Runs on the timer's background thread, which is where the id counter is read and
                // advanced.
                if (note != null) mNotificationManager.notify(curIdx++, note);
            }
        }, delay*1000);
    }
}
