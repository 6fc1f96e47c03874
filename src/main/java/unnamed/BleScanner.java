package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import java.util.Map;
import java.util.Timer;

/**
 * Wrapper for Android Bluetooth LE APIs and restart requirements
 *
 */
public final class BleScanner {

	/**
	 * BLE Scanning API is a part of the BT API
	 */
	BluetoothAdapter adapter;
	boolean scanning = false;
	
	/**
	 * beaconsByAddress and devices are not created here. They must be assigned before results
	 * arrive, because ScanResultTask writes to both.
	 */
	public Map beaconsByAddress;
	
	public Timer scanTimer;
	public Map devices;
	
	long lastScanNanos = 0;
	
	ScanConfig config = ScanConfig.getInstance();
	
	public PositioningSettings appConfig = PositioningSettings.getInstance();
	
	public boolean active = false;

	/**
	 * Receives the scan results
	 */
	BluetoothAdapter.LeScanCallback leCallback = null;

	/**
	 * Handler() binds to the constructing thread's Looper, so the constructor must run on a thread
	 * that has one.
	 */
	final Handler handler;
			
	/**
	 * Creates BLE Scanner.
	 */
	public BleScanner(Context context) {

		handler = new Handler();
		
		BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = btManager.getAdapter();
		leCallback = new BleScanCallback(this);
	}

	/**
	 * Stops scanning.
	 */
	public final void stopScan() {
		// The stop call is skipped while the adapter is off, but scanning is cleared either way.
		if (adapter.isEnabled()){
			adapter.stopLeScan(leCallback);
		}
		scanning = false;
	}

}
