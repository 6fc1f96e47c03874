/*
 * Detects steps from accelerometer magnitudes and feeds step timing into a MotionStateTracker's
 * speed estimate. Each sample goes into a time-bounded window. When step detection is enabled and
 * the pause after the last candidate has passed, a rise from the window minimum to a later maximum
 * larger than the settings' stepThreshold counts as a candidate. A candidate that follows a
 * non-candidate evaluation reports a step to stepListener. register and unregister add and remove
 * this object in both SensorListenerRegistry and the estimator's listener list.
 */
package unnamed;

import java.util.List;

public final class StepTracker implements SpeedListener, SensorListener
{
	private PositioningSettings config = PositioningSettings.getInstance();

	/**
	 * Holds minStepIntervalInSec in seconds; it sets the pause after each candidate and is passed
	 * to the window's constructor.
	 */
	private double stepThreshold;
	private boolean stepCandidateIsDetected;
	/**
	 * Earliest time, in seconds, at which the next sample is evaluated; it starts at 0, so the
	 * first sample is evaluated.
	 */
	private double stepCandidateThreshold;
	public MotionStateTracker frequencyEstimator = new MotionStateTracker();

	public StepListener stepListener;
	private AccelerationBuffer stepWindow;
	/**
	 * Timestamp of the latest sample in nanoseconds.
	 */
	private long lastTimestamp;

	public StepTracker()
	{
		this.stepCandidateIsDetected = false;
		this.stepCandidateThreshold = 0.0;
		this.stepThreshold = config.minStepIntervalInSec;

		this.stepWindow = new AccelerationBuffer(this.stepThreshold);
	}

	/**
	 * The threshold shown is the settings value, not the interval kept in the stepThreshold field.
	 */
	@Override
	public final String toString()
	{
		String str = "";
		str += "stepThreshold:" + config.stepThreshold;
		str += ", \t stepLength:" + config.stepLength;
		str += ", \t stepFreq:" + frequencyEstimator.speed;
		str += ", \t walkingState:" + frequencyEstimator.getState();
		str += ", \t stepCandidateIsDetected:" + stepCandidateIsDetected;
		return str;
	}

	public final void unregister()
	{
		SensorListenerRegistry.removeListener(this);
		frequencyEstimator.listeners.remove(this);
	}

	public final void register()
	{
		SensorListenerRegistry.addListener(this);
		frequencyEstimator.listeners.add(this);
	}

	public final void onAccelerometer(AccelerometerMeasurement event)
	{
		// add the acceleration magnitude and drop samples older than the window length
		double magnitude = Math.sqrt(Math.pow(event.x, 2.0) + Math.pow(event.y, 2.0) + Math.pow(event.z, 2.0));
		this.stepWindow.buffer.add(new AccMagnitude(event.timeNanos, magnitude));
		// Drops the oldest samples while the span to the newest exceeds bufferLengthSec, keeping
		// at least two. Example: with a span limit of 0.4, samples at 0, 0.2 and 0.5 s lose the
		// first (span 0.5), then stop at a span of 0.3.
		while(this.stepWindow.buffer.size() >= 2)
		{
			int last = this.stepWindow.buffer.size() - 1;
			if(!(1e-9 * (((AccMagnitude)this.stepWindow.buffer.get(last)).timeNanos
					- ((AccMagnitude)this.stepWindow.buffer.get(0)).timeNanos) > this.stepWindow.bufferLengthSec))
				break;
			this.stepWindow.buffer.remove(0);
		}

		// Recorded even when step detection is off, so the window and timestamp stay current.
		lastTimestamp = event.timeNanos;

		if(!config.useStepDetect)
			return;

		// Example: a candidate at 10.0 s with a 0.3 s interval skips every sample until 10.3 s.
		if(stepCandidateThreshold > 1e-9 * lastTimestamp)
			return;

		boolean wasCandidateDetection = stepCandidateIsDetected;

		// a candidate is a rise from the window's minimum to a later maximum above the step threshold
		boolean candidate = false;
		if(this.stepWindow.buffer.size() >= 2)
		{
			AccMagnitude minSample = null;
			AccMagnitude maxSample = null;
			for(AccMagnitude sample : (List<AccMagnitude>)this.stepWindow.buffer)
			{
				if(minSample == null || sample.accMagnitude < minSample.accMagnitude)
					minSample = sample;
				if(maxSample == null || sample.accMagnitude > maxSample.accMagnitude)
					maxSample = sample;
			}

			AccMagnitudePair extremes = new AccMagnitudePair(minSample, maxSample);
			if(extremes.first != null && extremes.second != null)
			{
				// Strict comparisons keep the earliest of equal minima and maxima. Example: a
				// minimum of 9.5 at 1.0 s and a maximum of 11.0 at 1.2 s differ by 1.5, which is a
				// candidate if the threshold is below 1.5.
				boolean minBeforeMax = extremes.first.timeNanos < extremes.second.timeNanos;
				candidate = extremes.second.accMagnitude - extremes.first.accMagnitude > this.stepWindow.settings.stepThreshold && minBeforeMax;
			}
		}
		stepCandidateIsDetected = candidate;

		// Only a rising edge counts. A candidate right after the pause, with the previous
		// evaluation also a candidate, is not a new step.
		boolean isNewCandidate = stepCandidateIsDetected && !wasCandidateDetection;
		if(stepCandidateIsDetected)
			stepCandidateThreshold = 1e-9 * lastTimestamp + stepThreshold;

		// Decay runs on every evaluated sample without a candidate, so speed shrinks sample by
		// sample while no step is seen.
		if(!stepCandidateIsDetected)
		{
			// since no deltaAcc has been detected, the person may have stopped.
			frequencyEstimator.speed = frequencyEstimator.highAlpha * frequencyEstimator.speed;
			frequencyEstimator.updateState();
		}

		if(isNewCandidate && stepListener != null)
		{
			this.stepListener.onStep();
			double timeDifference = 1e-9 * (lastTimestamp - frequencyEstimator.lastTime);
			// Steps less than 0.25 s after the last counted one still reach onStep but leave speed
			// and lastTime unchanged. Example: lowAlpha 0.8, speed 1.5 and 0.5 s since the last
			// step give 0.8 * 1.5 + 0.2 * 2 = 1.6.
			if(0.25 < timeDifference)
			{
				frequencyEstimator.speed = frequencyEstimator.lowAlpha * frequencyEstimator.speed
						+ (1.0 - frequencyEstimator.lowAlpha) * (1.0 / timeDifference);
				frequencyEstimator.updateState();
				frequencyEstimator.lastTime = lastTimestamp;
			}
		}
	}

	public final void onMagnetometer(MagnetometerMeasurement event) {}

	public final void onGyroscope(GyroMeasurement event) {}

	public final void onPressure(PressureMeasurement event) {}

	@Override
	public final void onReset() {}

	/**
	 * Every speed change calls onMotionStateChanged; stepListener must be set.
	 */
	public final void onSpeedChanged(double newValue)
	{
		this.stepListener.onMotionStateChanged();
	}
}
