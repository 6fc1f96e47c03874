/*
 * Checks what the location manager uploads to the positioning server while navigating, by reading
 * the per-log files the server writes under TestVenue.serverUploads. Each test sets the server's
 * logging switches, publishes and loads a map under its own id, starts navigation and keeps
 * scanning until matching lines appear or a deadline passes. Lines are filtered by map id, so both
 * tests can share the same log files without reading each other's uploads.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 10: device info, nav states and Wi-Fi batches reach the positioning server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The lines of an upload log that belong to a map. */
    private static List<String> received(String log, String mapId) throws Exception {
        // A missing log file counts as nothing received, so a check can run before the server has
        // written anything.
        File file = new File(TestVenue.serverUploads, log);
        List<String> out = new ArrayList<>();
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // The match includes the quotes on both sides of the id, so "logon" does not also
                // pick up lines for "logoff".
                if (line.contains("\"mapId\":\"" + mapId + "\"")) {
                    out.add(line);
                }
            }
        }
        return out;
    }

    /** Scans at one spot every 200 ms until the condition holds or 30 s pass. */
    private boolean scanUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Scanning between checks keeps the manager producing uploads; with a 200 ms pause, the 30
        // s limit allows about 150 scans.
        while (!condition.call() && System.currentTimeMillis() < end) {
            TestVenue.scanAt(context, 10, 0, 0);
            Thread.sleep(200);
        }
        // The condition is asked once more after the loop, so a timeout returns false unless the
        // last scan happened to satisfy it.
        return condition.call();
    }

    private IndoorLocationManager start(String mapId) throws Exception {
        // Publishes version 1 for customer "logc"; the device info check later expects exactly
        // these values in custId and mapVersion.
        TestVenue.publish("logc", mapId, 1, TestVenue.slm(TestVenue.json(mapId, true, null)));
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = TestVenue.load(context, mapId, "logc", recorder);
        assertTrue(recorder.loaded);
        manager.startNavigation();
        return manager;
    }

    @Test
    public void withLoggingOnNavStatesAndWifiBatchesArriveAndAreAcknowledged() throws Exception {
        TestVenue.server().setLogging(true, true, 100, 100);
        IndoorLocationManager manager = start("logon");
        assertTrue(scanUntil(() -> !received("deviceinfo.log", "logon").isEmpty()
                && !received("navstate.log", "logon").isEmpty() && received("wifi.log", "logon").size() >= 2));
        String deviceInfo = received("deviceinfo.log", "logon").get(0);
        assertTrue(deviceInfo.contains("\"custId\":\"logc\""));
        assertTrue(deviceInfo.contains("\"mapVersion\":1"));
        assertTrue(deviceInfo.contains("\"userId\":\"" + IndoorLocationManager.getApiKey(context) + "\""));
        assertTrue(received("navstate.log", "logon").get(0).contains("\"navStateArray\":[{"));
        // a batch is removed only once the server echoed its sentTime, so the next one follows
        assertTrue(received("wifi.log", "logon").get(1).contains("\"bssid\":\"aa0000000001\""));
        manager.stopNavigation();
    }

    @Test
    public void withLoggingOffOnlyTheDeviceInfoIsSent() throws Exception {
        TestVenue.server().setLogging(false, false, 100, 100);
        IndoorLocationManager manager = start("logoff");
        assertTrue(scanUntil(() -> !received("deviceinfo.log", "logoff").isEmpty()));
        // After device info arrives, scanning goes on for 3 s, about 15 scans, so nav states and
        // Wi-Fi batches have time to show up if they were being sent.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestVenue.scanAt(context, 10, 0, 0);
            Thread.sleep(200);
        }
        assertTrue(received("navstate.log", "logoff").isEmpty());
        assertTrue(received("wifi.log", "logoff").isEmpty());
        assertFalse(received("deviceinfo.log", "logoff").isEmpty());
        manager.stopNavigation();
    }
}
