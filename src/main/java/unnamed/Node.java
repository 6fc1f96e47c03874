package unnamed;

/**
 * This class models network nodes with name and network position. Network
 * position is an instance of SLPoint. The class also comes with
 * implementations of hashCode and equals methods used during the shortest
 * path search.
 * 
 */
public final class Node {
	/**
	 * Node identifier
	 */
	private final Integer id;

	/**
	 * Node display name
	 */
	private final String name;

	/**
	 * Node location
	 */
	public final SLPoint location;

	/**
	 * Public constructor for the Node class. The parameters define the node
	 * identifier and name and the network location.
	 * 
	 * @param idIn
	 *            The essential identifier of the node.
	 * @param nameIn
	 *            The label of the node.
	 * @param locationIn
	 *            Network location of the node.
	 */
	public Node(Integer idIn, String nameIn, SLPoint locationIn) {
		id = idIn;
		name = nameIn;
		location = locationIn;
	}

	/**
	 * Only id is used; name and location are ignored. Two Nodes with the same id are the same key
	 * in the sets and maps of ShortestPathFinder.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class is final, so this check only rejects objects of other classes.
		if (getClass() != obj.getClass()) {
			return false;
		}

		Node other = (Node) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		// Returns the name as given, which may be null.
		return name;
	}

}
