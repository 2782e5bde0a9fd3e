/*
 * Runs the node list refresh against a local BackendServer on port 8084 that serves files from a
 * temporary directory. get/version holds the list version as JSON and nodelist holds the lines.
 * The checks show a list downloaded only when the served version changes, kept only if it parses,
 * then saved to the accel_nodes data file and handed to the engine. Same-version, rejected and
 * failed refreshes all leave the current list and version in place.
 */
package com.dalvolin.gamemaster;

import static com.symelor.GameHost.engineState;
import static com.symelor.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symelor.GameHost;
import com.symelor.IDKInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.BackendServer;

/**
 * The node list refresh against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeListRefreshTest {

    private File served;

    private void serve(long version, String nodes) throws Exception {
        new File(served, "get").mkdirs();
        // The version file is JSON with the version under NodeList, for example {"NodeList": 7}.
        Files.write(new File(served, "get/version").toPath(), ("{\"NodeList\": " + version + "}").getBytes());
        Files.write(new File(served, "nodelist").toPath(), nodes.getBytes());
    }

    /**
     * requestUpdate returns true even when the refresh later finds nothing to do or fails, so
     * completion is detected by downloadTask returning to null.
     */
    private static void refresh() {
        assertTrue(new AccelNodeList().requestUpdate());
        waitFor("download", () -> AccelNodeList.downloadTask == null);
    }

    @Test
    public void aNewVersionIsDownloadedSavedAndHandedToTheEngineAndBadListsAreKeptOut() throws Exception {
        served = Files.createTempDirectory("backend").toFile();
        serve(7, NodeListRulesTest.lines(9));
        BackendServer backend = new BackendServer(served, 8084);
        GameHost.start();
        IDKInterface.onCreate("efun");
        IDKInterface.initXunyou();     // refreshes at its start
        // initXunyou triggers the first refresh, so the test waits until version 7 is loaded and
        // no download is in flight.
        waitFor("first download", () -> AccelNodeList.currentList.version == 7 && AccelNodeList.downloadTask == null);

        assertEquals(9, AccelNodeList.currentList.getCount());
        assertTrue(AppDirs.getDataFile("accel_nodes").isFile());
        String nodes = AccelNodeList.getNodeString();
        waitFor("engine told", () -> engineState().contains("nodelist=" + nodes + "\n"));
        assertEquals(7, new AccelNodeList().currentList.version);

        serve(7, NodeListRulesTest.lines(10));     // same version: nothing is downloaded
        refresh();
        assertEquals(9, AccelNodeList.currentList.getCount());
        // Version 8 with only 7 lines is rejected, and 7 is kept.
        serve(8, NodeListRulesTest.lines(7));      // fewer than 8 lines
        refresh();
        // Nine good lines plus one line with a bad IP still reject the whole list.
        serve(8, NodeListRulesTest.lines(9) + "10,not-an-ip\n");
        refresh();
        assertEquals(7, AccelNodeList.currentList.version);

        // With the server stopped the refresh fails quietly, and version 7 stays.
        backend.stop();
        refresh();
        assertEquals(7, AccelNodeList.currentList.version);
        // A new server on the same port, serving version 9 with 12 lines, is accepted.
        backend = new BackendServer(served, 8084);
        serve(9, NodeListRulesTest.lines(12));
        refresh();
        assertEquals(9, AccelNodeList.currentList.version);
        assertEquals(9, new AccelNodeList().currentList.version);
        backend.stop();
    }

}
