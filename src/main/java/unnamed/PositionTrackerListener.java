/*
 * Three callbacks: a location with its standard deviation, SlLocationStatus and LocationSource; a
 * heading with an int accuracy; and a motion code. All are abstract, so an implementation has to
 * handle each of them.
 */
package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

/**
 * Receives position, heading and code updates from NavigationFilter, possibly on sensor and scan
 * callback threads.
 */
public abstract interface PositionTrackerListener {
    public abstract void onLocationUpdate(IndoorPosition position,
                                          double posStdDev,
                                          SlLocationStatus locationStatus,
                                          LocationSource locationSource);

    public abstract void onHeadingChanged(double heading,
                                          int headingAccuracy);

    /**
     * Receives the NavigationFilter.mapActivityToCode result.
     */
    public abstract void onMotionTypeChanged(int motionType);
}
