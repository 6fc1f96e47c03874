/*
 * Wi-Fi access point reading that implements Measurement: the BSSID-based MeasurementId is the
 * identifier, the signal level is the RSSI, and the band follows from the frequency. The fields
 * are public and mutable, but band is computed once in the constructor, so a later change to
 * frequency does not change getBand. ScanResultMeasurement subclasses it to build instances from
 * Android scan results.
 */
package unnamed;

public class WifiMeasurement implements Measurement {

   // Fields
   public long timeInNanos;
   public long timeInMillis;
   public MeasurementId bssid;
   public String ssid;
   public String capabilities;
   public int frequency;
   public int level;

   private long timestamp;

   private SignalBand band;

   // Constructor
   public WifiMeasurement(final long timeInNanos, final long timeInMillis,
                          final MeasurementId sId, final String ssid, final String capabilities, final int frequency,
                          final int level) {
      this.timeInNanos = timeInNanos;
      this.timeInMillis = timeInMillis;
      // Copies the identifier's string into a new MeasurementId, so the stored value is separate
      // from the caller's instance.
      this.bssid = new MeasurementId(sId);
      this.ssid = ssid;
      this.capabilities = capabilities;
      this.frequency = frequency;
      this.level = level;
      // The value -1 is what toString prints; no other shown code assigns timestamp.
      this.timestamp = -1;

      // The band is derived from the measured frequency.
      this.band = SignalBand.fromFrequency(frequency);
   }

   // Methods
   @Override
   public String toString() {
      String toReturn = "WifiMeasurement: ";
      toReturn = toReturn + "timeInNanos=" + timeInNanos + ", ";
      toReturn = toReturn + "timeInMillis=" + timeInMillis + ", ";
      toReturn = toReturn + "level=" + level + ", ";
      toReturn = toReturn + "frequency=" + frequency + ", ";
      toReturn = toReturn + "BSSID=" + bssid + ", ";
      toReturn = toReturn + "SSID=" + ssid + ", ";
      toReturn = toReturn + "capabilities=" + capabilities + ", ";
      toReturn = toReturn + "timestamp=" + timestamp + ", ";
      return toReturn;
   }

   @Override
   public final Long getTimeInNanos() {
      return this.timeInNanos;
   }

   @Override
   public final MeasurementId getId() {
      return bssid;
   }

   @Override
   public final Double getRssi() {
      // The signal level is returned as the RSSI, widened to double; for example, a level of -65
      // gives -65.0.
      return (double) level;
   }

   @Override
   public final SignalBand getBand() {
      return band;
   }
}
