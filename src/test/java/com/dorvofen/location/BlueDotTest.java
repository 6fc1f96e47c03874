/*
 * Runs the provider from getPwMseLocationProvider against a local blue-dot server under
 * Robolectric. The server starts once for the class, and its URL goes into the property
 * ServerUtilities reads, so every provider built later talks to it. Each test builds a provider
 * for a venue and waits until the MAC hash is stored. It then either registers positions with the
 * server or leaves the venue unknown, and checks what reaches a ProvidersTest.Listener.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorvofen.location.provider.PwLocationProvider;
import com.dorvofen.location.provider.PwLocationProviderFactory;
import com.dorvofen.standin.BlueDotServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;

/** Job 12: the MSE provider polling the blue-dot service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BlueDotTest {

    private static BlueDotServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final PwLocationProviderFactory factory = new PwLocationProviderFactory();
    private final PwLocationProviderConnectivityDetector detector = new PwLocationProviderConnectivityDetector();

    @BeforeClass
    public static void startService() throws Exception {
        server = new BlueDotServer(0);
        server.start();
        // Set before any test builds a provider; ServerUtilities reads it on each call, so no
        // restart is needed.
        System.setProperty("com.dorvofen.core.serverUrl", server.url());
    }

    @AfterClass
    public static void stopService() {
        server.stop();
    }

    /** The MAC hash this device stores, as the core service computes it. */
    private String expectedHash() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(wifi.getConnectionInfo().getMacAddress().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private PwLocationProvider provider(String venue) {
        PwLocationProvider provider = factory.getPwMseLocationProvider(context, detector, venue);
        // Waits for the hash to be stored before the provider is used, because the test then reads
        // it and the server is keyed by it.
        TestVenue.await(() -> new MacHashStore().hasMacHash(context));
        return provider;
    }

    @Test
    public void trackedDeviceIsPolledEveryFiveSeconds() throws Exception {
        PwLocationProvider provider = provider("venue-1");
        String hash = new MacHashStore().getMacHash(context);
        assertEquals(expectedHash(), hash);
        assertEquals("venue-1", context.getSharedPreferences("com.dorvofen.maas.mac.hash.pref", 0)
                .getString("com.dorvofen.maas.venue.guid", null));
        // Registers a position for this hash and venue; 4711 comes back below as the fix's floor
        // ID.
        server.track(hash, "venue-1", 33.7737, -84.3273, 4711L, 12L, 2);

        ProvidersTest.Listener listener = new ProvidersTest.Listener();
        provider.requestLocationUpdates(listener);
        TestVenue.await(() -> listener.locations.size() == 1);
        Location fix = listener.locations.get(0);
        assertEquals(33.7737, fix.getLatitude(), 1e-9);
        assertEquals(-84.3273, fix.getLongitude(), 1e-9);
        // The accuracy is pinned exactly, with zero tolerance.
        assertEquals(3.5052f, fix.getAccuracy(), 0f);
        assertEquals(4711L, fix.getExtras().getLong(ProvidersTest.FLOOR_ID));

        server.track(hash, "venue-1", 33.7740, -84.3270, 4712L, 12L, 3);
        // Advances the paused main looper by 5 s, which lets the next scheduled poll run and fetch
        // the second position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestVenue.await(() -> listener.locations.size() == 2);
        assertEquals(33.7740, listener.locations.get(1).getLatitude(), 1e-9);
        assertEquals(4712L, listener.locations.get(1).getExtras().getLong(ProvidersTest.FLOOR_ID));

        provider.removeLocationUpdates(listener);
        // Runs past more than two poll intervals after removal; the short real sleep and the
        // second idle give any reply still in flight time to be delivered before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Still two fixes after removal, and no failure was ever reported.
        assertEquals(2, listener.locations.size());
        assertTrue(listener.failures.isEmpty());
    }

    @Test
    public void failuresAreReportedWithTheirCodes() throws Exception {
        PwLocationProvider unknownVenue = provider("venue-unknown");
        ProvidersTest.Listener unknown = new ProvidersTest.Listener();
        unknownVenue.requestLocationUpdates(unknown);
        TestVenue.await(() -> !unknown.failures.isEmpty());
        // Exactly one failure, code 7, for a venue the server does not know.
        assertEquals(List.of(7), unknown.failures);
        // failures reach the listener on the main thread, as fixes do
        assertFalse(unknown.offMainThread);
        unknownVenue.removeLocationUpdates(unknown);

        // Removing the stored hash turns the next request's failure into code 8; the same provider
        // is reused after removeLocationUpdates.
        context.getSharedPreferences("com.dorvofen.maas.mac.hash.pref", 0).edit()
                .remove("com.dorvofen.maas.mac.hash.key").commit();
        ProvidersTest.Listener noHash = new ProvidersTest.Listener();
        unknownVenue.requestLocationUpdates(noHash);
        TestVenue.await(() -> !noHash.failures.isEmpty());
        assertEquals(List.of(8), noHash.failures);
        assertFalse(noHash.offMainThread);
        unknownVenue.removeLocationUpdates(noHash);

        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ProvidersTest.Listener wifiOff = new ProvidersTest.Listener();
        unknownVenue.requestLocationUpdates(wifiOff);
        // Checked without waiting: with Wi-Fi off, the failure is already there when
        // requestLocationUpdates returns.
        assertEquals(List.of(7), wifiOff.failures);
        assertFalse(unknownVenue.isAvailable());
    }
}
