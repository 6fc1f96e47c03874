/*
 * Keeps the string as given; ordering splits it on dots and compares the parts as ints, left to
 * right.
 */
package unnamed;

/**
 * A dotted version number such as "2.1.3", ordered part by part as numbers.
 */
public final class SdkVersion implements Comparable<SdkVersion> {

	private final String version;

	public SdkVersion(String version) {
		this.version = version;
	}

	/**
	 * A missing part counts as 0, so "2.1" equals "2.1.0".
	 */
	@Override
	public int compareTo(SdkVersion other) {
		String[] mine = version.split("\\.");
		String[] theirs = other.version.split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			// The parts compare as numbers, not text, so "2.10" ranks above "2.9" because 10 > 9;
			// a non-numeric part such as "2a" throws NumberFormatException.
			int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public String toString() {
		return version;
	}
}
