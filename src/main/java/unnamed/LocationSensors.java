/*
 * From one Context, the constructor creates the BleScannerHolder, runs StartupHelper and
 * ConfigInitializer for their side effects, then creates the SensorTracker and WifiScanner.
 */
package unnamed;

import android.content.Context;

public final class LocationSensors {

    public SensorTracker sensors;
    public WifiScanner wifi;
    public BleScannerHolder bluetooth;

    public boolean running = false;

    public PositioningSettings settings = PositioningSettings.getInstance();

    public LocationSensors(Context context) {
        bluetooth = new BleScannerHolder(context);
        new StartupHelper(context);
        new ConfigInitializer(context);
        sensors = new SensorTracker(context);
        wifi = new WifiScanner(context);
    }
}
