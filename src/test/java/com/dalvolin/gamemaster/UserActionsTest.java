/*
 * Runs the game side up to a user-action post and checks that a failed post loses nothing. With no
 * server on port 8081, the post on the 60 s tick fails and is logged, while the START and STOP
 * actions stay in the manager's queue and in the .ua.data cache. Once a BackendServer listens
 * there, the next tick posts both in one batch, and then the queue and cache are emptied. The main
 * looper's idleFor drives each tick, and waitFor polls for the outcomes.
 */
package com.dalvolin.gamemaster;

import static com.symelor.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.symelor.GameHost;
import com.symelor.IDKInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.BackendServer;

/**
 * User actions recorded by acceleration, posted to the back end's stand-in on the 60 s tick.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionsTest {

    private static List<Integer> ids(Iterable<UserAction> actions) {
        List<Integer> ids = new ArrayList<Integer>();
        for (UserAction action : actions) {
            ids.add(action.id);
        }
        return ids;
    }

    /** The ids in the cache file, or null while it can't be read whole. */
    private static List<Integer> cachedIds(UserActionManager manager) {
        byte[] cache = AppDirs.readFile(AppDirs.getDataFile(".ua.data"));
        // parseActions gives null for text that is not JSON, so a partly written cache also reads
        // as null and waitFor tries again.
        List<UserAction> actions = cache == null ? null : manager.codec.parseActions(cache);
        return actions == null ? null : ids(actions);
    }

    private static boolean postFailed() {
        // Matches the exact failure message under UserActionManager's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UserActionManager.TAG)) {
            if (item.msg.equals("Post user-action failed")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRefusedPostKeepsTheActionsAndTheNextTickSendsThemAsOneBatch() throws Exception {
        Activity activity = GameHost.start();
        IDKInterface.onCreate("efun");
        IDKInterface.initXunyou();
        AccelManager.getInstance().setAccelerating(false);
        // The ids expected in the cache and in the batch, in this order.
        List<Integer> startAndStop = Arrays.asList(LaunchStage.START.value, LaunchStage.STOP.value);

        // no back end yet: the post is refused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("refused post", UserActionsTest::postFailed);
        UserActionManager manager = UserActionManager.getInstance();
        // The cache is written after the failed post, so it is polled rather than read once.
        waitFor("cache written", () -> startAndStop.equals(cachedIds(manager)));
        assertEquals(startAndStop, ids(manager.queue));

        File served = Files.createTempDirectory("backend").toFile();
        BackendServer backend = new BackendServer(served, 8081);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The server stores the posted body as this file, so its existence means the post arrived.
        File posted = new File(served, "sdkAction.1");
        waitFor("post", posted::isFile);

        JSONObject batch = new JSONObject(new String(Files.readAllBytes(posted.toPath())));
        // The header values come from the plugin's set-up, not from the actions.
        assertEquals("YOUR_XUNYOU_APP_ID", batch.getString("guid"));
        assertEquals(AppDirs.getDeviceInfo(activity), batch.getString("device"));
        assertEquals("1.0", batch.getString("version"));
        assertEquals("0", batch.getString("channel"));
        JSONArray list = batch.getJSONArray("list");
        // Both ids arrive in one list, although they waited through a failed tick.
        assertEquals(2, list.length());
        assertEquals(LaunchStage.START.value, list.getJSONObject(0).getInt("id"));
        assertEquals(LaunchStage.STOP.value, list.getJSONObject(1).getInt("id"));
        // An emptied cache still parses, as an empty list; a null from cachedIds would not satisfy
        // this.
        waitFor("queue emptied", () -> manager.queue.isEmpty() && new ArrayList<Integer>().equals(cachedIds(manager)));
        backend.stop();
    }

}
