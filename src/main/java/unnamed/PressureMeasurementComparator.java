/*
 * Compares samples ascending by timeNanos through Long.compare, which avoids the overflow that
 * subtracting two longs can cause.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders pressure samples by time.
 */
final class PressureMeasurementComparator implements Comparator<PressureMeasurement> {

   @Override
   public int compare(PressureMeasurement a, PressureMeasurement b) {
      return Long.compare(a.timeNanos, b.timeNanos);
   }
}
