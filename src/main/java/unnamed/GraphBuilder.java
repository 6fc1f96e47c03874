package unnamed;

import java.util.ArrayList;

/**
 * Class that builds a graph from network map, so Dijkstra's shortest path algorithm
 * can be run on it easily.
 *
 */
public final class GraphBuilder {

    /**
     * Instance of NetworkMap that is being turned into Graph
     */
    public NetworkMap map;

	/**
	 * Public nodes list that contains all nodes
	 */
    public java.util.List nodes;

	/**
	 * Public edges list that contains all node connected edges
	 */
    public java.util.List edges;

	/**
	 * Public constructor for the GraphBuilder class. Transforms the supplied
	 * map data into a list of nodes and a list of edges.
	 * 
	 * @param map
	 *            Network map from which to build the graph.
	 */
	public GraphBuilder(NetworkMap map) {
		this.map = map;
		
		nodes = new ArrayList();
		edges = new ArrayList();
		
		ArrayList ns = map.nodes;
		 
		for (int i = 0, ntot = ns.size(); i < ntot; i++) {
			NetworkNode node1 = (NetworkNode) ns.get(i);
			// Node id equals the node's index in map.nodes, which lets link.startNodeId and
			// endNodeId index nodes directly.
			Node n = new Node((Integer)i, "Node_" + i, node1.position);
			nodes.add(n);
		}
		
		ArrayList ls = map.links;
		for (int i = 0, ltot = ls.size(); i < ltot; i++) {
			Link link = (Link) ls.get(i);
			
			Node from = (Node)nodes.get(link.startNodeId);
			Node to = (Node)nodes.get(link.endNodeId);
			
			// Weight is length / (length + width). Length 9 and width 1 give 0.9, so a wider link
			// is cheaper. Both zero gives NaN.
			double vd = link.length / (link.length + link.width);
			// Each link becomes two directed edges with the same weight, so the search can
			// traverse it either way.
			Edge ab = new Edge("Edge_" + i + "A", from, to, vd);
			edges.add(ab);
			
			Edge ba = new Edge("Edge_" + i + "B", to, from, vd);
			edges.add(ba);
		}
		

	}
	
		
}
