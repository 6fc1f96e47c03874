/*
 * Lists motion states, and copyValues returns a cloned array of them.
 */
package unnamed;

public enum MotionState {
	STANDING,
	WALKING,
	RUNNING,
	UNKNOWN;
	
	public static MotionState[] copyValues() { 
		return (MotionState[])MotionState.values().clone(); 
	}
}
