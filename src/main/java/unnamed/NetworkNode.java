/*
 * Pairs an int id with its incident links, a position and a NodeType; toString prints the id,
 * every link's linkId, the position and the type.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Graph node; links holds the incident Link objects and is the same list passed in, not a copy.
 */
public final class NetworkNode
{
	private int nodeID;
	public final ArrayList links;
	public final SLPoint position;
	public final NodeType type;

	public NetworkNode(int nodeID, ArrayList links, SLPoint position, NodeType type)
	{
		this.nodeID = nodeID;
		this.links = links;
		this.position = position;
		this.type = type;
	}

	public final String toString()
	{
		String res = "";
		res += "Node: nodeID = " + nodeID;

		// Each link id is followed by a space, including the last one.
		res += ", links = [";
		for(int i = 0; i < links.size(); i++) {
			// Each element is cast to Link, so any other element throws ClassCastException; links
			// with ids 3 and 5 print as "[3 5 ]".
			res += ((Link)links.get(i)).linkId + " ";
		}
		res += "]";

		res += ", pos = " + position.toString() + ", type = " + type;
		return res;
	}
}
