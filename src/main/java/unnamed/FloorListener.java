package unnamed;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

/**
 * Receives position, heading and code updates from NavigationFilter, possibly on sensor and scan
 * callback threads.
 */
public abstract interface FloorListener {
    public abstract void onLocationUpdate(IndoorPosition position,
                                          double posStdDev,
                                          SlLocationStatus locationStatus,
                                          LocationSource locationSource);

    public abstract void onHeadingChanged(double heading,
                                          int headingAccuracy);

    /**
     * NavigationFilter passes the mapActivityToCode result here, not a floor number.
     */
    public abstract void onFloorChanged(int floor);
}
