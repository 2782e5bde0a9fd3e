/*
 * Keeps a process-wide queue of user actions, persists it to a cache file and has it posted to
 * postUrl. createInstance must run once before any getInstance call. The constructor starts a
 * UserActionHandler, which loads the cache on its worker thread and then begins posting. record
 * appends from any thread and marks the queue dirty; flush writes the whole queue back to the
 * cache file.
 */
package com.dalvolin.gamemaster;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;

final class UserActionManager {

    static final String TAG = "UserActionManager";

    /**
     * Message codes handled by UserActionHandler.
     */
    static final int MSG_POST_USER_ACTIONS = 1;
    static final int MSG_RELEASE = 2;
    static final int MSG_FLUSH = 3;
    static final int MSG_INIT_MISC = 4;
    static final int MSG_CHECK_AND_FLUSH = 5;

    /* Interval of the periodic post and flush messages */
    static final long POST_AND_FLUSH_INTERVAL_MS = 60 * 1000L;

    /* Minimum time between two posts while connected */
    static final long POST_MIN_INTERVAL_MS = 30 * 60 * 1000L;

    /**
     * Largest number of actions in one posted batch.
     */
    static final int POST_MAX_COUNT = 200;

    /**
     * Cache file name inside the AppDirs data directory.
     */
    private static final String FILENAME_CACHE = ".ua.data";

    @NonNull
    private final Handler handler;

    @Nullable
    private static UserActionManager instance;

    /**
     * Set whenever the queue changes; flush() writes only while it is set, clears it before it
     * serializes the queue and sets it again when the write fails.
     */
    boolean dirty;
    /**
     * Time of the last successful post, 0 until then; checked against POST_MIN_INTERVAL_MS while
     * connected.
     */
    long lastPostTime;
    final UserActionCodec codec;
    /**
     * postUrl, device and guid are used only for posts. version and channel are stamped on each
     * recorded action.
     */
    final String postUrl;
    @Nullable
    final String device;
    @Nullable
    final String guid;
    @Nullable
    private final String version;
    @Nullable
    private final String channel;

    final UserActionQueue queue = new UserActionQueue();
    /**
     * Set before reading, so the body of loadCache runs at most once, even when flush calls it.
     */
    private boolean loaded;

    private UserActionManager(String guid, String device, String version, String channel, String postUrl, UserActionCodec codec) {
        this.guid = guid;
        this.codec = codec;
        this.postUrl = postUrl;
        this.device = device;
        this.version = version;
        this.channel = channel;
        handler = new UserActionHandler(this);
        // The load is queued at once, ahead of the check-and-flush the handler delays by 60 s.
        handler.sendEmptyMessage(MSG_INIT_MISC);
    }

    public static UserActionManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("Must invoke createInstance() before.");
        }
        return instance;
    }

    public static void createInstance(String guid, String device, String version, String channel, String postUrl, UserActionCodec codec) {
        if (instance != null) {
            throw new RuntimeException("Instance of UserActionManager already created");
        }
        instance = new UserActionManager(guid, device, version, channel, postUrl, codec);
    }

    void loadCache() {
        if (!loaded) {
            loaded = true;
            File f = AppDirs.getDataFile(FILENAME_CACHE);
            byte[] bytes = AppDirs.readFile(f);
            if (bytes != null) {
                try {
                    List<UserAction> items = codec.parseActions(bytes);
                    if (items != null && !items.isEmpty()) {
                        // Cached actions go behind anything recorded before the load.
                        queue.addAll(items);
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posting starts after the load attempt even when the file is missing or unreadable.
            handler.sendEmptyMessage(MSG_POST_USER_ACTIONS);
        }
    }

    void flush() {
        if (dirty) {
            // Loading before the first write keeps a flush from overwriting cached actions not yet
            // read.
            if (!loaded) {
                loadCache();
            }
            if (loaded) {
                try {
                    // Cleared first, so an action recorded while this writes sets it again.
                    dirty = false;
                    // Written without a device, so each action keeps its version and channel,
                    // which is the layout parseActions reads back.
                    byte[] bytes = codec.serialize(queue, null, null, null, null);
                    final File f = AppDirs.getDataFile(FILENAME_CACHE);
                    if (!AppDirs.writeFile(f, bytes, false)) {
                        // A failed write sets dirty again, so the next flush tries again.
                        dirty = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void record(LaunchStage stage) {
        // Runs on the caller's thread. The queue is concurrent, and the worker thread writes the
        // action out on its next flush.
        UserAction userAction = new UserAction(
                stage.value, null, System.currentTimeMillis(), version, channel);
        queue.add(userAction);
        dirty = true;
    }

}
