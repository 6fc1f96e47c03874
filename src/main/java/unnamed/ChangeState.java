package unnamed;

/**
 * The states of the change detector.
 */
public enum ChangeState {
    /**
     * The phase during which the measurements are not yet stable.
     */
    TRANSIENT_PHASE,
    /**
     * The state when the reading is stable within a particular band.
     */
    UNCHANGED,
    /**
     * The state when a downwards change is occurring but it is not completed yet.
     */
    DOWN_CHANGE_IN_PROGRESS,
    /**
     * The state when an upwards change is occurring but it is not completed yet.
     */
    UP_CHANGE_IN_PROGRESS,
    /**
     * The state when we just detected a downward change.
     */
    DOWN_CHANGE_DETECTED,
    /**
     * The state when we just detected an upward change.
     */
    UP_CHANGE_DETECTED;
    
    /**
     * Get a copy of the values of this enum in an array.
     *
     * @return array of ChangeState values
     */
    public static ChangeState[] copyValues() {
        // Returns a separate array that callers may modify without affecting other callers.
        return ChangeState.values().clone();
    }
}
