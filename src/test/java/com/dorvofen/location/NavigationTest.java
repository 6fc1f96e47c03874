/*
 * Drives positioning end to end under Robolectric: shadow sensors get synthetic accelerometer,
 * magnetometer, gyroscope and barometer events, TestVenue feeds Wi-Fi scans, the Bluetooth shadow
 * feeds LE scan callbacks, and a TestVenue.Recorder collects what the manager reports. All sensor
 * events share one nanosecond clock that only moves forward, and scanAt adds two seconds per scan
 * so sensor and scan time stay ordered. Each test caches a map with chosen settings, goes offline,
 * loads it and starts navigation, then checks fixes, headings, floors, mode switches, mock
 * locations, geofences or the registration of listeners and receivers.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.KalmanTracker;
import unnamed.NavigationFilter;
import unnamed.PositioningMode;
import unnamed.PositioningSettings;

/** Jobs 2 to 5 and 9, driven the way a device drives them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SensorManager sensorManager;
    /**
     * Indexed in the order setUp registers them: 0 accelerometer, 1 magnetic field, 2 gyroscope, 3
     * pressure; sense takes this index.
     */
    private final Sensor[] sensors = new Sensor[4];
    /**
     * Event timestamp in nanoseconds, starting at 1 s and only ever increased by walk, pressure
     * and scanAt.
     */
    private long nanos = 1_000_000_000L;

    @Before
    public void setUp() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_PRESSURE};
        for (int i = 0; i < types.length; i++) {
            // Each type is created and added to the shadow so the manager under test finds all
            // four when it registers.
            sensors[i] = ShadowSensor.newInstance(types[i]);
            shadowOf(sensorManager).addSensor(sensors[i]);
        }
    }

    private void sense(int sensor, float... values) {
        // Events go to whatever listeners are registered on the shadow at this moment, stamped
        // with the current nanos.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[sensor])
                .setValues(values).setTimestamp(nanos).build());
    }

    private void scanAt(double x, double y, int floor) {
        // Two seconds per scan keeps scans spaced in time relative to the sensor events around
        // them.
        nanos += 2_000_000_000L;
        TestVenue.scanAt(context, x, y, floor);
    }

    /** Walking, phone flat: the acceleration magnitude rises by 0.3 g every half second. */
    private void walk(int steps) {
        // Each step is 13 samples 40 ms apart, 520 ms in all; sample 6 reads 12.8 against 9.82
        // elsewhere, a rise of 2.98 m/s2, close to 0.3 g. Magnetometer and gyroscope stay fixed,
        // so the heading input is constant.
        for (int s = 0; s < steps; s++) {
            for (int i = 0; i < 13; i++) {
                nanos += 40_000_000L;
                sense(0, 0f, 0f, i == 6 ? 12.8f : 9.82f);
                sense(1, 0f, 30f, -40f);
                sense(2, 0f, 0f, 0f);
            }
        }
        // Runs work the sensor callbacks posted to the main looper, so reports are in the recorder
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Barometer samples at 10 Hz moving linearly from one pressure to another over seconds. */
    private void pressure(double from, double to, double seconds) {
        // The loop includes both ends, so 10 s gives 101 events 100 ms apart and pressure(1013.0,
        // 1012.4, 10) steps 0.006 hPa per sample. Seconds must be at least 0.1, since with zero
        // samples the single value divides 0 by 0.
        int samples = (int) (seconds * 10);
        for (int i = 0; i <= samples; i++) {
            nanos += 100_000_000L;
            sense(3, (float) (from + (to - from) * i / samples));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IndoorLocationManager loadVenue(String mapId, boolean wifi, String extra, TestVenue.Recorder recorder) throws Exception {
        // Customer "nav", map version 1; the wifi flag and the extra JSON fragment go into the
        // generated map.
        TestVenue.cache(context, "nav", mapId, 1, TestVenue.slm(TestVenue.json(mapId, wifi, extra)));
        TestVenue.offline(context);
        return TestVenue.load(context, mapId, "nav", recorder);
    }

    private static boolean stepDetection() throws Exception {
        // Reflection reads the private useStepDetect field of the shared settings instance.
        Field useStepDetect = PositioningSettings.class.getDeclaredField("useStepDetect");
        useStepDetect.setAccessible(true);
        return useStepDetect.getBoolean(PositioningSettings.getInstance());
    }

    private IndoorPosition last(TestVenue.Recorder recorder) {
        // Needs at least one recorded location, otherwise get throws IndexOutOfBoundsException.
        return recorder.locations.get(recorder.locations.size() - 1);
    }

    @Test
    public void wifiScansConfirmAPositionAndSensorsGiveHeadingAndMotion() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = loadVenue("walk", true,
                "\"stdDevMin\":2.5,\"stdDevMax\":2.5,\"stdToUncertaintyRadiusFactor\":2.0", recorder);
        manager.startNavigation();
        walk(4);
        // motion types flow at once; nothing is a location or a heading before a confirmed fix
        assertFalse(recorder.motionTypes.isEmpty());
        assertTrue(recorder.locations.isEmpty());
        assertTrue(recorder.headings.isEmpty());

        for (int i = 0; i < 3; i++) {
            // Three identical scans at local (10, 0) on floor 0 are enough for a confirmed first
            // fix within 3 m.
            scanAt(10, 0, 0);
        }
        assertFalse(recorder.locations.isEmpty());
        assertEquals(SlLocationStatus.CONFIRMED, recorder.statuses.get(0));
        assertTrue(TestVenue.distance(last(recorder), TestVenue.position(10, 0, 0)) < 3.0);
        assertEquals(0, last(recorder).floorNr);
        assertEquals(Integer.valueOf(0), manager.getFloorNr());
        // the accuracy is clamped to [2.5, 2.5] and scaled by 2
        for (double radius : recorder.radii) {
            assertEquals(5.0, radius, 1e-9);
        }

        // Steps after the fix are what make headings appear; each must lie within plus or minus
        // 360 degrees.
        walk(4);
        assertFalse(recorder.headings.isEmpty());
        for (double heading : recorder.headings) {
            assertTrue(Math.abs(heading) <= 360.0);
        }
        manager.stopNavigation();
    }

    @Test
    public void bleBeaconsPositionWhenTheMapTurnsWifiOff() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        // Both Wi-Fi bands OFF and Bluetooth ON with a 200 ms scan interval leave the beacons as
        // the only radio source.
        IndoorLocationManager manager = loadVenue("ble", true, "\"bluetoothScanInterval\":200,\"radioEnableState\":"
                + "{\"bluetoothEnableState\":\"ON\",\"wifi2p4GHzEnableState\":\"OFF\",\"wifi5GHzEnableState\":\"OFF\"}", recorder);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is enabled before start so the manager can register an LE scan callback on the
        // adapter.
        shadowOf(adapter).setEnabled(true);
        manager.startNavigation();
        // Wi-Fi scans are ignored with both Wi-Fi bands off
        scanAt(15, 0, 0);
        assertTrue(recorder.locations.isEmpty());

        BluetoothDevice ibeacon = adapter.getRemoteDevice("C0:00:00:00:00:01");
        BluetoothDevice ibeacon2 = adapter.getRemoteDevice("C0:00:00:00:00:02");
        BluetoothDevice tag = adapter.getRemoteDevice("C0:00:00:00:00:03");
        shadowOf(tag).setName("shelf-tag");
        long end = System.currentTimeMillis() + 20000;
        // For up to 20 s, every 100 ms each registered callback hears both venue beacons and a
        // named tag whose short advert does not follow the layout advert builds; RSSI values are
        // rounded to the int onLeScan takes, and idling delivers what the manager posted.
        while (recorder.locations.isEmpty() && System.currentTimeMillis() < end) {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                callback.onLeScan(ibeacon, (int) Math.round(TestVenue.rssi(5, 15, 0, 0)), advert(1));
                callback.onLeScan(ibeacon2, (int) Math.round(TestVenue.rssi(6, 15, 0, 0)), advert(2));
                callback.onLeScan(tag, (int) Math.round(TestVenue.rssi(7, 15, 0, 0)), new byte[] {2, 1, 6});
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(recorder.locations.isEmpty());
        // Positioning from the two beacons must land within 4 m of local (15, 0).
        assertTrue(TestVenue.distance(last(recorder), TestVenue.position(15, 0, 0)) < 4.0);
        manager.stopNavigation();
    }

    /** An iBeacon advert of the venue's UUID, major 1, with the given minor. */
    private static byte[] advert(int minor) {
        // 27 bytes: a fixed six-byte header, the venue UUID at offsets 6 to 21, major 1 at 22 and
        // 23, the minor at 24 and 25, then one trailing byte.
        byte[] adv = new byte[27];
        adv[0] = 0x1A;
        adv[1] = (byte) 0xFF;
        adv[2] = 0x4C;
        adv[3] = 0x00;
        adv[4] = 0x02;
        adv[5] = 0x15;
        String hex = TestVenue.BEACON_UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits of the UUID without dashes becomes one byte, 16 bytes from
            // 32 digits.
            adv[6 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        adv[22] = 0;
        adv[23] = 1;
        adv[24] = 0;
        // Offset 24 stays 0 and only the low byte of minor is written, so minors 0 to 255 come out
        // as given.
        adv[25] = (byte) minor;
        adv[26] = (byte) 0xC5;
        return adv;
    }

    @Test
    public void startBeforeLoadIsDeferredAndStopUnregistersEverything() throws Exception {
        TestVenue.cache(context, "nav", "defer", 1, TestVenue.slm(TestVenue.json("defer", true, null)));
        TestVenue.offline(context);
        TestVenue.server();
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = new IndoorLocationManager(context, "defer", "nav");
        manager.registerListener(recorder);
        manager.startNavigation();
        // startNavigation before the map has loaded registers no sensor listener yet.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        TestVenue.await(() -> recorder.loaded);
        // Once loading ends the deferred start runs: a single listener covers all four sensors and
        // a scan results receiver is registered.
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        for (Sensor sensor : sensors) {
            assertTrue(shadowOf(sensorManager).hasListener(shadowOf(sensorManager).getListeners().get(0), sensor));
        }
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());

        manager.stopNavigation();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());

        // a stop while loading cancels the deferred start
        TestVenue.Recorder second = new TestVenue.Recorder();
        IndoorLocationManager cancelled = new IndoorLocationManager(context, "defer", "nav");
        cancelled.registerListener(second);
        cancelled.startNavigation();
        cancelled.stopNavigation();
        // Waiting for the load to finish gives the cancelled start its chance to run before the
        // check.
        TestVenue.await(() -> second.loaded);
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void modesSwapTrackersAndCarryThePosition() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = loadVenue("modes", true, null, recorder);
        // A map with Wi-Fi data loads with NavigationFilter as its tracker.
        assertSame(NavigationFilter.class, manager.tracker.getClass());
        manager.startNavigation();
        for (int i = 0; i < 3; i++) {
            scanAt(10, 0, 0);
        }
        IndoorPosition confirmed = last(recorder);

        manager.setNavigationMode(PositioningMode.DR_ONLY);
        // Switching to dead reckoning swaps in a KalmanTracker that is already started and begins
        // within 0.5 m of the confirmed fix.
        assertSame(KalmanTracker.class, manager.tracker.getClass());
        assertTrue(manager.tracker.isStarted());
        assertTrue(TestVenue.distance(manager.tracker.getPosition(), confirmed) < 0.5);

        manager.setNavigationMode(PositioningMode.WIFI_ONLY);
        assertSame(NavigationFilter.class, manager.tracker.getClass());
        // Back in a Wi-Fi mode the tracker is a NavigationFilter again, allowed up to 3 m from the
        // earlier fix.
        assertTrue(TestVenue.distance(manager.tracker.getPosition(), confirmed) < 3.0);
        // Wi-Fi only turns step detection off; a second Wi-Fi only keeps what the next mode restores
        manager.setNavigationMode(PositioningMode.WIFI_ONLY);
        assertFalse(stepDetection());
        manager.setNavigationMode(PositioningMode.DR_WIFI);
        assertTrue(stepDetection());
        manager.stopNavigation();

        // without "L" data the map stays dead-reckoning only
        IndoorLocationManager plain = loadVenue("nowifi", false, null, new TestVenue.Recorder());
        // With wifi false in the map the tracker is a KalmanTracker, and asking for DR_WIFI leaves
        // it so.
        assertSame(KalmanTracker.class, plain.tracker.getClass());
        plain.setNavigationMode(PositioningMode.DR_WIFI);
        assertSame(KalmanTracker.class, plain.tracker.getClass());
    }

    @Test
    public void pressureRiseOfOneFloorMovesToTheFloorAbove() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = loadVenue("stairs", true, "\"usePressure\":true", recorder);
        manager.startNavigation();
        for (int i = 0; i < 3; i++) {
            // Three scans at local (20, 18) give a confirmed fix on floor 0 before dead reckoning
            // takes over.
            scanAt(20, 18, 0);
        }
        // No more scans follow, so the floor change below has to come from the barometer.
        manager.setNavigationMode(PositioningMode.DR_ONLY);
        walk(1);
        assertEquals(0, last(recorder).floorNr);

        // 30 s steady at 1013.0 hPa, then the 10 s ramp, then 20 s steady at 1012.4 for the change
        // to settle.
        pressure(1013.0, 1013.0, 30);
        // about 5 m up the stairs
        pressure(1013.0, 1012.4, 10);
        pressure(1012.4, 1012.4, 20);
        // A step after the climb produces the location report whose floor is checked.
        walk(1);
        assertEquals(1, last(recorder).floorNr);
        manager.stopNavigation();
    }

    @Test
    public void mockLocationsRepeatUntilStoppedAndNotWhileNavigating() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = loadVenue("mock", true, null, recorder);
        IndoorPosition spot = TestVenue.position(5, 0, 0);
        manager.startMockupLocation(spot, 3.0, SlLocationStatus.UNCONFIRMED, 0.05);
        TestVenue.await(() -> recorder.locations.size() >= 3);
        // After stopping, 200 ms and an idle let any report already posted land; the count taken
        // then must not grow over the next 300 ms.
        manager.stopMockupLocation();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        int count = recorder.locations.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, recorder.locations.size());
        // assertSame: the mock report passes the caller's object through unchanged.
        assertSame(spot, recorder.locations.get(0));
        assertEquals(3.0, recorder.radii.get(0), 0.0);
        assertEquals(SlLocationStatus.UNCONFIRMED, recorder.statuses.get(0));

        manager.startNavigation();
        try {
            // With navigation running, starting a mock must throw a LocationException that carries
            // a message.
            manager.startMockupLocation(spot, 3.0, SlLocationStatus.CONFIRMED, 1);
            fail("mock locations are refused while navigating");
        } catch (LocationException expected) {
            assertNotEquals(null, expected.getMessage());
        }
        manager.stopNavigation();
    }

    @Test
    public void geofenceIsEnteredAndExitedOncePerCrossing() throws Exception {
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = loadVenue("fence", true, null, recorder);
        final IndoorPosition centre = TestVenue.position(10, 0, 0);
        final int[] marks = new int[2];
        // Inside means within 5 m of centre, read from the manager's currentLocation; marks counts
        // enter and exit calls on top of the base class bookkeeping.
        GeofenceState fence = new GeofenceState() {
            @Override
            public boolean isInsideRegion() {
                return manager.currentLocation != null && TestVenue.distance(manager.currentLocation, centre) < 5;
            }

            @Override
            public boolean isOutsideRegion() {
                return !isInsideRegion();
            }

            @Override
            public void markEntered() {
                marks[0]++;
                super.markEntered();
            }

            @Override
            public void markExited() {
                marks[1]++;
                super.markExited();
            }
        };
        // Added straight to the manager's geofence list before navigation starts.
        manager.getGeofencingManager().geofences.add(fence);
        manager.startNavigation();
        for (int i = 0; i < 3; i++) {
            scanAt(10, 0, 0);
        }
        assertTrue(fence.isEntered());
        assertEquals(1, marks[0]);
        assertEquals(0, marks[1]);
        for (int i = 0; i < 8; i++) {
            // Local (20, 16) is about 18.9 m from the centre; eight scans move the estimate out of
            // the 5 m radius.
            scanAt(20, 16, 0);
        }
        assertTrue(TestVenue.distance(last(recorder), centre) > 5);
        assertTrue(fence.isExited());
        // Still one entry and now one exit: staying outside over several updates marks the exit
        // only once.
        assertEquals(1, marks[0]);
        assertEquals(1, marks[1]);
        manager.stopNavigation();
    }
}
