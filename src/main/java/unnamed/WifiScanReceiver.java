package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the platform's scan-results broadcasts. On each one it wraps the results, notifies
 * listeners, and may start the next scan.
 */
public final class WifiScanReceiver extends BroadcastReceiver {

   private WifiScanner scanner;

   // Constructor
   private WifiScanReceiver(WifiScanner scanner) { // with WifiScanner type parameter
      this.scanner = scanner;
   }

   public WifiScanReceiver(WifiScanner scanner, byte unused) {
      this(scanner);
   }

   // Implementation of BroadcastReceiver onReceive() method
   @Override
   public final void onReceive(Context context, Intent intent) {
      // The flag is set before any results are read, so it is already set if a later step throws.
      scanner.prefs.wifiReceived = true;
      List<ScanResult> allScans = scanner.wifiManager.getScanResults();

      // Get the current time
      final long timeInNanos = System.nanoTime();
      final long timeInMillis = MathUtils.utcTimeMillis();
      DebugLog.debug();

      // Each scanResult is placed in a list as a ScanResultMeasurement
      // object with the appropriate timestamp.
      ArrayList<ScanResultMeasurement> scanResults = new ArrayList<>();
      // All results from one broadcast share the two timestamps read above.
      for (ScanResult w: allScans) {
         // The offset is added to each platform ScanResult in place, before it is wrapped, so
         // every measurement carries the adjusted level: -70 with offset 5 becomes -65.
         w.level += scanner.prefs.wifiLevelOffset;

         // Create the measurement object
         scanResults.add(new ScanResultMeasurement(timeInNanos, timeInMillis, w));
      }

      // Retrieve current connection info
      final WifiInfo activeNetwork = scanner.wifiManager.getConnectionInfo();
      activeNetwork.toString();
      DebugLog.print();

      // Notify listeners if a (active) scan has been requested
      if (scanner.scanRequested == true) {
         ScanListenerRegistry.notifyListeners(scanResults);
      }

      // Start a new scan if the previous results are older than 0.6 s
      final double SCAN_LOOP_IN_NANOS = 6.0E8;
      // 6.0E8 ns is 0.6 s. lastScanTime is overwritten on every broadcast below, so a new scan
      // starts only when this broadcast came more than 0.6 s after the previous one.
      if (timeInNanos - scanner.lastScanTime > SCAN_LOOP_IN_NANOS) {
         final boolean r = scanner.wifiManager.startScan();
         if (r) { DebugLog.print(); }
         else { DebugLog.print(); }
      }

      scanner.lastScanTime = timeInNanos;
	} // end onReceive(...)

} // end class definition
