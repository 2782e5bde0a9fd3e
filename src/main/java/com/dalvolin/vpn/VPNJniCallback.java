/*
 * Listener that VPNJni relays native events to; several methods take no arguments because VPNJni
 * forwards only the fact that the event happened.
 */
package com.dalvolin.vpn;

/**
 * VPNJni 类的回调接口
 */
public interface VPNJniCallback {

    void onSaveFile(String fileName, String data);

    void onGameLogEvent();

    void onGameConnected(int uid);

    void onNode2GameServerDelay();

    void onNodeDetect();

    void onGameDelayResult(int delayMs);

    void onStateUpdate();

    void onConnectionRepaired(int errorCode, int gameUid, boolean repairSuccess, int nodeId);
}
