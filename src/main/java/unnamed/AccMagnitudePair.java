/*
 * Groups two AccMagnitude samples as an immutable pair, kept in the order given as first and
 * second.
 */
package unnamed;

final class AccMagnitudePair {

   // Fields
   public final AccMagnitude first;
   public final AccMagnitude second;

   // Constructor
   public AccMagnitudePair(final AccMagnitude first, final AccMagnitude second) {
      this.first = first;
      this.second = second;
   }
} // end class
