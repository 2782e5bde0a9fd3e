/*
 * Converts between UserAction lists and a JSON object whose "list" array holds one object per
 * action. The cache is written without a device, so each action keeps its own version and channel.
 * The post body is written with a device, so guid, device, version and channel appear once at top
 * level and are left out of each action. Both directions return null when the JSON reader or
 * writer throws IOException.
 */
package com.dalvolin.gamemaster;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class UserActionCodec {

    /**
     * Unknown keys and null values are skipped. Missing keys leave id 0, time 0 and null strings.
     */
    private static UserAction readAction(JsonReader reader) throws IOException {
        int id = 0;
        String param = null;
        long time = 0;
        String version = null;
        String channel = null;
        reader.beginObject();
        while (reader.hasNext()) {
            final String key = reader.nextName();
            // Null values are skipped before the key is checked, so "param": null leaves param
            // null and "id": null leaves id 0.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (UserAction.API_KEY_ID.equals(key)) {
                id = reader.nextInt();
            } else if (UserAction.API_KEY_PARAM.equals(key)) {
                param = reader.nextString();
            } else if (UserAction.API_KEY_TIME.equals(key)) {
                time = reader.nextLong();
            } else if (UserAction.API_KEY_VERSION.equals(key)) {
                version = reader.nextString();
            } else if (UserAction.API_KEY_CHANNEL.equals(key)) {
                channel = reader.nextString();
            } else {
                // skipValue consumes a whole nested object or array, so unknown structured fields
                // don't break the loop.
                reader.skipValue();
            }
        }
        reader.endObject();
        return new UserAction(id, param, time, version, channel);
    }

    UserActionCodec() {
    }

    @Nullable
    public List<UserAction> parseActions(@NonNull byte[] data) {
        // Top-level keys other than "list" are skipped, so the guid and device fields of a post
        // body are ignored on parse. Several "list" keys append in order.
        List<UserAction> actions = new ArrayList<UserAction>(128);
        JsonReader reader = null;
        try {
            // new String(data) uses the platform default charset, the same one getBytes uses in
            // serialize.
            reader = new JsonReader(new StringReader(new String(data)));
            reader.beginObject();
            for (; ; ) {
                if (!reader.hasNext()) {
                    break;
                }
                String key = reader.nextName();
                if ("list".equals(key)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        actions.add(readAction(reader));
                    }
                    reader.endArray();

                } else {
                    reader.skipValue();
                }
            }
            // An object with no "list" key gives an empty list, not null. Only IOException,
            // including malformed JSON, becomes null; other runtime exceptions from the reader
            // reach the caller.
            return actions;
        } catch (IOException e) {
            return null;
        } finally {
            Utils.closeQuietly(reader);
        }
    }

    public byte[] serialize(@NonNull Iterable<UserAction> actions, @Nullable String device, @Nullable String guid, @Nullable String version, @Nullable String channel) {
        // An empty or null device selects the cache layout; any other value selects the post
        // layout.
        final boolean reportDevice = !TextUtils.isEmpty(device);
        JsonWriter writer = null;
        try {
            StringWriter out = new StringWriter(16384);
            writer = new JsonWriter(out);
            writer.beginObject();
            if (reportDevice) {
                // Example post body:
                // {"guid":...,"device":...,"version":...,"channel":...,"list":[{"id":3,"time":...}]}.
                // A null guid, version or channel is written as JSON null.
                writer.name(UserActionBatch.API_KEY_GUID).value(guid);
                writer.name(UserActionBatch.API_KEY_DEVICE).value(device);
                writer.name(UserActionBatch.API_KEY_VERSION).value(version);
                writer.name(UserActionBatch.API_KEY_CHANNEL).value(channel);
            }
            writer.name("list").beginArray();
            for (UserAction action : actions) {
                writer.beginObject();
                writer.name(UserAction.API_KEY_ID).value(action.id);
                // A null or empty param is left out and reads back as null.
                if (!TextUtils.isEmpty(action.param)) {
                    writer.name(UserAction.API_KEY_PARAM).value(action.param);
                }
                writer.name(UserAction.API_KEY_TIME).value(action.time);
                // Example cache entry: {"id":3,"time":...,"version":"1.0","channel":null}.
                if (!reportDevice) {
                    writer.name(UserAction.API_KEY_VERSION).value(action.version);
                    writer.name(UserAction.API_KEY_CHANNEL).value(action.channel);
                }
                writer.endObject();
            }
            writer.endArray();
            writer.endObject();
            writer.flush();
            return out.toString().getBytes();
        } catch (IOException ignored) {
            return null;
        } finally {
            Utils.closeQuietly(writer);
        }
    }

}
