/*
 * Immutable record of one user action: an id, an optional parameter, a timestamp, and the version
 * and channel it was recorded with. The key constants are the JSON names UserActionCodec uses to
 * read and write these fields. equals compares all five fields.
 */
package com.dalvolin.gamemaster;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class UserAction {

    /**
     * parseActions skips unknown keys, so after a rename an old cache's value for that field reads
     * back as its default.
     */
    public static final String API_KEY_ID = "id";
    public static final String API_KEY_PARAM = "param";
    public static final String API_KEY_TIME = "time";
    public static final String API_KEY_VERSION = "version";
    public static final String API_KEY_CHANNEL = "channel";

    /**
     * UserActionManager.record fills this with LaunchStage.value.
     */
    public final int id;

    @Nullable
    public final String param;

    /**
     * Milliseconds from System.currentTimeMillis when recorded through UserActionManager.record.
     */
    public final long time;

    @Nullable
    public final String version;

    @Nullable
    public final String channel;

    public UserAction(int id, @Nullable String param, long time, @Nullable String version, @Nullable String channel) {
        this.id = id;
        this.param = param;
        this.time = time;
        this.version = version;
        this.channel = channel;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || !(o instanceof UserAction)) {
            return false;
        }
        final UserAction another = (UserAction) o;
        // Two null strings count as equal, but null and "" do not, since Utils.equalsNullable
        // compares with String.equals.
        return id == another.id
                && time == another.time
                && Utils.equalsNullable(param, another.param)
                && Utils.equalsNullable(version, another.version)
                && Utils.equalsNullable(channel, another.channel);
    }

    @NonNull
    @Override
    public final String toString() {
        // Example result: [UserAction(id=1,param=null,time=...,version=...,channel=...)], with
        // null fields printed as "null".
        StringBuilder sb = new StringBuilder(256);
        sb.append("[UserAction(");
        sb.append("id=").append(id).append(',');
        sb.append("param=").append(param).append(',');
        sb.append("time=").append(time).append(',');
        sb.append("version=").append(version).append(',');
        sb.append("channel=").append(channel).append(')');
        sb.append(']');
        return sb.toString();
    }

}
