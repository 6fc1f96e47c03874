/*
 * Common read-only view of a radio measurement, giving its time, identifier, RSSI and band as
 * boxed values.
 */
package unnamed;

public interface Measurement
{
	public abstract Long getTimeInNanos();

	public abstract MeasurementId getId();

	public abstract Double getRssi();

	public abstract SignalBand getBand();
}
