/*
 * Lists three location sources: STEP, WIFI and MANUAL.
 */
package unnamed;

public enum LocationSource {
	STEP,
	WIFI,
	MANUAL;
}
