/*
 * Eager singleton: getInstance and create both return the INSTANCE made at class load, never a new
 * object. The tracking, location, heading, motion and batch hooks are static; the sensor hooks
 * need the instance.
 */
package unnamed;

/**
 * Process-wide hooks for scan, sensor and location events. Nothing in the library reads what they
 * would record, so every hook does nothing.
 */
public final class ScanConfig {

	private static final ScanConfig INSTANCE = new ScanConfig();

	private ScanConfig() {
	}

	public static ScanConfig getInstance() {
		return INSTANCE;
	}

	public static ScanConfig create() {
		return INSTANCE;
	}

	public static void startTracking() {
	}

	public static void stopTracking() {
	}

	public static void onLocationChanged() {
	}

	public static void onLocationSettled() {
	}

	public static void onHeadingChanged() {
	}

	public static void onMotionChanged() {
	}

	public static void onBatchReady() {
	}

	public static void onBatchCleared() {
	}

	public void onRotationChanged() {
	}

	public void onAccelerometer() {
	}

	public void onGyroscope() {
	}

	public void onMagnetometer() {
	}

	public void onProximity() {
	}

	public void onLight() {
	}

	public void onPressure() {
	}

	/**
	 * Always true, so callers that ask see iBeacon enabled, with no setting here to turn it off.
	 */
	public boolean isIBeaconEnabled() {
		return true;
	}
}
