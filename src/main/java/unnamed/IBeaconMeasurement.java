package unnamed;

public final class IBeaconMeasurement implements Measurement {

   // Fields
   BeaconId beaconId;
   private String name;
   private int rssi;
   private int txPower;
   private long timeNanos;
   private int frequency;
   private String capabilities = "[BLE,iBeacon]";
   private static SignalBand band = SignalBand.BLE_IBEACON;

   // Constructor
   private IBeaconMeasurement(final long timeNanos, final BeaconId beaconId, final String name,
                              final int rssi, final int txPower, final int frequency) {
      this.timeNanos = timeNanos;
      this.beaconId = beaconId;
      this.name = name;
      this.rssi = rssi;
      this.txPower = txPower;
      // Frequency fields are auto-set to 2400 MHz for both GenericBluetoothMeasurement and
      // IBeaconsMeasurement objects.
      this.frequency = 2400;
   }

   @Override
   public final Double getRssi() {
      return (double) rssi;
   }

   @Override
   public final Long getTimeInNanos() {
      return timeNanos;
   }

   @Override
   public final MeasurementId getId() {
      // A new id is built on each call, so compare ids with equals, not ==.
      return new MeasurementId(beaconId);
   }

   @Override
   public final SignalBand getBand() {
      return band;
   }

   // Methods
   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("IBeaconMeasurement [beaconId=");
      sb.append(beaconId);
      sb.append(", name=");
      sb.append(name);
      sb.append(", rssi=");
      sb.append(rssi);
      sb.append(", txPower=");
      sb.append(txPower);
      sb.append(", timeInNanos=");
      sb.append(timeNanos);
      sb.append(", frequency=");
      sb.append(frequency);
      sb.append(", capabilities=");
      sb.append(capabilities);
      sb.append("]");
      return sb.toString();
   }

   // Static method
   public final static IBeaconMeasurement parseAdvertisement(
         final BluetoothMeasurement b) {
		// A beacon advertises packet type and length first (1 byte each), followed by
		// manufacturer code (2 bytes), followed by the packet type + payload length
		// for the iBeacon protocol (1 byte each).

		// Fields needed for IBeaconMeasurement object construction.
		IBeaconMeasurement bm;
		byte[] adv = b.scanRecord;
		// The search starts at index 2, after the one-byte type and length fields.
		int offset = 2;

		// Loop to determine iBeacon record starting offset by the iBeacon header.
		// example: 0x4C 0x0 0x2 0x15
		boolean iBeaconFound = false;
		// Only start indexes 2 to 5 are tried, and only while four bytes remain from i. A null
		// scanRecord skips the loop and leaves iBeaconFound false, so the check below returns null
		// before adv.length is read.
		for (int i = offset; adv != null && i <= 5 && i + 3 < adv.length; i++) {
			if (((int) adv[i] & 0xff) == 0x4C && ((int) adv[i + 1] & 0xff) == 0x00 &&
				((int) adv[i + 2] & 0xff) == 0x02 && ((int) adv[i + 3] & 0xff) == 0x15) {
				offset = i;
				iBeaconFound = true;
				break;
			}
         // The iBeacon header is tested first at each index. These two patterns return at once
         // with an all-zero BeaconId and txPower 0, without further parsing.
         if ((((int) adv[i] & 0xff) == 0x2D) && (((int) adv[i + 1] & 0xff) == 0x24) &&
             (((int) adv[i + 2] & 0xff) == 0xBF) && (((int) adv[i + 3] & 0xff) == 0x16)) {
            BeaconId beaconId = new BeaconId("00000000-0000-0000-0000-000000000000", 0, 0);
            bm = new IBeaconMeasurement(b.timeInNanos, beaconId, b.name, b.rssi, 0, 2400);
            return bm;
         }
         if ((((int) adv[i] & 0xff) == 0xAD) && (((int) adv[i + 1] & 0xff) == 0x77) &&
             (((int) adv[i + 2] & 0xff) == 0x00) && (((int) adv[i + 3] & 0xff) == 0xC6)) {
            BeaconId beaconId = new BeaconId("00000000-0000-0000-0000-000000000000", 0, 0);
            bm = new IBeaconMeasurement(b.timeInNanos, beaconId, b.name, b.rssi, 0, 2400);
            return bm;
         }
		}

		// Return nothing in case no iBeacon header or no complete iBeacon record was found.
		if (!iBeaconFound || offset + 24 >= adv.length) { return null; }

		// Extract major and minor fields from the advertisement array parsed earlier via looping.
		int major = ((adv[offset + 20] & 0xff) << 8) + (adv[offset + 21] & 0xff);
		// Both are big-endian 16-bit values: bytes 0x01 0x02 give 258. The & 0xff keeps bytes
		// above 0x7F from turning negative.
		int minor = ((adv[offset + 22] & 0xff) << 8) + (adv[offset + 23] & 0xff);

		// Retrieve the txPower value from the advertisement packet.
		byte txPower = adv[offset + 24];

		// Extract uuid bytes from the advertisement array.
		byte[] uuidbytes = new byte[16];
		// Layout from offset: 4 header bytes, UUID at +4 to +19, major at +20 to +21, minor at +22
		// to +23, txPower at +24. Hence the check that adv.length exceeds offset + 24, so offset 5
		// needs at least 30 bytes.
		System.arraycopy(adv, offset + 4, uuidbytes, 0, uuidbytes.length);
		String hexString = MathUtils.bytesToHex(uuidbytes);

		// Format UUID hex digits in 8-4-4-4-12 groups separated by dashes.
		StringBuilder sb = new StringBuilder();
		// These substrings need 32 hex characters, two per UUID byte. A shorter string throws
		// StringIndexOutOfBoundsException.
		sb.append(hexString.substring(0, 8));
		sb.append("-");
		sb.append(hexString.substring(8, 12));
		sb.append("-");
		sb.append(hexString.substring(12, 16));
		sb.append("-");
		sb.append(hexString.substring(16, 20));
		sb.append("-");
		sb.append(hexString.substring(20, 32));

		// Construct BeaconId object from the parsed UUID, major and minor values
		// for then creating a instance of IBeaconMeasurement class.
		BeaconId beaconId = new BeaconId(sb.toString(), major, minor);
		// txPower is a signed byte, so 0xC5 is passed as -59.
		bm = new IBeaconMeasurement(b.timeInNanos, beaconId, b.name, b.rssi, txPower, 2400);
		return bm;
	}
}
