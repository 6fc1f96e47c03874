/*
 * Immutable, serializable magnetometer reading with x, y and z components and its nanosecond
 * timestamp, read through public final fields and printed by toString.
 */
package unnamed;

import java.io.Serializable;

public final class MagnetometerMeasurement implements Serializable
{

	// Public fields
	public final double x;
	public final double y;
	public final double z;
	public final long timeNanos;

	// Constructor(s)
	public MagnetometerMeasurement(final long timeNanos, final double x,
			final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.timeNanos = timeNanos;
	}

	// Methods
	@Override
	public final String toString() {
		return "MagnetometerMeasurement: time=" + timeNanos + ", x=" + x
				+ ", y=" + y + ", z=" + z;
	}
}
