package unnamed;

/**
 * Moves particles along NetworkMap links, choosing the link by heading at each node the particle
 * exits.
 */
public final class MapConstrainedMotionModel extends ParticleUpdater {
 
  public MapConstrainedMotionModel(NetworkMap map) {
    super(map);
  }
  
  @Override
  public final NetPosition moveParticle(NetPosition particle, double stepHeading, int sign) {
    NetPosition newParticle=particle;
    Link currentLink=map.getLink(newParticle.linkId);
      int upNode=currentLink.nodeFor(newParticle.distance);
      
      Link headingLink=pickSegment(upNode, stepHeading);
      // One random draw, scaled by a quarter of the chosen link's width, moves the particle in the
      // direction of sign. For example, with width 2 the advance is the draw times 0.5.
      double randomIncrease = RandomUtil.nextDouble()*(headingLink.width) / 4;
      double increase = sign * randomIncrease;
      double newDistance = newParticle.distance + increase;
      NetPosition movedParticle=new NetPosition(newParticle.linkId, newDistance);
      boolean upNodeFound=(upNode == map.getExitNode(movedParticle));
      newParticle=movedParticle;
      // Only a step that leaves through upNode continues onto the chosen link
      if (upNodeFound) { 
        
        newParticle=map.moveToLink(movedParticle, headingLink.linkId);
      }
      int downNode;
      // Keeps moving onto heading-chosen links until getExitNode returns a negative value. The
      // loop ends only then.
      for (; (downNode = map.getExitNode(newParticle)) >= 0;) {
    	Link headingLink2=pickSegment(downNode, stepHeading);        
        
        newParticle=map.moveToLink(newParticle, headingLink2.linkId);
      }
    return newParticle;
  }
}
