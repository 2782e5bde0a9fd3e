/*
 * Posted by AccelManager.setAccelerating; it passes the new accelerating flag to onLossChanged of
 * each listener in the snapshot taken at post time.
 */
package com.dalvolin.gamemaster;

import java.util.List;

final class ListenerNotifier implements Runnable {

    private final List<EngineListener> listeners;
    private final boolean accelerating;

    ListenerNotifier(AccelManager manager, List<EngineListener> listeners, boolean accelerating) {
        this.listeners = listeners;
        this.accelerating = accelerating;
    }

    @Override
    public final void run() {
        for (EngineListener listener : listeners) {
            listener.onLossChanged(accelerating);
        }
    }
}
