package unnamed;

import java.util.List;

/**
 * Wrapper around a list of edges.
 * 
 */
public final class EdgeList {
	/**
	 * List of edges that comprise the object
	 */
	final List edges;

	/**
	 * Public constructor for the EdgeList class. The given list is kept as
	 * the list of edges.
	 * 
	 * @param edges
	 *            List of edges to initialize the EdgeList with
	 */
	public EdgeList(List edges) {
		// Keeps the given list itself, so changes to that list show through here.
		this.edges = edges;
	}

}
