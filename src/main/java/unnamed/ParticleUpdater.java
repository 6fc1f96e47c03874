package unnamed;

import java.util.ArrayList;

/**
 * 
 *   Base class for particle filter layers: subclasses implement moveParticle(),
 *   which relocates a particle over the network. propagateMotion() and diffuse()
 *   move the particles and add noise to the particle states.
 *
 */
public abstract class ParticleUpdater {
	protected final NetworkMap map;

	/**
	 * One settings instance is fetched when the class loads and shared by every updater.
	 */
	private static PositioningSettings settings = PositioningSettings.getInstance();

	public ParticleUpdater(NetworkMap map) {
		this.map = map;
	}

	/**
	 * returns the sign of cos(theta) w.r.t. the heading of the link at 'pos'
	 * @param pos - particle position
	 * @param theta - heading of the walker
	 */
	private int headingSign(NetPosition pos, double theta) {
		//the heading of the link at position pos
		Link link = map.getLink(pos.linkId);
		double heading1 = theta; //of the walker
		double heading2 = link.heading; //of the link
		
		// Non-negative cosine means the walker heads within 90 degrees of the link direction.
		// Exactly perpendicular counts as forward, so the result is never zero.
		double hSign = Math.cos( heading1 - heading2 );
		if ( hSign >= 0)
			return 1;
		else 
			return -1;
	}
	
	/** Link specific transition model.
	 *  Moves particle 'pos' forward with theta as heading. Sign indicates direction.
	 *  @param pos - particle to move
	 *  @param theta - heading of the particle
	 *  @param sign - direction of the particle
	 */
	protected abstract NetPosition moveParticle(NetPosition pos, double theta, int sign);

	/** propagates the particles using step info (steplength/heading) by adding noise.
	 *  if the heading is enabled in the settings, it is used for propagation, otherwise a random heading is used.
	 * @param p - ParticleFilter to propagate
	 * @param step - StepInfo (length, heading)
	 */
	protected final void propagateMotion(ParticleFilter p, MotionInput step) {
		// NOTE: We limit the number of particles to move to the number of 
		//       particles the filter had at the start of this call.
		int numParticles = p.particles.size();	

		// FINALLY: We propagate each particle using a random step length and
		//          either the step heading, if enabled in the settings,
		//          or a uniformly random heading.
		int min = Math.min(p.particles.size(), numParticles);
		for (int i = 0; i < min; i++) {
			NetPosition pos = p.getParticle(i);
			double stepLength, stepAngle;

			//Gaussian noise added to step length.
			stepLength = step.length + RandomUtil.nextGaussian(settings.stepLengthStdDev);

			//add Gaussian noise to heading
			if (settings.useHeading && (settings.headingMethod.equals(UpdateMode.TIME_AND_MEASUREMENT_UPDATE) || settings.headingMethod.equals(UpdateMode.TIME_UPDATE_ONLY))) {
				// The step heading is subtracted from the map orientation. For example,
				// orientation pi/2 and heading pi/4 give pi/4 before noise.
				stepAngle = map.orientation - step.heading + RandomUtil.nextGaussian(settings.headingStdDev);
			} else {	//uniform random heading 
				stepAngle = 2 * Math.PI * RandomUtil.nextDouble();
				stepLength = 2*stepLength; //TAKE CARE OF DOUBLE NOISE WHEN USING RANDOM HEADING.
			}

			// A sign of +1 grows the distance along the link and -1 shrinks it. moveParticle
			// receives the already shifted distance.
			int sign = headingSign(pos, stepAngle); //sign indicating the direction wrt the node.

			// increment displacement on link
			pos.distance += sign * stepLength;

			NetPosition newPos = moveParticle(pos,stepAngle,sign);
			NetPosition p2 = new NetPosition(newPos);
			p.setParticle(i, p2);
		}
	}
	
