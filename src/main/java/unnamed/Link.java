package unnamed;

/**
 * A link is a connection between two nodes and can be seen as a way of walking between them.
 */
public final class Link {
    /**
     * The Id of this link in the network.
     */
    public final int linkId;
    /**
     * The start point of this link.
     */
    public final SLPoint startPoint;
    /**
     * The end point of this link.
     */
    public final SLPoint endPoint;
    /**
     * The id of the start node.
     */
    public final int startNodeId;
    /**
     * The id of the end node.
     */
    public final int endNodeId;
    /**
     * The length of this link.
     */
    public final double length;
    /**
     * The heading of this link.
     */
    public final double heading;
    /**
     * The type of the connection.
     */
    public final ConnectionType type;
    
    /**
     * The width of the link.
     */
    public final double width;

    /**
     * Construct a link for a network.
     * 
     * @param linkId
     *            The id of the link.
     * @param startPoint
     *            The start point of the link.
     * @param endPoint
     *            The end point of the link.
     * @param startNodeId
     *            The start node id of the link.
     * @param endNodeId
     *            The end node id of the link.
     * @param lineWidth
     *            The width of the link.
     * @param type
     *            Which {@link ConnectionType} this link represents.
     */
    public Link(final int linkId,
                final SLPoint startPoint,
                final SLPoint endPoint,
                final int startNodeId,
                final int endNodeId,
                final double lineWidth,
                final ConnectionType type) {
        this.linkId = linkId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        
        if (this.startPoint != null && this.endPoint != null) {
            // Heading in radians in (-π, π], measured counterclockwise from the x axis.
            heading = Math.atan2(
                    endPoint.getY() - startPoint.getY(), 
                    endPoint.getX() - startPoint.getX());
            length = Math.sqrt(Math.pow(endPoint.getX() - startPoint.getX(), 2) 
                    + Math.pow(endPoint.getY() - startPoint.getY(), 2));
        } else {
            // A missing end point gives heading 0 and length 0. nodeFor then returns the end node
            // for any non-negative distance.
            heading = 0;
            length = 0;
        }
        this.width = lineWidth;
        this.type = type;
    }
    
    /**
     * Is the given location near the start of this link?
     *
     * @param dist
     *            Distance to be used.
     * @return true, if the given location is close to the start
     */
    private boolean isNearStart(final double dist) {
        // The exact midpoint belongs to the end node: with length 10, distance 5 is not near the
        // start.
        if (dist < (this.length - dist)) {
            return true;
        }
        return false;
    }

    /**
     * Get the node closest to the given distance on this link: the start or the end node.
     * 
     * @param dist
     *            Distance to be used.
     * @return The id of the closest node.
     */
    public int nodeFor(final double dist) {
        if (isNearStart(dist)) {
            return startNodeId;
        } else {
            return endNodeId;
        }
    }
    
    /**
     * Get the distance from the given distance on this link to the closest node.
     * 
     * @param dist
     *            Distance to be used.
     * @return The distance to the closest node.
     */
    public double distanceToNode(final double dist) {
        // E.g. length 10: distance 3 gives 3 and distance 8 gives 2. A distance outside [0,
        // length] gives a negative result.
        if (isNearStart(dist)) {
            return dist;
        } else {
            return this.length - dist;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String out = "";
        out += "Link: " + "linkID = " + this.linkId;
        out += ", " + "startNode = " + this.startNodeId;
        out += ", " + "endNode = " + this.endNodeId;
        out += ", " + "distance = " + this.length;
        out += ", " + "heading = " + this.heading;
        out += ", " + "width = " + this.width;
        out += ", " + "type = " + this.type;
        return out;
    }
}
