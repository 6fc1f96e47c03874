/*
 * Immutable, serializable accelerometer reading holding the x, y and z components and the
 * nanosecond timestamp of the sample. The fields are public and final, so values are read
 * directly, and toString prints the time first, then the three axes.
 */
package unnamed;

import java.io.Serializable;

public final class AccelerometerMeasurement implements Serializable {

   // Public fields
   public final double x;
   public final double y;
   public final double z;
   public final long timeNanos;

   static {
      new AccelerometerMeasurementComparator();
   }

   // Constructor(s)
   public AccelerometerMeasurement(final long timeNanos,
                                   final double x, final double y, final double z) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.timeNanos = timeNanos;
   }

   // Methods
   @Override
   public final String toString() {
      return "AccelerometerMeasurement: time=" + timeNanos + ", x=" + x + ", y="
            + y + ", z=" + z;
   }
}
