/*
 * Combines a start/stop timer, which AccelManager uses through an instance, with static helpers.
 * The timer adds elapsed real time for each start/stop pair into totalTime. The helpers cover the
 * package version name, hex text, quiet closing, null-safe string equality, MD5 digests, a digits
 * check and a dotted IPv4 check.
 */
package com.dalvolin.gamemaster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Utils {

    private boolean running;
    private long startTime;
    private long totalTime;

    Utils() {
    }

    /**
     * A start while running is ignored, so startTime keeps the first start, and a stop while
     * stopped is ignored. elapsedRealtime keeps counting through deep sleep and ignores wall-clock
     * changes.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        totalTime += SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    public static String getVersionName(@NonNull Context context) {
        String name = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return name;
    }

    public static String toHex(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Two characters per byte; for example {0x0A, 0xFF} gives "0aff" in lowercase.
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            // Integer.toHexString gives one digit below 16, so a leading zero keeps each byte at
            // two characters.
            if ((b & 0xff) < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean equalsNullable(String a, String b) {
        // Two nulls are equal; null and a non-null string are not.
        return (a == b) || (a != null && b != null && a.equals(b));
    }

    @Nullable
    public static byte[] digestString(@Nullable String text) {
        byte[] ret = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                ret = md5(text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return ret;
    }

    /**
     * True only for a non-empty string of ASCII '0' to '9'; "+1" or " 1" return false.
     */
    public static boolean isDigits(@Nullable String text) {
        if (text == null) {
            return false;
        }
        final int length = text.length();
        if (length == 0) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private static byte[] md5(@NonNull byte[] data) {
        byte[] ret = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            ret = md.digest(data);
        } catch (NoSuchAlgorithmException ignored) {
        }
        return ret;
    }

    public static boolean isIpv4(String text) {
        if (text == null) {
            return false;
        }
        final int length = text.length();
        if (length < 7) {  /* "0.0.0.0" 是最短的 */
            return false;
        }
        int start = 0;
        for (int ipSegment = 0; ipSegment < 4; ++ipSegment) {
            int seg = -1;
            if (start < length) {
                int cur;
                // Digits build the value, and anything over 255 fails. A dot sets 0, or -1 when
                // the segment is empty. seg then becomes cur, the index where the scan stopped, so
                // the next segment starts just past the dot.
                for (cur = start, seg = 0; cur < length; ++cur) {
                    int ch = text.charAt(cur);
                    if (ch == '.') {
                        seg = cur == start ? -1 : 0;
                        break;
                    }
                    if (ch < '0' || ch > '9') {
                        seg = -1;
                        break;
                    }
                    ch -= '0';
                    seg = seg * 10 + ch;
                    if (seg > 255) {
                        seg = -1;
                        break;
                    }
                }
                if (seg != -1) {
                    seg = cur;
                }
            }
            // Also fails when the text ends right after a dot. Example: "10.20.30." leaves start
            // equal to length for the fourth segment.
            if (seg < 0) {
                return false;
            }
            if (ipSegment < 3) {
                start = seg + 1;
            } else if (seg != length) {
                return false;
            }
        }
        return true;
    }
}
