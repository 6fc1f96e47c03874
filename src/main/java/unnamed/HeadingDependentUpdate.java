package unnamed;

/**
 * An update strategy that scales the particle weights by the difference between the walking
 * direction and the heading of the particle's link. Particles at a dead end get a near-zero
 * weight.
 */
public final class HeadingDependentUpdate extends AbstractUpdateStrategy {
    /**
     * Initialize the heading-dependent update strategy.
     * 
     * @param networkMap
     *            The network map over which the particle filter is running.
     */
    public HeadingDependentUpdate(final NetworkMap networkMap) {
        super(networkMap);
    }
    
    /**
     * Scales the weight of every particle depending on the difference between the walking
     * direction of the passed step and the heading of the particle's link.
     *
     * @param particleFilter
     *            the particle filter to update
     * @param step
     *            the step
     */
    @Override
    public void update(final ParticleFilter particleFilter, final MotionInput step) {
        // The step heading is subtracted from the map orientation to get the walking direction in
        // the map's frame.
        final double walkDir = this.map.orientation - step.heading;
        NetPosition particle;
        Link particleLink;
        double weight = 0;
        
        // Reallocated on every call, indexed like the particles.
        this.weights = new double[particleFilter.particles.size()];
        
        for (int i = 0; i < particleFilter.particles.size(); i++) {
            particle = particleFilter.getParticle(i);
            particleLink = this.map.getLink(particle.linkId);
            
            boolean isTrueDeadend = false;
            final Link mappedLink = (Link) this.map.links.get(particle.linkId);
            // A particle within 0.5 of its nearer node counts as at that node.
            if (!(mappedLink.distanceToNode(particle.distance) > 0.5)) {
                //near a node: it is a dead end if the node has a single link
                final NetworkNode particleNode = 
                        (NetworkNode) this.map.nodes.get(
                                mappedLink.nodeFor(particle.distance));
                // A node with only one link has no way onward, so it is a dead end.
                if (particleNode.links.size() == 1) {
                    isTrueDeadend = true;
                }
            }
            
            // If the particle is at a true deadend, give it a near-zero weight.
            if (isTrueDeadend) {
                // The dead-end check comes before the floor-change check, so a dead end on a
                // floor-change link gets this weight, not 0.
                weight = 0.000000000001; 
            } else {
                //if this is a floor-change connector, check the setting.
                if (this.map.isFloorChange(particleLink) && 
                        !settings.allowNetworkMapBasedFloorTransitions) {
                    // Disallowed while ChangeDetectingFilter is receiving samples with pressure in
                    // use.
                    weight = 0;
                } else {
                    //determine the particles' weights
                    double diff = walkDir - particleLink.heading;
                    
                    // Wrapping makes differences near ±2π count as small.
                    diff = 
                            MathUtils.wrapToInterval(diff, Math.PI);
                    
                    //Assign weight.
                    weight = weightFor(diff);
                }
            }
            particleFilter.scaleWeight(i, weight);
            this.weights[i] = weight;
        }
    }
}
