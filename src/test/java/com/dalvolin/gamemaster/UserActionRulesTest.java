/*
 * Checks the rules of the user-action queue and codec without a running game. pollBatch takes a
 * run of actions that share the head's version and channel, and the codec writes a batch as JSON,
 * either with each action's version and channel or with them once in a header. The queue tests
 * fill a UserActionQueue, poll it, and compare order with drain. The codec tests serialize and
 * then parse back.
 */
package com.dalvolin.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserActionRulesTest {

    /**
     * Builds an action with no param and a time of 1000 plus the id, so equal ids give equal
     * actions.
     */
    private static UserAction action(int id, String version, String channel) {
        return new UserAction(id, null, 1000L + id, version, channel);
    }

    /**
     * Copies any iterable, queue or batch, into a list so that assertEquals also checks order.
     */
    private static List<UserAction> drain(Iterable<UserAction> items) {
        List<UserAction> list = new ArrayList<UserAction>();
        for (UserAction item : items) {
            list.add(item);
        }
        return list;
    }

    @Test
    public void pollBatchSplitsByVersionAndChannel() {
        UserActionQueue queue = new UserActionQueue();
        UserAction a = action(1, "v1", "c"), b = action(2, "v1", "c"), c = action(3, "v2", "c"),
                d = action(4, "v1", "c"), e = action(5, "v1", "other");
        queue.addAll(Arrays.asList(a, b, c, d, e));

        // The run stops at c, whose version differs from a's, so the batch is [a, b].
        UserActionBatch first = queue.pollBatch(UserActionManager.POST_MAX_COUNT);
        assertEquals(Arrays.asList(a, b), drain(first));
        assertEquals("v1", first.version);
        // the item of another version went to the tail
        assertEquals(Arrays.asList(d, e, c), drain(queue));

        // Here the run stops at e, whose channel alone differs, so the batch is [d] and e goes
        // behind c.
        UserActionBatch second = queue.pollBatch(UserActionManager.POST_MAX_COUNT);
        assertEquals(Arrays.asList(d), drain(second));
        assertEquals(Arrays.asList(c, e), drain(queue));

        // The third poll takes c alone and the fourth takes e, which leaves the queue empty;
        // polling an empty queue gives an empty batch, not null.
        queue.pollBatch(UserActionManager.POST_MAX_COUNT);
        queue.pollBatch(UserActionManager.POST_MAX_COUNT);
        assertTrue(queue.isEmpty());
        assertTrue(queue.pollBatch(UserActionManager.POST_MAX_COUNT).isEmpty());
    }

    @Test
    public void pollBatchTakesAtMostTwoHundred() {
        UserActionQueue queue = new UserActionQueue();
        for (int i = 0; i < 250; i++) {
            queue.add(action(i, "v", "c"));
        }
        // With POST_MAX_COUNT as the limit, 250 actions with the same version and channel give a
        // batch of 200 and leave 50 queued.
        assertEquals(200, drain(queue.pollBatch(UserActionManager.POST_MAX_COUNT)).size());
        assertEquals(50, drain(queue).size());
    }

    @Test
    public void codecRoundTripWithoutDeviceKeepsEachActionsVersionAndChannel() {
        UserActionCodec codec = new UserActionCodec();
        List<UserAction> actions = Arrays.asList(
                new UserAction(2, "p", 11L, "v1", "c1"),
                new UserAction(3, "", 12L, "v2", "c2"),
                new UserAction(4, null, 13L, null, null));
        // A null device, guid, version and channel choose the layout where each action carries its
        // own version and channel.
        List<UserAction> back = codec.parseActions(codec.serialize(actions, null, null, null, null));
        assertEquals(actions.get(0), back.get(0));
        // an empty param is left out and reads back as null
        assertEquals(new UserAction(3, null, 12L, "v2", "c2"), back.get(1));
        // a null version and channel are written as JSON null and read back as null
        assertEquals(actions.get(2), back.get(2));
    }

    @Test
    public void codecWithDeviceWritesVersionAndChannelOnceInTheHeader() throws Exception {
        UserActionCodec codec = new UserActionCodec();
        List<UserAction> actions = Arrays.asList(new UserAction(2, null, 11L, "v1", "c1"));
        // With a device string, the header takes the guid, the device, and one version and channel
        // for the whole list.
        byte[] data = codec.serialize(actions, "{\"device_id\":\"d\"}", "guid-1", "v1", "c1");

        JSONObject json = new JSONObject(new String(data));
        assertEquals("guid-1", json.getString("guid"));
        assertEquals("{\"device_id\":\"d\"}", json.getString("device"));
        assertEquals("v1", json.getString("version"));
        assertEquals("c1", json.getString("channel"));
        assertFalse(json.getJSONArray("list").getJSONObject(0).has("version"));

        List<UserAction> back = codec.parseActions(data);
        // Version and channel live only in the header, so the parsed action has them as null.
        assertEquals(new UserAction(2, null, 11L, null, null), back.get(0));
        // JSON without a list parses to an empty list, while text that is not JSON parses to null.
        assertTrue(codec.parseActions("{\"other\":1}".getBytes()).isEmpty());
        assertEquals(null, codec.parseActions("not json".getBytes()));
    }

}
