package unnamed;

/**
 * An update strategy that scales the particle weights depending on 1) the difference between the
 * walking direction and the link direction, and 2) how close to the nearest node of the link the
 * particle is.
 */
public final class HeadingAndDistanceDependentUpdate extends AbstractUpdateStrategy {
    /**
     * Initialize the heading-and-distance-dependent update strategy.
     * 
     * @param networkMap
     *            The network map over which the particle filter is running.
     */
    public HeadingAndDistanceDependentUpdate(final NetworkMap networkMap) {
        super(networkMap);
    }
    
    /**
     * Multiplies the weight of every particle with the heading-dependent weight and with a factor
     * depending on the distance to the nearest node.
     *
     * @param particleFilter
     *            the particle filter to update
     * @param step
     *            the step
     */
    @Override
    public void update(final ParticleFilter particleFilter, final MotionInput step) {
        NetPosition particle;
        Link particleLink;
        double weight;
        int particleNum = 0;
        
        this.weights = new double[particleFilter.particles.size()];
        
        while (particleNum < particleFilter.particles.size()) {
            particle = particleFilter.getParticle(particleNum);
            particleLink = this.map.getLink(particle.linkId);
            
            //floor-change links get zero weight unless allowed by the settings.
            if (this.map.isFloorChange(particleLink) 
                    && !settings.allowNetworkMapBasedFloorTransitions) {
                // The filter weight is zeroed directly. The matching entry in this.weights keeps
                // the array's default of 0.
                particleFilter.weights[particleNum] = 0;
            } else {
                final double walkDir = this.map.orientation - step.heading;
                double diff = walkDir - particleLink.heading;
                
                diff = MathUtils.wrapToInterval(diff, Math.PI);
                
                //Assign weight.
                weight = weightFor(diff);
                
                //Scale weight by distance to nearest node
                final double distanceFromNode = 
                particleLink.distanceToNode(particle.distance);
                // The node zone is half the link width, but never less than minNodeDistThreshold.
                final double threshold = 
                        Math.max(particleLink.width / 2, settings.minNodeDistThreshold);
                if (distanceFromNode < threshold) {
                    // Blends linearly from 1 at the node to the heading weight at the threshold.
                    // E.g. weight 0.4, threshold 1, distance 0.25 give 0.85.
                    weight = (weight - 1) / threshold * distanceFromNode + 1;
                }
                
                particleFilter.scaleWeight(particleNum, weight);
                this.weights[particleNum] = weight;
            }
            particleNum++;
        } 
    }
}
