/*
 * Radio bands a measurement can carry. fromFrequency maps MHz using exclusive bounds; for example,
 * 2412 gives WIFI_2_4GHz, 5180 gives WIFI_5GHz, and 2400 gives UNKNOWN.
 */
package unnamed;

public enum SignalBand
{

	// Enums
	UNKNOWN, WIFI_2_4GHz, WIFI_5GHz, BLE_GENERIC, BLE_IBEACON;

	// Methods
	public static SignalBand fromFrequency(int frequency) {
		if ((frequency > 2400) && (frequency < 2500))
			return WIFI_2_4GHz;
		if ((frequency > 4900) && (frequency < 6000))
			return WIFI_5GHz;
		return UNKNOWN;
	}
}
