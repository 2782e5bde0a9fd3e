package com.dalvolin.gamemaster;

/**
 * Each onValue call delivers exactly one int result to the implementer.
 */
public interface IntCallback {
    
    /**
     * 回调 int 结果值
     * @param result : 结果值
     */
    void onValue(int result);
}
