package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for updating the particle filter based on WiFi measurements, including global and local 
 * reinitialization.
 */
public final class LocalizationUpdater {
    /**
     * The source of the WiFi data.
     */
    public WifiLocator source;
    
    /**
     * All WiFi scan points.
     */
    private ArrayList wifiList;
    
    /**
     * PUGA Settings
     */
    PositioningSettings settings = PositioningSettings.getInstance();
   
    /**
     * The state of the filter. Its contains a counter that tells if the filter is working well or 
     * not and whether some type of reinitialization should be attempted.
     */
    HealthState healthState;
    
    /**
     * If there are enough WiFi points to be used for updating.
     */
    boolean usable;
    
    /**
     * Make a new Wifi updater which will use the given wifi locator as a data source.
     * 
     * @param wifiLocator
     *            the source of the WiFi data
     */
    public LocalizationUpdater(final WifiLocator wifiLocator) {
        this.source = wifiLocator;
        // wifiList is filled only when a map is available; otherwise it stays null.
        if (this.source.mapAvailable) {
            wifiList = this.source.allPoints();
        }
        // HealthState reads owner.settings in its constructor, which the field initializer has
        // already set.
        healthState = new HealthState(this);
        usable = false;
    } 
    
    /**
     * Compute the logarithmic score of the sum probabilities that would be assigned to a set of 
     * positions if the WiFi scans given in wifiScans would have been observed in these locations.
     *  
     * @param probs
     *            The probabilities that would be assigned to the set of positions if the WiFi 
     *            scans given in wifiScans would have been observed in these locations.
     * @param numScans
     *            The number of scans that were used to compute probs.
     * @param numPoints
     *            The number of positions for which the probabilities were obtained,
     * @return The logarithmized score.
     */
    private static double logScore(final double[] probs, 
            final int numScans, final int numPoints) {
        // The mean per-scan log10 of the average probability. E.g. a sum of 0.2 over 100 points
        // with 2 scans gives (-0.70 - 2) / 2 ≈ -1.35. A zero sum gives -Infinity.
        return (Math.log10(MathUtils.sum(probs))) / numScans 
               - (Math.log10(numPoints)) / numScans;
    }
    
