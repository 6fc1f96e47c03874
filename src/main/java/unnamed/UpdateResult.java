package unnamed;

/**
 * An enumeration of the results of a particle filter update.
 */
public enum UpdateResult {
    /** The default update approach using the WiFi map. */
    STANDARD_UPDATE,
    /** This update will resample the filter based on the surrounding area of the position. */
    LOCAL_REINIT,
    /** The filter was resampled on the points of the other floors. */ 
    FLOOR_REINIT,
    /** Reinitialization triggered by the floor change detection. */
    FLOOR_CHANGE_DETECTION_REINIT,
    /** Resample over the whole map. */
    GLOBAL_REINIT,
    /** Although WiFi measurements were available, no update was performed. */
    NO_UPDATE,
    /** No update was performed because of the health state. */
    NO_UPDATE_HEALTHSTATE,
    /** No floor change is expected, so no update was performed. */
    NO_UPDATE_NAVFILTER,
    /** WiFi measurements are insufficient, no update.  */
    NO_USED_WIFI;
    
    /**
     * Get a copy of the values of this enum in an array.
     *
     * @return array of UpdateResult values
     */
    public static UpdateResult[] copyValues() {
        // Returns a separate array that callers may modify without affecting other callers.
        return UpdateResult.values().clone();
    }
}
