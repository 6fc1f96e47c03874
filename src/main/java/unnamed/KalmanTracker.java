package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

/**
 * Dead-reckoning tracker in local map coordinates. Each step moves the position by
 * settings.stepLength and grows the 2x2 position covariance (covXX, covXY, covYY).
 */
public class KalmanTracker implements StepListener, ChangeListener, HeadingListener, PositionTracker {
    private SLPoint position;
    private double heading = 0.0;
    private final StepTracker model;
    private NetworkMap map;
    private FloorListener listener = null;
    private boolean started = false;
    private ChangeDetectingFilter measurementUpdater;
    private final HeadingTracker measurementModel;
    private double processNoise = 0.09;
    private double measurementNoise = 0.0039478417604357436D;
    private double covXX = 0.0D;
    private double covXY = 0.0D;
    private double covYY = 0.0D;
    private static final PositioningSettings settings = PositioningSettings.getInstance();


    public KalmanTracker(NetworkMap map, IndoorPosition pos) {
        this.model = new StepTracker();
        this.model.stepListener = this;
        this.map = map;
        this.position = map.geoToLocalPoint(pos);
        new MotionInput(0.0D, 0.0D);
        this.measurementModel = new HeadingTracker();
        this.measurementModel.updateDeclination(pos.getCoordinate());
        this.measurementModel.listener = this;
        this.heading = 0.0D;
        this.measurementUpdater = new ChangeDetectingFilter(this);
    }

    /**
     * The uncertainty is squared into a variance. For example, 3 gives covXX = covYY = 9.
     */
    public KalmanTracker(NetworkMap map, IndoorPosition pos, double positionalUncertaintyM) {
        this(map, pos);
        this.covXX = positionalUncertaintyM * positionalUncertaintyM;
        this.covYY = positionalUncertaintyM * positionalUncertaintyM;
        this.covXY = 0.0D;
    }

    public final void setListener(FloorListener list) {
        this.listener = list;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final void start() {
        SensorListenerRegistry.addListener(this.measurementUpdater);
        this.model.register();
        SensorListenerRegistry.addListener(this.measurementModel);
        this.started = true;
    }

    public final void stop() {
        this.started = false;
        this.model.unregister();
        SensorListenerRegistry.removeListener(this.measurementModel);
        SensorListenerRegistry.removeListener(this.measurementUpdater);
    }

    public final void onStart() {
        MotionInput measurement = new MotionInput(settings.stepLength, this.heading);
        // The step direction is the map orientation minus the heading.
        double angle = this.map.orientation - measurement.heading;
        this.position = new SLPoint(this.position.getX() + measurement.length * Math.cos(angle), this.position.getY() + measurement.length * Math.sin(angle), this.position.floorNr);

        // Here st is cos(angle) and ct is sin(angle).
        double st = Math.cos(angle);
        double ct = Math.sin(angle);
        // These are the derivatives of the step displacement with respect to heading, so heading
        // noise widens the estimate across the step direction.
        double dxdth = -measurement.length * Math.sin(angle);
        double dydth = measurement.length * Math.cos(angle);
        // Covariance only grows here, and only reset lowers it. Example with angle 0 and length
        // 0.7: covXX += 0.09, covYY += 0.49 * measurementNoise, covXY += 0.
        this.covXX += st * st * this.processNoise + dxdth * dxdth * this.measurementNoise;
        this.covXY += st * this.processNoise * ct + dxdth * dydth * this.measurementNoise;
        this.covYY += ct * ct * this.processNoise + dydth * dydth * this.measurementNoise;
        this.publishEstimate();
    }

    public final void update(double heading, int accuracy) {
        this.heading = heading;
        if (this.listener != null) {
            this.listener.onHeadingChanged(heading, accuracy);
        }
    }

    private void publishEstimate() {
        if (this.listener != null) {
            this.listener.onLocationUpdate(this.map.toGeoPoint(this.position), this.getUncertainty(), SlLocationStatus.CONFIRMED, LocationSource.STEP);
            this.listener.onFloorChanged(this.currentFloor());
        }

    }

    public final double getValue() {
        return 0.0D;
    }

    /**
     * positionUncertaintyM is stored as the variance exactly as given, not squared.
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
     * Changes floor only when usePressure is on and the adjacent floor exists. The x/y position is
     * kept.
     */
    public final void moveSteps(int offset) {
        if (PositioningSettings.getInstance().usePressure) {
            int targetFI = this.map.getAdjacentFloor(this.position.floorNr.intValue(), offset);
            if (this.map.hasFloor(targetFI)) {
                this.position = new SLPoint(this.position.toPoint2D(), targetFI);
            }
        }
    }

    private int currentFloor() {
        return NavigationFilter.mapActivityToCode(this.model.frequencyEstimator.getState(), this.measurementUpdater.accuracyLevel);
    }

    public final void onStateChanged() {
        if (this.listener != null) {
            this.listener.onFloorChanged(this.currentFloor());
        }

    }

    public final void onStop() {
        if (this.listener != null) {
            this.listener.onFloorChanged(this.currentFloor());
        }

    }

    /**
     * Returns the square root of the covariance's larger eigenvalue. Example: covXX 9, covYY 4,
     * covXY 0 gives sqrt(6.5 + 2.5) = 3.
     */
    public final double getUncertainty() {
        return Math.sqrt((this.covXX + this.covYY) / 2.0D + Math.sqrt((this.covXX + this.covYY) * (this.covXX + this.covYY) / 4.0D - this.covXX * this.covYY + this.covXY * this.covXY));
    }

    public final boolean isStarted() {
        return this.started;
    }
}
