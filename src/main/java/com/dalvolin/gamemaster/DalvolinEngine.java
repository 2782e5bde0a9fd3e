/*
 * Tracks the device's network type as a small integer code and pushes each change to registered
 * IntCallback observers. One instance, created by init from the application context, registers a
 * connectivity receiver. On each broadcast the receiver recomputes the code with fetchNetworkType
 * and calls every observer returned by snapshotObservers. getNetworkType and getStateFlags read
 * directly on the main thread; from other threads they post a task through MainHandler and block
 * for its result. So init, and MainHandler.init, must have run before these are used.
 */
package com.dalvolin.gamemaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 网络及状态：观察者在 Android 报告网络变化时收到网络类型
 * (-1 无网络, 1 Wi-Fi, 2 2G, 3 3G, 4 4G)
 */
final class DalvolinEngine extends ObserverRegistry<IntCallback> {

    /**
     * Set once by init and never cleared; it is null until then, so getInstance and getStateFlags
     * depend on init having run.
     */
    static DalvolinEngine instance;

    private final ConnectivityManager connectivityManager;

    private DalvolinEngine(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver object is not stored, so it stays registered for as long as the application
        // context lives. Broadcasts registered this way arrive on the main thread, so observers
        // are called there.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The code is read fresh from ConnectivityManager rather than taken from the
                // intent, so every observer sees the same value for one change.
                int type = fetchNetworkType();
                List<IntCallback> observers = snapshotObservers();
                for (IntCallback observer : observers) {
                    observer.onValue(type);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Repeated calls keep the first instance and ignore the new context.
     */
    static void init(Context context) {
        if (instance == null) {
            instance = new DalvolinEngine(context.getApplicationContext());
        }
    }

    static DalvolinEngine getInstance() {
        return instance;
    }

    /**
     * 在主线程中直接读取，其他线程投递到主线程并等待
     */
    final int getNetworkType() {
        if (MainThreadChecker.isMainThread()) {
            return fetchNetworkType();
        }
        // Off the main thread the read is posted as an IntFetchTask, and the caller blocks in
        // awaitResult until the main looper has run it. The value therefore always comes from a
        // main-thread read.
        IntFetchTask task = new IntFetchTask(this);
        MainHandler.getHandler().post(task);
        return (Integer) task.awaitResult();
    }

    final boolean isReady() {
        // -1 is the only no-network code, so any connected type, Wi-Fi or mobile, counts as ready.
        return getNetworkType() != -1;
    }

    static StateFlags getStateFlags() {
        if (MainThreadChecker.isMainThread()) {
            StateFlags flags = new StateFlags();
            // Uses the static instance, so this needs init even on the main thread.
            instance.mainThreadFlags(flags);
            return flags;
        }
        FlagsFetchTask task = new FlagsFetchTask();
        MainHandler.getHandler().post(task);
        return (StateFlags) task.awaitResult();
    }

    final void mainThreadFlags(StateFlags flags) {
        flags.connected = fetchNetworkType() != -1;
        flags.boosting = AccelManager.getInstance().isAccelerating();
        // this instance exists once the engine has been initialised
        flags.accelEnabled = true;
    }

    final int fetchNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Any non-mobile type, such as Wi-Fi or Ethernet, is reported as 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            // Mobile subtypes not listed above fall through to here, so NETWORK_TYPE_LTE gives 4,
            // and so do NETWORK_TYPE_UNKNOWN and any newer subtype.
            default:
                return 4;
        }
    }

}