	/** diffuse particle position after propagation of steps, i.e. random placement.
	 * 
	 */
	public final void diffuse (ParticleFilter p, double tDiff) {
		//amount of random diffusion should be depended on time difference.
		if ( tDiff <= 0 )
			return;

		// We move each particle by a random step length
		// in a uniformly random direction.
		for (int i = 0; i < p.particles.size(); i++) {
			// A non-positive tDiff returns before this loop, so no particle moves. Noise grows
			// with sqrt(tDiff): std dev 0.2 over tDiff 4 gives 0.4.
			NetPosition pos = p.getParticle(i);
			double stepLength, stepAngle;

			//Add tDiff depended Gaussian noise to step length.
			stepLength = settings.stepLengthStdDev*Math.sqrt(tDiff);
			// Add noise to average of 1D step.						
			stepLength = settings.stepLength + RandomUtil.nextGaussian(stepLength);
			
			stepAngle = 2 * Math.PI * RandomUtil.nextDouble();
			
			int sign = headingSign(pos, stepAngle); //sign indicating the direction wrt the node.

			//increment travelled distance on link
			pos.distance += sign * stepLength;
			//if escalator, add additional distance
			Link link = map.getLink(pos.linkId);
			// Escalator travel is always added in the positive direction, whatever the sign. For
			// example, tDiff 2 adds 1.5.
			double escalatorVelocity = 0.75;
			if (link.type == ConnectionType.ESCALATOR)
				pos.distance += escalatorVelocity*tDiff;
			
			NetPosition newPos = moveParticle(pos,stepAngle, sign);
			p.setParticle(i, newPos);
		}
	}


	
	/**
	 * Randomly selects a segment with a probability based on alignment with a heading.
	 * @param nodeId - node the particle is at
	 * @param heading1 - heading to align with
	 */
	protected final Link pickSegment(int nodeId, double heading1){
		// Picks a link with roulette selection. Each weight is exp(-err^2) + 0.2, clamped to 1.
		// With err 0 the weight is 1; with err pi/2 it is about 0.28.
		ArrayList<Link> links = map.getAccessibleLinks(nodeId);
		int numLinks = links.size();

		double alphaAlign = 1.0; // alignment weight
		double alphaNoise = .2; // noise floor added to each weight

		double[] weights = new double[numLinks]; // link probabilities

		double err; // deviation of supplied heading with respect to link.
		double unscaledWeight;
		double sumWeights = 0;
		for (int i = 0; i < numLinks; i++) {
			Link chosenLink = links.get(i);

			// check if link starts, ends or passes here.
			if (nodeId == chosenLink.startNodeId) {
				err = heading1 - chosenLink.heading;
			} else if (nodeId == chosenLink.endNodeId) {
				// A link that ends here is traversed backwards, so its heading is turned by pi.
				err = heading1 - (chosenLink.heading + Math.PI);
			} else {
				err = heading1 - 10000000000.0;
			}
			err = MathUtils.wrapToInterval(err, 2 * Math.PI);
			unscaledWeight = Math.exp(-alphaAlign * Math.pow(err, 2));

			// limit probability between 0 and 1.
			weights[i] = Math.max(0, Math.min(1, unscaledWeight + alphaNoise));

			sumWeights += weights[i];
		}// END for loop
		// COMPENSATE FOR SUBTRACTION NOISE
		if (sumWeights <= .000000000001){
			for (int i = 0; i < numLinks; i++)
				weights[i] = 1.0 / numLinks;
		} else{
			for (int i = 0; i < numLinks; i++)
				weights[i] = weights[i] / sumWeights;
		}
		// SELECT A LINK RANDOMLY AND RETURN
		int j = 0;
		double a = 0;
		// r is in [0,1). The first link whose running sum reaches r wins. With weights 0.25 and
		// 0.75, r = 0.5 picks index 1.
		double r = RandomUtil.nextDouble();
		while (j < numLinks) {
			a += weights[j];
			if (r <= a)
				break;
			j++;
		}
		return links.get(Math.min(j, numLinks - 1));
	}
}
