/*
 * Lets one thread wait for a value another thread computes: awaitResult blocks until setResult
 * stores it.
 */
package com.dalvolin.gamemaster;

import android.os.ConditionVariable;

public abstract class BlockingResultTask implements Runnable {

    private final ConditionVariable ready = new ConditionVariable();
    private Object result;

    public final Object awaitResult() {
        this.ready.block();
        return result;
    }

    protected final void setResult(Object obj) {
        this.result = obj;
        // The condition stays open, so later awaitResult calls return at once with this value.
        this.ready.open();
    }

}
