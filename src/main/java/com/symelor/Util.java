/*
 * Static helpers the Unity side calls for a storage path, messages back to Unity, device data,
 * exiting, opening URLs, runtime permission requests, a VK share through EfunSDK and flags passed
 * in as text. Most of them act on UnityPlayer.currentActivity and switch to the UI thread before
 * starting activities or showing UI. parseAddtionInfo is the only writer of the two flags that
 * isShareEnabled and isInPreview return, so both read false until it runs. Several methods have
 * empty bodies or post empty runnables.
 */
package com.symelor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.efun.core.tools.EfunToast;
import com.efun.sdk.callback.EfunShareCallback;
import com.efun.sdk.entrance.EfunSDK;
import com.efun.sdk.entrance.constant.EfunShareType;
import com.efun.sdk.entrance.entity.EfunShareEntity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Util {

    /**
     * Request code sent with every permission request; the activity's permission-result callback
     * receives this same code.
     */
    public static final int PERMISSION_GRANT_CODE = 1;

    public static void showCmeg() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Same choice as IDKInterface.onCreate: app-specific external storage if it exists, otherwise
     * internal files, always with a trailing slash.
     */
    public static String getResPath()
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        File externalPath = context.getExternalFilesDir(null);
        final String dataPath;

        if (externalPath != null && externalPath.exists())
            dataPath = externalPath.getAbsolutePath() + "/";
        else {
            dataPath = context.getFilesDir().getAbsolutePath() + "/";
        }

        return dataPath;
    }


    public static void SendMessage(String objMethod, String msg) {
        UnityPlayer.UnitySendMessage("SdkHandler", objMethod, msg);
    }

    public static String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Reports the Wi-Fi adapter address as WifiInfo gives it; recent Android versions hide the
        // real hardware address from apps.
        return info.getMacAddress();
    }

    public static void restart() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ends the whole process with exit status 2; this code starts no new activity
                // afterwards.
                System.exit(2);
            }
        });
    }

    public static void openUrl(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // The system picks a handler for this implicit VIEW intent, e.g. a browser for an
                // http URL. If nothing can handle it, startActivity throws on the UI thread.
                UnityPlayer.currentActivity.startActivity(intent);
            }
        });
    }

    public static void checkAndRequestPermission(String permission, String permissionNotGrantWarnStr) {
        // Requests only when the permission is not yet granted; the result arrives later and
        // asynchronously through the activity.
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{permission}, PERMISSION_GRANT_CODE);
        }
    }

    /**
     * If any permission is missing, the whole array is requested, granted ones included. For
     * example, with CAMERA granted and RECORD_AUDIO missing, both are sent in one request. An
     * empty array requests nothing.
     */
    public static void checkAndRequestPermissions(String[] permissions) {
        boolean checkPermission = false;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                checkPermission = true;
                break;
            }
        }

        if (checkPermission) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissions, PERMISSION_GRANT_CODE);
        }
    }


    public static void shareImage(String title, String imgRemotePath) {
    }

    /**
     * Builds the share on the UI thread, with toasts for success and failure, and hands it to
     * EfunSDK as a VK share. The caption is fixed, and the picture field is the literal "vkshare".
     */
    public static void VKShare(final String shareUrl, final String title) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                EfunShareEntity efunShareEntity = new EfunShareEntity();
                efunShareEntity.setEfunCallBack(new EfunShareCallback() {
                    @Override
                    public void onShareSuccess(Bundle bundle) {
                        EfunToast.showS(UnityPlayer.currentActivity, "Успешно поделились");
                    }

                    @Override
                    public void onShareFail(Bundle bundle) {
                        EfunToast.showS(UnityPlayer.currentActivity, "Не удалось поделиться");
                    }
                });

                Random r = new Random();
                int efunPic = r.nextInt(99);

                efunShareEntity.setShareLinkUrl(shareUrl);
                efunShareEntity.setShareCaption("Crisis Action");
                efunShareEntity.setShareDescrition(title);
                efunShareEntity.setSharePictureUrl("vkshare");
                efunShareEntity.setShareType(EfunShareType.EFUN_SHARE_VK);

                EfunSDK.getInstance().efunShare(UnityPlayer.currentActivity, efunShareEntity);

            }
        });


    }

    public static void shareUrl(String urlRemotePath, String title, String imgRemotePath) {
    }


    public static void shareText(String text) {
    }

    /**
     * Downloads a URL to /mnt/sdcard/ under the text after its last slash, e.g. "…/img/a.png"
     * becomes "/mnt/sdcard/a.png". A URL without a slash uses the whole string because lastIndexOf
     * returns -1. The copy uses 10 KB chunks with a 1 s connect and 5 s read timeout. A response
     * other than 200 only disconnects, and exceptions are swallowed.
     */
    private static class RemoteImageShareTask implements Runnable {
        RemoteImageShareTask(String imageUrl) {
            this.imgUrl = imageUrl;
        }

        @SuppressLint("SdCardPath")
        @Override
        public void run() {
            int lastIndex = this.imgUrl.lastIndexOf('/');
            String fileName = this.imgUrl.substring(lastIndex + 1);
            String localFilePath = "/mnt/sdcard/" + fileName;

            try {
                URL imageUrl = new URL(this.imgUrl);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(1000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");

                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(localFilePath));
                    byte[] bytes = new byte[10 * 1024];
                    int readCount = 0;

                    while((readCount = inputStream.read(bytes)) != -1) {
                        writer.write(bytes, 0, readCount);
                    }

                    inputStream.close();
                    conn.disconnect();
                    writer.close();

                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                }
                else {
                    conn.disconnect();
                }
            }
            catch(Exception e) {

            }
        }

        private String imgUrl;
    }

    /**
     * Reads two manifest meta-data values on the UI thread; a NameNotFoundException leaves both
     * null.
     */
    public static void initShare() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle meta = null;

                String appId = null;
                String appKey = null;

                try {
                    meta = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(
                            UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;

                    appId = meta.getString("CA_WX_ID");
                    appKey = meta.getString("CA_WX_KEY");
                } catch (PackageManager.NameNotFoundException e) {

                }

            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void initVoiceChat(final String appId, final int serverId, final int roleId) {
    }

    public static void startVoiceChat(final String channelName, final String appId, final int serverId, final int roleId) {
    }

    public static void stopVoiceChat() {
    }

    public static void startRecordVoice() {
    }

    public static void stopRecordVoice() {
    }

    /**
     * Both flags stay false until parseAddtionInfo sets them.
     */
    private static boolean _isInPreview = false;
    private static boolean _isShareEnabled = false;

    /**
     * Screen density in dots per inch from the default display, e.g. 480 on an xxhdpi device.
     */
    public static int dpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * Expects "share:preview" as booleans, e.g. "true:false" enables sharing and clears preview,
     * while "true" sets only the share flag. Boolean.parseBoolean yields false for anything but a
     * case-insensitive "true". Empty input changes nothing.
     */
    public static void parseAddtionInfo(String addInfo) {
        if (addInfo.isEmpty()) {
            return;
        }

        String[] fields = addInfo.split(":");

        // split drops trailing empty strings, so input such as ":" or "::" gives zero fields and
        // returns here unchanged.
        if (fields.length == 0) {
            return;
        }

        _isShareEnabled = Boolean.parseBoolean(fields[0]);

        if (fields.length > 1) {
            _isInPreview = Boolean.parseBoolean(fields[1]);
        }
    }

    public static boolean isInPreview() {
        return _isInPreview;
    }

    public static boolean isShareEnabled() {
        return _isShareEnabled;
    }
}
