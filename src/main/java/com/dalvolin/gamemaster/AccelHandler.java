/*
 * Turns the repair messages that RepairTracker sends into onRepairStateChanged calls on the
 * observers of the owning AccelManager. Start reports "start". Success reports "success" and drops
 * pending messages. Fail and timeout both report "fail", drop pending messages and reset the
 * tracker.
 */
package com.dalvolin.gamemaster;

import android.os.Message;

import java.util.List;

final class AccelHandler extends WeakRefHandler {

    public AccelHandler(AccelManager manager) {
        super(manager);
    }

    final static int MSG_REPAIR_START = 1;
    final static int MSG_REPAIR_SUCCESS = 2;
    final static int MSG_REPAIR_FAIL = 3;
    final static int MSG_REPAIR_TIMEOUT = 4;


    @Override
    protected final void dispatch(Object ownerObj, Message msg) {
        final AccelManager manager = (AccelManager) ownerObj;
        final List<EngineListener> listeners;
        switch (msg.what) {
            case MSG_REPAIR_START:
                listeners = manager.snapshotObservers();
                if (listeners != null) {
                    for (EngineListener listener : listeners) {
                        listener.onRepairStateChanged("start");
                    }
                }
                break;
            case MSG_REPAIR_SUCCESS:
                listeners = manager.snapshotObservers();
                if (listeners != null) {
                    for (EngineListener listener : listeners) {
                        listener.onRepairStateChanged("success");
                    }
                }
                // Clearing every message also cancels the pending 45-second MSG_REPAIR_TIMEOUT, so
                // a finished repair cannot later be reported as "fail".
                removeCallbacksAndMessages(null);
                break;
            case MSG_REPAIR_FAIL:
            case MSG_REPAIR_TIMEOUT:
                listeners = manager.snapshotObservers();
                if (listeners != null) {
                    for (EngineListener listener : listeners) {
                        listener.onRepairStateChanged("fail");
                    }
                }
                removeCallbacksAndMessages(null);
                // The timeout path needs this reset, because the tracker still holds the repair's
                // id and type; without it, results for other repairs would be ignored.
                manager.repairTracker.reset();
                break;
        }
    }

}
