package unnamed;

import java.util.ArrayList;

/** 
 * After a motion step, determines the new particle position by walking 
 * randomly over nodes until the particle has traveled the correct length.
 *
 */
public final class StepRelocator extends ParticleUpdater {
	
	public StepRelocator(NetworkMap map) {
		super(map);
	}
	
	@Override
	public final NetPosition moveParticle(NetPosition pos, double theta, int sign) {
		double heading1 = theta;
		
		// Relocate particle based on step size.
		NetPosition pos2 = pos;
		// Keeps hopping to new links until getExitNode returns a negative value. A single step may
		// cross several nodes.
		int b = map.getExitNode(pos2);
		while(b >= 0){
			ArrayList<Link> links = map.getAccessibleLinks(b);
			int numLinks = links.size();
			
			
			// At a dead end the particle stays on its link, with distance reset to 0.
			if (numLinks == 0){
				pos2.distance = 0;
				break;
			} else if (numLinks == 1){
				pos2 = map.moveToLink(pos2, links.get(0).linkId);
			} else{
				//if only forward direction, take that.
				//else pick random..
				//Change random line bias and avoid u-turns.
				double turnThreshold = Math.PI/3;
				
				//Introduce a turnThreshold transition model for allowed transitions based on heading.
				
				int[] options = new int[numLinks];
				int j=0;
				for (int i=0; i<numLinks;i++){
					// Only links within pi/3 (60 degrees) of the heading count as options.
					double err = MathUtils.foldAngle(heading1 - links.get(i).heading);
					if (err > turnThreshold){
						continue;
					} else {
						options[j++] = i; 
					}
				}
				if (j > 0){
					//impose uniform turn distribution for allowed turns
					int i= options[RandomUtil.nextInt(j)];
					pos2 = map.moveToLink(pos2, links.get(i).linkId);
					
				} else{ //if only u-turns are possible, just take random link to avoid singularities let things die out.
					// With no link near the heading, any link, a reversal included, is chosen
					// uniformly.
					int i = RandomUtil.nextInt(numLinks);
					pos2 = map.moveToLink(pos2, links.get(i).linkId);
				}
			}
			b = map.getExitNode(pos2);
		}
		return pos2;
	}
	
}
