package unnamed;

public final class BeaconId {

   // iBeacon fields definitions
   // The UUID field is 16 bytes long, written as hex digits separated by dashes.
   String uuid;

   // Each major and minor field is composed of 2 bytes (16 bits) -- yielding
   // range of 0-65535. Major and minor IDs are big endian.
   Integer major;
   /**
    * Fields are package-visible and mutable, so changing an id already used as a map key changes
    * its hash.
    */
   Integer minor;

   /**
    * Wrapper for an iBeacon identifier made of UUID, major and minor.
    */
   public BeaconId(final String uuid, final Integer major,
                   final Integer minor) {
      this.uuid = uuid;
      this.major = major;
      this.minor = minor;
   }

   @Override
   public final boolean equals(Object o) {
      if ((o instanceof BeaconId)) {
         BeaconId other = (BeaconId) o;
         if (uuid.equals(other.uuid)) {
            if (( major == null ) && ( other.major == null )) { return true; }
            if (major != null && major.equals(other.major)) {
               if (( minor == null ) && ( other.minor == null )) { return true; }
               if (minor != null && minor.equals(other.minor)) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   @Override
   public final int hashCode() {
      // Concatenation can collide: uuid "a" with major 1, minor 23 and with major 12, minor 3 both
      // hash "a123". equals still tells them apart.
      return (uuid + major + minor).hashCode();
   }

   @Override
   public final String toString() {
      return "BeaconId [uuid=" + uuid + ", major=" + major + ", minor=" + minor + "]";
   }
}
