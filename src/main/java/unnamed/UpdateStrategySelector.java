package unnamed;

/**
 * A class that will hold a particle update strategy and decide which implementation to use.
 */
public final class UpdateStrategySelector {
    /**
     * The type of the currently active strategy.
     */
    private UpdateType activeType;
    /**
     * The network map that the particle filter is running on.
     */
    private NetworkMap map;
    
    /**
     * The strategy that will be used.
     */
    AbstractUpdateStrategy strategy;
    
    /**
     * PUGA Settings
     */
    private PositioningSettings settings = PositioningSettings.getInstance();

    /**
     * Construct a new UpdateStrategySelector to use the particle update strategy approach that is 
     * requested by the user in the {@link PositioningSettings settings}.
     * 
     * @param map
     *            the network map on which the particle filter is run
     */
    public UpdateStrategySelector(final NetworkMap map) {
        this.map = map;
        this.activeType = null;
        // Choosing the strategy here means strategy is never null after construction.
        ensureStrategy();
    }

    /**
     * Configure the particle update strategy that will be used, based on the available
     * implementations and the settings of the user.
     */
    final void ensureStrategy() {
        // A null activeType forces creation. After that the strategy is replaced only when the
        // setting changes.
        if (this.activeType == null 
                || !this.activeType.equals(settings.stepUpdaterMethod)) {
            //make a new model
            switch (settings.stepUpdaterMethod) {
                case HEADING_AND_DISTANCE_DEPENDENT_UPDATE:
                    this.strategy = new HeadingAndDistanceDependentUpdate(map);
                    break;
                case HEADING_DEPENDENT_UPDATE:
                    this.strategy = new HeadingDependentUpdate(map);
                    break;
                default:
                    // Any value not handled above falls back to the heading-and-distance strategy.
                    this.strategy = new HeadingAndDistanceDependentUpdate(map);
            }
            this.activeType = this.settings.stepUpdaterMethod;
        }
    }

}
