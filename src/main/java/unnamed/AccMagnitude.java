/*
 * Holds one immutable acceleration magnitude sample: the magnitude value and the nanosecond time
 * it was taken at. Both fields are public and final, so callers read them directly.
 */
package unnamed;

final class AccMagnitude {

   // Fields
   public final long timeNanos;
   public final double accMagnitude;

   // Constructor
   public AccMagnitude(final long timeNanos, final double accMagnitude) {
      this.timeNanos = timeNanos;
      this.accMagnitude = accMagnitude;
   }

   // Methods
   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("AccMagnitude [timeInNano=");
      sb.append(timeNanos);
      sb.append(", accMagnitude=");
      sb.append(accMagnitude);
      sb.append("]");
      return sb.toString();
   }
} // end class
