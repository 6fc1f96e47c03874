package unnamed;

/**
 * A ChangeDetectingFilter is a SensorListener that runs a Kalman filter on the incoming samples
 * and derives the rate of change from the Kalman filter state. A state machine monitors the rate
 * to detect upward and downward changes and notifies the listener of state changes and of the
 * number of steps moved. Other data sent to this filter is ignored.
 */
public final class ChangeDetectingFilter implements SensorListener {

    /**
     * The ChangeListener to notify of detected changes.
     */
    private ChangeListener listener;
    
    /**
     * True once the filter has received a sample.
     */
    boolean started;
    
    /**
     * The Kalman filter estimate of the measured value.
     */
    private double estimate;
    
    /**
     * The Kalman filter estimate of the rate of change of the measured value per second.
     */
    private double rate;
    
    /**
     * Kalman filter error variance of the estimate.
     */
    private double errorVariance;
    /**
     * Kalman filter error covariance between the estimate and the rate.
     */
    private double errorCovariance;
    
    /**
     * Variance of the rate in the Kalman filter.
     */
    private double rateVariance;
    
    /**
     * Measurement noise variance.
     */
    private double measurementNoise;
    
    /**
     * Process noise added to the rate variance.
     */
    private double processNoise;
    
    /**
     * Current Kalman innovation.
     */
    private double innovation;
    /**
     * Current Kalman innovation variance.
     */
    private double innovationVariance;
    
    /**
     * Timestamp of the last sample in seconds.
     */
    private double previousTime;
    /**
     * Timestamp of the current sample in seconds.
     */
    private double currentTime;
    
    /**
     * Estimate at the start of the last change.
     */
    private double estimateAtChange;
    /**
     * The magnitude of the last change.
     */
    private double changeMagnitude;
    /**
     * Size of one step, used to convert a change into a number of steps.
     */
    private double stepSize;
    
    /**
     * Timestamp of the last step event in seconds.
     */
    private double lastEventTime;
    /**
     * Number of seconds beyond which two events are considered to be unrelated.
     */
    private double maxGapTime;
    
    /**
     * Accumulated change of events that were too small to count as a step.
     */
    private double accumulatedChange;
    
    /**
     * Deadband applied to the change magnitude before it is converted into steps. It has the same
     * units as the step size.
     */
    private double deadband;
    
    /**
     * The accuracy of the current estimate of the rate:
     * <ul>
     * <li>1: transient phase, unchanged state, or rate below {@link #changeRateThreshold}.</li>
     * <li>2: rate below {@link #levelThreshold}.</li>
     * <li>3: otherwise.</li>
     * </ul>
     */
    int accuracyLevel;
    
    /**
     * The rate threshold at or above which {@link #accuracyLevel} <code>=3</code>.
     */
    private double levelThreshold;
    
    /**
     * Running minimum of the rate, reset when a maximum is passed.
     */
    private double maxSeen;
    
    /**
     * Running maximum of the rate, reset when a minimum is passed.
     */
    private double minSeen;
    
    /**
     * If this flag is true, than the last local extremum was a minimum, else, it was a maximum.
     */
    private boolean risingFlag;
    
    /**
     * The hysteresis of the maximum/minimum detector.
     */
    private double hysteresis;
    
    /**
     * The rate variance must fall below this threshold before the transient phase can end.
     */
    private double settleRateThreshold;
    
    /**
     * The change rate threshold. The rate must exceed this value for a change to be considered
     * in progress.
     */
    private double changeRateThreshold;
    
    /**
     * The band around zero in which the rate must be to be considered unchanged.
     */
    private double settleBand;
    
    /**
     * The current state of the detector.
     */
    ChangeState state;
    
    /**
     * The positioning settings.
     */
    private PositioningSettings settings = PositioningSettings.getInstance();
    
