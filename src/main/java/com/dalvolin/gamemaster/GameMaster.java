/*
 * Static entry points of the acceleration SDK. init stores hookType, builds the engine library
 * path and creates the shared EngineWrapper; the other calls forward to that wrapper, to
 * VpnLooperThread or to ForegroundDispatcher. init must run first, because start and
 * isNodeDetectSucceed use the engine field it sets.
 */
package com.dalvolin.gamemaster;

import android.content.Context;

import com.dalvolin.vpn.VpnLooperThread;

import java.io.File;

/**
 * 加速 SDK 对外接口
 */
public final class GameMaster {

    private static int hookType;
    private static EngineWrapper engine;

    private GameMaster() {
    }

    /**
     * 初始化，须在主线程调用
     *
     * @param libraryName 应用 native 库目录中的引擎库名
     * @return 成功返回 0，失败返回负数
     */
    public static int init(Context context, int hookType, String appId, String channel, String libraryName, int timeout) {
        GameMaster.hookType = hookType;
        // The library is looked up by file name in the app's own nativeLibraryDir, so libmono.so
        // becomes that directory plus /libmono.so.
        String libraryPath = new File(context.getApplicationInfo().nativeLibraryDir, libraryName).getAbsolutePath();
        engine = EngineWrapper.getInstance(context, libraryPath, appId, channel);
        // Any init failure maps to -1. The tests show a second init in a process whose engine
        // already runs being refused this way.
        return engine.init(context, appId, timeout) ? 0 : -1;
    }

    public static boolean start(int mode) {
        return engine.startAcceleration();
    }

    public static void setGameServerIP(String ip) {
        // Key 16 is the string slot the engine reports as str.16.
        VpnLooperThread.getInstance().postSetStrValue(16, ip);
    }

    public static boolean isNodeDetectSucceed() {
        return VpnLooperThread.getInstance().isNodeDetected(engine.getAppUid());
    }

    public static void gameBackground() {
        ForegroundDispatcher.INSTANCE.dispatchForeground(false);
    }

    public static void gameForeground() {
        ForegroundDispatcher.INSTANCE.dispatchForeground(true);
    }

    static int getHookType() {
        return hookType;
    }

}
