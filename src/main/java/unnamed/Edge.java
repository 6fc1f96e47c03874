/*
 * Holds its endpoints and weight as public finals; toString returns only the id, so logs show
 * edges by it.
 */
package unnamed;

/**
 * A directed, weighted edge between two nodes of the routing graph.
 */
public final class Edge {
	/**
	 * Edge identifier
	 */
	private final String id;

	public final Node source;

	public final Node destination;

	public final double weight;

	public Edge(String id, Node source, Node destination, double weight) {
		this.id = id;
		this.source = source;
		this.destination = destination;
		this.weight = weight;
	}

	@Override
	public String toString() {
		return id;
	}
}
