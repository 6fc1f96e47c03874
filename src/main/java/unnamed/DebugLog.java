/*
 * Non-instantiable holder of two static hooks that take no arguments.
 */
package unnamed;

/**
 * Debug output of the Wi-Fi receiver. The messages of these calls are not in the source, so both
 * stay empty.
 */
final class DebugLog {

	private DebugLog() {
	}

	static void debug() {
	}

	static void print() {
	}
}
