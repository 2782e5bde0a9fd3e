/*
 * Drives DalvolinEngine's connectivity receiver under Robolectric. Each connect swaps the shadow
 * ConnectivityManager's active network and broadcasts CONNECTIVITY_ACTION, and the test waits for
 * the engine state to show the matching code under int.1. It also checks AccelManager's loss-rate
 * text: --- with no network or on 2G, ending in % on Wi-Fi and 4G.
 */
package com.dalvolin.gamemaster;

import static com.symelor.GameHost.waitForEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.symelor.GameHost;
import com.symelor.IDKInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Android reports a connectivity change to the started accelerator.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeTest {

    private static void connect(Activity activity, NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The application context's ConnectivityManager is the one DalvolinEngine captured in its
        // constructor.
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so its queue is drained before the test waits on
        // the engine.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a connected network of the given type and mobile subtype; fetchNetworkType ignores
     * the subtype for non-mobile types.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void theNewNetworkTypeReachesTheEngineAndTheLossRateFollows() {
        Activity activity = GameHost.start();
        IDKInterface.onCreate("efun");
        IDKInterface.initXunyou();
        AccelManager manager = AccelManager.getInstance();

        // A null active network is the -1 case.
        connect(activity, null);
        waitForEngine("int.1=-1");
        assertEquals("---", manager.getLossRateText());

        connect(activity, network(ConnectivityManager.TYPE_WIFI, 0));
        waitForEngine("int.1=1");
        assertTrue(manager.getLossRateText().endsWith("%"));

        connect(activity, network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        waitForEngine("int.1=2");
        assertEquals("---", manager.getLossRateText());

        // HSPA is in the 3G list and LTE falls through to the default 4; the loss rate is not
        // checked on 3G.
        connect(activity, network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        waitForEngine("int.1=3");
        connect(activity, network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        waitForEngine("int.1=4");
        assertTrue(manager.getLossRateText().endsWith("%"));
    }

}
