package unnamed;

/**
 * Listener with start and stop callbacks that take no arguments.
 */
public interface StepListener {
	void onStart();
	
	void onStop();
}
