/*
 * Keeps 200 particles, each a NetPosition on a link of the NetworkMap, and turns their weighted
 * spread into a geographic position with an uncertainty and a status. Inputs arrive as callbacks
 * once start has registered the trackers and this object. update stores the heading offset, and
 * onStep moves the particles one step along it. onList and onUpdate pass radio readings to
 * processWifiScans, and moveSteps stores a floor change that the next scan batch consumes. Each
 * path that moves particles ends in notifyListener, which recomputes the estimate, caches its
 * floor and reports locationStatus.
 */
package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate2D;
import com.dorvofen.location.SlLocationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Particle filter that tracks a position on a network map from detected
// steps, heading and radio scans.
public class NavigationFilter
        implements
        StepListener,
        ListListener,
        ListUpdateCallback,
        ChangeListener,
        HeadingListener,
        PositionTracker {
    private static final PositioningSettings settings =
            PositioningSettings.getInstance();
    private final StepTracker stepTracker;
    private final NetworkMap map;
    private final HeadingTracker headingTracker;
    private final WifiLocator wifiLocator;
    private ParticleFilter particleSet;
    private SimModelHolder motionModel;
    private UpdateStrategySelector strategySelector;
    /**
     * Time in seconds of the previous scan batch; -1 means there has been none, so the first batch
     * sets it to its own time and diffuses with dt = 0.
     */
    private double lastTimeSeconds = -1.0D;
    /**
     * Latest heading from update(); onStep uses it as the step direction and computeEstimate
     * subtracts it from the map orientation.
     */
    private double headingOffset;
    private PositionTrackerListener listener;
    /**
     * Steps since the last STANDARD_UPDATE result; it starts at the stepsToUnconfirmed threshold
     * rather than at 0.
     */
    private int stepCount;
    private LocalizationUpdater localizationUpdater;
    private ChangeDetectingFilter pressureFilter;
    /**
     * Pending floor change set by moveSteps; 0 means none, and processWifiScans clears it only
     * after certain update results.
     */
    private int floorChange;
    /**
     * Floor number of the last reported position; notifyListener sets it and getAdjacentFloor uses
     * it as the base floor.
     */
    private int floor;
    private boolean started;
    /**
     * RSSI per measurement id from the previous batch; each batch replaces the whole map, so an id
     * missing from a batch loses its history.
     */
    private Map lastRssi;
    private SlLocationStatus locationStatus;

    public NavigationFilter(NetworkMap map, WifiLocator source) {
        this(map, source, (byte) 0);
    }

    private NavigationFilter(NetworkMap map, WifiLocator source, byte unused) {
        this.stepCount = settings.stepsToUnconfirmed;
        this.locationStatus = SlLocationStatus.NO_LOCATION_AVAILABLE;
        this.started = false;
        this.map = map;
        this.wifiLocator = source;
        SLCoordinate2D location = map.location;
        // Both branches use 200 particles; only when the radio map is available does the filter
        // also receive the points from source.allPoints().
        if (source.mapAvailable) {
            this.particleSet = new ParticleFilter(200, source.allPoints());
        } else {
            this.particleSet = new ParticleFilter(200);
        }

        this.localizationUpdater = new LocalizationUpdater(source);
        this.strategySelector = new UpdateStrategySelector(map);
        this.motionModel = new SimModelHolder(map);
        this.stepTracker = new StepTracker();
        this.stepTracker.stepListener = this;
        this.headingTracker = new HeadingTracker();
        // Magnetic declination is derived from the map's geographic anchor location.
        this.headingTracker.updateDeclination(location);
        this.headingTracker.listener = this;
        this.headingOffset = 0.0D;
        this.pressureFilter = new ChangeDetectingFilter(this);
        this.floorChange = 0;
        this.lastRssi = new HashMap();
    }

    public final void start() {
        // A configured initial location is snapped to the nearest network position, and the
        // particles are spread around it with a standard deviation of at least half the link
        // width. For example, width 4 with a minimum of 1.5 gives max(1.5, 2.0) = 2.0. A
        // LocationException is printed, and start continues with the particles as they were
        // constructed.
        if (settings.initLocation != null) {
            try {
                SLPoint point = this.map.geoToLocalPoint(settings.initLocation);
                NetPosition position = this.map.findNearestPosition(point);
                Link link = this.map.getLink(position.linkId);
                this.moveParticles(position, Math.max(settings.minInitPositionStdDev, link.width / 2.0D));
            } catch (LocationException e) {
                e.printStackTrace();
            }

        }

        SensorListenerRegistry.addListener(this.headingTracker);
        this.stepTracker.register();
        SensorListenerRegistry.addListener(this.pressureFilter);
        // Scan and list callbacks are registered only when a radio map is available, while stop
        // removes them in every case.
        if (this.wifiLocator.mapAvailable) {
            ScanListenerRegistry.addListener(this);
            ListListenerRegistry.addListener(this);
        }

        // started is set after registration and cleared first in stop, so isStarted already
        // returns false while stop is unregistering.
        this.started = true;
    }

    public final void stop() {
        this.started = false;
        this.stepTracker.unregister();
        SensorListenerRegistry.removeListener(this.headingTracker);
        SensorListenerRegistry.removeListener(this.pressureFilter);
        ScanListenerRegistry.removeListener(this);
        ListListenerRegistry.removeListener(this);
    }

    public String toString() {
        String info = "NavFilter information:\n";
        info = info + this.particleSet.toString();
        info = info + this.map.toString();
        info = info + this.wifiLocator.toString();
        return info;
    }

    public final void setListener(PositionTrackerListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final NetworkMap getMap() {
        return this.map;
    }

    /**
     * Unlike start, this uses the caller's stdDev as given, with no lower bound from the link
     * width; a failed conversion throws before any particle moves.
     */
    public final void reset(IndoorPosition position, double stdDev) throws LocationException {
        SLPoint point = this.map.geoToLocalPoint(position);
        NetPosition nearest = this.map.findNearestPosition(point);
        this.moveParticles(nearest, stdDev);
    }

    /**
     * Normalises the weights by their sum, so they need not add up to 1; a sum of zero or less is
     * replaced by 1e-6 to avoid division by zero. The position is the weighted mean of the
     * particle points, the uncertainty is the square root of the weighted mean squared distance to
     * that mean, and the floor is the one with the largest summed weight.
     */
    private MapPosEstimate computeEstimate() {
        NetworkMap networkMap = this.map;
        ArrayList particles = this.particleSet.particles;
        double[] weights = this.particleSet.weights;
        int count = weights.length;
        double meanX = 0.0D;
        double meanY = 0.0D;
        double variance = 0.0D;
        double[] xs = new double[count];
        double[] ys = new double[count];
        ArrayList floors = new ArrayList();
        ArrayList floorWeights = new ArrayList();
        double weightSum;
        if ((weightSum = MathUtils.sum(weights)) <= 0.0D) {
            weightSum = 1.0E-6D;
        }

        for (int index = 0; index < count; ++index) {
            NetPosition position = (NetPosition) particles.get(index);
            SLPoint point = networkMap.positionToPoint(position);
            Link link = (Link) networkMap.links.get(position.linkId);
            MapPos pos = new MapPos(point, link.heading);
            // Example: weights 1 and 3 at x = 0 and x = 4 give weightSum 4 and meanX = 0.25*0 +
            // 0.75*4 = 3.
            meanX += weights[index] / weightSum * pos.getX();
            meanY += weights[index] / weightSum * pos.getY();
            if (floors.contains(pos.floorNr)) {
                int floorIndex = floors.indexOf(pos.floorNr);
                Double floorWeight = (Double) floorWeights.get(floorIndex);
                floorWeights.set(floorIndex, floorWeight + weights[index] / weightSum);
            } else {
                floors.add(pos.floorNr);
                floorWeights.add(weights[index] / weightSum);
            }

            xs[index] = pos.getX();
            ys[index] = pos.getY();
        }

        for (int index = 0; index < count; ++index) {
            double dx = xs[index] - meanX;
            double dy = ys[index] - meanY;
            // Continuing the example with equal y values: 0.25*9 + 0.75*1 = 3, so stdDev =
            // sqrt(3), about 1.73.
            variance += weights[index] / weightSum * (dx * dx + dy * dy);
        }

        double stdDev = Math.sqrt(variance);
        int floorCount = floors.size();
        // bestIndex starts at 0 and only a strictly larger weight replaces it, so when no floor
        // other than -100 has positive weight, the first floor seen is used.
        Double bestWeight = 0.0D;
        int bestIndex = 0;

        // Pick the floor with the largest total weight, skipping floor -100
        for (int index = 0; index < floorCount; ++index) {
            Double floorWeight = (Double) floorWeights.get(index);
            Integer floorNr = (Integer) floors.get(index);
            if (floorWeight > bestWeight && !floorNr.equals(-100)) {
                bestIndex = index;
                bestWeight = floorWeight;
            }
        }

        Integer bestFloor = (Integer) floors.get(bestIndex);
        // The MapPos heading of 0 is a placeholder; the returned estimate is rebuilt with the
        // computed heading.
        MapPosEstimate estimate = new MapPosEstimate(new MapPos(new SLPoint(meanX, meanY, bestFloor), 0.0D), stdDev);
        // Converts radians to degrees; for example, orientation π/2 with offset 0 gives 90.
        double heading = (this.map.orientation - this.headingOffset) * 180.0D / Math.PI;
        return new MapPosEstimate(estimate.getX(), estimate.getY(), estimate.floorNr, heading, estimate.posStdDev);
    }

    public final IndoorPosition getPosition() {
        return this.map.toGeoPoint(this.computeEstimate());
    }

    /**
     * Gives each particle a Gaussian offset along the start link. While getExitNode returns a node
     * of 0 or more, the particle is moved onto a randomly chosen accessible link of that node.
     * Afterwards the status becomes UNCONFIRMED and the listener is notified with source MANUAL.
     */
    private void moveParticles(NetPosition start, double stdDev) {
        for (int index = 0; index < this.particleSet.particles.size(); ++index) {
            double offset = RandomUtil.nextGaussian(stdDev);
            NetPosition position = new NetPosition(start.linkId, start.distance + offset);
            NetworkMap networkMap = this.map;
            int exitNode = networkMap.getExitNode(position);
            Link link;

            // Move onto random accessible links until no exit node is reported
            for (ArrayList links; exitNode >= 0; exitNode = networkMap.getExitNode(position)) {
                links = networkMap.getAccessibleLinks(exitNode);
                int linkIndex = RandomUtil.nextInt(links.size());
                link = (Link) links.get(linkIndex);
                position = networkMap.moveToLink(position, link.linkId);
            }

            this.particleSet.setParticle(index, position);
        }

        this.locationStatus = SlLocationStatus.UNCONFIRMED;
        this.notifyListener(LocationSource.MANUAL);
    }

    /**
     * Heading callback: stores the value for the next step and the next estimate, and forwards it
     * with its accuracy to the listener if one is set.
     */
    public final void update(double heading, int accuracy) {
        this.headingOffset = heading;
        if (this.listener != null) {
            this.listener.onHeadingChanged(heading, accuracy);
        }

    }

    // Advances the particles by one detected step
    public final void onStep() {
        // stepCount grows even when step detection is off, but the particles move and the listener
        // is notified only when useStepDetect is true.
        MotionInput step = new MotionInput(settings.stepLength, this.headingOffset);
        ++this.stepCount;
        if (settings.useStepDetect) {
            // Resampling comes before the motion update, so the step moves the resampled set.
            this.particleSet.resample();
            this.motionModel.update(this.particleSet, step);
            UpdateMode headingMethod;
            // The heading measurement update runs only with useHeading and one of the two modes
            // that include a measurement update; ensureStrategy must be called before strategy is
            // read.
            if (settings.useHeading
                    && ((headingMethod = settings.headingMethod).equals(UpdateMode.TIME_AND_MEASUREMENT_UPDATE)
                    || headingMethod.equals(UpdateMode.MEASUREMENT_UPDATE_ONLY))) {
                this.strategySelector.ensureStrategy();
                this.strategySelector.strategy.update(this.particleSet, step);
            }

            // Example: with stepsToUnconfirmed 10, a STANDARD_UPDATE sets stepCount to 0, and the
            // tenth step after it turns CONFIRMED into UNCONFIRMED.
            if (this.stepCount >= settings.stepsToUnconfirmed && this.locationStatus.equals(SlLocationStatus.CONFIRMED)) {
                this.locationStatus = SlLocationStatus.UNCONFIRMED;
            }

            this.notifyListener(LocationSource.STEP);
        }

    }

    /**
     * Bluetooth lists and Wi-Fi updates both go to processWifiScans, each gated by its own radio
     * switch.
     */
    public final void onList(List list) {
        if (settings.radioEnableState.isBluetoothOn())
            this.processWifiScans(list);
    }

    public final void onUpdate(ArrayList list) {
        if (settings.radioEnableState.isWifiOn()) {
            this.processWifiScans(list);
        }
    }

    /**
     * Filters the given list in place, so the caller's list loses the rejected readings. It then
     * diffuses the particles by the elapsed time, runs a localization update chosen by the
     * pressure and floor-change state, and maps the result to locationStatus.
     */
    private void processWifiScans(List scans) {
        List rejected = new ArrayList();
        Map rssiById = new HashMap();

        // Drop readings above the threshold or too far from the previous reading
        for (Measurement measurement : (List<Measurement>) scans) {
            Double previous = (Double) this.lastRssi.get(measurement.getId());
            // Example: with a positive-difference limit of 10, a previous reading of -70 and a new
            // one of -55 differ by 15, so the new one is rejected.
            if (measurement.getRssi() > settings.outlierRejectionMaxThreshold) {
                rejected.add(measurement);
            } else if (previous != null && measurement.getRssi() - previous > settings.outlierRejectionMaxPosDiffThreshold) {
                rejected.add(measurement);
            } else if (previous != null && measurement.getRssi() - previous < settings.outlierRejectionMaxNegDiffThreshold) {
                rejected.add(measurement);
            }

            // Rejected readings are still stored, so the next batch compares against them.
            rssiById.put(measurement.getId(), measurement.getRssi());
        }

        scans.removeAll(rejected);
        this.lastRssi = rssiById;
        boolean radioOn = settings.radioEnableState.isBluetoothOn() || settings.radioEnableState.isWifiOn();
        if (radioOn) {
            // A batch that is empty after filtering returns without diffusing or notifying,
            // although lastRssi has already been replaced.
            if (scans.isEmpty()) {
                return;
            }

            // The batch time is taken from the first measurement only.
            long timeNanos = ((Measurement) scans.get(0)).getTimeInNanos();
            if (this.lastTimeSeconds <= 0.0D) {
                this.lastTimeSeconds = timeNanos / 1.0E9D;
            }

            double nowSeconds = timeNanos / 1.0E9D;
            double dt = nowSeconds - this.lastTimeSeconds;
            this.lastTimeSeconds = nowSeconds;
            this.motionModel.ensureModel();
            // Diffusion scales with the elapsed time; a 2 s gap gives an argument of 6.
            this.motionModel.model.diffuse(this.particleSet, dt * 3.0D);
            UpdateResult result;
            if (settings.usePressure) {
                // A pending floor change is acted on only while pressure tracking is running on a
                // multi-floor map; the target is the floor floorChange away from the last reported
                // floor.
                if (settings.usePressure && this.pressureFilter.started && this.floorChange != 0 && this.map.hasMultipleFloors()) {
                    int targetFloor = this.map.getAdjacentFloor(this.floor, this.floorChange);
                    // Changes larger than 3 get a plain update and stay pending until the result
                    // is GLOBAL_REINIT.
                    if (Math.abs(this.floorChange) > 3) {
                        result = this.localizationUpdater.update(this.particleSet, scans, true, false, dt);
                        if (result.equals(UpdateResult.GLOBAL_REINIT)) {
                            this.floorChange = 0;
                        }
                    } else if (this.map.hasFloor(targetFloor)) {
                        // Tries to reinitialise on the target floor's points using the usable
                        // scans; success resets the health state, and failure falls back to a full
                        // update on all scans.
                        LocalizationUpdater detector = this.localizationUpdater;
                        ParticleFilter particleFilter = this.particleSet;
                        List usableScans = detector.source.filterScans(scans);
                        detector.usable = detector.hasEnoughAps(usableScans);
                        if (detector.hasEnoughAps(usableScans) && !usableScans.isEmpty()) {
                            if (detector.tryReinit(particleFilter, usableScans, detector.source.pointsOnFloor(targetFloor), detector.settings.wifiReinitFloorThresh)) {
                                detector.healthState.reset();
                                result = UpdateResult.FLOOR_CHANGE_DETECTION_REINIT;
                            } else {
                                result = detector.update(particleFilter, scans, true, true, dt);
                            }
                        } else {
                            // With too few access points, floorChange stays pending for the next
                            // batch.
                            result = UpdateResult.NO_USED_WIFI;
                        }

                        // Any other result keeps the floor change pending.
                        if (result.equals(UpdateResult.FLOOR_CHANGE_DETECTION_REINIT)) {
                            this.floorChange = 0;
                        } else if (result.equals(UpdateResult.STANDARD_UPDATE)) {
                            this.floorChange = 0;
                        }
                    } else {
                        // If the target floor is not on the map, the change is dropped after a
                        // plain update.
                        result = this.localizationUpdater.update(this.particleSet, scans, true, false, dt);
                        this.floorChange = 0;
                    }
                } else if (settings.usePressure && this.pressureFilter.started && this.map.hasMultipleFloors()) {
                    // Without a pending change, the third update flag is false while the pressure
                    // filter reports an up or down change in progress.
                    boolean noChangeInProgress = !this.pressureFilter.state.equals(ChangeState.DOWN_CHANGE_IN_PROGRESS) && !this.pressureFilter.state.equals(ChangeState.UP_CHANGE_IN_PROGRESS);
                    result = this.localizationUpdater.update(this.particleSet, scans, noChangeInProgress, true, dt);
                } else {
                    result = this.localizationUpdater.update(this.particleSet, scans, true, this.pressureFilter.started, dt);
                }
            } else {
                result = this.localizationUpdater.update(this.particleSet, scans, true, false, dt);
            }

            // Only STANDARD_UPDATE confirms the location and restarts the step count; NO_USED_WIFI
            // reports no location, and every other result, reinits included, leaves it
            // unconfirmed.
            switch (result) {
                case STANDARD_UPDATE:
                    this.stepCount = 0;
                    this.locationStatus = SlLocationStatus.CONFIRMED;
                    break;
                case NO_USED_WIFI:
                    this.locationStatus = SlLocationStatus.NO_LOCATION_AVAILABLE;
                    break;
                default:
                    this.locationStatus = SlLocationStatus.UNCONFIRMED;
                    break;
            }

            this.notifyListener(LocationSource.WIFI);
        }
    }

    /**
     * Only stores the change; it takes effect on the next processed scan batch and replaces any
     * change still pending.
     */
    public final void moveSteps(int floorChange) {
        this.floorChange = floorChange;
    }

    public final void onStateChanged() {
        if (this.listener != null) {
            this.listener.onMotionTypeChanged(this.getMotionTypeCode());
        }

    }

    public final void onMotionStateChanged() {
        if (this.listener != null) {
            this.listener.onMotionTypeChanged(getMotionTypeCode());
        }

    }

    /**
     * Combines the motion state from the step frequency estimator with the pressure filter's
     * accuracy level.
     */
    private int getMotionTypeCode() {
        return mapActivityToCode(this.stepTracker.frequencyEstimator.getState(), this.pressureFilter.accuracyLevel);
    }

    /**
     * Levels 1 to 3 select a code for each motion state, and any other level falls back to that
     * state's default. For example, WALKING gives 5 with level 2 and 3 with level 0. RUNNING falls
     * back to 3 rather than its level-1 code 4, and states not listed give 1.
     */
    public static int mapActivityToCode(MotionState motionState, int accuracyLevel) {
        int motionTypeCode;
        if (motionState.equals(MotionState.STANDING)) {

            switch (accuracyLevel) {
                case 1:
                    motionTypeCode = 2;
                    break;
                case 2:
                    motionTypeCode = 6;
                    break;
                case 3:
                    motionTypeCode = 7;
                    break;
                default:
                    motionTypeCode = 2;
            }
        } else if (motionState.equals(MotionState.WALKING)) {
            switch (accuracyLevel) {
                case 1:
                    motionTypeCode = 3;
                    break;
                case 2:
                    motionTypeCode = 5;
                    break;
                case 3:
                    motionTypeCode = 7;
                    break;
                default:
                    motionTypeCode = 3;
            }
        } else if (motionState.equals(MotionState.RUNNING)) {
            switch (accuracyLevel) {
                case 1:
                    motionTypeCode = 4;
                    break;
                case 2:
                    motionTypeCode = 5;
                    break;
                case 3:
                    motionTypeCode = 5;
                    break;
                default:
                    motionTypeCode = 3;
            }
        } else if (motionState.equals(MotionState.UNKNOWN)) {
            switch (accuracyLevel) {
                case 1:
                    motionTypeCode = 1;
                    break;
                case 2:
                    motionTypeCode = 6;
                    break;
                case 3:
                    motionTypeCode = 7;
                    break;
                default:
                    motionTypeCode = 1;
            }
        } else {
            motionTypeCode = 1;
        }

        return motionTypeCode;
    }

    /**
     * The estimate is computed and the floor cached even when no listener is set, so floor-change
     * targeting works without a listener.
     */
    private void notifyListener(LocationSource source) {
        MapPosEstimate estimate = this.computeEstimate();
        IndoorPosition position = this.map.toGeoPoint(estimate);
        this.floor = position.floorNr;
        if (this.listener != null) {
            this.listener.onLocationUpdate(position, estimate.posStdDev, this.locationStatus, source);
            this.listener.onMotionTypeChanged(this.getMotionTypeCode());
        }

    }

    /**
     * Recomputes the full estimate on each call.
     */
    public final double getUncertainty() {
        return this.computeEstimate().posStdDev;
    }

    // Map orientation minus the heading of the link that holds the most particles
    public final double getValue() {
        // Counts particles per link id in first-seen order; only a strictly higher count replaces
        // the best, so ties go to the link seen first.
        ParticleFilter filter = this.particleSet;
        ArrayList linkIds = new ArrayList();
        ArrayList counts = new ArrayList();
        int size = filter.particles.size();

        for (int index = 0; index < size; ++index) {
            Integer linkId = ((NetPosition) filter.particles.get(index)).linkId;
            int position;
            if ((position = linkIds.indexOf(linkId)) != -1) {
                Integer current = (Integer) counts.get(position);
                counts.set(position, current + 1);
            } else {
                linkIds.add(linkId);
                counts.add(1);
            }
        }

        Integer maxCount = -1;
        int maxIndex = -1;
        int countSize = counts.size();

        for (int index = 0; index < countSize; ++index) {
            Integer linkCount;
            if ((linkCount = (Integer) counts.get(index)).compareTo(maxCount) > 0) {
                maxCount = linkCount;
                maxIndex = index;
            }
        }

        int bestLinkId = (Integer) linkIds.get(maxIndex);
        double heading = ((Link) this.map.links.get(bestLinkId)).heading;
        return this.map.orientation - heading;
    }

    public final boolean isStarted() {
        return this.started;
    }
}
