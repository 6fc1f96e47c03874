package unnamed;

/**
 * Called only on a motion state change. speed is step frequency times the configured step length.
 */
public interface SpeedListener {
	/**
	 * Invoked when the motion state changes
	 * @param speed The current speed
	 */
	void onSpeedChanged(double speed);
}
