/*
 * Singleton that posts each foreground change to the main handler, where a ForegroundNotifyTask
 * tells the registered ForegroundListeners.
 */
package com.dalvolin.gamemaster;

final class ForegroundDispatcher extends ObserverRegistry<ForegroundListener> {


    public static final ForegroundDispatcher INSTANCE = new ForegroundDispatcher();

    // 空实现
    public static void prepare() {
    }

    private ForegroundDispatcher() {
        // 不外部创建
    }

    /**
     * 向各监听者分发事件
     * @param foreground : 是否在前台
     */
    public final void dispatchForeground(boolean foreground) {
        // Because the task is posted, listeners run later on the handler's thread rather than in
        // the caller's.
        MainHandler.getHandler().post(new ForegroundNotifyTask(this, foreground));
    }

}
