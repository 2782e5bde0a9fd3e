/*
 * Checks that GameMaster.init reads auto_start from the config file written just before it and
 * starts acceleration by itself. The engine then reports itself running, with key 14 set to the
 * hookType 2 passed to init.
 */
package com.dalvolin.gamemaster;

import static com.symelor.GameHost.waitForEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.symelor.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileWriter;

/**
 * A config file that asks for auto start: init starts acceleration by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    @Test
    public void initStartsAccelerationWhenTheConfigSaysSo() throws Exception {
        Activity activity = GameHost.start();
        AppDirs.init(activity);
        FileWriter writer = new FileWriter(AppDirs.getDataFile("config"));
        writer.write("{\"auto_start\":1}");
        writer.close();

        assertEquals(0, GameMaster.init(activity, 2, "app", "0", "libmono.so", 100));
        assertTrue(AccelManager.getInstance().isAccelerating());
        waitForEngine("running=1");
        // int.14 follows the hookType given to init, 2 here, where EngineJobsTest's start gives 1.
        waitForEngine("int.14=2");
    }

}
