/*
 * Handler base that holds its owner weakly and passes each message with the owner to dispatch.
 * Once the owner is collected, messages are dropped; the handler uses the constructing thread's
 * looper.
 */
package com.dalvolin.gamemaster;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

abstract class WeakRefHandler extends Handler {

    private final WeakReference<Object> owner;

    public WeakRefHandler(Object owner) {
        this.owner = new WeakReference<Object>(owner);
    }

    protected abstract void dispatch(Object owner, Message msg);

    @Override
    public void handleMessage(Message msg) {
        Object owner = this.owner.get();
        if (owner == null) {
            return;
        }
        dispatch(owner, msg);
    }

}
