/*
 * Runs all user-action work on one HandlerThread: loading the cache, flushing it every minute,
 * releasing, and trying each minute to post queued actions. Because every message runs on this
 * single looper, flushes and posts never overlap; record may still add to the concurrent queue
 * from other threads. Each post round sends batches of up to 200 actions that share a version and
 * channel. A failed batch goes back on the queue and ends the round.
 */
package com.dalvolin.gamemaster;

import static com.dalvolin.gamemaster.UserActionManager.MSG_CHECK_AND_FLUSH;
import static com.dalvolin.gamemaster.UserActionManager.MSG_FLUSH;
import static com.dalvolin.gamemaster.UserActionManager.MSG_INIT_MISC;
import static com.dalvolin.gamemaster.UserActionManager.MSG_POST_USER_ACTIONS;
import static com.dalvolin.gamemaster.UserActionManager.MSG_RELEASE;
import static com.dalvolin.gamemaster.UserActionManager.POST_AND_FLUSH_INTERVAL_MS;
import static com.dalvolin.gamemaster.UserActionManager.POST_MAX_COUNT;
import static com.dalvolin.gamemaster.UserActionManager.POST_MIN_INTERVAL_MS;
import static com.dalvolin.gamemaster.UserActionManager.TAG;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Collection;

final class UserActionHandler extends Handler {

    private UserActionManager manager;

    @NonNull
    private static HandlerThread startWorkerThread() {
        // The thread is named TAG and started before its looper is fetched;
        // HandlerThread.getLooper waits until that looper exists.
        HandlerThread ret = new HandlerThread(TAG);
        ret.start();
        return ret;
    }

    public UserActionHandler(UserActionManager manager) {
        super(startWorkerThread().getLooper());
        this.manager = manager;
        // The flush cycle starts at construction. Each MSG_CHECK_AND_FLUSH schedules the next, so
        // it repeats every 60 s until release quits the looper.
        sendEmptyMessageDelayed(MSG_CHECK_AND_FLUSH, POST_AND_FLUSH_INTERVAL_MS);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RELEASE:
                // dirty is forced so the last flush writes the queue even if nothing changed.
                // Quitting then drops the messages still pending.
                manager.dirty = true;
                manager.flush();
                getLooper().quit();
                break;
            case MSG_INIT_MISC:
                manager.loadCache();
                break;
            case MSG_FLUSH:
                manager.flush();
                break;
            case MSG_CHECK_AND_FLUSH:
                manager.flush();
                sendEmptyMessageDelayed(MSG_CHECK_AND_FLUSH, POST_AND_FLUSH_INTERVAL_MS);
                break;
            case MSG_POST_USER_ACTIONS:
                if (!manager.queue.isEmpty()) {
                    final StateFlags flags = DalvolinEngine.getStateFlags();
                    if (flags.accelEnabled) {
                        final long now = System.currentTimeMillis();
                        // While connected, posting waits 30 minutes after the last success;
                        // lastPostTime starts at 0, so the first check passes. While not
                        // connected, it posts only when boosting, with no interval check.
                        boolean prepareReady = flags.connected ? (now - manager.lastPostTime >= POST_MIN_INTERVAL_MS) : flags.boosting;
                        if (prepareReady) {
                            boolean postResult = true;
                            while (!manager.queue.isEmpty()) {
                                final UserActionBatch batch = manager.queue.pollBatch(POST_MAX_COUNT);
                                if (batch == null || batch.isEmpty()) {
                                    break;
                                }
                                // Once a batch leaves the queue, dirty makes the next flush
                                // rewrite the cache without those actions.
                                manager.dirty = true;
                                {
                                    postResult = false;
                                    byte[] postData = manager.codec.serialize(batch, manager.device, manager.guid, batch.version, batch.channel);
                                    // If serialize returns null or nothing, postResult stays false
                                    // and the batch is requeued like a failed post.
                                    if (postData != null && postData.length != 0) {
                                        final HttpResponse resp = HttpClient.post(HttpClient.createRequest(manager.guid, null, manager.postUrl, null), postData);
                                        postResult = resp != null && resp.statusCode == 200;
                                        if (!postResult) {
                                            Log.w(TAG, "Post user-action failed");
                                        }
                                    }
                                }
                                if (postResult) {
                                    manager.lastPostTime = now;
                                } else {
                                    final Collection<UserAction> oldActions = batch.getItems();
                                    // The batch goes to the tail, behind actions still queued, so
                                    // order can change. The loop then stops, and the next round in
                                    // 60 s tries again.
                                    manager.queue.addAll(oldActions);
                                    manager.dirty = true;
                                    break;
                                }
                            }
                            manager.flush();
                        }
                    }
                }
                // Rescheduled every 60 s whatever the outcome; loadCache sends the first one.
                sendEmptyMessageDelayed(MSG_POST_USER_ACTIONS, POST_AND_FLUSH_INTERVAL_MS);
                break;
        }
    }

}
