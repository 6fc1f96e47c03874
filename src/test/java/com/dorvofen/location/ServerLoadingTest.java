/*
 * Checks how IndoorLocationManager finds its map through PositioningServer and the app's files
 * directory: a first download, replacement by a newer version, use of the cache while offline, and
 * the errors a listener receives. Each test arranges the server and cache with TestVenue helpers,
 * then calls TestVenue.load, which blocks until the Recorder sees loaded or an error. The final
 * test reads device state and static settings from the manager. The server and the files directory
 * carry state between steps inside a test, so each test uses its own customer id or map id.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs 1 and 8 against the positioning server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoadingTest {

    /**
     * Robolectric's application context; its files directory is where the library caches maps.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the cached map file names in sorted order, so that comparing them with a literal
     * array does not depend on directory order.
     */
    private String[] cachedMaps() {
        String[] files = context.getFilesDir().list((dir, name) -> name.endsWith(".slm"));
        Arrays.sort(files);
        return files;
    }

    @Test
    public void firstStartDownloadsAndANewerVersionReplacesTheCache() throws Exception {
        // The map id is written into the JSON as name, mapVersionId name + "-v" and mapId, so
        // "mall" gives version id "mall-v".
        TestVenue.publish("cust1", "mall", 2, TestVenue.slm(TestVenue.json("mall", true, null)));
        TestVenue.Recorder first = new TestVenue.Recorder();
        IndoorLocationManager manager = TestVenue.load(context, "mall", "cust1", first);
        assertNull(first.error);
        assertTrue(first.loaded);
        // The cache name is apiKey + mapId + "_" + version + ".slm", so customer cust1, map mall,
        // version 2 gives cust1mall_2.slm.
        assertArrayEquals(new String[] {"cust1mall_2.slm"}, cachedMaps());
        assertEquals("mall-v", manager.getMapVersionId());

        // A newer version on the server; the second manager must download it and leave only
        // version 5 in the cache, with no cust1mall_2.slm beside it.
        TestVenue.publish("cust1", "mall", 5, TestVenue.slm(TestVenue.json("mall5", true, null)));
        TestVenue.Recorder second = new TestVenue.Recorder();
        manager = TestVenue.load(context, "mall", "cust1", second);
        assertTrue(second.loaded);
        assertArrayEquals(new String[] {"cust1mall_5.slm"}, cachedMaps());
        assertEquals("mall5-v", manager.getMapVersionId());
        assertEquals("mall5", manager.getMapName());
    }

    @Test
    public void mapsWhoseIdsContainAnothersKeepTheirOwnCache() throws Exception {
        // cust4hall2_7 and cust4bighall_1 both contain "hall", and cust4hall2 also begins with
        // cust4hall, so loading "hall" must keep them apart from its own files.
        TestVenue.cache(context, "cust4", "hall2", 7, TestVenue.slm(TestVenue.json("hall2", true, null)));
        TestVenue.cache(context, "cust4", "bighall", 1, TestVenue.slm(TestVenue.json("bighall", true, null)));
        TestVenue.publish("cust4", "hall", 3, TestVenue.slm(TestVenue.json("hall", true, null)));
        // the app's own files, with no "_" or "." in their names, are neither parsed nor removed
        assertTrue(new java.io.File(context.getFilesDir(), "appstate").createNewFile());
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = TestVenue.load(context, "hall", "cust4", recorder);
        assertTrue(recorder.loaded);
        assertEquals("hall-v", manager.getMapVersionId());
        // Sorted by character code, '2' comes before '_', which is why cust4hall2_7.slm comes
        // before cust4hall_3.slm.
        assertArrayEquals(new String[] {"cust4bighall_1.slm", "cust4hall2_7.slm", "cust4hall_3.slm"}, cachedMaps());
        assertTrue(new java.io.File(context.getFilesDir(), "appstate").exists());
    }

    @Test
    public void withTheNetworkDownTheCachedMapIsUsed() throws Exception {
        // The server holds version 9 and the cache holds version 4; with no active network the
        // manager must load version 4.
        TestVenue.publish("cust2", "depot", 9, TestVenue.slm(TestVenue.json("depot9", true, null)));
        TestVenue.cache(context, "cust2", "depot", 4, TestVenue.slm(TestVenue.json("depot4", true, null)));
        TestVenue.offline(context);
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = TestVenue.load(context, "depot", "cust2", recorder);
        assertTrue(recorder.loaded);
        assertEquals("depot4-v", manager.getMapVersionId());
    }

    @Test
    public void loadFailuresReachTheListener() throws Exception {
        TestVenue.publish("cust3", "gallery", 1, TestVenue.slm(TestVenue.json("gallery", true, null)));
        TestVenue.Recorder wrongCustomer = new TestVenue.Recorder();
        // The map exists only under cust3, so the request under another customer fails and
        // didFinishLoadingManager is never called.
        TestVenue.load(context, "gallery", "someone-else", wrongCustomer);
        assertEquals("Wrong CustomerID/UserID!", wrongCustomer.error);
        assertFalse(wrongCustomer.loaded);

        // Truncated JSON inside a valid gzip stream, so unpacking succeeds and parsing fails.
        TestVenue.publish("cust3", "corrupt", 1, TestVenue.slm("{\"nodes\":[{\"x\":"));
        TestVenue.Recorder corrupt = new TestVenue.Recorder();
        TestVenue.load(context, "corrupt", "cust3", corrupt);
        assertEquals("Json parsing error: IOException", corrupt.error);

        // Offline and with nothing cached for "nowhere", loading cannot fall back to a local file.
        TestVenue.offline(context);
        TestVenue.Recorder nowhere = new TestVenue.Recorder();
        IndoorLocationManager failed = TestVenue.load(context, "nowhere", "cust3", nowhere);
        assertEquals("Could not find local file!", nowhere.error);
        // a listener registered after the failure is told at once
        TestVenue.Recorder late = new TestVenue.Recorder();
        failed.registerListener(late);
        assertEquals("Could not find local file!", late.error);
    }

    @Test
    public void managerQueriesAnswerFromTheMapAndTheDevice() throws Exception {
        TestVenue.publish("cust4", "plaza", 3, TestVenue.slm(TestVenue.json("plaza", true, null)));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Wi-Fi and Bluetooth are switched off before the manager starts, so that each "not
        // enabled" callback fires.
        wifi.setWifiEnabled(false);
        shadowOf(bluetooth).setEnabled(false);
        TestVenue.Recorder recorder = new TestVenue.Recorder();
        IndoorLocationManager manager = TestVenue.load(context, "plaza", "cust4", recorder);
        // Waits until each callback has fired exactly once; the counts are plain ints updated by
        // the listener.
        TestVenue.await(() -> recorder.wifiOff == 1 && recorder.bleOff == 1);
        assertFalse(IndoorLocationManager.isWifiEnabled(context));
        assertFalse(IndoorLocationManager.isWifiTurnedOn(context));
        assertFalse(IndoorLocationManager.isBleEnabled(context));
        // Available but not enabled: the device still has a Bluetooth adapter while it is switched
        // off.
        assertTrue(IndoorLocationManager.isBleAvailable(context));

        assertEquals("plaza-v", manager.getMapVersionId());
        assertEquals("plaza", manager.getMapName());
        assertEquals("2.1.3", IndoorLocationManager.getSdkVersion());
        assertEquals(0.7, IndoorLocationManager.getStepLength(), 0.0);
        IndoorLocationManager.setStepLength(0.8);
        // The negative length is rejected, so the 0.8 set just before remains.
        IndoorLocationManager.setStepLength(-1);
        assertEquals(0.8, IndoorLocationManager.getStepLength(), 0.0);
        String userId = IndoorLocationManager.getApiKey(context);
        // The key is 36 characters long, and a second call returns the same value, so it is kept
        // rather than made anew on each call.
        assertEquals(36, userId.length());
        assertEquals(userId, IndoorLocationManager.getApiKey(context));
    }
}
