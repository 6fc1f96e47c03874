/*
 * Keeps a list of AccMagnitude samples together with the time span, in seconds, that the buffer is
 * meant to cover. The list starts empty, and toString reports both its current size and its
 * contents.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AccelerationBuffer {

   // Fields
   double bufferLengthSec;
   List buffer;
   // Configuration settings
   PositioningSettings settings = PositioningSettings.getInstance();

   // Constructor
   public AccelerationBuffer(final double bufferLengthSec) {
      this.bufferLengthSec = bufferLengthSec;
      this.buffer = new ArrayList<AccMagnitude>();
   }

   // Methods
   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("AccelerationBuffer [bufferLengthInSec=");
      sb.append(bufferLengthSec);
      sb.append(", current buffer size=");
      sb.append(buffer.size());
      sb.append(", buffer=");
      sb.append(buffer);
      sb.append("]");
      return sb.toString();
   }
}
