package unnamed;

/**
 * Class that processes scan results in a separate working thread.
 *
 */
final class ScanResultTask implements Runnable {
	
	/**
	 * Result of a scan that is assigned to the task
	 */
	private BluetoothMeasurement scanResult;
	
	private BleScanCallback callback;

	ScanResultTask(BleScanCallback callback, BluetoothMeasurement scanResult) {
		this.callback = callback;
		this.scanResult = scanResult;
	}

	public void run() {
		
		BleScanner scanner = callback.scanner;
		
		 // Locks the same monitor as ScanRestartTask, so map updates never interleave with a
		 // restart or with each other.
		 synchronized (scanner){
			ScanConfig cfg = scanner.config;
			cfg.isIBeaconEnabled();
			IBeaconMeasurement iBeacon = IBeaconMeasurement.parseAdvertisement(scanResult);
			if (iBeacon != null){
				// Only the newest measurement per beaconId is kept.
				scanner.beaconsByAddress.put(iBeacon.beaconId, iBeacon);
			}
			else {
				// Non-iBeacon devices without a name are dropped.
				if (scanResult.name != null){
					
					GenericBluetoothMeasurement measurement = new GenericBluetoothMeasurement(scanResult);
					
					scanner.devices.put(measurement.id.value, measurement);
				}
			}
		}
	}	
	
	
}
