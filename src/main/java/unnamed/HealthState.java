package unnamed;

/**
 * The state of the {@link LocalizationUpdater}. It contains a counter that increases on standard
 * updates and decreases otherwise, bounded by a lower and an upper bound.
 */
public final class HealthState {
    /**
     * The health counter, kept between {@link #lowerBound} and {@link #upperBound}.
     */
    int counter;
    /**
     * Lower bound of counter.
     */
    int lowerBound;
    /**
     * Upper bound of counter.
     */
    int upperBound;
    /**
     * The time difference.
     */
    double timeDiff;
    /**
     * Whether the counter has reached its upper bound.
     */
    boolean verified;
    /**
     * if the pressure is reliable or not.
     */
    boolean pressureReliable;
    /**
     * The owner of this healthState.
     */
    final LocalizationUpdater owner;
    
    HealthState(final LocalizationUpdater owner) {
        this.owner = owner;
        // Reset first so setInputs clamps a zeroed counter.
        reset();
        setInputs(false, 1.0);
    }
    
    /**
     * Resets the counter and the verified flag.
     */
    public void reset() {
        this.verified = false;
        this.counter = 0;
    }
    
    /**
     * Sets the inputs.
     * @param pressureReliable whether the pressure is reliable
     * @param timeDiff the time difference
     */
    public void setInputs(final boolean pressureReliable, final double timeDiff) {
        this.timeDiff = timeDiff;
        this.pressureReliable = pressureReliable;
        // Without usable pressure the upper bound is 0. A standard update that brings the counter
        // to 0 then sets verified.
        if (owner.settings.usePressure && pressureReliable) {
            upperBound = owner.settings.wifiReinitCounterThresholdExtraIfPressure;
        } else {
            upperBound = 0;
        }
        lowerBound = -owner.settings.wifiReinitCounterThreshold;
        // Reclamps when the bounds move, e.g. a counter of 5 becomes 0 when the upper bound drops
        // to 0.
        counter = Math.min(upperBound, counter);
        counter = Math.max(lowerBound, counter);
    }
    
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("HealthState [counter=");
        ret.append(counter);
        ret.append(", lowerBound=");
        ret.append(lowerBound);
        ret.append(", upperBound=");
        ret.append(upperBound);
        ret.append(", timeDiff=");
        ret.append(timeDiff);
        ret.append(", verified=");
        ret.append(verified);
        ret.append(", isPressureReliable=");
        ret.append(pressureReliable);
        ret.append("]");
        return ret.toString();
    }
}
