/*
 * Resolves the app's private data and log directories, provides whole-file read and write helpers,
 * builds and caches a JSON device-identity string, and lazily creates a shared thread pool. init
 * must run before getDataFile, getDataDirPath or getLogFile, because dataDir and logDir stay null
 * until it does. getDeviceInfo keeps the first buildDeviceInfo result for the rest of the process,
 * and getExecutor keeps returning the same pool once it has been created.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 应用程序目录相关
 */
public class AppDirs {

    /**
     * 存放应用程序数据的目录
     */
    private static File dataDir;

    /**
     * 存放日志的目录
     */
    private static File logDir;

    // 缓存设备信息 deviceInfo为json字符串
    private static String cachedDeviceInfo;

    /** 线程池 */
    private static Executor executor;

    /**
     * 获取数据文件路径
     *
     * @param fileName 文件名称
     */
    public static File getDataFile(String fileName) {
        // Before init, dataDir is null and this yields a File holding just the bare relative name.
        return new File(dataDir, fileName);
    }

    /**
     * 返回数据文件路径，以"/"结尾
     */
    public static String getDataDirPath() {
        // Callers get the path with exactly one trailing slash added when missing, e.g. "/a/b"
        // becomes "/a/b/", so file names can be appended directly.
        String dirStr = dataDir.getAbsolutePath();
        if (dirStr == null) {
            return null;
        }

        int n = dirStr.length();
        if (n == 0) {
            dirStr = "/";
        } else {
            char c = dirStr.charAt(n - 1);
            if (c != '/') {
                dirStr += "/";
            }
        }
        return dirStr;
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // getDir with mode 0 (MODE_PRIVATE) creates the directory if needed; Android places it
        // under the app's data directory with an "app_" prefix.
        AppDirs.dataDir = context.getDir("cn.wsds.sdk.game.data", 0);
        AppDirs.logDir = context.getDir("cn.wsds.sdk.game.log", 0);
    }

    /**
     * 向字符串构建对象(StringBuilder)追加键值对  jsonStrBuilder
     * @param jsonStrBuilder
     * @param key
     * @param value
     */
    private static void appendJsonField(StringBuilder jsonStrBuilder, String key, String value) {
        // A null value drops the whole field, key included, so the caller must decide on
        // separating commas; key "mac" with value "x" appends "mac":"x".
        if (value != null) {
            jsonStrBuilder.append('"');
            jsonStrBuilder.append(key);
            jsonStrBuilder.append("\":\"");
            jsonStrBuilder.append(value);
            jsonStrBuilder.append('"');
        }
    }

    /**
     * 写文件
     *
     * @param file 待写入的文件
     * @param data   数据
     * @param ifExistedThenThrow 未使用
     */
    public static boolean writeFile(File file, byte[] data, boolean ifExistedThenThrow) {
        // Creates missing parent directories and always overwrites from the start; the third
        // parameter is never read. The method returns false when the parent cannot be created or
        // on any exception, including a file with no parent.
        try {
            File parentFile = file.getParentFile();
            if ((parentFile.exists() || parentFile.mkdirs())) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream f = new FileOutputStream(file, false);
                try {
                    f.write(data);
                } finally {
                    f.close();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 读文件
     *
     * @param file
     * @return 成功时返回文件内容, 失败时返回null
     */
    public static byte[] readFile(File file) {
        // Returns null for a missing path, a directory, an empty file, a file over 100 MiB
        // (104857600 bytes) or any read exception.
        if (!file.isFile() || !file.exists()) {
            return null;
        }

        long fileLen=file.length();
        if (fileLen <= 0 || fileLen > 1024 * 1024 * 100) {
            return null;
        }
        byte[] data = new byte[(int) fileLen];
        try {
            InputStream is = new FileInputStream(file);
            try {
                is.read(data);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }

    /**
     * 获取(日志)文件路径
     * @param fileName 文件名称
     */
    public static File getLogFile(String fileName) {
        return new File(logDir, fileName);
    }

    // 获取设备信息 如IMEI号、MAC地址
    public static String getDeviceInfo(Context context) {
        // The first result is stored for the process lifetime, so later changes to the IMEI, Wi-Fi
        // MAC or Android id are not reflected.
        String str = cachedDeviceInfo;
        if (str == null) {
            cachedDeviceInfo = buildDeviceInfo(context);
            return cachedDeviceInfo;
        }
        return str;
    }

    /**
     * 获取执行服务
     */
    public static Executor getExecutor() {
        // The cached pool is created on first use and reused for every later caller.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    // 构建设备信息 返回json格式的设备信息字符串
    private static String buildDeviceInfo(Context context) {
        try {
            /* 获取电信服务：获取IMEI号 */
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // without the phone-state permission the MAC address or the Android id stands in
            }

            /* 获取MAC地址 */
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final String mac = wifiInfo.getMacAddress();

            /* 若IMEI号不存在 则用mac地址替代 */
            String id = TextUtils.isEmpty(deviceId) ? mac : deviceId;

            if (TextUtils.isEmpty(id))
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            StringBuilder sb = new StringBuilder(512);
            sb.append('{');
            appendJsonField(sb, "device_id", id);
            // The comma is written only when the device_id field was written, giving
            // {"device_id":"a","mac":"m"} or {"mac":"m"} when no id was found.
            if (mac != null) {
                if (id != null) {
                    sb.append(',');
                }
                appendJsonField(sb, "mac", mac);
            }
            sb.append('}');
            return sb.toString();

        } catch (Exception e) {
        }
        return "{}";
    }
}
