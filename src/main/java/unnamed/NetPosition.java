/*
 * Mutable pair of a link id and a distance; the copy constructor and clone both build a separate
 * instance with the same two values.
 */
package unnamed;

public final class NetPosition {
	public int linkId;
	public double distance;
	
	public NetPosition(NetPosition p) {
		this.linkId = p.linkId;
		this.distance = p.distance;
	}
	
	public NetPosition(int linkId, double distance) {
		this.linkId = linkId;
		this.distance = distance;
	}


	public String toString() {
		return "NetPos: linkID = " + linkId + ", distance = " + distance;
	}
	
	public Object clone() {
		return new NetPosition(linkId, distance);
	}

}