    /**
     * Update the particles.
     * @param particleFilter The particle filter to update.
     * @param wifiScans The WiFi observations used as measurements.
     * @param nearFloorChange Whether or not a floor change has most likely occurred.
     * @param useExtraReinitLogic If the particle filter should be made more reinitialization-prone.
     * @param dt The time difference passed to the health state.
     * @return The UpdateResult for a particle filter that was obtained when updating it with the
     *         method arguments given.
     */
    public UpdateResult update(final ParticleFilter particleFilter, final List wifiScans, 
            final boolean nearFloorChange, final boolean useExtraReinitLogic, final double dt) {
        final List filteredWifiScans = 
                source.filterScans(wifiScans);
        this.usable = hasEnoughAps(filteredWifiScans);
        
        // This path skips the health-state inputs and the usable check. It reports GLOBAL_REINIT
        // even when tryReinit did not resample.
        if (this.settings.alwaysDoGlobalReinit) {
            //if configured, do reinit in every update. 
            if (this.settings.useQuickReinit) {
                tryReinit(particleFilter, 
                        filteredWifiScans, 
                        source.pointsForScans(filteredWifiScans), 
                        Double.NEGATIVE_INFINITY);
            } else {
                tryReinit(particleFilter, 
                        filteredWifiScans, 
                        this.wifiList, 
                        Double.NEGATIVE_INFINITY);
            }
            this.healthState.reset();
            return UpdateResult.GLOBAL_REINIT;
        }
        
        // Set before the counter changes, so the bounds match the current pressure reliability.
        // This call also clamps the counter.
        this.healthState.setInputs(useExtraReinitLogic, dt);
        
        if (this.usable && !filteredWifiScans.isEmpty()) {
            // Probability measurement update.
            final double[] scores = 
                    this.source.computeProbabilities(
                            filteredWifiScans, particleFilter.particles);
            
            if (logScore(scores, filteredWifiScans.size(), particleFilter.particles.size()) 
                    > settings.wifiReinitThresh) {
                // Particle weight tempering.
                for (int i = 0; i < particleFilter.particles.size(); i++) {
                    // Multiplying by probabilities.
                    particleFilter.scaleWeight(i, scores[i]);
                }
                // Normalized after scaling and before resampling.
                MathUtils.normalizeInPlace(particleFilter.weights);

                // Resample.
                particleFilter.resample();
                
                // Rises by one but never above upperBound. verified stays true until reset.
                this.healthState.counter = Math.min(healthState.upperBound, ++healthState.counter);
                healthState.verified = healthState.verified 
                                       || healthState.counter >= healthState.upperBound;
                
                return UpdateResult.STANDARD_UPDATE;
            }

            //Local reinit.
            if (this.settings.localReinitEnabled 
                    && filteredWifiScans.size() >= settings.minNrRadioForReinit) {
                if (tryReinit(particleFilter, filteredWifiScans, 
                        source.withNeighbors(particleFilter.particles), 
                        settings.wifiReinitThresh)) {
                    return UpdateResult.LOCAL_REINIT;
                }
            }
            // Falls by one but never below lowerBound.
            this.healthState.counter = 
                    Math.max(healthState.lowerBound, --healthState.counter);
            
            //skip the update while the health state is above its lower bound and the time
            //difference has not exceeded the threshold.
            if (this.healthState.pressureReliable 
                    ? this.healthState.counter > healthState.lowerBound 
                    && !(this.healthState.timeDiff > settings
                    .wifiReinitTimeThresholdExtraIfPressure)
                    : this.healthState.counter > healthState.lowerBound 
                    && !(this.healthState.timeDiff > settings
                    .wifiReinitTimeThreshold))   { 
                
                return UpdateResult.NO_UPDATE_HEALTHSTATE;
            }
            // Floor and global reinit are tried only near a floor change with enough scans.
            // Otherwise the result is NO_UPDATE_NAVFILTER.
            if (nearFloorChange && filteredWifiScans.size() >= settings.minNrRadioForReinit) {
                // Wifi scans already filtered
                if (this.source.networkMap.hasMultipleFloors()
                        && this.settings.floorReinitEnabled) {   
                    if (tryReinit(particleFilter, filteredWifiScans, 
                            source.expandToFloors(particleFilter.particles), 
                            settings.wifiReinitFloorThresh)) {
                        this.healthState.reset();
                        return UpdateResult.FLOOR_REINIT;
                    }
                }
            } else {
                return UpdateResult.NO_UPDATE_NAVFILTER;
            }
            
            //Global reinit.
            if (this.settings.globalReinitEnabled) {
                // Quick reinit scores only the points matched by the scans instead of the whole
                // WiFi point list.
                final boolean reinitDone;
                // Tries global map probability update and resampling if global 
                // probability exceeds threshold.
                if (this.settings.useQuickReinit) {
                    // Wifi scans already filtered
                reinitDone = 
                        tryReinit(particleFilter, filteredWifiScans, 
                                source.pointsForScans(filteredWifiScans), 
                                settings.wifiReinitGlobalThresh);
                } else {
                    reinitDone = 
                            tryReinit(particleFilter, filteredWifiScans, 
                                    this.wifiList, 
                                    settings.wifiReinitGlobalThresh);
                }
                if (reinitDone) {
                    this.healthState.reset();
                    return UpdateResult.GLOBAL_REINIT;
                }
            }
            
            return UpdateResult.NO_UPDATE;     
        }
        
        // Reached when too few access points were seen or no scan survived filtering.
        return UpdateResult.NO_USED_WIFI;
    }
    /**
     * Tries reinitializing the current particle filter state using given measurements, either
     * locally, or globally. This will only happen if the mean score is above a certain threshold.
     *
     * @param particleFilter
     *            the particle filter to resample
     * @param filteredWifiScans
     *            the WiFi scans that are used as measurements
     * @param gridPoints
     *            the grid points on which to base the resampling. This can be used to determine
     *            whether to do global or local reinitialization.
     * @param thresh
     *            the score threshold
     * @return True if reinitialization was performed, false otherwise.
     */
    final boolean tryReinit(
            final ParticleFilter particleFilter, final List filteredWifiScans, 
            final ArrayList gridPoints, final double thresh) {   
        final double[] mapScores = 
                source.computeProbabilities(filteredWifiScans, gridPoints);
        // The score is the mean over the grid points. Below the threshold the filter is left
        // untouched.
        if (logScore(
                mapScores, filteredWifiScans.size(), gridPoints.size()) > thresh) {
            // Resample.
            particleFilter.resampleFrom(gridPoints, mapScores);
            return true;
        }
        return false;
    }
    
    /**
     * Check if the passed set of scans has enough WiFi points to be considered useable for 
     * particle weighting and resampling.
     *
     * @param scans
     *            the set of scans to check for having enough points
     * @return true, if the set of scans has enough WiFi points
     */
    final boolean hasEnoughAps(final List scans) {
        final List wifiScans2_4 = WifiLocator.scansOfBand(scans, SignalBand.WIFI_2_4GHz);
        final List wifiScans5 = WifiLocator.scansOfBand(scans, SignalBand.WIFI_5GHz);
        final List iBeaconScans = WifiLocator.scansOfBand(scans, SignalBand.BLE_IBEACON);
        // iBeacon and generic BLE scans are counted together as one band.
        iBeaconScans.addAll(WifiLocator.scansOfBand(scans, SignalBand.BLE_GENERIC));
        
        // Usable only if some band has strictly more than minNrWifi scans; e.g. a minimum of 3
        // needs 4 in one band.
        if (wifiScans2_4.size() <= settings.minNrWifi 
                && wifiScans5.size() <= settings.minNrWifi 
                && iBeaconScans.size() <= settings.minNrWifi) {
            return false;
        }
        return true;
    }
}
