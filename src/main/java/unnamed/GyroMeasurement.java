/*
 * Immutable, serializable gyroscope reading holding the x, y and z components and the nanosecond
 * time of the sample. toString prints the time followed by the three axes.
 */
package unnamed;

import java.io.Serializable;

public final class GyroMeasurement implements Serializable {

   // Public fields
   public final double x;
   public final double y;
   public final double z;
   public final long timeNanos;

   // Constructor(s)
   public GyroMeasurement(final long timeNanos, final double x,
                          final double y, final double z) {
      this.timeNanos = timeNanos;
      this.x = x;
      this.y = y;
      this.z = z;
   }

   // Methods
   @Override
   public final String toString() {
      return "GyroMeasurement: time=" + timeNanos + ", x=" + x + ", y=" + y + ", z=" + z;
   }
} // end class definition
