package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Class that runs in response to scanning result.
 *
 */
final class BleScanCallback implements BluetoothAdapter.LeScanCallback {

	/**
	 * parent class (the scanner)
	 */
	final BleScanner scanner;
	
	/**
	 * Sets up the parent.
	 */
	BleScanCallback(BleScanner scanner) {
		this.scanner = scanner;
	}
	
	/**
	 * The callback for each scan event. The scan result is handed to a new
	 * worker thread to avoid heavy processing in the callback thread.
	 */
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		
		// Timestamps are taken before the hand-off, so they mark when the result arrived rather
		// than when it was processed.
		long nanos = System.nanoTime();
		long millis = MathUtils.utcTimeMillis();
		
		BluetoothMeasurement scanResult = new BluetoothMeasurement(nanos, millis, device.getName(), device.getAddress(), rssi, device.getType(), scanRecord);
		// Starts one thread per result. Threads serialize on the scanner lock, so results may be
		// stored in a different order than they arrived.
		new Thread(new ScanResultTask(this, scanResult)).start();
		
	}
}
