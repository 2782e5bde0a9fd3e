/*
 * Runs the accelerator end to end as the game would. GameHost brings up the activity, and
 * IDKInterface.onCreate and initXunyou start the engine once per process. The tests then check
 * what reaches the engine through engineState and waitForEngine: the configuration handed over at
 * start, pause and resume, values set by key, delay and repair reports from VPNJni into
 * AccelManager, messages to the game, and file saving. The engine and AccelManager are shared, so
 * a test that stops acceleration starts it again.
 */
package com.dalvolin.gamemaster;

import static com.symelor.GameHost.engineState;
import static com.symelor.GameHost.unityMessages;
import static com.symelor.GameHost.waitFor;
import static com.symelor.GameHost.waitForEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.dalvolin.vpn.VPNJni;
import com.dalvolin.vpn.VpnLooperThread;
import com.symelor.AlarmReceiver;
import com.symelor.GameHost;
import com.symelor.IDKInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * The accelerator's jobs, started as the game starts them: IDKInterface.onCreate, then initXunyou.
 * The engine lives once a process, so it is started once for all of these.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

    /**
     * Static so onCreate and initXunyou run only for the first test; each test still gets a fresh
     * activity from GameHost.start.
     */
    private static boolean started;
    private Activity activity;
    private int uid;

    @Before
    public void setUp() {
        activity = GameHost.start();
        uid = activity.getApplicationInfo().uid;
        if (!started) {
            started = true;
            IDKInterface.onCreate("efun");
            IDKInterface.initXunyou();
        }
    }

    /**
     * True once UserActionManager's queue holds an action whose id is LaunchStage.START's value.
     */
    private static boolean startQueued() {
        for (UserAction action : UserActionManager.getInstance().queue) {
            if (action.id == LaunchStage.START.value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initXunyouHandsTheEngineItsConfigAndStartsAcceleration() {
        waitForEngine("running=1");
        String state = engineState();
        // Lines the engine state must contain, among them the two ports, the node string, the data
        // dir path under str.6, the SDK level under int.11, the timeout 9900 under int.19, this
        // app's uid in support_uids and the current network code under int.1.
        String[] expected = {"primary_port=18800", "secondary_port=18900", "udp_mode=1",
                "nodes=" + AccelNodeList.getNodeString(), "client_info=YOUR_XUNYOU_APP_ID",
                "str.6=" + AppDirs.getDataDirPath(), "str.7=1.3.5", "str.8=0",
                "int.11=" + Build.VERSION.SDK_INT, "int.14=1", "int.19=9900",
                "support_uids=" + uid + ":com.symelor:1:0,",
                "int.1=" + DalvolinEngine.getInstance().getNetworkType(), "mode=2"};
        for (String line : expected) {
            // Wrapping both sides in newlines makes each line match whole, so int.1=1 cannot match
            // inside int.11=...; it also requires the state to end with a newline.
            assertTrue(line + " in\n" + state, ("\n" + state).contains("\n" + line + "\n"));
        }
        assertTrue(AccelManager.getInstance().isAccelerating());
        // The START action may be queued after the engine already runs, hence the polling wait.
        waitFor("START queued", EngineJobsTest::startQueued);

        // A second init in the same process, after initXunyou, is refused with a negative result.
        assertTrue(GameMaster.init(activity, 1, "YOUR_XUNYOU_APP_ID", "0", "libmono.so", 9900) < 0);
    }

    @Test
    public void onCreateSetsTheDataPathBroadcastsAndStartsTheAlarmService() {
        IDKInterface.onCreate("efun");
        ShadowApplication app = shadowOf(activity.getApplication());
        List<Intent> broadcasts = app.getBroadcastIntents();
        // onCreate ends by broadcasting the APP_STARTED action and starting the AlarmReceiver
        // component as a service.
        assertEquals("com.secneo.plugin.action.APP_STARTED", broadcasts.get(broadcasts.size() - 1).getAction());
        assertEquals(AlarmReceiver.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // the engine reports what it holds at its next change
        IDKInterface.setServerIp("203.0.113.7");
        // The server IP set through IDKInterface appears under str.16, the key
        // GameMaster.setGameServerIP posts to.
        waitForEngine("str.16=203.0.113.7");
        String dataPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/";
        // data_path is the external files dir with a trailing slash.
        assertTrue(engineState().contains("data_path=" + dataPath + "\n"));
    }

    @Test
    public void valuesSetAndWaitedForGoUnderTheirKeys() {
        // The AndWait variants return once the looper thread has applied the value; int keys show
        // as int.N and string keys as str.N.
        VpnLooperThread.getInstance().setIntValueAndWait(20, 5);
        VpnLooperThread.getInstance().setStrValueAndWait(21, "x");
        waitForEngine("int.20=5");
        waitForEngine("str.21=x");
    }

    @Test
    public void checkXunyouCheckNodeFinishTellsTheGame() {
        IDKInterface.checkXunyouCheckNodeFinish();
        waitFor("setXunyouCheckNodeFinish", () -> unityMessages().contains("SdkHandler.setXunyouCheckNodeFinish()"));
        // The game is told through a Unity message, and node detection then counts as succeeded
        // for this app's uid.
        assertTrue(GameMaster.isNodeDetectSucceed());
    }

    @Test
    public void pauseAndResumeTellTheEngineTheGameUid() {
        // Pausing sets the game uid under int.4 to -1, and resuming restores the app's uid.
        IDKInterface.onActivityPause();
        waitForEngine("int.4=-1");
        IDKInterface.onActivityResume();
        waitForEngine("int.4=" + uid);
    }

    @Test
    public void delayReportIsScaledOnlyWhileNotAccelerating() {
        AccelManager manager = AccelManager.getInstance();
        // While accelerating, the reported delay is stored unchanged: 45 stays 45.
        VPNJni.onGameDelayDetectResult(45);
        assertEquals(45, manager.getPing());
        manager.setAccelerating(false);
        VPNJni.onGameDelayDetectResult(45);
        // Not accelerating, 45 times 2.5 is truncated to 112.
        assertEquals(112, manager.getPing());
        // setAccelerating(false) also stops the engine, so the test starts it again to leave the
        // shared engine running for the other tests.
        waitForEngine("running=0");
        assertTrue(GameMaster.start(0));
        waitForEngine("running=1");
    }

    @Test
    public void repairReportsDriveTheLossRateAndTheSuccessCount() {
        AccelManager manager = AccelManager.getInstance();
        int successes = manager.getSuccessCount();
        VPNJni.onRepairConnection(0, uid, false, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // An opening failed report for node 3 shows --- as the loss rate.
        assertEquals("---", manager.getLossRateText());

        VPNJni.onRepairConnection(1, uid, true, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // A success shows a loss rate from 60% to 75%, the range the pattern accepts, and adds one
        // success.
        assertTrue(manager.getLossRateText(), manager.getLossRateText().matches("(6\\d|7[0-5])%"));
        assertEquals(successes + 1, manager.getSuccessCount());

        // a sequence with no result fails after 45 s; "fail" leaves the loss rate as it was
        VPNJni.onRepairConnection(0, uid, false, 4);
        // 44 s after the opening report the sequence is still open; 2 s more passes its 45 s
        // timeout, and it is dispatched as fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertEquals("repair: start", lastEngineEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("repair: fail", lastEngineEvent());
        // The --- shown when the sequence started remains, and the timed-out sequence adds no
        // success.
        assertEquals("---", manager.getLossRateText());
        assertEquals(successes + 1, manager.getSuccessCount());
    }

    /**
     * EngineEvents.dispatch logs under this tag, so the last log entry is the last dispatched
     * event, such as repair: fail.
     */
    private static String lastEngineEvent() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EngineEvents");
        return events.get(events.size() - 1).msg;
    }

    @Test
    public void saveToFileWritesIntoTheLogFolder() {
        // VPNJni.saveToFile reaches VpnJniCallback.onSaveFile, which writes under the given name
        // into AppDirs' log folder.
        VPNJni.saveToFile("detect.log", "node 3: 42 ms");
        assertEquals("node 3: 42 ms", new String(AppDirs.readFile(AppDirs.getLogFile("detect.log"))));
        // a write that fails, here onto the folder itself, reports it
        assertFalse(AppDirs.writeFile(AppDirs.getLogFile("detect.log").getParentFile(), new byte[1], false));
    }

}
