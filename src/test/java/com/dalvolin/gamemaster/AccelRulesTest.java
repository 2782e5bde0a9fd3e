/*
 * Exercises AccelManager's ping scaling and repair sequence, and GameConfig's load and save rules,
 * under Robolectric without starting the engine. setUp writes a config file once per run and
 * resets the shared AccelManager to not accelerating, with a cleared repair tracker. It then adds
 * a fresh RecordingListener whose heard list captures each delay and repair-state notification in
 * order.
 */
package com.dalvolin.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccelRulesTest {

    /** Records what AccelManager tells its listeners. */
    static final class RecordingListener extends EngineListener {
        /**
         * Delays are stored as Long and repair states as String, so one list records the order of
         * both kinds.
         */
        final List<Object> heard = new ArrayList<Object>();

        RecordingListener() {
            super(null);
        }

        @Override
        public void onDelayChanged(long delay) {
            heard.add(delay);
        }

        @Override
        public void onRepairStateChanged(String state) {
            heard.add(state);
        }
    }

    /**
     * Static so the config file is written only before the first test; later tests rely on
     * GameConfig having loaded that same content.
     */
    private static boolean configWritten;
    private AccelManager manager;
    private RecordingListener listener;

    @Before
    public void setUp() throws Exception {
        AppDirs.init(RuntimeEnvironment.getApplication());
        if (!configWritten) {
            // before GameConfig first loads
            configWritten = true;
            FileWriter writer = new FileWriter(AppDirs.getDataFile("config"));
            writer.write("{\"auto_start\":1,\"shorten_time_total\":500,\"x_float_wnd\":3}");
            writer.close();
        }
        manager = AccelManager.getInstance();
        // Ping scaling and repair rules are checked while not accelerating.
        manager.setAccelerating(false);
        // Clears any repair sequence a previous test left open.
        manager.repairTracker.reset();
        listener = new RecordingListener();
        manager.addObserver(listener);
    }

    /**
     * Each report is followed by running the main looper's queued tasks, so listener calls have
     * happened before the assertions.
     */
    private void repair(int count, boolean success, int id, int type) {
        manager.onRepairResult(new RepairResult(count, success, id, type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updatePingScalesByBandWhileNotAccelerating() {
        // Each pair is a reported delay and its expected stored ping, tracing the bands. Below 50
        // the factor is 2.5 (45 gives 112, truncated from 112.5); 50 to 99 uses 2; 100 to 199 uses
        // 1.8 (199 gives 358); 200 to 499 uses 1.6 (499 gives 798); 500 and above uses 1.4.
        long[][] cases = {{45, 112}, {50, 100}, {99, 198}, {100, 180}, {199, 358}, {200, 320},
                {300, 480}, {499, 798}, {500, 700}};
        for (long[] c : cases) {
            manager.updatePing(c[0]);
            assertEquals("ping " + c[0], c[1], manager.getPing());
        }
        // the same stored value is not told twice
        manager.updatePing(500);
        // Nine values for ten updates: the repeated 500 gives 700 again and is not heard.
        assertEquals(Arrays.<Object>asList(112L, 100L, 198L, 180L, 358L, 320L, 480L, 798L, 700L), listener.heard);
    }

    @Test
    public void repairSequenceFailsAtCountFiveAndIgnoresOtherRepairs() {
        int successes = manager.getSuccessCount();
        // A failed report with count 0 opens a sequence for id 7 and type 1, and is heard as
        // start.
        repair(0, false, 7, 1);
        repair(1, false, 8, 1);     // another id: ignored
        repair(2, true, 7, 2);      // another type: ignored
        assertEquals(Arrays.<Object>asList("start"), listener.heard);
        // Count 5 on the open sequence ends it as fail even though no success came.
        repair(5, false, 7, 1);
        assertEquals(Arrays.<Object>asList("start", "fail"), listener.heard);
        // the 45 s timeout was removed with the fail, and a new sequence may start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        // With no sequence open, a successful report for a new id and type is heard as success
        // directly and adds one to the success count.
        repair(3, true, 9, 9);
        assertEquals(Arrays.<Object>asList("start", "fail", "success"), listener.heard);
        assertEquals(successes + 1, manager.getSuccessCount());
    }

    @Test
    public void gameConfigLoadsItsFileAndSavesOnlyChanges() throws Exception {
        GameConfig config = GameConfig.getInstance();
        assertEquals(1, config.getAutoStart());
        assertEquals(500, config.getShortenTimeTotal());

        File file = AppDirs.getDataFile("config");
        file.delete();
        // The existing comment means 400, being no more than 500, leaves the total unchanged; only
        // a larger total counts as a change.
        config.setShortenTimeTotal(400);    // not more than the total: kept as it is
        config.setAutoStart(1);
        // Unchanged values did not recreate the deleted file, so the setters save only on a real
        // change.
        assertTrue(!file.exists());

        config.setShortenTimeTotal(800);
        config.setAutoStart(0);
        // The saved JSON holds both new values and keeps x_float_wnd from the loaded file,
        // although no setter touched it.
        JSONObject saved = new JSONObject(new String(AppDirs.readFile(file)));
        assertEquals(800, saved.getLong("shorten_time_total"));
        assertEquals(0, saved.getLong("auto_start"));
        assertEquals(3, saved.getInt("x_float_wnd"));

        // A fresh instance built through the private constructor reads the values back from disk,
        // so the changes were persisted and not only held in memory.
        Constructor<GameConfig> constructor = GameConfig.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        GameConfig reloaded = constructor.newInstance();
        assertEquals(800, reloaded.getShortenTimeTotal());
        assertEquals(0, reloaded.getAutoStart());
    }

}
