package unnamed;

/**
 * Moves particles along NetworkMap links, choosing the link by heading at each node the particle
 * exits.
 */
public final class MapConstrainedMotionModel extends ParticleUpdater {
 
  public MapConstrainedMotionModel(NetworkMap nMap) {
    super(nMap);
  }
  
  @Override
  public final NetPosition moveParticle(NetPosition particle, double stepHeading, int nrSteps) {
    NetPosition newParticle=particle;
    Link currentLink=model.getLink(newParticle.linkId);
      int upNode=currentLink.nodeFor(newParticle.distance);
      
      Link headingLink=pickSegment(upNode, stepHeading);
      // One random draw, scaled by a quarter of the chosen link's width, is used for every step.
      // For example, with width 2 and three steps the advance is three times the draw times 0.5.
      double randomIncrease = RandomUtil.nextDouble()*(headingLink.width) / 4;
      double increasePerStep = nrSteps * randomIncrease;
      double newParticle_dist = newParticle.distance + increasePerStep;
      NetPosition movedParticle=new NetPosition(newParticle.linkId, newParticle_dist);
      boolean upNodeFound=(upNode == model.getExitNode(movedParticle));
      newParticle=movedParticle;
      // Only a step that leaves through upNode continues onto the chosen link
      if (upNodeFound) { 
        
        newParticle=model.moveToLink(movedParticle, headingLink.linkId);
      }
      int downNode;
      // Keeps moving onto heading-chosen links until getExitNode returns a negative value. The
      // loop ends only then.
      for (; (downNode = model.getExitNode(newParticle)) >= 0;) {
    	Link headingLink2=pickSegment(downNode, stepHeading);        
        
        newParticle=model.moveToLink(newParticle, headingLink2.linkId);
      }
    return newParticle;
  }
}
