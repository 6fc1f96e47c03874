/*
 * Dead-reckons a position on a NetworkMap from step and heading events and keeps a 2x2 covariance
 * of that position in local map coordinates. Heading updates only store the angle that the next
 * step will use. Each step moves the local position by the configured step length in the direction
 * of map orientation minus heading, grows the covariance, and pushes the geo position, the
 * uncertainty and a motion code to the listener. moveSteps changes only the floor, and only when
 * pressure use is enabled. start registers the pressure filter, the step tracker and the heading
 * tracker, and stop removes them again.
 */
package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

public class KalmanTracker implements StepListener, ChangeListener, HeadingListener, PositionTracker {
    private SLPoint position;
    private double heading = 0.0;
    private final StepTracker stepTracker;
    private NetworkMap map;
    private PositionTrackerListener listener = null;
    private boolean started = false;
    private ChangeDetectingFilter pressureFilter;
    private final HeadingTracker headingTracker;
    /**
     * Variance added per step along the walking direction. onStep weights it by cos² and sin² of
     * the step angle, so it acts as the variance of the step length.
     */
    private double processNoise = 0.09;
    /**
     * Variance of the heading angle. onStep scales it by the squared derivative of the step with
     * respect to the angle, so its effect grows with step length.
     */
    private double measurementNoise = 0.0039478417604357436D;
    /**
     * Entries of the symmetric position covariance. They stay zero until the first step unless the
     * three-argument constructor or reset sets them, so getUncertainty starts at 0.
     */
    private double covXX = 0.0D;
    private double covXY = 0.0D;
    private double covYY = 0.0D;
    private static final PositioningSettings settings = PositioningSettings.getInstance();


    public KalmanTracker(NetworkMap map, IndoorPosition pos) {
        this.stepTracker = new StepTracker();
        this.stepTracker.stepListener = this;
        this.map = map;
        this.position = map.geoToLocalPoint(pos);
        this.headingTracker = new HeadingTracker();
        this.headingTracker.updateDeclination(pos.getCoordinate());
        this.headingTracker.listener = this;
        this.heading = 0.0D;
        this.pressureFilter = new ChangeDetectingFilter(this);
    }

    /**
     * Takes a standard deviation and squares it into both variances with no cross term, so
     * getUncertainty returns the same value at first. For example, 3 m gives covXX = covYY = 9.
     */
    public KalmanTracker(NetworkMap map, IndoorPosition pos, double positionalUncertaintyM) {
        this(map, pos);
        this.covXX = positionalUncertaintyM * positionalUncertaintyM;
        this.covYY = positionalUncertaintyM * positionalUncertaintyM;
        this.covXY = 0.0D;
    }

    public final void setListener(PositionTrackerListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final void start() {
        SensorListenerRegistry.addListener(this.pressureFilter);
        this.stepTracker.register();
        SensorListenerRegistry.addListener(this.headingTracker);
        this.started = true;
    }

    public final void stop() {
        this.started = false;
        this.stepTracker.unregister();
        SensorListenerRegistry.removeListener(this.headingTracker);
        SensorListenerRegistry.removeListener(this.pressureFilter);
    }

    public final void onStep() {
        MotionInput measurement = new MotionInput(settings.stepLength, this.heading);
        // Direction of the step in local coordinates. For example, orientation 0 and heading π/2
        // give an angle of -π/2, so the step moves along -y.
        double angle = this.map.orientation - measurement.heading;
        this.position = new SLPoint(this.position.getX() + measurement.length * Math.cos(angle), this.position.getY() + measurement.length * Math.sin(angle), this.position.floorNr);

        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Partial derivatives of the step's x and y with respect to the angle. Together with cos
        // and sin they form the Jacobian that carries the length and heading noise into position
        // space.
        double dxdth = -measurement.length * Math.sin(angle);
        double dydth = measurement.length * Math.cos(angle);
        // Adds J·Q·Jᵀ to the covariance. For example, with angle 0 and a 0.7 step, covXX grows by
        // 0.09 and covYY by 0.49·0.00395 ≈ 0.0019, so the error grows mostly along the walking
        // direction.
        this.covXX += cos * cos * this.processNoise + dxdth * dxdth * this.measurementNoise;
        this.covXY += cos * this.processNoise * sin + dxdth * dydth * this.measurementNoise;
        this.covYY += sin * sin * this.processNoise + dydth * dydth * this.measurementNoise;
        this.publishEstimate();
    }

    /**
     * Only the stored heading changes. The position moves with this heading on the next onStep.
     */
    public final void update(double heading, int accuracy) {
        this.heading = heading;
        if (this.listener != null) {
            this.listener.onHeadingChanged(heading, accuracy);
        }
    }

    private void publishEstimate() {
        if (this.listener != null) {
            this.listener.onLocationUpdate(this.map.toGeoPoint(this.position), this.getUncertainty(), SlLocationStatus.CONFIRMED, LocationSource.STEP);
            this.listener.onMotionTypeChanged(this.motionTypeCode());
        }

    }

    public final double getValue() {
        return 0.0D;
    }

    /**
     * The given value goes into covXX and covYY unchanged, so getUncertainty then returns its
     * square root. For example, a value of 4 reports 2.
     */
    public final void reset(IndoorPosition pos, double positionUncertaintyM) {
        this.position = this.map.geoToLocalPoint(pos);
        this.covXX = positionUncertaintyM;
        this.covXY = 0.0D;
        this.covYY = positionUncertaintyM;
        this.publishEstimate();
    }

    public final NetworkMap getMap() {
        return this.map;
    }

    public final IndoorPosition getPosition() {
        return new IndoorPosition(this.map.toGeoPoint(this.position));
    }

    /**
     * The floor index comes from getAdjacentFloor with the offset. If the map has no such floor,
     * or pressure use is off, nothing changes. x and y are kept as they are.
     */
    public final void moveSteps(int offset) {
        if (PositioningSettings.getInstance().usePressure) {
            int targetFI = this.map.getAdjacentFloor(this.position.floorNr.intValue(), offset);
            if (this.map.hasFloor(targetFI)) {
                this.position = new SLPoint(this.position.toPoint2D(), targetFI);
            }
        }
    }

    private int motionTypeCode() {
        // Combines the step-frequency state with the pressure filter's accuracy level into one
        // code.
        return NavigationFilter.mapActivityToCode(this.stepTracker.frequencyEstimator.getState(), this.pressureFilter.accuracyLevel);
    }

    public final void onStateChanged() {
        if (this.listener != null) {
            this.listener.onMotionTypeChanged(this.motionTypeCode());
        }

    }

    public final void onMotionStateChanged() {
        if (this.listener != null) {
            this.listener.onMotionTypeChanged(this.motionTypeCode());
        }

    }

    /**
     * Square root of the larger eigenvalue of the covariance, which is the standard deviation
     * along the worst axis. For example, covXX=4, covYY=1, covXY=0 gives 2.5 + sqrt(6.25-4) = 4,
     * and so 2.
     */
    public final double getUncertainty() {
        return Math.sqrt((this.covXX + this.covYY) / 2.0D + Math.sqrt((this.covXX + this.covYY) * (this.covXX + this.covYY) / 4.0D - this.covXX * this.covYY + this.covXY * this.covXY));
    }

    public final boolean isStarted() {
        return this.started;
    }
}
