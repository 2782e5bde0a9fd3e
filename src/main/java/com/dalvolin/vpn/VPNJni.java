/*
 * Java bridge to the native proxy library. It has static native methods for init, start, stop,
 * mode and key-value settings. Small helpers map named settings onto fixed int or string keys.
 * Public static relay methods pass events on to one registered VPNJniCallback. The library must be
 * loaded with loadLibrary before any native method is called, and setCallback must be called
 * before any relay method runs; the tasks in this package make their native calls on the
 * VpnLooperThread.
 */
package com.dalvolin.vpn;

import android.text.TextUtils;

public class VPNJni {
    /**
     * Single shared listener; a later setCallback replaces it, and each forwarding relay method
     * dereferences it with no null check, so it must be set before events arrive.
     */
    private static VPNJniCallback callback = null;
    /**
     * Shared zero-length array used for null or empty strings, so no new array is made per call.
     */
    private static final byte[] emptyBytes = new byte[0];

    private VPNJni() {
    }

    /**
     * 加载本地库。
     *
     * @param fullPath 动态链接库的绝对路径。
     */
    public static void loadLibrary(String fullPath) {
        // System.load needs an absolute path to the library file, not a bare library name.
        System.load(fullPath);
    }

    public static void setCallback(VPNJniCallback callback) {
        VPNJni.callback = callback;
    }

    static native boolean init(
            int primaryPort,
            int secondaryPort,
            byte[] deviceInfo,
            byte[] nodeList,
            int udpMode,
            int mtu,
            byte[] clientInfoArray);

    /**
     * 开启代理
     * @return 成功返回 true
     */
    static native boolean startProxy(int batchSize);

    static native boolean setMode(int mode);

    static native boolean setSupportUid(byte[] uids);

    static native boolean addSupportUid(byte[] uids);

    /**
     * 设置 int 类型的值。
     */
    static native void setIntValue(int key, int value);

    private static native void setStrValue(int key, byte[] value);

    static native boolean setNodelist(byte[] value);

    // 空字符串或 null 时传入空字节数组
    static void setStrValueOrEmpty(int key, String value) {
        // Example: null or "" gives the shared empty array, while "cn" gives its two bytes in the
        // platform default charset.
        byte[] bytes = TextUtils.isEmpty(value) ? emptyBytes : value.getBytes();
        setStrValue(key, bytes);
    }

    /**
     * Fixed keys used by the helpers below: 1 for network type, 2 for option value, 4 for game
     * uid, and string key 13 for the data string.
     */
    static void setNetworkType(int value) {
        setIntValue(1, value);
    }

    static void setOptionValue(int value) {
        setIntValue(2, value);
    }

    static void setGameUid(int uid) {
        setIntValue(4, uid);
    }

    static void setDataString(String value) {
        setStrValueOrEmpty(13, value);
    }

    static native int networkCheck();

    static native int checkSocketState();

    static native void setBoolValue(int key, boolean value);

    static native void loadCacheDetectResult(int format);

    static native boolean isNodeAlreadyDetected(int node);

    static native boolean getSDKUdpIsProxy();

    static native void clearUDPCache();

    /**
     * The looper calls this once per pass after draining its queue, while proxyActive is true.
     */
    static native int proxyLoop();

    static native void stopProxy();

    /**
     * Relays the name and content pair to the callback's onSaveFile.
     */
    public static void saveToFile(String name, String content) {
        callback.onSaveFile(name, content);
    }

    /**
     * The log text is not passed on; the callback only learns that a log event happened.
     */
    public static void onGameLog(String s) {
        callback.onGameLogEvent();
    }

    /**
     * Only gameUid reaches the callback; the error code is not passed on.
     */
    public static void onGameConnected(int gameErrorCode, int gameUid) {
        callback.onGameConnected(gameUid);
    }

    /**
     * Like onNode2GameServerDelay and updateState, this relays that the event happened but none of
     * its arguments.
     */
    public static void onNodeDetect(int gameUid, int nodeID, boolean status) {
        callback.onNodeDetect();
    }

    public static void onNode2GameServerDelay(int nodeID, int delayMs) {
        callback.onNode2GameServerDelay();
    }

    public static void onGameDelayDetectResult(int delay) {
        callback.onGameDelayResult(delay);
    }

    public static void updateState(int state) {
        callback.onStateUpdate();
    }

    /**
     * Passes all four values to the callback unchanged.
     */
    public static void onRepairConnection(int errorCode, int gameUid, boolean repairSuccess, int nodeId) {
        callback.onConnectionRepaired(errorCode, gameUid, repairSuccess, nodeId);
    }

    public static void onCreateConnect(int failureCode, boolean successed) {
    }

    public static void onCloseConnect(int code) {
    }

    public static void onTransparentDelay(int code, int gameUid, int node_id) {
    }

    public static void onTestConnectDelay(boolean testSuccess, int gameUid) {
    }

    public static void onAccelState(int state, int gameServerDelay, int nodeDelay) {
    }

    public static void onFlowIntercept(int uid) {
    }

    public static void onSecondDetect(boolean packageDroped) {
    }
}