    /**
     * Initialize the detector with default values and no listener.
     */
    public ChangeDetectingFilter() {
        // Delegates so a filter built without a listener still runs the filter and state machine;
        // only the notifications are skipped.
        this(null);
    }
    
    /**
     * Initialize the detector with a listener to notify when it has detected a change.
     *
     * @param listener
     *        the listener that is interested in the change notifications
     */
    public ChangeDetectingFilter(final ChangeListener listener) {
        this.listener = listener;
        started = false;
              
        errorVariance = 1.0;
        errorCovariance = 0.0;
        rateVariance = 0.02;
        // Estimate and times start as NaN so the first sample is recognised and only seeds the
        // estimate.
        estimate = Double.NaN;
        rate = 0.0;
        measurementNoise = 0.1;
        processNoise = 0.000001;
        previousTime = Double.NaN;
        currentTime = Double.NaN;
        lastEventTime = Double.NaN;
        estimateAtChange = Double.NaN;
        changeMagnitude = Double.NaN;
        stepSize = 0.6;
        deadband = 0.05;
        accumulatedChange = 0.0;
        maxGapTime = 30;
        risingFlag = true;
        // maxSeen starts at +infinity and minSeen at -infinity so the first rate overwrites both.
        // minSeen then tracks the highest rate since the last minimum, maxSeen the lowest since
        // the last maximum.
        maxSeen = Double.POSITIVE_INFINITY;
        minSeen = Double.NEGATIVE_INFINITY;
        hysteresis = 0.002;
        settleRateThreshold = 0.001;
        changeRateThreshold = 0.012;
        settleBand = 0.005;
        // Every filter starts unsettled, with accuracy level 1, until the rate variance and the
        // rate settle.
        state = ChangeState.TRANSIENT_PHASE;
        accuracyLevel = 1;
        levelThreshold = 0.05;
    }
    
