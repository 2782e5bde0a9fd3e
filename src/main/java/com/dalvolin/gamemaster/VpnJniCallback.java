/*
 * Implements the native callback interface by forwarding delay and repair reports to the
 * AccelManager given at construction and by writing saved files into the log folder. The remaining
 * callbacks only log.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import com.dalvolin.vpn.VPNJniCallback;

/**
 * Hands the native engine's reports on to AccelManager and the log folder.
 */
final class VpnJniCallback implements VPNJniCallback {

    private static final String TAG = "VpnJniCallback";

    private final AccelManager manager;

    VpnJniCallback(AccelManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSaveFile(String fileName, String data) {
        // data.getBytes() encodes with the platform default charset.
        AppDirs.writeFile(AppDirs.getLogFile(fileName), data.getBytes(), false);
    }

    @Override
    public void onGameLogEvent() {
        Log.d(TAG, "onGameLogEvent");
    }

    @Override
    public void onGameConnected(int uid) {
        Log.d(TAG, "onGameConnected, uid = " + uid);
    }

    @Override
    public void onNode2GameServerDelay() {
        Log.d(TAG, "onNode2GameServerDelay");
    }

    @Override
    public void onNodeDetect() {
        Log.d(TAG, "onNodeDetect");
    }

    @Override
    public void onGameDelayResult(int delayMs) {
        // The raw delay goes to updatePing, which scales it only while not accelerating.
        manager.updatePing(delayMs);
    }

    @Override
    public void onStateUpdate() {
        Log.d(TAG, "onStateUpdate");
    }

    @Override
    public void onConnectionRepaired(int errorCode, int gameUid, boolean repairSuccess, int nodeId) {
        // Arguments go into RepairResult in its constructor order: errorCode as count,
        // repairSuccess as success, gameUid as repairId and nodeId as repairType.
        manager.onRepairResult(new RepairResult(errorCode, repairSuccess, gameUid, nodeId));
    }

}
