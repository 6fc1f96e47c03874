/*
 * Obtains each location provider from PwLocationProviderFactory and checks what it reports to a
 * PwLocationListener: the map based provider over a cached map, the provider that needs device
 * capability and an accepted EULA, the fused provider and the mock route provider, plus
 * IzatManager's capability lookup. Fixes reach the listener through simulated platform locations
 * or TestVenue scans, and refusals arrive as integer codes through onLocationUpdateFailed. JUnit
 * builds a fresh instance per test, so each gets its own factory and detector, and most tests idle
 * the main looper so posted work has run before asserting.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.dorvofen.location.manager.PwQcLocationManager;
import com.dorvofen.location.manager.PwSlLocationManager;
import com.dorvofen.location.provider.PwLocationProvider;
import com.dorvofen.location.provider.PwLocationProviderFactory;
import com.dorvofen.location.provider.PwMockLocationProvider;
import com.dorvofen.location.provider.PwQcLocationProvider;
import com.dorvofen.location.provider.interceptor.PwFloorIdMapLocationInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 11, 13, 14 and 15, each provider started through the factory as an app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Extras key under which the floor id interceptor stores the numeric floor id.
     */
    static final String FLOOR_ID = "com.dorvofen.location.LocationExtras.FloorId";

    private final Context context = RuntimeEnvironment.getApplication();
    private final PwLocationProviderFactory factory = new PwLocationProviderFactory();
    private final PwLocationProviderConnectivityDetector detector = new PwLocationProviderConnectivityDetector();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    /** Records what a provider hands the app. */
    static final class Listener implements PwLocationListener {
        final List<Location> locations = new ArrayList<>();
        final List<Integer> failures = new ArrayList<>();
        /**
         * Or-assigned, so one callback off the main looper keeps it true for the listener's life.
         */
        boolean offMainThread;

        @Override
        public void onLocationChanged(Location location) {
            locations.add(location);
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onLocationUpdateFailed(PwLocationUpdateResult result) {
            failures.add(result.getCode());
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        }
    }

    private static PwFloorIdMapLocationInterceptor floorIds() {
        // Floor "0" maps to 1001 and floor "1" to 1002; the assertions below expect exactly these
        // ids.
        Map<String, Long> ids = new HashMap<>();
        ids.put("0", 1001L);
        ids.put("1", 1002L);
        return new PwFloorIdMapLocationInterceptor(ids);
    }

    private void bluetooth(boolean on) {
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    private void wifiConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the Wi-Fi entry in the connectivity shadow with a connected or disconnected
        // network info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
    }

    private static Location fix(double latitude, double longitude) {
        // A GPS fix with 3 m accuracy stamped with the current time; only its coordinates are
        // asserted later.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(3f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void slProviderDeliversConfirmedPositionsWithTheirFloorId() throws Exception {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Only an accelerometer is added; its listener being registered is the sign that
        // navigation has started.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TestVenue.cache(context, "sl", "slmap", 1, TestVenue.slm(TestVenue.json("slmap", true, null)));
        TestVenue.offline(context);
        TestVenue.server();
        bluetooth(true);
        PwSlLocationManager manager = new PwSlLocationManager(context, "slmap", "sl");
        // The provider wraps the manager and the floorIds interceptor, so delivered fixes carry
        // 1001 for floor 0.
        PwLocationProvider provider = factory.getPwSlLocationProvider(context, detector, floorIds(), manager);
        assertTrue(provider.isAvailable());
        Listener listener = new Listener();
        provider.requestLocationUpdates(listener);
        // navigation starts once loading ends: the sensors get registered
        TestVenue.await(() -> !shadowOf(sensorManager).getListeners().isEmpty());

        for (int i = 0; i < 3; i++) {
            TestVenue.scanAt(context, 10, 0, 0);
        }
        assertFalse(listener.locations.isEmpty());
        Location location = listener.locations.get(listener.locations.size() - 1);
        // The extras hold the floor as text under mapIndex and the mapped id under FLOOR_ID.
        assertEquals("0", location.getExtras().getString("mapIndex"));
        assertEquals(1001L, location.getExtras().getLong(FLOOR_ID));
        assertTrue(TestVenue.distance(TestVenue.position(10, 0, 0),
                new GeoCoordinate2D(location.getLatitude(), location.getLongitude())) < 3.0);

        provider.removeLocationUpdates(listener);
        // Removing the only listener stops navigation, so the sensor listener is gone.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    @Test
    public void slProviderReportsRadiosOffAndLoadErrors() throws Exception {
        TestVenue.cache(context, "sl", "radios", 1, TestVenue.slm(TestVenue.json("radios", true, null)));
        TestVenue.offline(context);
        TestVenue.server();

        // neither Bluetooth nor a Wi-Fi connection: 7 at once
        bluetooth(false);
        wifiConnected(false);
        PwLocationProvider provider = factory.getPwSlLocationProvider(context, detector, floorIds(),
                new PwSlLocationManager(context, "radios", "sl"));
        Listener noRadio = new Listener();
        provider.requestLocationUpdates(noRadio);
        // Checked without waiting, so this failure is reported inside requestLocationUpdates
        // before any load.
        assertEquals(List.of(7), noRadio.failures);
        // In this state the suggested settings screen is the Wi-Fi one.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, provider.getSettingIntentAction());

        // Wi-Fi connected but the map wants Bluetooth, which is off: 100 once loaded
        wifiConnected(true);
        Listener noBluetooth = new Listener();
        provider.requestLocationUpdates(noBluetooth);
        // Here the code only arrives after the map loads, so the test waits for it.
        TestVenue.await(() -> !noBluetooth.failures.isEmpty());
        assertEquals(List.of(100), noBluetooth.failures);
        provider.removeLocationUpdates(noBluetooth);

        // a map that cannot be loaded: 8
        bluetooth(true);
        // No map with this id was cached and the device is offline, so loading fails.
        PwLocationProvider missing = factory.getPwSlLocationProvider(context, detector, floorIds(),
                new PwSlLocationManager(context, "no-such-map", "sl"));
        Listener loadError = new Listener();
        missing.requestLocationUpdates(loadError);
        TestVenue.await(() -> !loadError.failures.isEmpty());
        assertEquals(List.of(8), loadError.failures);
    }

    @Test
    public void qualcommProviderNeedsGpsCapabilityAndEula() throws Exception {
        PwQcLocationManager qc = new PwQcLocationManager(context);
        // The value "1" makes isEulaAccepted report acceptance; setting "0" later withdraws it.
        Settings.Secure.putString(context.getContentResolver(), "enhLocationServices_on", "1");
        assertTrue(qc.isEulaAccepted());
        // this machine has no IZat configuration, so the device lacks the capability
        assertFalse(qc.isPreciseIndoorPositioningSupported(context));
        // Built by the factory on this machine, the provider refuses with 101 and points to the
        // location source settings.
        PwLocationProvider provider = factory.getPwQcLocationProvider(context, detector, floorIds(), locationManager, qc);
        Listener refused = new Listener();
        provider.requestLocationUpdates(refused);
        assertEquals(List.of(101), refused.failures);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, provider.getSettingIntentAction());

        // a device that has the capability: fixes pass the interceptor to the listener
        PwLocationProvider capable = new PwQcLocationProvider(context, detector, floorIds(), locationManager, qc) {
            @Override
            protected boolean isPreciseIndoorPositioningAvailable(Context c) {
                return true;
            }
        };
        // With availability reported, no settings screen is suggested.
        assertNull(capable.getSettingIntentAction());
        Listener listener = new Listener();
        capable.requestLocationUpdates(listener);
        shadowOf(locationManager).simulateLocation(fix(52.5, 13.4));
        // Simulated fixes reach the listener only after the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.locations.size());
        assertEquals(52.5, listener.locations.get(0).getLatitude(), 1e-9);
        capable.removeLocationUpdates(listener);
        // After removal a new fix must not reach the listener, so the count stays 1.
        shadowOf(locationManager).simulateLocation(fix(52.6, 13.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.locations.size());

        Settings.Secure.putString(context.getContentResolver(), "enhLocationServices_on", "0");
        Listener noEula = new Listener();
        // Even with the capability forced, a withdrawn EULA brings 101 back at request time.
        capable.requestLocationUpdates(noEula);
        assertEquals(List.of(101), noEula.failures);
    }

    @Test
    public void izatAnswersForTheCapabilityAskedAndSeesAnEnabledUlpService() throws Exception {
        ServiceInfo ulp = new ServiceInfo();
        ulp.packageName = "com.qualcomm.location";
        ulp.name = "com.qualcomm.location.ulp.UlpService";
        ulp.enabled = true;
        // Registers an enabled service entry that IzatManager can find through the package
        // manager.
        shadowOf(context.getPackageManager()).addOrUpdateService(ulp);
        // the capabilities are read once per process; start from a fresh read
        Field instance = IzatManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance forces the next hasCapability to read afresh; the finally
        // block clears it again so later tests do not see this state.
        instance.set(null, null);
        try {
            // For this setup capability 4 is reported and 1 is not.
            assertTrue(IzatManager.hasCapability(context, 4));
            assertFalse(IzatManager.hasCapability(context, 1));
        } finally {
            instance.set(null, null);
        }
    }

    @Test
    public void fusedProviderForwardsPlatformFixesUntilRemoved() {
        // asked for and removed again before Play Services connects: nothing arrives
        PwLocationProvider early = factory.getPwFusedLocationProvider(context);
        Listener removed = new Listener();
        early.requestLocationUpdates(removed);
        // Removal comes before the looper is idled, so before the provider could finish
        // connecting; the fix sent afterwards reaches nobody.
        early.removeLocationUpdates(removed);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager).simulateLocation(fix(48.0, 11.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(removed.locations.isEmpty());

        PwLocationProvider provider = factory.getPwFusedLocationProvider(context);
        // Idling first lets the provider connect, after which it reports itself available.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isAvailable());
        Listener listener = new Listener();
        provider.requestLocationUpdates(listener);
        // A fix simulated on the platform location manager arrives as one location with the same
        // longitude.
        shadowOf(locationManager).simulateLocation(fix(48.1, 11.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.locations.size());
        assertEquals(11.5, listener.locations.get(0).getLongitude(), 1e-9);

        provider.removeLocationUpdates(listener);
        // After removal, further platform fixes no longer reach the listener.
        shadowOf(locationManager).simulateLocation(fix(48.2, 11.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.locations.size());
    }

    @Test
    public void mockRouteIsPlayedPointByPointWithFloorIds() {
        // Mock locations are allowed in secure settings, so the factory does not call the disabled
        // callback.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        boolean[] disabled = {false};
        // route.json is played with a callback that flags being disabled and the last argument
        // true, which the assertions show makes playback go round again.
        PwLocationProvider provider = factory.getPwMockLocationProvider(context, "route.json", () -> disabled[0] = true, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(disabled[0]);
        Listener listener = new Listener();
        provider.requestLocationUpdates(listener);
        // the start location, then the three points, then the route again
        TestVenue.await(() -> listener.locations.size() >= 6);
        provider.removeLocationUpdates(listener);
        // Index 0 is the start location and 1 to 3 the route points, so index 2 is the second
        // point on floor 0 and index 3 the third, with 5 m accuracy on floor 1.
        Location second = listener.locations.get(2);
        assertEquals(52.50005, second.getLatitude(), 1e-9);
        assertEquals(1001L, second.getExtras().getLong(FLOOR_ID));
        Location third = listener.locations.get(3);
        assertEquals(52.50009, third.getLatitude(), 1e-9);
        assertEquals(5f, third.getAccuracy(), 0f);
        assertEquals(1002L, third.getExtras().getLong(FLOOR_ID));
        // Index 4 belongs to the second pass over the route.
        assertEquals(52.50001, listener.locations.get(4).getLatitude(), 1e-9);

        // a second request during playback plays the whole route again for the new listener
        PwLocationProvider once = factory.getPwMockLocationProvider(context, "route.json", null, false);
        Listener first = new Listener();
        once.requestLocationUpdates(first);
        // Two locations for the first listener means playback is under way when the second request
        // comes.
        TestVenue.await(() -> first.locations.size() >= 2);
        Listener restarted = new Listener();
        once.requestLocationUpdates(restarted);
        // the start location and the three points; the first playback had only two points left
        TestVenue.await(() -> restarted.locations.size() >= 4);

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        PwLocationProvider off = factory.getPwMockLocationProvider(context, "route.json", () -> disabled[0] = true, false);
        // With mock locations disallowed, the factory calls the callback at once, before any idle.
        assertTrue(disabled[0]);
        // The refused provider is not updating, and a request is answered with failure 102
        // straight away.
        assertFalse(((PwMockLocationProvider) off).isUpdating());
        Listener refused = new Listener();
        off.requestLocationUpdates(refused);
        assertEquals(List.of(102), refused.failures);
    }
}
