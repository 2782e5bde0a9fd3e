/*
 * Static bridge the Unity game calls for lifecycle hooks, a GameMaster network accelerator, cheat
 * detection and messages back to Unity. onCreate must run first: it points the Mono runtime at a
 * data directory, broadcasts an app-started action, caches the ActivityManager that the process
 * check reads, and starts AlarmReceiver so notification calls take effect. Background threads
 * either poll GameMaster node detection or fetch a list of process names. They then report to the
 * Unity object SdkHandler through SendMessage, or close the activity when a listed process is
 * running. Many hooks only log, post empty runnables to the UI thread or return fixed values.
 */
package com.symelor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dalvolin.gamemaster.GameMaster;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class IDKInterface {
    /**
     * Filled by onCreate and read by checkHackersByProgressName, so the process check must not run
     * before onCreate.
     */
    private static ActivityManager activityManager;

    /**
     * Init and start run inside a UI-thread runnable. A negative init result or a false start
     * therefore throws on the UI thread, not in the caller of this method.
     */
    public static void initXunyou() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ret = GameMaster.init(UnityPlayer.currentActivity, 1,
                        "YOUR_XUNYOU_APP_ID", "0",
                        "libmono.so", 9900);

                if (ret < 0) {
                    throw new IllegalStateException("xunyou init failed. ret = " + ret);
                }

                if (!GameMaster.start(0)) {
                    throw new IllegalStateException("xunyou start failed");
                }
            }
        });
    }

    public static void onCreate(String platform) {
        Log.i("IDK", "oncreate");

        Context context = UnityPlayer.currentActivity.getApplicationContext();
        File externalPath = context.getExternalFilesDir(null);
        final String dataPath;

        // Prefers app-specific external storage when it exists and falls back to internal files.
        // The path always ends in a slash, the same rule Util.getResPath uses.
        if (externalPath != null && externalPath.exists())
            dataPath = externalPath.getAbsolutePath() + "/";
        else {
            dataPath = context.getFilesDir().getAbsolutePath() + "/";
        }

        DynamicMono dynamicMono = new DynamicMono();
        // Passes the directory to the named function of libmono.so through DynamicMono before
        // anything else in this method runs.
        dynamicMono.call("libmono.so", "mono_set_data_path", dataPath);

        Intent intent = new Intent("com.secneo.plugin.action.APP_STARTED");
        UnityPlayer.currentActivity.sendBroadcast(intent);

        activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Starting the service is what sets AlarmReceiver.instance; until its onStartCommand runs,
        // startAlarm and cancelAll have no effect.
        UnityPlayer.currentActivity.startService(new Intent(UnityPlayer.currentActivity, AlarmReceiver.class));
    }

    public static void SendMessage(String objMethod, String msg) {
        // Delivers msg as the single string argument of the method objMethod on the Unity object
        // SdkHandler.
        UnityPlayer.UnitySendMessage("SdkHandler", objMethod, msg);
    }

    public static void setServerIp(String ip){
        GameMaster.setGameServerIP(ip);
    }

    /**
     * Polls up to 8 times, one second apart, so Unity is told within about 8 s, or at once if
     * detection has already succeeded. The callback is sent on timeout too, so the message does
     * not say whether detection succeeded. An interrupted sleep is logged and still counts as one
     * attempt.
     */
    public static void checkXunyouCheckNodeFinish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int retryCount = 8;

                while (!GameMaster.isNodeDetectSucceed()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Log.i("xunyou", "check node thread interrupt");
                    }

                    --retryCount;

                    if (retryCount <= 0) {
                        break;
                    }
                }

                Log.i("xunyou", "node check finished");
                SendMessage("setXunyouCheckNodeFinish", "");
            }
        }).start();
    }

    /**
     * Downloads a list of process names, one per line, and returns true if any running app process
     * has exactly one of those names. Any failure while fetching or reading the list returns
     * false. This is blocking network I/O, which is why checkCheater calls it on its own thread.
     */
    public static boolean checkHackersByProgressName() {
        BufferedReader respBuf = null;
        Set<String> hackers = new HashSet<String>();

        try {
            URL remoteUrl = new URL("http://cdn.game.example/android_hackers");

            URLConnection conn = remoteUrl.openConnection();
            // Only the connect step is limited, to 1000 ms; reading the body has no timeout set
            // here.
            conn.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(1));
            conn.connect();

            respBuf = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            String name;

            while ((name = respBuf.readLine()) != null) {
                hackers.add(name);
            }
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                // Closing is attempted whether the read finished or failed, and close errors are
                // ignored so they cannot replace the result.
                if (null != respBuf) {
                    respBuf.close();
                }
            } catch (Throwable ignored) {
            }
        }

        List<ActivityManager.RunningAppProcessInfo> runningTasks = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo amTask : runningTasks) {
            if (hackers.contains(amTask.processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A new thread keeps the network fetch off the caller's thread, normally Unity's.
     */
    public static void checkCheater() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkHackersByProgressName()) {
                    onHackDetected();
                }
            }
        }).start();
    }

    /**
     * Called on the checker thread. It posts a long toast to the UI thread, sleeps 3 s so the
     * toast can be read, then finishes the activity.
     */
    private static void onHackDetected() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(UnityPlayer.currentActivity, "Обнаружен\u00a0хак\u00a0или\u00a0бот,\u00a0данная\u00a0программа\u00a0закроется", Toast.LENGTH_LONG).show();
            }
        });

        try {
            Thread.sleep(3000);
        } catch (Exception ex) {
        }

        UnityPlayer.currentActivity.finish();
    }

    public static void onStart() {
        Log.i("IDK", "onStart");
    }

    public static void onStop() {
        Log.i("IDK", "onStop");
    }

    public static void onDestroy() {
        Log.i("IDK", "onDestroy");
    }

    public static void onRegister(int id, String name, int server) {
        Log.i("IDK", "onRegster " + id + "," + name + "," + server);
    }

    public static void onActivityPause() {
        GameMaster.gameBackground();
    }

    public static void onActivityResume() {
        GameMaster.gameForeground();
    }

    public static void onGuideCompleted(int id, int level) {
    }

    public static void onLevelup(int id, int level) {
        Log.i("IDK", "onLevelup " + id + "," + level);
    }

    public static void onCharge(int id, int level, int cost) {
        Log.i("IDK", "onCharge " + id + "," + level + "," + cost);
    }

    public static void onLogin(int id, String name, int level) {
        return;
    }

    /**
     * Runs on the UI thread. It logs the ids and builds a map whose user id is "serverId-roleId",
     * e.g. server 3 and role 1024 give "3-1024".
     */
    public static void onLogin(final int roleId, final String roleName, final int level, final int serverId, final String serverName, final String account, final String platformSurfix, final String userAvatar, final long levelExp, final int vipLevel, final long vipScore, final int rankLevel,
                               final long rankExp, final int rankLevel2,
                               final long rankExp2, final long gold1,
                               final long gold2, final int cupCount1, final int cupCount2,
                               final int totalKill, final int totalHead, final float avgKD, final float maxKD,
                               final int maxCK, final int mainWeaponId,
                               final int viceWeaponId, final String teamId, final String teamName,
                               final int medalA, final int medalB, final int medalC, final String allEquip, final String allItemComposes,
                               final int poliseId, final int terristId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("IDK", "onLogin " + roleId + "," + level + "," + serverId);
                TelephonyManager phoneMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);

                Map<String, Object> gameInfo = new HashMap<String, Object>();
                gameInfo.put("gameUserId", String.format("%d-%d", serverId, roleId));
                try {
                    gameInfo.put("device", phoneMgr.getDeviceId());
                } catch (SecurityException e) {
                    // not allowed to read the device id: the entry is left out
                }
            }
        });
    }

    /**
     * Always reports user-center type 0.
     */
    public static int userCenterType() {
        return 0;
    }

    public static void UploadMatch(String matchId, int mode, int result, int deads, int kills, String userId,
                                   String serverId, int matchType, int sceneId, int gameLevel, int winnerId, String allMembers) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void onLogin(int roleId, int level, int serverId) {
        Log.i("IDK", "onLogin " + roleId + "," + level + "," + serverId);
    }

    public static void UserCenterGamePlayer() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static boolean isShowMatchContext() {
        return false;
    }

    public static boolean isShowStrategyContext() {
        return false;
    }

    public static boolean isSpread() {
        return false;
    }

    public static boolean isUGC() {
        return false;
    }

    public static boolean isUGCMainPage() {
        return false;
    }

    public static boolean IsUGCPrizeList() {
        return false;
    }

    public static void showStrategyContext() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void showMatchContext() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void showSpread() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void showCreateUGC() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void showUGCMainPage() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    public static void showUGCPrizeList() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Asks the system to kill background processes of every installed package that is neither
     * flagged as system nor this app. FLAG_SYSTEM is bit value 1, so comparing the masked flags
     * with 1 is the same as testing that bit. Any exception, such as a missing permission, ends
     * the loop early and is swallowed.
     */
    public static void onResume() {
        try {
            List<ApplicationInfo> packages;
            PackageManager pm;
            pm = UnityPlayer.currentActivity.getPackageManager();
            packages = pm.getInstalledApplications(0);
            final String packageName = UnityPlayer.currentActivity.getPackageName();
            ActivityManager mActivityManager = (ActivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationInfo packageInfo : packages) {
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    continue;
                }
                if (packageInfo.packageName.equals(packageName))
                    continue;
                mActivityManager.killBackgroundProcesses(packageInfo.packageName);
            }
        } catch (Exception e) {

        }
    }

    public static void onGetItem(int roleId, int itemId, String itemName) {
        Log.i("IDK", "onLogin " + roleId + "," + itemId + "," + itemName);
    }

}
