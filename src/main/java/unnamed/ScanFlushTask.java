package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the beacons collected since the last run to the list listeners and
 * then clears them from memory.
 */
final class ScanFlushTask implements Runnable {

    /**
     * The scanner whose collected beacons and devices this task reads and then replaces.
     */
    private BleScanner owner;

    ScanFlushTask(BleScanner owner) {
        this.owner = owner;
    }

    public final void run() {

        // Stamped before taking the lock, so it marks when the flush began, not when listeners
        // finished.
        owner.lastScanNanos = System.nanoTime();

        synchronized (owner) {

            // call the list listeners
            ArrayList sendBeacons = new ArrayList(owner.beaconsByAddress.values());
            sendBeacons.addAll(owner.devices.values());
            ListListenerRegistry.notifyListeners(sendBeacons);

            ScanConfig.onBatchReady();

            // clear beacon lists after each scan
            ScanConfig.onBatchCleared();
            // Fresh maps rather than clear(), so the next batch starts empty under the same lock.
            owner.beaconsByAddress = new HashMap();
            owner.devices = new HashMap();
        }
    }
}
