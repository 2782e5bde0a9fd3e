/*
 * Holds the actions from one pollBatch call, all sharing the version and channel kept beside them.
 * Being Iterable, it can be passed straight to UserActionCodec.serialize. The key constants name
 * the top-level fields written when a device is reported.
 */
package com.dalvolin.gamemaster;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class UserActionBatch implements Iterable<UserAction> {

    public static final String API_KEY_GUID = "guid";
    public static final String API_KEY_DEVICE = "device";
    public static final String API_KEY_VERSION = "version";
    public static final String API_KEY_CHANNEL = "channel";

    private final List<UserAction> list;

    @Nullable
    public final String version;

    @Nullable
    public final String channel;

    public UserActionBatch(@NonNull List<UserAction> list, @Nullable String version, @Nullable String channel) {
        this.list = list;
        this.version = version;
        this.channel = channel;
    }

    public final boolean isEmpty() {
        // A null list also counts as empty.
        return list == null || list.isEmpty();
    }

    public final Collection<UserAction> getItems() {
        // Returns the backing list itself; the post handler puts these items back on the queue
        // when a post fails.
        return list;
    }

    @NonNull
    @Override
    public final Iterator<UserAction> iterator() {
        return list.iterator();
    }

}
