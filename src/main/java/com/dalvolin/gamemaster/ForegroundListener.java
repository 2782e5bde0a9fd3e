package com.dalvolin.gamemaster;

/**
 * Dispatch never skips repeats, so the same value may arrive twice.
 */
public interface ForegroundListener {

    /**
     * 游戏前后台状态变化回调
     * @param foreground : 是否在前台
     */
    void onGameForegroundChanged(boolean foreground);
}
