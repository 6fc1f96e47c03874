package unnamed;

import java.util.TimerTask;

/**
 * Timer Task to restart scanning in BLE
 *
 */
public final class ScanRestartTask extends TimerTask {

	private BleScanner scanner;

	public ScanRestartTask(BleScanner scanner) {
		this.scanner = scanner;
	}

	/**
	 * This invokes the timer task execution for the restart
	 */
	@Override
	public void run() {
		// The stop and restart happen as one step with respect to ScanResultTask.
		synchronized (scanner) {
			if (scanner.scanning){
				
				// Stop a previous scan (restart)
				scanner.stopScan();

				// ScanFlushTask runs later on the handler's thread, not inside this lock.
				scanner.handler.post(new ScanFlushTask(scanner));
			}
				
			// Start a new scan
			scanner.scanning = true;
			
			if (scanner.adapter.isEnabled()){
				scanner.adapter.startLeScan(scanner.leCallback);
			}
		}
	}
}
