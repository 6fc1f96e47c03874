/*
 * Receives raw Android sensor events and forwards them as measurement objects through
 * SensorListenerRegistry, with x and y rotated about z by the current screen rotation. On every
 * event it first reads the display rotation and picks a fixed 3x3 matrix. If the rotation differs
 * from the tracker's lastRotation, it resets the registry listeners and notifies ScanConfig before
 * dispatching. Each sensor type also calls its matching ScanConfig hook, and proximity and light
 * go no further.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Surface;
import android.view.WindowManager;

final class SensorTrackerListener implements SensorEventListener {

    private SensorTracker tracker;

    SensorTrackerListener(SensorTracker tracker) {
        this.tracker = tracker;
    }

    // Accuracy changes are ignored
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The rotation check runs before the switch on sensor type, so the listeners are reset before
     * the first sample in a new orientation reaches them.
     */
    public final void onSensorChanged(SensorEvent event) {

        // Determine current screen orientation
        int rotation = ((WindowManager)tracker.context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();

        // According to that set the rotation matrix (3x3, stored flat)
        double[] rotationMatrix = new double[9];
        // getRotation returns one of the four Surface constants, so one case always replaces the
        // zero array.
        switch (rotation) {
            case Surface.ROTATION_0: rotationMatrix = new double[]{
                    1,  0,  0,
                    0,  1,  0,
                    0,  0,  1
            }; break;
            // Read row by row, this matrix maps (x, y, z) to (-y, x, z); for example, (1, 2, 9.8)
            // becomes (-2, 1, 9.8).
            case Surface.ROTATION_90: rotationMatrix = new double[]{
                    0, -1,  0,
                    1,  0,  0,
                    0,  0,  1
            };
                break;
            // Flips the signs of x and y and leaves z unchanged.
            case Surface.ROTATION_180: rotationMatrix = new double[]{
                    -1,  0,  0,
                    0,  -1,  0,
                    0,   0,  1
            }; break;
            // Read row by row, this maps (x, y, z) to (y, -x, z).
            case Surface.ROTATION_270: rotationMatrix = new double[]{
                    0,  1,  0,
                    -1, 0,  0,
                    0,  0,  1
            }; break;
        }

        // Check if orientation changed
        if (rotation != tracker.lastRotation) {

            // If changed set last known orientation
            tracker.lastRotation = rotation;

            // Reset the sensor listeners and notify the configuration
            SensorListenerRegistry.dispatchReset();
            tracker.config.onRotationChanged();

        }

        double[] acc;
        double[] gyro;
        double[] mag;
        double[] correctedMag;

        // Adapt to current orientation
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:

                tracker.config.onAccelerometer();

                acc = new double[3];
                // Android reports acceleration in m/s^2; dividing by 9.82 expresses it in
                // multiples of that gravity value, so a device lying flat reads about (0, 0, 1).
                acc[0] = event.values[0] / 9.82;
                acc[1] = event.values[1] / 9.82;
                acc[2] = event.values[2] / 9.82;

                acc = MathUtils.matrixVectorProduct(rotationMatrix, acc);

                // event.timestamp is passed through unchanged, in nanoseconds.
                SensorListenerRegistry.dispatchAccelerometer(new AccelerometerMeasurement(
                        event.timestamp,
                        acc[0],
                        acc[1],
                        acc[2]));
                break;
            case Sensor.TYPE_GYROSCOPE:

                tracker.config.onGyroscope();

                gyro = new double[3];
                // Gyroscope values keep the rad/s units Android reports; only their axes are
                // rotated.
                gyro[0] = event.values[0];
                gyro[1] = event.values[1];
                gyro[2] = event.values[2];

                gyro = MathUtils.matrixVectorProduct(rotationMatrix, gyro);

                SensorListenerRegistry.dispatchGyroscope(new GyroMeasurement(
                        event.timestamp,
                        gyro[0],
                        gyro[1],
                        gyro[2]));
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:

                tracker.config.onMagnetometer();

                mag = new double[3];
                // Magnetometer values keep Android's microtesla units; only their axes are
                // rotated.
                mag[0] = event.values[0];
                mag[1] = event.values[1];
                mag[2] = event.values[2];

                correctedMag = MathUtils.matrixVectorProduct(rotationMatrix, mag);

                SensorListenerRegistry.dispatchMagnetometer(new MagnetometerMeasurement(
                        event.timestamp,
                        correctedMag[0],
                        correctedMag[1],
                        correctedMag[2]));
                break;

            // Proximity and light events only notify ScanConfig; nothing is dispatched to the
            // listeners.
            case Sensor.TYPE_PROXIMITY:
                tracker.config.onProximity();
                break;

            case Sensor.TYPE_LIGHT:
                tracker.config.onLight();
                break;

            // Pressure is a single scalar, in hPa on Android, so it is forwarded without rotation.
            case Sensor.TYPE_PRESSURE:
                tracker.config.onPressure();
                SensorListenerRegistry.dispatchPressure(new PressureMeasurement(
                        event.timestamp,
                        event.values[0]));
                break;
        }
    }
}
