/*
 * Builds the small two-floor venue as map JSON and gzipped map files, runs one shared
 * PositioningServer, places maps on that server or in the app's cache, and waits for the manager.
 * server() must run before IndoorLocationManager is first used, because it sets the system
 * property the library reads its URL from; publish and load both call it for that reason. json
 * derives the signal table for each link from the same rssi formula that scanAt uses for simulated
 * scans, so the map and the scans agree. load creates a manager, registers a Recorder, and uses
 * await to run the main looper until the Recorder reports either loaded or an error.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorvofen.standin.PositioningServer;

import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/**
 * A small two-floor venue made for the tests, the positioning server stand-in they share, and the
 * waits they need. Origin 52.5/13.4, orientation 0 unless given: x runs north, y runs west, in metres.
 * Floor 0: node 1 (0,0), node 2 (20,0), node 3 (20,20); stairs from node 3 to node 4 (20,22) on
 * floor 1, then node 5 (0,22). Links 1..4 in that order. Access points A, B, C sit on nodes 1..3
 * and D, E on nodes 4 and 5; each "L" point holds -35 - 2 * distance (- 15 on the other floor).
 */
public final class TestVenue {

    /**
     * Geographic origin of the local metre grid, used both in the map JSON and by position().
     */
    static final double LAT0 = 52.5;
    static final double LON0 = 13.4;
    /**
     * Each row is x, y, floor; a link refers to its nodes by 1-based index, so node k is NODES[k -
     * 1].
     */
    static final double[][] NODES = {{0, 0, 0}, {20, 0, 0}, {20, 20, 0}, {20, 22, 1}, {0, 22, 1}};
    /**
     * Link i + 1 joins the two nodes in row i; the third link, nodes 3 to 4, is the only one
     * written with type 1 and it changes floor.
     */
    static final int[][] LINKS = {{1, 2}, {2, 3}, {3, 4}, {4, 5}};
    /** Wi-Fi access points on nodes 1..5, then two iBeacons and a named BLE tag on floor 0. */
    static final String[] APS = {"aa:00:00:00:00:01", "aa:00:00:00:00:02", "aa:00:00:00:00:03",
            "aa:00:00:00:00:04", "aa:00:00:00:00:05"};
    static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /** Map ids of the BLE devices: iBeacons major 1 minor 1 and 2, and the tag by its name. */
    static final String[] BLE_IDS = {"0001_0001_" + BEACON_UUID.replace("-", ""),
            "0002_0001_" + BEACON_UUID.replace("-", ""), "shelf-tag"};
    /**
     * Places of the signal sources as x, y, floor: the first five rows match APS, the last three
     * match BLE_IDS, and all BLE sources are on floor 0.
     */
    static final double[][] SOURCES = {{0, 0, 0}, {20, 0, 0}, {20, 20, 0}, {20, 22, 1}, {0, 22, 1},
            {5, 0, 0}, {15, 0, 0}, {20, 10, 0}};

    /**
     * Created at most once per test JVM and never stopped; the files it serves live under
     * serverMaps.
     */
    static PositioningServer server;
    static File serverMaps;
    static File serverUploads;

    /** The shared stand-in; the library reads its URL once, when its classes load. */
    static synchronized PositioningServer server() throws IOException {
        // Lazy creation under the class lock, so concurrent callers still end up with a single
        // server and a single URL property.
        if (server == null) {
            serverMaps = Files.createTempDirectory("maps").toFile();
            serverUploads = Files.createTempDirectory("uploads").toFile();
            // The serving directory is serverMaps, with one subdirectory per customer, as publish
            // writes it.
            server = new PositioningServer(0, serverMaps, serverUploads);
            server.start();
            System.setProperty("com.dorvofen.location.serverUrl", server.url());
        }
        return server;
    }

    /** Local metres (x north, y west) to a position. */
    static IndoorPosition position(double x, double y, int floor) {
        // Orientation 0 means the grid is not turned, so x runs north and y runs west.
        return position(x, y, floor, 0);
    }

    /** Local metres on a map turned by orientation degrees to a position. */
    static IndoorPosition position(double x, double y, int floor, double orientation) {
        // offsetToGeo takes radians, so the orientation given in degrees is converted here.
        return new IndoorPosition(unnamed.NetworkMap.offsetToGeo(new unnamed.SLPoint2D(x, y),
                new GeoCoordinate2D(LAT0, LON0), Math.toRadians(orientation)), floor);
    }

