/*
 * Adapts a raw BluetoothMeasurement to the Measurement interface, identifying the device by its
 * advertised name. Only the public constructor is reachable from outside. It takes the nanosecond
 * time and RSSI from the scan and gives every instance the shared BLE_GENERIC band.
 */
package unnamed;

public final class GenericBluetoothMeasurement implements Measurement {

   // Fields
   MeasurementId id;
   private int rssi;
   private long timeNanos;
   private int frequency;
   private static SignalBand band = SignalBand.BLE_GENERIC;

   // Constructor
   private GenericBluetoothMeasurement(final long timeNanos, final MeasurementId id,
                                       final int rssi, final int frequency) {
      this.timeNanos = timeNanos;
      this.id = id;
      this.rssi = rssi;
      // Frequency fields are auto-set to 2400 MHz for both GenericBluetoothMeasurement and
      // IBeaconsMeasurement objects.
      this.frequency = 2400;
   }

   public GenericBluetoothMeasurement(final BluetoothMeasurement b) {
      // The identity comes from b.name alone, so two devices that advertise the same name produce
      // equal MeasurementIds.
      this(b.timeInNanos, new MeasurementId(b.name), b.rssi, 2400);
   }

   @Override
   public final Double getRssi() {
      // The int RSSI is widened to double and boxed to match the interface's Double type; for
      // example, -72 becomes -72.0.
      return (double) rssi;
   }

   @Override
   public final Long getTimeInNanos() {
      return timeNanos;
   }

   @Override
   public final MeasurementId getId() {
      return id;
   }

   @Override
   public final SignalBand getBand() {
      return band;
   }

   // Methods
   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("GenericBluetoothMeasurement [id=");
      sb.append(id);
      sb.append(", rssi=");
      sb.append(rssi);
      sb.append(", timeInNanos=");
      sb.append(timeNanos);
      sb.append(", frequency=");
      sb.append(frequency);
      sb.append("]");
      return sb.toString();
   }
}
