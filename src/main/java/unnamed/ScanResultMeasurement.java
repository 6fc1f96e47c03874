/*
 * Turns an Android ScanResult into a WifiMeasurement, using the BSSID with its colons removed as
 * the identifier and keeping the frequency and level as reported.
 */
package unnamed;

import android.net.wifi.ScanResult;

public final class ScanResultMeasurement extends WifiMeasurement
{
	public ScanResultMeasurement(final long timeInNanos, final long timeInMillis,
			final ScanResult s) {
		super(timeInNanos, timeInMillis, new MeasurementId(MathUtils.removeColons(s.BSSID)),
				new String(s.SSID), new String(s.capabilities), s.frequency, s.level);
	}
}
