package unnamed;

/**
 * Told of each detected step and of each change of the motion state.
 */
public interface StepListener {
	void onStep();
	
	void onMotionStateChanged();
}
