package unnamed;

/**
 * The type of particle update strategy that will be used in the particle filter.
 */
public enum UpdateType {
    /**
     * Simulate real steps of a walker using the map with a heading-and-distance-dependent approach.
     */
    HEADING_AND_DISTANCE_DEPENDENT_UPDATE,
    /**
     * Simulate real steps of a walker using the map with a heading-dependent approach.
     */
    HEADING_DEPENDENT_UPDATE;
    
    /**
     * Get a copy of the values of this enum in an array.
     *
     * @return array of UpdateType values
     */
    public static UpdateType[] copyValues() {
        // Returns a separate array that callers may modify without affecting other callers.
        return UpdateType.values().clone();
    }
    
    /**
     * Parse a string into an UpdateType.
     *
     * @param string
     *        the string to parse
     * @return the update type corresponding with the string
     */
    public static UpdateType parse(final String string) {
        // Needs the exact, case-sensitive constant name. Throws IllegalArgumentException for an
        // unknown name and NullPointerException for null.
        return Enum.valueOf(UpdateType.class, string);
    }
}
