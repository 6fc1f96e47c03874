package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class MotionStateTracker {
	
	// state is either standing, walking or running
	private MotionState state;
	
	// the listeners are notified when the motion state changes
	List listeners;
	
	private double runThreshold;
	
	private double walkThreshold;
	
	private double slowThreshold;
	
	long lastTime = 0;
	
	double speed = 0;

	double lowAlpha;
	
	double highAlpha;

	private PositioningSettings config = PositioningSettings.getInstance();

	/**
	 * Constructor
	 */
	public MotionStateTracker() {
		// Set up
		this.listeners = new ArrayList();
		this.state = MotionState.STANDING;
		
		// Walking starts above 1 but ends only at or below 0.5, so a speed of 0.8 keeps STANDING
		// or WALKING as it was. This gap stops flicker between states.
		this.runThreshold = 10; // step frequency
		this.walkThreshold = 1; // step frequency
		this.slowThreshold = 0.5; // step frequency
		
		this.lastTime = 0;
		this.speed = 0;
		this.lowAlpha = 0.75;
		this.highAlpha = 0.99;
	}

	
	/**
	 * Re-check the state of motion (standing/walking/running) 
	 */
	final void updateState() {
		// Keep track of previous state to see if it has changed
		MotionState prevState = this.state;
		
		// Update state
		switch (this.state) {
		// UNKNOWN uses the same thresholds as STANDING.
		case UNKNOWN:
			if (this.speed > this.runThreshold)
				this.state = MotionState.RUNNING;
			else if (this.speed > this.walkThreshold)
				this.state = MotionState.WALKING;
			else 
				this.state = MotionState.STANDING;
			break;
		case RUNNING:
			if (this.speed > this.runThreshold)
				this.state = MotionState.RUNNING;
			else if (this.speed > this.slowThreshold)
				this.state = MotionState.WALKING;
			else 
				this.state = MotionState.STANDING;
			break;
		case WALKING:
			if (this.speed > this.runThreshold)
				this.state = MotionState.RUNNING;
			else if (this.speed > this.slowThreshold)
				this.state = MotionState.WALKING;
			else 
				this.state = MotionState.STANDING;
			break;
		case STANDING:
			if (this.speed > this.runThreshold)
				this.state = MotionState.RUNNING;
			else if (this.speed > this.walkThreshold)
				this.state = MotionState.WALKING;
			else 
				this.state = MotionState.STANDING;				
			break;
		default:
			// Do nothing
		}
		
		// Notify listeners if the state has changed
		if (this.state.equals(prevState) == false) {
			// Runs only when the state changes. Speed is step frequency times step length, e.g. 2
			// times 0.7 gives 1.4. A listener that isn't a SpeedListener throws
			// ClassCastException.
			double speed = this.speed * this.config.stepLength;
			
			
			// Notify the listeners
			for (int i = 0; i < this.listeners.size(); i++) {
				((SpeedListener)this.listeners.get(i)).onSpeedChanged(speed);
			}
		}
	}
	
	
	/**
	 * Gets the motion state
	 * @return The state (standing/walking/running)
	 */
	public final MotionState getState() {
		// Return state if step detect is enabled, unknown otherwise
		if (this.config.useStepDetect)
			return this.state;
		else
			return MotionState.UNKNOWN;
	}
}
