/*
 * Serializable pressure sample. The reading is public and final, while the nanosecond timestamp is
 * package-visible. toString prints the time, then the pressure.
 */
package unnamed;

import java.io.Serializable;

public final class PressureMeasurement implements Serializable {

   // Public fields
   public final double pressure;
   long timeNanos;

   static {
      new PressureMeasurementComparator();
   }

   // Constructor
   public PressureMeasurement(final long timeNanos, final double pressure) {
      this.pressure = pressure;
      this.timeNanos = timeNanos;
   }

   // Methods
   @Override
   public final String toString() {
      return "PressureMeasurement: time=" + timeNanos + ", pressure=" + pressure;
   }
}
