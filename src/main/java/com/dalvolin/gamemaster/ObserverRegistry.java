/*
 * Base class that keeps a list of observers with no two entries equal. Subclasses read a copy from
 * snapshotObservers, so they can iterate without holding the lock while other threads add
 * observers.
 */
package com.dalvolin.gamemaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者注册表
 */
abstract class ObserverRegistry<T> {

    private final List<T> observers = new ArrayList<T>();

    /**
     * 添加观察者
     *
     * @param obj 观察者
     */
    public final void addObserver(T obj) {
        // Null observers are rejected, and an observer already present by equals is not added
        // twice.
        if (obj == null)
            throw new IllegalArgumentException("Observer can not be null");
        synchronized (observers) {
            if (!observers.contains(obj))
                observers.add(obj);
        }
    }

    protected final List<T> snapshotObservers() {
        synchronized (observers) {
            if (observers == null)
                return null;
            // A copy is returned so callers iterate it after the lock is released.
            return new ArrayList<T>(observers);
        }
    }
}
