package unnamed;

/**
 * The type of step simulation that will be used in the particle filter if requested in the 
 * {@link PositioningSettings}.
 */
public enum SimulationType {
    /**
     * Simulate real steps of a walker using the map with a heading-dependent approach.
     */
    HEADING_DEPENDENT_SIM,
    /**
     * Simulate real steps of a walker using the map with a heading and jump-dependent approach.
     */
    HEADING_AND_JUMP_DEPENDENT_SIM;
    
    /**
     * Get a copy of the values of this enum in an array.
     *
     * @return array of SimulationType values
     */
    public static SimulationType[] copyValues() {
        // Returns a separate array that callers may modify without affecting other callers.
        return SimulationType.values().clone();
    }
    
    /**
     * Parse a string into a SimulationType.
     *
     * @param string
     *        the string to parse
     * @return the simulation type corresponding with the string
     */
    public static SimulationType parse(final String string) {
        // Needs the exact, case-sensitive constant name. Throws IllegalArgumentException for an
        // unknown name and NullPointerException for null.
        return Enum.valueOf(SimulationType.class, string);
    }
}
