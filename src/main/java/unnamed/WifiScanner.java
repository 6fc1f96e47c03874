/*
 * Gets the system WifiManager from the Context at construction and keeps it alongside public
 * scan-state fields that other classes read. WifiScanTask, for example, asks for a scan only when
 * more than 2e9 ns of System.nanoTime have passed since lastScanTime.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Timer;

public final class WifiScanner {
    public WifiManager wifiManager;
    public List configuredNetworks;

    public BroadcastReceiver receiver;
    public Timer scanTimer;
    public Context context;
    long lastScanTime = 0;

    // Singletons
    public ScanConfig config = ScanConfig.getInstance();
    public PositioningSettings prefs = PositioningSettings.getInstance();

    // Status of scanning
    public boolean scanning = false;
    public boolean scanRequested = false;

    public WifiScanner(Context context) {

        // Get wifimanager from system service
        wifiManager = (WifiManager)context
                .getSystemService(Context.WIFI_SERVICE);
        this.context = context;

    }

    /**
     * Needs no WifiScanner instance; returns false when the system provides no WifiManager, and
     * otherwise its current enabled state.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

}
