package unnamed;

import java.util.TimerTask;

public final class WifiScanTask extends TimerTask {
    private WifiScanner scanner;

    public WifiScanTask(WifiScanner scanner) {
        this.scanner = scanner;
    }
    public final void run() {
        // 2E9 nanoseconds is 2 seconds, so timer ticks closer together than that skip the scan
        // request.
        if (System.nanoTime() - scanner.lastScanTime > 2E9) { // more than two seconds since the last scan

            // Notify wifimanager to scan
            scanner.wifiManager.startScan();
        }
    }
}