    /** Metres between two positions. */
    static double distance(GeoCoordinate2D a, GeoCoordinate2D b) {
        // Flat approximation for short distances: differences in latitude and longitude in
        // radians, with the longitude difference shortened by the cosine of the latitude, then the
        // hypotenuse scaled to metres.
        double dLat = Math.toRadians(a.getLatitude() - b.getLatitude());
        double dLon = Math.toRadians(a.getLongitude() - b.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
        return 6367444.66 * Math.hypot(dLat, dLon);
    }

    /** The level of source ap (index into APS, then BLE_IDS) at a spot. */
    static double rssi(int ap, double x, double y, int floor) {
        double[] n = SOURCES[ap];
        // Example: source 0 at (0,0,0) seen from (20,0,0) gives -35 - 40 = -75; source 3 at
        // (20,22,1) seen from (20,20,0) gives -35 - 4 - 15 = -54.
        return -35 - 2 * Math.hypot(x - n[0], y - n[1]) - 15 * Math.abs(floor - n[2]);
    }

    /** A Wi-Fi scan whose levels match the spot, delivered by WifiManager's broadcast. */
    static void scanAt(Context context, double x, double y, int floor) {
        List<ScanResult> results = new ArrayList<>();
        // Only the five Wi-Fi entries are scanned; the BLE rows of SOURCES never appear in Wi-Fi
        // results.
        for (int ap = 0; ap < APS.length; ap++) {
            // Level rounded to an int dBm at 2412 MHz; the BSSID is the MAC with colons, as the
            // platform reports it.
            results.add(ShadowScanResult.newInstance("venue", APS[ap], "[ESS]",
                    (int) Math.round(rssi(ap, x, y, floor)), 2412));
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        // Starting the scan through the shadow leads to the scan-results broadcast; idling the
        // main looper delivers it to receivers before this method returns.
        wifi.startScan();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map JSON; extra is spliced in as further top-level keys (settings). */
    public static String json(String name, boolean wifi, String extra) {
        return json(name, wifi, extra, 0);
    }

    /** The map JSON of the venue turned by orientation degrees. */
    static String json(String name, boolean wifi, String extra, double orientation) {
        // mapVersionId is always name + "-v", which the load tests assert against.
        StringBuilder s = new StringBuilder("{\"dataDate\":\"2026-01-01\",\"name\":\"" + name
                + "\",\"mapVersionId\":\"" + name + "-v\",\"mapId\":\"" + name + "\",\"customerId\":\"c\","
                + "\"networkOrientation\":" + orientation + ",\"networkLocation\":{\"latitude\":" + LAT0 + ",\"longitude\":" + LON0 + "},");
        s.append("\"nodes\":[");
        for (int i = 0; i < NODES.length; i++) {
            s.append(i > 0 ? "," : "").append("{\"x\":").append(NODES[i][0]).append(",\"y\":").append(NODES[i][1])
                    .append(",\"floorNr\":").append((int) NODES[i][2]).append(",\"type\":0}");
        }
        s.append("],\"links\":[");
        for (int i = 0; i < LINKS.length; i++) {
            s.append(i > 0 ? "," : "").append("{\"node1\":").append(LINKS[i][0]).append(",\"node2\":")
                    .append(LINKS[i][1]).append(",\"width\":2,\"type\":").append(i == 2 ? 1 : 0).append("}");
        }
        // linkSequence lists all four links in order; the L block is written only when wifi is
        // true.
        s.append("],\"linkSequence\":[1,2,3,4],");
        if (wifi) {
            s.append("\"L\":[");
            for (int l = 0; l < LINKS.length; l++) {
                double[] a = NODES[LINKS[l][0] - 1];
                double[] b = NODES[LINKS[l][1] - 1];
                double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
                // One sample point per 2 m plus the start: link 1 is 20 m long and gets n = 11;
                // the 2 m stairs link gets n = round(1) + 1 = 2.
                int n = (int) Math.round(length / 2) + 1;
                s.append(l > 0 ? "," : "").append("{\"id\":").append(l + 1).append(",\"n\":").append(n)
                        .append(",\"di\":2,\"D\":[");
                for (int ap = 0; ap < SOURCES.length; ap++) {
                    // Wi-Fi ids are written without colons and in upper case, e.g.
                    // aa:00:00:00:00:01 becomes AA0000000001; BLE sources use BLE_IDS as they
                    // stand.
                    String id = ap < APS.length ? APS[ap].replace(":", "").toUpperCase() : BLE_IDS[ap - APS.length];
                    s.append(ap > 0 ? "," : "").append("{\"b\":\"").append(id).append("\",\"r\":[");
                    for (int p = 0; p < n; p++) {
                        // Sample p lies 2p metres along the link, capped at its end: on link 1, p
                        // = 5 gives t = 0.5 and x = 10.
                        double t = Math.min(1.0, 2.0 * p / length);
                        double x = a[0] + t * (b[0] - a[0]);
                        double y = a[1] + t * (b[1] - a[1]);
                        // The floor switches halfway along, so on the stairs link sample 0 lies on
                        // floor 0 and sample 1 (t = 1) on floor 1.
                        int floor = (int) (t < 0.5 ? a[2] : b[2]);
                        s.append(p > 0 ? "," : "").append(rssi(ap, x, y, floor));
                    }
                    s.append("]}");
                }
                s.append("]}");
            }
            s.append("],");
        }
        s.append("\"MicelloTransformationList\":{\"mapId\":\"m-" + name + "\",\"communityId\":7,\"transMap\":["
                + "{\"slFloorNr\":0,\"micelloLevelId\":100,\"scale\":1.0,\"rotationRad\":0.0,"
                + "\"offset\":{\"latitude\":0.001,\"longitude\":0.002},\"origin\":{\"latitude\":" + LAT0
                + ",\"longitude\":" + LON0 + "}}]},");
        s.append("\"wifiReinitThresh\":-2.0,\"stdDevMin\":1.0,\"stdDevMax\":10.0");
        // extra goes after a comma and before the final brace, so it must be one or more complete
        // "key":value pairs.
        s.append(extra == null ? "}" : "," + extra + "}");
        return s.toString();
    }

    /**
     * Gzipped UTF-8 JSON, the form that publish and cache store as .slm files.
     */
    static byte[] slm(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so the gzip trailer is part of the returned
        // bytes.
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Puts a map into the app's files dir as the library caches it, as an app that ran this SDK
     * version before (otherwise the first start clears the cache).
     */
    static void cache(Context context, String apiKey, String mapId, int version, byte[] slm) throws IOException {
        // commit writes at once, so the stored version is already there when a manager is created
        // right after this call.
        context.getSharedPreferences("SLSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("SLSdkVersion", IndoorLocationManager.getSdkVersion()).commit();
        // Same name format as the library's cache, e.g. cust4hall2_7.slm in the files directory.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), apiKey + mapId + "_" + version + ".slm"))) {
            out.write(slm);
        }
    }

    /** Puts a map on the stand-in server for a customer. */
    static void publish(String customerId, String mapId, int version, byte[] slm) throws IOException {
        server();
        File dir = new File(serverMaps, customerId);
        dir.mkdirs();
        // Stored as customer/mapId_version.slm under serverMaps; a later version of the same map
        // sits beside the earlier one.
        Files.write(new File(dir, mapId + "_" + version + ".slm").toPath(), slm);
    }

    static void offline(Context context) {
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // Idling the main looper runs the callbacks already posted; sleeping gives other threads,
        // such as network loading, time to post more.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last idle after the loop, so callbacks posted just before the deadline still count
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A listener that records what the manager tells it. */
    static final class Recorder implements IndoorLocationListener {
        /**
         * volatile because await reads these fields on the test thread while they may be written
         * on another thread.
         */
        volatile boolean loaded;
        volatile String error;
        /**
         * Counts of the two "not enabled" callbacks, read by tests that wait for exactly one of
         * each.
         */
        int wifiOff;
        int bleOff;
        final List<IndoorPosition> locations = new ArrayList<>();
        final List<Double> radii = new ArrayList<>();
        final List<SlLocationStatus> statuses = new ArrayList<>();
        final List<Double> headings = new ArrayList<>();
        final List<Integer> motionTypes = new ArrayList<>();

        @Override
        public void didUpdateLocation(IndoorPosition location, double accuracy, SlLocationStatus status) {
            locations.add(location);
            radii.add(accuracy);
            statuses.add(status);
        }

        @Override
        public void didUpdateHeading(double degrees, int accuracy) {
            headings.add(degrees);
        }

        @Override
        public void didFinishLoadingManager() {
            loaded = true;
        }

        @Override
        public void errorWhileLoadingManager(String error) {
            this.error = error;
        }

        @Override
        public void errorWifiNotEnabled() {
            wifiOff++;
        }

        @Override
        public void errorBleNotEnabled() {
            bleOff++;
        }

        @Override
        public void didUpdateMotionType(int motionType) {
            motionTypes.add(motionType);
        }
    }

    /** Starts a manager the way an app does and waits until it has loaded or failed. */
    static IndoorLocationManager load(Context context, String mapId, String apiKey, Recorder recorder) throws IOException {
        server();
        // The listener is registered after construction; ServerLoadingTest checks that an error
        // that came earlier is still delivered at registration.
        IndoorLocationManager manager = new IndoorLocationManager(context, mapId, apiKey);
        manager.registerListener(recorder);
        // Returns on success or on failure, so callers must check the Recorder; the manager is
        // returned even after a failed load.
        await(() -> recorder.loaded || recorder.error != null);
        return manager;
    }
}
