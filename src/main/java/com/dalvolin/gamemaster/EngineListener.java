/*
 * Reacts to network-type values, game-foreground changes and AccelManager callbacks on behalf of
 * the wrapped engine. Each reaction becomes a loss-rate update on the engine's AccelManager, a
 * post to the VPN side or an EngineEvents dispatch.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dalvolin.vpn.VpnLooperThread;

public class EngineListener implements IntCallback, ForegroundListener {

    final EngineWrapper engine;

    EngineListener(EngineWrapper engine) {
        this.engine = engine;
    }

    @Override
    public void onValue(int networkType) {
        // The VPN thread is told of the new type before the loss rate and events change.
        VpnLooperThread.getInstance().postNetworkType(networkType);
        // -1 (no network) and 2 (2G) set the loss rate to -1; any other type may refresh the node
        // list first.
        if (networkType == -1 || networkType == 2) {
            engine.accelManager.updateLossRate(true);
        } else {
            if (AccelNodeList.shouldUpdate()) new AccelNodeList().requestUpdate();
            engine.accelManager.updateLossRate(false);
        }
        EngineEvents.dispatch(EngineEvents.fromNetworkType(networkType));
    }

    public void onDelayChanged(long delay) {
        EngineEvents.dispatch(EngineEvents.fromDelay(delay));
    }

    public void onRepairStateChanged(@NonNull String state) {
        Log.d("EngineWrapper", "onConnectionRepaire, state = " + state);
        // The states come from AccelHandler. "start" clears the loss figure, "success" draws a new
        // one and "fail" leaves it; every state is dispatched as an event.
        if ("start".equals(state)) {
            engine.accelManager.updateLossRate(true);
        } else if ("success".equals(state)) {
            engine.accelManager.updateLossRate(false);
        }
        EngineEvents.dispatch(EngineEvents.fromRepairState(state));
    }

    public void onLossChanged(boolean flag) {
        // flag is the accelerating state from ListenerNotifier. Switching on draws a fresh loss
        // figure, and switching off sets it to -1.
        engine.accelManager.updateLossRate(!flag);
    }

    @Override
    public void onGameForegroundChanged(boolean isForeground) {
        if (isForeground) {
            // Leaving the foreground posts -1 in place of the game's uid.
            engine.vpnManager.postGameForeground(engine.appUid);
        } else {
            engine.vpnManager.postGameForeground(-1);
        }
    }

}
