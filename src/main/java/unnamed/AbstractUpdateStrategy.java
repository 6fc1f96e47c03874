package unnamed;

/**
 * Base class of the strategies that scale the particle weights after a step.
 */
public abstract class AbstractUpdateStrategy {
    /**
     * PUGA Settings
     */
    protected PositioningSettings settings = PositioningSettings.getInstance();
    /**
     * The network over which the particles are estimating the position.
     */
    protected NetworkMap map;
    
    /**
     * The weights used for updating the particles, one for each particle.
     */
    protected double[] weights;
    
    /**
     * Initialize a new AbstractUpdateStrategy with the network map.
     * 
     * @param map The network map over which the particle filter is estimating the position of 
     * the user.
     */
    public AbstractUpdateStrategy(final NetworkMap map) {
        this.map = map;
    }
    
    /**
     * Simulates a step from start to end position of the step, using the information given in the
     * passed step.
     *
     * @param particleFilter
     *            the particle filter to update
     * @param step
     *            the step
     */
    public abstract void update(final ParticleFilter particleFilter, final MotionInput step);
    
    /**
     * Calculate the scaling factor of a particle weight based on the heading difference.
     * 
     * @param diff
     *            The heading difference.
     * @return The weight to give to the particle.
     */
    public final double weightFor(final double diff) {
        
        double weight = 0;
        // With a factor of 1 and a term of 0, a difference of 0 gives weight 1 and a difference of
        // 1 rad gives about 0.37. The result is clamped to [0, 1].
        weight = settings.headingDiffFactor * Math.exp(-1 * Math.pow(diff, 2)) + settings.headingDiffTerm;
        
        //Limit weight to [0, 1]
        weight = Math.max(0, Math.min(1, weight));

        return weight;
    }
}
