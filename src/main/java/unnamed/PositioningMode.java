/*
 * Lists four positioning modes, and copyValues returns a cloned array of them.
 */
package unnamed;

public enum PositioningMode {
	
	DR_ONLY,
	
	WIFI_ONLY,
	
	DR_WIFI,
	
	SUBPATH;
	
	public static PositioningMode[] copyValues() { 
		return (PositioningMode[])PositioningMode.values().clone(); 
	}
}
