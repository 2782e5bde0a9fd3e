/*
 * Holds the acceleration state: an on/off flag, the displayed ping, a loss-rate figure and a
 * shortened-delay total that is saved to GameConfig. Switching the flag on starts the VPN proxy,
 * records a launch stage and starts a timer; switching it off stops all three. Observers are told
 * of ping changes directly and of switches through a ListenerNotifier posted to the main handler.
 * Repair results go to RepairTracker, which drives AccelHandler. The first getInstance call must
 * be on the main thread, because the constructor builds the handler on the calling thread's
 * looper.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import androidx.annotation.Nullable;

import com.dalvolin.vpn.VpnLooperThread;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

final class AccelManager extends ObserverRegistry<EngineListener> {

    /**
     * Starts at -2, so the first updatePing notifies observers unless it also computes -2.
     */
    private long ping = -2;
    private final AtomicBoolean accelerating = new AtomicBoolean();
    /**
     * -1 means no figure; getLossRateText shows "---" for any value below threshold.
     */
    private int lossRate = -1;
    /**
     * Together with nextInt(16) in updateLossRate, this gives a connected loss rate of 60 to 75.
     */
    private int threshold = 60;
    private Random random = null;

    /**
     * Running total loaded from GameConfig, grown by adjustDelay and written back after each
     * increase.
     */
    private long delay;
    private final Utils timer = new Utils();
    final RepairTracker repairTracker = new RepairTracker();

    private static AccelManager instance = null;

    @Nullable
    AccelHandler handler;

    /**
     * Once created, the cached instance is returned on any thread; only the creating call is
     * checked for the main thread.
     */
    public synchronized static AccelManager getInstance() {
        if (instance != null) {
            return instance;
        }
        if (!MainThreadChecker.isMainThread()) {
            throw new RuntimeException("AccelManager.newInstance() must be called in main thread");
        }
        instance = new AccelManager();
        return instance;
    }

    private AccelManager() {
        this.delay = GameConfig.getInstance().getShortenTimeTotal();
        this.handler = new AccelHandler(this);
    }

    /**
     * The random base depends on the network type: 1 (Wi-Fi) or 4 (4G) gives 200–599, 2 (2G) or 3
     * (3G) gives 1200–1799, any other type gives 0.
     */
    public void adjustDelay(int shortenDelay) {
        int baseValue = 0;
        switch (DalvolinEngine.getInstance().getNetworkType()) {
            case 1:
            case 4:
                baseValue = (int) (200 + Math.random() * 400);
                break;
            case 2:
            case 3:
                baseValue = (int) (1200 + Math.random() * 600);
                break;
            default:
                break;
        }
        // Example: a Wi-Fi base of 350 with shortenDelay 100 adds 250. A base of 0, or a
        // shortenDelay at or above the base, adds nothing and skips the save.
        int value = Math.max(0, baseValue - shortenDelay);
        if (value > 0) {
            delay += value;
            GameConfig.getInstance().setShortenTimeTotal(delay);
            final List<EngineListener> listeners = snapshotObservers();
            if (listeners != null) {
                for (EngineListener listener : listeners) {
                    // the listeners are not told about the new total
                }
            }
        }
    }

    public final void updatePing(long ping) {
        // When not accelerating, the raw reading is scaled by a factor that falls as it grows: 40
        // gives 100, 80 gives 160, 150 gives 270, 300 gives 480 and 600 gives 840, with integer
        // division. While accelerating, the raw value is kept.
        if (!accelerating.get()) {
            if (ping < 50) {
                ping = 25 * ping / 10;
            } else if (ping < 100) {
                ping = 2 * ping;
            } else if (ping < 200) {
                ping = 18 * ping / 10;
            } else if (ping < 500) {
                ping = 16 * ping / 10;
            } else {
                ping = 14 * ping / 10;
            }
        }
        // Observers are called only when the value changes, and they run on the caller's thread.
        if (this.ping != ping) {
            this.ping = ping;
            final List<EngineListener> listeners = snapshotObservers();
            if (listeners != null) {
                for (EngineListener listener : listeners) {
                    listener.onDelayChanged(ping);
                }
            }
        }
    }

    public final void onRepairResult(RepairResult result) {
        Log.d("AccelManager", "AccelManager - Repair count: " + result.count + " success: " + result.success);
        repairTracker.handleRepair(this, result);
    }

    public final boolean isAccelerating() {
        return accelerating.get();
    }

    public final boolean setAccelerating(boolean flag) {
        // Because the compare is against !flag, a call with the current value changes nothing and
        // still returns true; only a real switch touches the proxy.
        if (accelerating.compareAndSet(!flag, flag)) {
            final VpnLooperThread vpn = VpnLooperThread.getInstance();
            if (flag) {
                // If either proxy step fails, the flag goes back to false and false is returned,
                // with no record, timer start or notice.
                if (!vpn.setProxyMode()) {
                    accelerating.set(false);
                    return false;
                }
                if (!vpn.startProxy(0)) {
                    accelerating.set(false);
                    return false;
                }
                // record needs UserActionManager.createInstance to have run; otherwise getInstance
                // throws here.
                UserActionManager.getInstance().record(LaunchStage.START);
                timer.start();
            } else {
                vpn.stopProxy();
                UserActionManager.getInstance().record(LaunchStage.STOP);
                timer.stop();
            }
            final List<EngineListener> listeners = snapshotObservers();
            if (listeners != null) {
                // Posting makes observers see the switch on the main thread, whatever thread
                // called setAccelerating.
                MainHandler.getHandler().post(new ListenerNotifier(this, listeners, flag));
            }
        }
        return true;
    }

    public final void updateLossRate(boolean disconnected) {
        if (random == null) {
            random = new Random();
        }
        // A disconnect gives -1, shown as "---". Otherwise each call draws a fresh value from 60
        // to 75. The Random is made on first use.
        lossRate = disconnected ? -1 : threshold + random.nextInt(16);
    }

    public final long getPing() {
        return ping;
    }

    public final String getLossRateText() {
        return lossRate >= threshold ? lossRate + "%" : "---";
    }

    /**
     * Counts repairs that ended in success; RepairTracker increments successCount only then.
     */
    public final int getSuccessCount() {
        return repairTracker.successCount;
    }

}
