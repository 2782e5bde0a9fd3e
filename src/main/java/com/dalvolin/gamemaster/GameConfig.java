/*
 * Singleton settings object holding the floating-window position, the accumulated shortened time
 * and the auto-start flag, backed by a JSON file named "config" in the data directory. The
 * instance is built during class initialization, so the first access to GameConfig reads that
 * file, and AppDirs.init must already have run. Each setter rewrites the whole file with all four
 * fields, and only when its value actually changes.
 */
package com.dalvolin.gamemaster;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 游戏配置
 */
final class GameConfig {

    private static final GameConfig instance = new GameConfig();

    public static GameConfig getInstance() {
        return instance;
    }

    /**
     * Stays at -1 when the file is missing or lacks the key.
     */
    private int floatWndX = -1;
    private int floatWndY = -1;
    private long shortenTimeTotal = 0; // 累计减少的时间

    /*
     * 记录用户是否选择了自动开启加速功能
     * 非0时初始化完成后会自动开始加速
     */
    private long autoStart = 0;

    private GameConfig() {
        load();
    }

    // 从文件中读取配置信息
    private void load() {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new FileReader(AppDirs.getDataFile("config")));
            // Any exception, such as a missing file, malformed JSON or a wrong value type, ends
            // loading; fields read before the failure keep their loaded values and the rest keep
            // their defaults.
            reader.beginObject();

            while (true) {
                if (!reader.hasNext()) {
                    reader.endObject();
                    break;
                }

                String name = reader.nextName();
                if (!TextUtils.isEmpty(name)) {
                    if ("x_float_wnd".equals(name)) {
                        floatWndX = reader.nextInt();
                    } else if ("y_float_wnd".equals(name)) {
                        floatWndY = reader.nextInt();
                    } else if ("shorten_time_total".equals(name)) {
                        shortenTimeTotal = reader.nextLong();
                    } else if ("auto_start".equals(name)) {
                        autoStart = reader.nextLong();
                    }
                }
            }

        } catch (Exception e) {
            //Do not need to do anything
        } finally {
            Utils.closeQuietly(reader);
        }
    }

    // 保存配置信息
    private void save() {
        JsonWriter writer = null;
        try {
            // FileWriter truncates the file, and all four fields are written every time, so no
            // setting is lost on a partial update.
            writer = new JsonWriter(new FileWriter(AppDirs.getDataFile("config")));

            writer.beginObject();
            writer.name("x_float_wnd").value(floatWndX);
            writer.name("y_float_wnd").value(floatWndY);
            writer.name("auto_start").value(autoStart);
            writer.name("shorten_time_total").value(shortenTimeTotal);
            writer.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(writer);
        }
    }

    public final synchronized void setShortenTimeTotal(long time) {
        // The total only ever grows: with 500 stored, 300 is ignored and 800 is stored and saved.
        if (time > shortenTimeTotal) {
            shortenTimeTotal = time;
            save();
        }
    }

    public final long getShortenTimeTotal() {
        return shortenTimeTotal;
    }

    /**
     * 设定自动启动信息
     */
    public final synchronized void setAutoStart(long autoStart) {
        // Writing the same value again skips the file rewrite.
        if (this.autoStart != autoStart) {
            this.autoStart = autoStart;
            save();
        }
    }

    /**
     * 返回是否开启“自动加速”功能
     */
    public final long getAutoStart() {
        return autoStart;
    }
}