    @Override
    public void onPressure(PressureMeasurement event) {
        // Set before the first-sample return, so it is true after any sample.
        started = true;
                
        // While pressure is in use, the heading update strategies give floor-change links zero
        // weight.
        if (settings.usePressure) {
            settings.allowNetworkMapBasedFloorTransitions = false;
        }
        
        previousTime = currentTime;
        // Nanoseconds to seconds, e.g. 1,500,000,000 ns becomes 1.5 s.
        currentTime = event.timeNanos / 1E09;
        // The first sample only seeds the estimate with the raw value. The rate stays 0, the state
        // machine does not step and the listener is not called.
        if (Double.isNaN(previousTime)) {
            this.estimate = event.pressure;
            return;
        }

        //Kalman filter calculation.
        double measuredValue = event.pressure;
        double deltaT = currentTime - previousTime;
        
        //These statements are the "predict" part.
        final double xPred1 = this.estimate + (deltaT * this.rate);
        final double xPred2 = this.rate;
        
        // P = F P F^T + Q with F = [[1, dt], [0, 1]]. Process noise is added only to the rate
        // variance, not to the estimate.
        final double pPred11 = this.errorVariance + 
                (deltaT * 2 * this.errorCovariance) +
                (deltaT * deltaT * this.rateVariance) + 0;
        final double pPred12 = this.errorCovariance +
                deltaT * this.rateVariance;
        final double pPred21 = this.errorCovariance +
                deltaT * this.rateVariance;
        final double pPred22 = this.rateVariance + this.processNoise;
        
        this.innovation = measuredValue - xPred1;
        // The measurement noise keeps the innovation variance positive, so the gains below never
        // divide by zero.
        this.innovationVariance = pPred11 + this.measurementNoise;
        
        // Only the value is measured, so the gains use the first column of the predicted
        // covariance.
        final double k1 = pPred11 / this.innovationVariance;
        final double k2 = pPred21 / this.innovationVariance;
        
        //update the state with the Kalman gain.
        this.estimate = xPred1 + (k1 * this.innovation);
        this.rate = xPred2 + (k2 * this.innovation);
        
        //update the covariance matrix.
        this.errorVariance = (1 - k1) * pPred11;
        this.errorCovariance = (1 - k1) * pPred12;
        
        final double pUp22 = pPred22 - (k2 * pPred12);
        this.rateVariance = pUp22;
        //end Kalman filter calculations.
        
        //change flag.
        final boolean changeFlag;
        
        //Maximum/minimum detector.
        final double currentValue = this.rate;
        if (currentValue > this.minSeen) {
            this.minSeen = currentValue;
        }
        if (currentValue < this.maxSeen) {
            this.maxSeen = currentValue;
        }
        
        int amFlag = 0;
        if (this.risingFlag) {
            // A maximum is declared once the rate falls more than the hysteresis below its highest
            // value. E.g. a peak of 0.020 and a rate of 0.017 (below 0.018) pass a maximum.
            if (currentValue < this.minSeen - this.hysteresis) {
                this.maxSeen = currentValue;
                this.risingFlag = false;
                //we just passed a maximum.
                amFlag = 1;
            }
        } else {
            if (currentValue > this.maxSeen + this.hysteresis) {
                this.minSeen = currentValue;
                this.risingFlag = true;
                //we just passed a minimum.
                amFlag = -1;
            }
        }  
        changeFlag = amFlag == 1;
        //End maximum/minimum detector.
        
        final ChangeState previousState = this.state;
        //The state machine.
        this.changeMagnitude = Double.NaN;
        switch (this.state) {
            case TRANSIENT_PHASE:
                // The transient phase ends only when the rate variance is below 0.001 and the rate
                // lies within ±0.005.
                final boolean belowSettleRate = 
                this.rateVariance < this.settleRateThreshold;
                final boolean settledInBand = 
                -this.settleBand < this.rate && this.rate < this.settleBand;
                
                if (belowSettleRate && settledInBand) {
                    this.state = ChangeState.UNCHANGED;
                }
                break;
            case UNCHANGED:
                //update the reference estimate as long as we are not yet in transition.
                final boolean rateInBand = 
                -this.settleBand < this.rate && this.rate < this.settleBand;
                // The reference follows the estimate only while the rate is in band, so it keeps
                // the value from before the change started.
                if (rateInBand) {
                    this.estimateAtChange = this.estimate;
                }
                
                // A rising value (positive rate) is treated as a downward change and a falling
                // value as an upward one.
                final boolean detectedDownChange = 
                this.rate > this.changeRateThreshold;
                final boolean detectedUpChange = 
                this.rate < -this.changeRateThreshold;

                if (detectedDownChange) {
                    this.state = ChangeState.DOWN_CHANGE_IN_PROGRESS;
                } else if (detectedUpChange) {
                    this.state = ChangeState.UP_CHANGE_IN_PROGRESS;
                }
                break;
            case DOWN_CHANGE_IN_PROGRESS:
                // the change is complete once a maximum of the rate has been passed.
                if (changeFlag) {
                    this.state = ChangeState.DOWN_CHANGE_DETECTED;
                    if (!Double.isNaN(this.estimateAtChange)) {
                        // WARNING: counter intuitive sign !
                        this.changeMagnitude = 
                                this.estimate - this.estimateAtChange;
                    }
                }
                break;
            case UP_CHANGE_IN_PROGRESS:
                // the change is complete once a minimum of the rate has been passed.
                if (amFlag == -1) {
                    this.state = ChangeState.UP_CHANGE_DETECTED;
                    if (!Double.isNaN(this.estimateAtChange)) {
                        this.changeMagnitude = 
                                this.estimate - this.estimateAtChange;
                    }
                }
                break;
            // A detected state lasts exactly one sample. Multiplying the rate variance by 9
            // triples its standard deviation, so the filter must settle again.
            case DOWN_CHANGE_DETECTED:
                //Go back to the transient phase.
                this.state = ChangeState.TRANSIENT_PHASE;
                //resettle by inflating the rate variance.
                this.rateVariance *= 9;
                break;
            case UP_CHANGE_DETECTED:
                //Go back to the transient phase.
                this.state = ChangeState.TRANSIENT_PHASE;
                //resettle by inflating the rate variance.
                this.rateVariance *= 9;
                break;
            default:
        }
        //The end state machine.
        
        if (this.state.equals(ChangeState.TRANSIENT_PHASE)) { 
            this.accuracyLevel = 1;
        } else if (this.state.equals(ChangeState.UNCHANGED)) {
            this.accuracyLevel = 1;
        } else if (Math.abs(this.rate) < this.changeRateThreshold) {
            this.accuracyLevel = 1;
        } else if (Math.abs(this.rate) < this.levelThreshold) {
            this.accuracyLevel = 2;   
        } else {
            this.accuracyLevel = 3;
        }
        
        if (this.listener != null) {
            // Fires once per sample whose state differs from the one before, including entering
            // and leaving a detected state.
            if (!this.state.equals(previousState)) {
                this.listener.onStateChanged();
            }
        }
        
        //calculate steps
        switch (this.state) {
            case UP_CHANGE_DETECTED:
                final double upGap = currentTime - this.lastEventTime;
                // A NaN gap (no earlier event) or a gap over maxGapTime discards the accumulated
                // small changes.
                if (Double.isNaN(upGap) || upGap > this.maxGapTime) {
                    this.accumulatedChange = 0;
                }
                // The up magnitude is negative, so subtracting the deadband enlarges it. E.g. -0.2
                // gives |-0.25 / 0.6| = 0.42, which rounds to 0. A second -0.2 within 30 s gives
                // |-0.45 / 0.6| = 0.75, which rounds to 1 step.
                final int upSteps = (int) Math.round(
                        Math.abs(
                                (
                                        this.changeMagnitude + 
                                        this.accumulatedChange -
                                        this.deadband
                                ) / this.stepSize)
                                );
                // Up and down changes share one accumulator, so opposite small changes cancel.
                if (upSteps == 0) {
                    //add this step event to the accumulator.
                    if (!Double.isNaN(this.changeMagnitude)) this.accumulatedChange += this.changeMagnitude;
                } else {
                    if (this.listener != null) {
                        this.listener.moveSteps(upSteps);
                    }
                    this.accumulatedChange = 0;
                }
                // Updated on every detected change, including ones that moved zero steps.
                this.lastEventTime = currentTime;
                break;
            case DOWN_CHANGE_DETECTED:
                final double downGap = currentTime - this.lastEventTime;
                if (Double.isNaN(downGap) || downGap > this.maxGapTime) {
                    this.accumulatedChange = 0;
                }
                // E.g. a down magnitude of 0.25 gives (0.25 + 0.05) / 0.6 = 0.5, which Math.round
                // turns into 1 step.
                final int downSteps = (int) Math.round(
                        Math.abs(
                                (
                                        this.changeMagnitude +
                                        this.accumulatedChange +
                                        this.deadband
                                ) / this.stepSize)
                                );
                if (downSteps == 0) {
                    //add this step event to the accumulator.
                    if (!Double.isNaN(this.changeMagnitude)) this.accumulatedChange += this.changeMagnitude;
                } else {
                    if (this.listener != null) {
                        this.listener.moveSteps(-downSteps);
                    }
                    this.accumulatedChange = 0;
                }
                this.lastEventTime = currentTime;
                break;
            default:
        }
    }

    @Override
    public void onReset() {
        
    }

    @Override
    public void onAccelerometer(final AccelerometerMeasurement event) {
        //ignore
    }

    @Override
    public void onGyroscope(final GyroMeasurement event) {
        //ignore
    }

    @Override
    public void onMagnetometer(final MagnetometerMeasurement event) {
        //ignore
    }
}
