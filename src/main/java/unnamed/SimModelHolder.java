package unnamed;

/**
 * A class that will hold a particle updater and decide which implementation to use.
 */
public final class SimModelHolder {
    /**
     * The model that will perform the particle updating.
     */
    ParticleUpdater model;
    
    /**
     * The type of the currently active model.
     */
    private SimulationType activeType;
    /**
     * The network map that the particle filter is running on.
     */
    private NetworkMap map;
    
    /**
     * PUGA Settings
     */
    private PositioningSettings settings = PositioningSettings.getInstance();
    
    /**
     * Construct a new SimModelHolder to hold the particle update strategy approach that is 
     * requested by the user in the {@link PositioningSettings settings}.
     * 
     * @param map
     *            the network map on which the particle filter is run
     */
    public SimModelHolder(final NetworkMap map) {
        this.map = map;
        this.activeType = null;
        // Building the model here means model is never null after construction.
        ensureModel();
    }

    /**
     * Setup the model that will perform the particle updating, based on the type
     * of step simulator requested by the user.
     */
    final void ensureModel() {
        // A null activeType forces creation on the first call. After that the model is rebuilt
        // only when the setting changes, and rebuilding discards the old model.
        if (this.activeType == null 
                || !this.activeType.equals(settings.stepSimulatorMethod)) {
            //make a new model
            switch (settings.stepSimulatorMethod) {
                case HEADING_DEPENDENT_SIM:
                    this.model = new StepRelocator(map);
                    break;
                case HEADING_AND_JUMP_DEPENDENT_SIM:
                    this.model = new MapConstrainedMotionModel(map);
                    break;
                // Any value not handled above falls back to StepRelocator.
                default:
                    this.model = new StepRelocator(map);
            }
            this.activeType = this.settings.stepSimulatorMethod;
        }
    }

    /**
     * Simulates a step from start to end position of the step, using the information given in the
     * passed step.
     *
     * @param particlefilter
     *            the particle filter to update
     * @param step
     *            the step to take
     */
    public void update(final ParticleFilter particlefilter, final MotionInput step) {
        // Rechecked on every step, so a changed setting takes effect at the next update.
        ensureModel();
        model.propagateMotion(particlefilter, step);
    }
}
