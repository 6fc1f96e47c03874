/*
 * Holds the SensorManager and Context that SensorTrackerListener reads, plus lastRotation.
 * lastRotation starts at -1, so the first sensor event always counts as an orientation change.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class SensorTracker {

    public SensorManager sensorManager;
    Context context;
    int lastRotation = -1;

    public boolean active = false;

    ScanConfig config = ScanConfig.getInstance();
    public PositioningSettings prefs = PositioningSettings.getInstance();

    public SensorTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.context = context;
    }

    public final SensorEventListener listener = new SensorTrackerListener(this);
}
