/*
 * Raw Bluetooth scan result as captured: nanosecond and millisecond times, device name and
 * address, RSSI, type and the advertisement bytes. GenericBluetoothMeasurement reads timeInNanos,
 * name and rssi to build a Measurement. IBeaconMeasurement.parseAdvertisement reads the same
 * fields and decodes scanRecord into an iBeacon identity.
 */
package unnamed;

public final class BluetoothMeasurement {

   // Fields
   long timeInNanos;
   private long timeInMillis;
   public String name;
   private String address;
   int rssi;
   private int type;
   /**
    * Stores the caller's array itself, so later changes to that array show up here and in any
    * parsing that reads it.
    */
   byte[] scanRecord;

   // Constructor
   public BluetoothMeasurement(final long timeInNanos, final long timeInMillis,
                               final String name, final String address, final int rssi,
                               final int type, final byte[] scanRecord) {
      this.timeInNanos = timeInNanos;
      this.timeInMillis = timeInMillis;
      this.name = name;
      this.address = address;
      this.rssi = rssi;
      this.type = type;
      this.scanRecord = scanRecord;
   }

   // Methods
   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("BluetoothMeasurement [timeInNanos=");
      sb.append(timeInNanos);
      sb.append(", timeInMillis=");
      sb.append(timeInMillis);
      sb.append(", name=");
      sb.append(name);
      sb.append(", address=");
      sb.append(address);
      sb.append(", rssi=");
      sb.append(rssi);
      sb.append(", type=");
      sb.append(type);
      sb.append(", scanRecord=");
      sb.append(MathUtils.bytesToHex(scanRecord));
      sb.append("]");
      return sb.toString();
   }
}
