package unnamed;

import com.dorvofen.location.LocationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * This class generates shortest paths from one given node to all other nodes
 * in the edges list in the given constructor.
 * 
 */
public final class ShortestPathFinder {

	/**
	 * Storage for the list of edges
	 */
	private final List edges;

	/******
	 * pseudocode for Dijkstra's shortest path algorithm
	 * 
	 * DIJKSTRA (GRAPH, SOURCE)
	 * 
	 * for each vertex V in Graph dist[V] = 999999 prev[V] = UNDEFINED end for
	 * 
	 * node[SOURCE] = 0
	 * 
	 * settledNodes = {} unsettledNodes = Graph.vertices
	 * 
	 * while unsettledNodes not empty u = minDistanceNode(unsettledNodes)
	 * settledNodes.add(u); unsettledNodes.remove(u) for neighbor in u.neighbors
	 * dd = dist[u] + length(u,neighbor) if (dd < dist[neighbor]) dist[neighbor] =
	 * dd prev[neighbor] = u end if end while
	 * 
	 * return dist[], prev[]
	 *******/

	/**
	 * This set is populated with all Nodes that have their shortest distance
	 * known from the source node (i.e. has the minimum possible distance to the
	 * source node)
	 */
	private Set<Node> settled;

	/**
	 * This set is used in the Dijkstra algorithm to hold visited Nodes
	 * neighbors
	 */
	private Set<Node> queue;

	/**
	 * Map to store distances of the latest known shortest distance to a Node
	 * from the source Node
	 */
	private Map<Node, Double> distances;

	/**
	 * For a Node key of this map, this data structure contains the Node which
	 * shortens the distance of the key Node from the source Node during the
	 * Dijkstra algorithm
	 */
	private Map<Node, Node> predecessors;

	/**
	 * Public constructor for the ShortestPathFinder. The body populates a
	 * private list of edges to make sure the edges do not change during the
	 * execution.
	 * 
	 * @param edges
	 *            List of edges to run the shortest path algorithm on
	 */
	public ShortestPathFinder(EdgeList edges) {
		// Copies the list so that later changes to the EdgeList do not affect a run. The Edge
		// objects themselves are shared.
		this.edges = new ArrayList(edges.edges);
	}

	/**
	 * This method computes the Dijkstra shortest paths between all nodes of the
	 * graph represented by edges, and a given source vertex
	 * 
	 * @param source
	 *            The source vertex that the shortest paths
	 * 			 are computed from
	 */
	public final void computeShortestPaths(Node source) throws LocationException {

		// All state is rebuilt on each call, so one finder can serve several sources. pathTo
		// reflects only the most recent source.
		settled = new HashSet<Node>(); // will hold the min distance paths known at any given time
		queue = new HashSet<Node>();   // will hold the nodes that are reachable from settled nodes
		distances = new HashMap<Node, Double>();  // map the node to the distance estimate
		predecessors = new HashMap<Node, Node>();

		distances.put(source, 0.0); // cost of getting to the source from the source is zero
		// queue holds discovered but unsettled nodes. It is a set, so adding a node already
		// present has no effect.
		queue.add(source); // start algorithm with the neighbors of the source (direct connections)

		Node u = null;  // u is the node to be updated
		while (queue.size() > 0) {
			// Linear scan over the queue. Ties between equal distances go to the set's iteration
			// order.
			u = extractMin(queue);
			settled.add(u); // new settled node is picked from queue (minimum weight, all else is the same)
			queue.remove(u); // we no longer need this node in the queue
			relaxNeighbors(u);
		}
	}

	/**
	 * This method loops through the array of edges and looks for neighbors of
	 * provided Node while calculating the cost of reaching them from the
	 * starting source Node. If the cost of reaching a neighbor through a
	 * particular Node is less then what is kept in the hash mapping, then it
	 * sets the lowest cost path and puts that neighbor onto the queue.
	 * 
	 * @param g
	 *            The Node to compute its neighbors
	 */

	private void relaxNeighbors(Node g) throws LocationException {
		List candidates = new ArrayList();

		// Scans every edge for each settled node, so a full run costs about nodes × edges.
		for (Edge k : (List<Edge>) edges) {
			// look for outgoing connections from g
			if (k.source.equals(g)) {
				// and points to yet not-settled edges
				if (!settled.contains(k.destination)) {
					candidates.add(k.destination);
				}
			}
		}

		for (Node i : (List<Node>) candidates) {

			// distanceTo(i) > distanceTo(g) + weight(g, i)?
			// distanceTo(g) + (length(g,i)/(length(g,i) + width(g,i)))
			if (distanceTo(i) > distanceTo(g) + edgeWeight(g, i)) {
				distances.put(i, distanceTo(g) + edgeWeight(g, i));
				predecessors.put(i, g);
				queue.add(i);
			}
		}
	}

	/**
	 *  Finds predecessor edge's weight (length(g,i)/(length(g,i) + width(g,i)))
	 */
	private double edgeWeight(Node g, Node i) {
		// If several edges run from g to i, the first one in the list always supplies the weight.
		ListIterator iterator = edges.listIterator();
		while (iterator.hasNext()) {
			Edge cx = (Edge) iterator.next();
			if (cx.source.equals(g) && cx.destination.equals(i)) {
				return cx.weight;
			}
		}
		// Reached only when no edge g to i exists. Nodes passed in by relaxNeighbors always have
		// one.
		throw new RuntimeException("Shortest path error!");
	}

	/**
	 * Extracts from the set of unsettled nodes the one with
	 * the smallest tentative distance.
	 */
	private Node extractMin(Set settle) throws LocationException {
		// Returns null for an empty set; computeShortestPaths only calls this with a non-empty
		// queue.
		Node min = null; // minimum weight node

		Iterator t = settle.iterator();
		while (t.hasNext()) {
			Node r = (Node) t.next();

			if (min == null) {
				min = r;
			} else if (distanceTo(r) < distanceTo(min)) {
				min = r;
			}
		}
		return min;
	}

	/**
	 * This method returns the latest cost from the source node to a particular
	 * node
	 * 
	 * @param target
	 *            The target node to calculate its distance from the source
	 *            node
	 */
	private double distanceTo(Node target) throws LocationException {
		Double d = (Double) distances.get(target);

		if (d == null) {
			// A node not yet reached counts as MAX_VALUE, so any real distance is smaller.
			return Double.MAX_VALUE;
		} else if (d < 0) {
			throw new LocationException(
					"Shortest path problem. Non-negative weight found!");
		} else {
			return d;
		}
	}

	/**
	 * This method returns a linked list containing the nodes that construct the
	 * lowest cost from the source node to the provided destination node
	 * 
	 * @param target
	 *            The point to end the path
	 */
	public final LinkedList pathTo(Node target) {
		// Call computeShortestPaths first, since predecessors is null until then.
		LinkedList path = new LinkedList();
		Node step = target;

		// check if a path exists
		if (predecessors.get(step) == null) {
			// Returns null both for an unreachable target and for the source itself, which has no
			// predecessor.
			return null;
		}
		path.add(step);
		while (predecessors.get(step) != null) {
			step = (Node) predecessors.get(step);
			path.add(step);
		}
		// The path is collected from target back to source and then reversed to run source to
		// target.
		Collections.reverse(path);
		return path;
	}

}
