package unnamed;

import java.util.Locale;

// This class stores the main identifier of a measurement instance, which
// can be a value of an attribute depending on the type of measurement encoded.
// This class implements different methods to compare two items of this type.
public final class MeasurementId implements Comparable
{
	// Fields
	String value;

	// Constructor(s)
	public MeasurementId(final String string) {
		value = new String(string);
	}

	public MeasurementId(final MeasurementId sId) {
		value = new String(sId.value);
	}

	public MeasurementId(final BeaconId bId) {
		// Minor comes first, then major, each as lowercase hex padded to four digits, then the
		// UUID without dashes. Minor 10 and major 258 give "000a_0102_" plus 32 hex digits.
		value = String.format("%4s", Integer.toHexString(bId.minor)).replace(
				" ", "0")
				+ "_"
				+ String.format("%4s", Integer.toHexString(bId.major)).replace(
						" ", "0") + "_" + bId.uuid.replace("-", "").toLowerCase(Locale.US);
	}

	// Methods
	@Override
	public final String toString() {
		return value;
	}

	// Overriding methods
	@Override
	public final int hashCode() {
		return value.hashCode();
	}

	@Override
	public final boolean equals(final Object o) {
		if ((o instanceof MeasurementId)) {
			final MeasurementId sId = (MeasurementId) o;
			return value.equals(sId.value);
		}
		return false;
	}

	public final int compareTo(final Object o) {
		// Throws ClassCastException for other types. The order is plain string order, so "9" sorts
		// after "10".
		final MeasurementId sId = (MeasurementId) o;
		return this.value.compareTo(sId.value);
	}
}
