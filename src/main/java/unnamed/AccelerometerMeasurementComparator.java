/*
 * Ascending by timeNanos; Long.compare stays correct where subtracting two large longs could
 * overflow.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders accelerometer samples by time.
 */
final class AccelerometerMeasurementComparator implements Comparator<AccelerometerMeasurement> {

   @Override
   public int compare(AccelerometerMeasurement a, AccelerometerMeasurement b) {
      return Long.compare(a.timeNanos, b.timeNanos);
   }
}
