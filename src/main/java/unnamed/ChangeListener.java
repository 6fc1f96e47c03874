package unnamed;

/**
 * Receives notifications from a {@link ChangeDetectingFilter}.
 */
public interface ChangeListener {
    /**
     * Called when the state of the change detector changes.
     */
    public void onStateChanged();
    
    /**
     * @param steps The number of steps moved: positive for an upward change, negative for a
     *  downward change.
     */
    public void moveSteps(final int steps);
}
