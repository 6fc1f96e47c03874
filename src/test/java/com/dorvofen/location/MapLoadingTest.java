/*
 * Loads maps from the local cache with the network off and checks map metadata, listener
 * notification, shortest path routing, coordinate conversion and parse failures. Every test caches
 * a generated map, goes offline and loads it through TestVenue, so only the cached copy can be
 * used. Routing tests put start and goal beside two links of the test network and check the length
 * and the turn at the shared node, also on a map turned by 45 degrees and on one placed at a given
 * origin.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.MapDownloadTask;
import unnamed.NetworkMap;
import unnamed.SLPoint2D;

/** Job 1 offline (cached map), job 6 and job 7, through IndoorLocationManager as an app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MapLoadingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private IndoorLocationManager loadCached(String mapId, String json, TestVenue.Recorder recorder) throws Exception {
        // Customer "key", map version 3; going offline after caching forces the load to read this
        // copy.
        TestVenue.cache(context, "key", mapId, 3, TestVenue.slm(json));
        TestVenue.offline(context);
        return TestVenue.load(context, mapId, "key", recorder);
    }

    @Test
    public void cachedMapLoadsOfflineAndLateListenerIsToldAtOnce() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = loadCached("cached", TestVenue.json("cached", true, null), recorder);
        assertNull(recorder.error);
        assertTrue(recorder.loaded);
        assertEquals("cached-v", manager.getMapVersionId());
        assertEquals("cached", manager.getMapName());

        TestVenue.Recorder late = new TestVenue.Recorder();
        // The assertion follows with no wait, so a listener added after loading is told during
        // registerListener itself.
        manager.registerListener(late);
        assertTrue(late.loaded);
    }

    @Test
    public void aLoadGivenAnOriginPlacesTheMapThere() throws Exception {
        IndoorLocationManager manager = loadCached("moved", TestVenue.json("moved", true, null), new TestVenue.Recorder());
        // Running the task directly with an origin places the map at 52.6, 13.5; the positions
        // below are built from the same local offsets around that origin, so an unchanged 31.5 m
        // shows the network moved with it.
        new MapDownloadTask(manager, "moved", "key", new SLCoordinate2D(52.6, 13.5)).run();
        GeoCoordinate2D origin = new GeoCoordinate2D(52.6, 13.5);
        RouteResult route = manager.getShortestPath(
                new IndoorPosition(NetworkMap.offsetToGeo(new SLPoint2D(5, 1), origin, 0), 0),
                new IndoorPosition(NetworkMap.offsetToGeo(new SLPoint2D(20.5, 15), origin, 0), 0));
        assertEquals(31.5, route.getTotalLength(), 0.05);
    }

    @Test
    public void shortestPathFollowsTheNetwork() throws Exception {
        IndoorLocationManager manager = loadCached("route", TestVenue.json("route", true, null), new TestVenue.Recorder());
        // from beside link 1 to beside link 2, around the corner at node 2
        RouteResult route = manager.getShortestPath(TestVenue.position(5, 1, 0), TestVenue.position(20.5, 15, 0));
        List positions = route.getPositions();
        List segments = route.getSegmentLengths();
        // A path of n positions has n - 1 legs, one length per leg.
        assertEquals(positions.size() - 1, segments.size());
        // 1 m to the link, 15 m to node 2, 15 m to the projection, 0.5 m off the link
        assertEquals(31.5, route.getTotalLength(), 0.05);
        double sum = 0;
        for (Object length : segments) {
            sum += (Double) length;
        }
        // The total must equal the sum of the legs up to rounding, not a separately measured
        // distance.
        assertEquals(route.getTotalLength(), sum, 1e-9);
        // The path turns at the node at local (20, 0): from (5, 1) to (5, 0), along to (20, 0), up
        // to (20, 15), then out to (20.5, 15).
        assertTrue(passes(route, TestVenue.position(20, 0, 0)));
    }

    private static boolean passes(RouteResult route, IndoorPosition node) {
        for (Object p : route.getPositions()) {
            IndoorPosition position = (IndoorPosition) p;
            // 1e-7 degrees is about a centimetre on the ground, so only a position on the node
            // itself counts.
            if (Math.abs(position.getLatitude() - node.getLatitude()) < 1e-7
                    && Math.abs(position.getLongitude() - node.getLongitude()) < 1e-7) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shortestPathOnATurnedMapFollowsTheNetwork() throws Exception {
        IndoorLocationManager manager = loadCached("turned", TestVenue.json("turned", true, null, 45), new TestVenue.Recorder());
        // Positions are given in the turned map's own frame, so the expected length and corner
        // match the unturned map.
        RouteResult route = manager.getShortestPath(TestVenue.position(5, 1, 0, 45), TestVenue.position(20.5, 15, 0, 45));
        assertEquals(31.5, route.getTotalLength(), 0.05);
        assertTrue(passes(route, TestVenue.position(20, 0, 0, 45)));
    }

    @Test
    public void shortestPathNeedsAMapAndAKnownFloor() throws Exception {
        IndoorLocationManager manager = loadCached("floors", TestVenue.json("floors", true, null), new TestVenue.Recorder());
        try {
            // Only the start is on floor 7; one endpoint on an unknown floor is enough for the
            // exception.
            manager.getShortestPath(TestVenue.position(5, 1, 7), TestVenue.position(20, 15, 0));
            fail("a floor the map lacks has no path");
        } catch (LocationException expected) {
            assertEquals("Invalid floor number!", expected.getMessage());
        }
    }

    @Test
    public void micelloCoordinateUsesTheFloorsTransformation() throws Exception {
        IndoorLocationManager manager = loadCached("micello", TestVenue.json("micello", true, null), new TestVenue.Recorder());
        IndoorPosition position = TestVenue.position(10, 0, 0);
        MicelloCoordinate3D micello = manager.convertToMicelloCoordinate(position);
        assertNotNull(micello);
        // The test map's floor 0 transformation shifts latitude by 0.001 and longitude by 0.002
        // and gives level 100.
        assertEquals(position.getLatitude() + 0.001, micello.getLatitude(), 1e-6);
        assertEquals(position.getLongitude() + 0.002, micello.getLongitude(), 1e-6);
        assertTrue(micello.toString().contains("levelId=100"));
        // floor 1 has no transformation
        assertNull(manager.convertToMicelloCoordinate(TestVenue.position(10, 22, 1)));
    }

    @Test
    public void mapMissingARequiredFieldEndsInALoadError() throws Exception {
        // String.replace removes the x key from every point written as x 20.0, y 0.0, leaving
        // those points without a required field.
        String json = TestVenue.json("broken", true, null).replace("{\"x\":20.0,\"y\":0.0,", "{\"y\":0.0,");
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        loadCached("broken", json, recorder);
        // The load error reaches the listener as this exact text, and the map never counts as
        // loaded.
        assertEquals("Json parsing error: IOException", recorder.error);
        assertTrue(!recorder.loaded);
    }
}
