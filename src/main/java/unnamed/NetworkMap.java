/*
 * Holds an indoor network of nodes and links taken from MapData and answers geometric queries over
 * it. A position on the network is a NetPosition, which pairs a link index with a distance along
 * that link. positionToPoint turns a position into a local SLPoint, and findNearestPosition snaps
 * a local point onto the nearest link on the same floor. getExitNode and moveToLink carry a
 * position that has run past a link end onto a neighbouring link. Local points and
 * latitude/longitude are converted by a flat approximation around the map origin, rotated by the
 * map orientation. Nodes and links are looked up by using their ids as list indices.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.dorvofen.location.GeoCoordinate2D;
import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.SLCoordinate2D;

public final class NetworkMap
{
	// ATTENTION: All coordinates are given in a LHS
	private String dataDate;                         // creation date/time of map data
	String name;                                     // name of network map
	public String mapVersionId;					     // version id of network map
	public String mapId;							 // map id of network map
	public SLCoordinate2D location;                  // lat/lon position of map origin [deg]
	public double orientation;                       // angle between [0 360), rotation around map origin from y-axis in grid towards x-axis in grid (LHS) [deg]
	public ArrayList nodes;                          // list of all nodes
	public ArrayList links;                          // list of all links
    public List floors;                              // list of floor numbers
    private ArrayList linkOrder;                     // order of the links

    private PositioningSettings settings;

    /**
     * Radius for the spherical approximation; offsets come out in the same length unit as this
     * value.
     */
    private static final double EARTH_RADIUS = 6.3674446571225E06;

	/**
	 * Stores references only: the node, link, link order and floor lists are the same objects that
	 * data holds, so a change made through either one is seen by both.
	 */
	public NetworkMap(MapData data)
	{
		this.settings = PositioningSettings.getInstance();

		this.dataDate = data.dataDate;
		this.name = data.name;
		this.mapId = data.mapId;
		this.mapVersionId = data.mapVersionId;

		this.location = data.networkLocation;
		this.orientation = data.networkOrientation;
        this.nodes = data.nodes;
        this.links = data.links;

        this.linkOrder = data.linkOrder;
        this.floors = data.floorNumbers;
	}

	/**
	 * Linear scan over the enum constants; a code that matches no constant, e.g. 7, yields
	 * STANDARD rather than null or an exception.
	 */
	public static NodeType findNodeType(int code) {
		for (NodeType type : NodeType.copyValues()) {
			if (type.code == code) {
				return type;
			}
		}
		return NodeType.STANDARD;
	}

	/**
	 * Same lookup as findNodeType; an unknown code falls back to ConnectionType.STANDARD.
	 */
	public static ConnectionType findConnectionType(int code) {
		for (ConnectionType type : ConnectionType.copyValues()) {
			if (type.code == code) {
				return type;
			}
		}
		return ConnectionType.STANDARD;
	}

	/**
	 * Needs location to be non-null; builds one line per header field, node and link by repeated
	 * string concatenation.
	 */
	public final String toString()
	{
		String res = "";
		res += "NetworkMap: #\n";
		res += "dataDate = " + dataDate + '\n';
		res += "name = " + name + '\n';
		res += "networkOrientation = " + orientation + '\n';
		res += "networkLocation.latitude = " + location.getLatitude() + '\n';
		res += "networkLocation.longitude = " + location.getLongitude() + '\n';

		for(int i = 0; i < nodes.size(); i++) {
			res += ((NetworkNode)nodes.get(i)).toString() + '\n';
		}

		for(int i = 0; i < links.size(); i++) {
			res += ((Link)links.get(i)).toString() + '\n';
		}

		res += "linkOrder = " + linkOrder + '\n';

		return res;
	}

    /**
     * Returns the links incident to the node at the given index.
     */
    public final ArrayList getAccessibleLinks(int node)
    {
        ArrayList res;
        if(settings.allowNetworkMapBasedFloorTransitions) {
            // Returns the node's own list object, not a copy, so a caller that modifies the result
            // changes the map.
            res = ((NetworkNode)nodes.get(node)).links;
        } else {
            // With floor transitions disabled, builds a new list holding only the incident links
            // whose two end nodes share a floor.
            res = new ArrayList();
            ArrayList incident = ((NetworkNode)nodes.get(node)).links;
            for (int i = 0; i < incident.size(); i++) {
                if (!isFloorChange((Link) incident.get(i)))
                    res.add(incident.get(i));
            }
        }
        return res;
    }

	/**
	 * Collects the ids of every link touching either end node of the given link; the TreeSet sorts
	 * them and merges a link seen at both nodes into one entry.
	 */
	public final Set getNeighborLinkIds(int link)
	{
		Link currentLink = (Link)links.get(link);

		Set neighbors = new TreeSet();

		NetworkNode node = (NetworkNode)nodes.get(currentLink.startNodeId);
        for(int i = 0; i < node.links.size(); i++) {
            neighbors.add( ((Link)node.links.get(i)).linkId);
        }

		node = (NetworkNode)nodes.get(currentLink.endNodeId);
        for(int i = 0; i < node.links.size(); i++) {
            neighbors.add( ((Link)node.links.get(i)).linkId);
        }

		// The link is incident to both of its own nodes, so it is removed last and the result
		// excludes it.
		neighbors.remove( link );

		return neighbors;
	}

    public final Link getLink( int id ) {
        return (Link)links.get(id);
    }

    /**
     * Linear interpolation along the link: e.g. distance 4 on a link of length 10 gives scale 0.4,
     * a point 40% of the way from start to end.
     */
    public final SLPoint positionToPoint(NetPosition position) {
        Link link = (Link)links.get(position.linkId);

        SLPoint start = link.startPoint;
        SLPoint end = link.endPoint;

        double scale = position.distance / link.length;

        Integer floorNr;

        // assign floor number to point depending to which node the scale is closer
        if(scale < 0.5) {
            floorNr = start.floorNr;
        } else {
            floorNr = end.floorNr;
        }

        // Scale is not clamped, so a distance below 0 or above the length extrapolates beyond the
        // link's ends.
        return new SLPoint(
                start.getX() + (end.getX ()- start.getX()) * scale,
                start.getY() + (end.getY() - start.getY()) * scale,
                floorNr);
    }

    /**
     * Compares the end-node floors with equals, so two Integer floor numbers of the same value
     * count as the same floor.
     */
    public final boolean isFloorChange( Link link ) {
        NetworkNode startNode = (NetworkNode)nodes.get( link.startNodeId );
        NetworkNode endNode = (NetworkNode)nodes.get( link.endNodeId );
        if( startNode.position.floorNr.equals(endNode.position.floorNr) ) {
            return false;
        }
        else {
            return true;
        }
    }

    // @throws LocationException if the point's floor is incorrect
	public final NetPosition findNearestPosition(SLPoint point) throws LocationException	{
        // -1 marks that no candidate has been accepted yet.
        double minDist = -1;
        int minLinkId = 0;
        double minPos = 0;
        int numLinks = links.size();

        // The check runs before the loop, so an unknown floor throws even when links exist.
        if(!floors.contains(point.floorNr)) {
            throw new LocationException("Invalid floor number!"); //throw exception
        }

        for (int i=1; i < numLinks; i++) {
            Link link = (Link)links.get(i);
            NetworkNode startNode = (NetworkNode)nodes.get(link.startNodeId);
            NetworkNode endNode = (NetworkNode)nodes.get(link.endNodeId);

            // checks if both start and end node of the link lies on the same floor as the given point
            if(!startNode.position.floorNr.equals(point.floorNr) || !endNode.position.floorNr.equals(point.floorNr))
                continue;
            double dx = link.endPoint.getX() - link.startPoint.getX();
            double dy = link.endPoint.getY() - link.startPoint.getY();
            double px = point.getX() - link.startPoint.getX();
            double py = point.getY() - link.startPoint.getY();

            // project point ontop of the linksegment.
            double projectionLength = px*dx + py*dy;
            // projectionLength is now the parameter t of the foot of the perpendicular, 0 at the
            // start point and 1 at the end; e.g. link (0,0)-(4,0) with point (2,3) gives t = 8/16
            // = 0.5.
            projectionLength /= (Math.pow( dx, 2) + Math.pow( dy, 2));

            double dist = -1;
            double pos = 0;
            // When t is below 0 the nearest spot is the start point, at distance 0 along the link.
            if (projectionLength < 0.) {
                dist = Math.sqrt( Math.pow( px, 2) + Math.pow(py, 2) );
                pos = 0.;
            }
            else if (projectionLength > 1.) {
                // Past the end point, the distance is measured to the end point and the position
                // is clamped to the link length.
                px = point.getX() - link.endPoint.getX();
                py = point.getY() - link.endPoint.getY();
                dist = Math.sqrt( Math.pow(px, 2) + Math.pow(py, 2) );
                pos = link.length;
            }
            else {
                // Inside the segment, this is the residual vector from the foot to the point; for
                // the example it is (0,3), so dist is 3 and pos is 2.
                px = px - projectionLength * dx;
                py = py - projectionLength * dy;
                dist = Math.sqrt( Math.pow( px, 2) + Math.pow( py, 2) );
                double tx = projectionLength * dx;
                double ty = projectionLength * dy;
                pos = Math.sqrt( Math.pow(tx, 2) + Math.pow(ty, 2) );
            }

            // i == 1 and minDist == -1 both accept the first candidate; only a strictly smaller
            // distance replaces it, so ties keep the lower link index.
            if (i == 1 || (minDist == -1.) || dist < minDist) {
                minDist = dist;
                minLinkId = i;
                minPos = pos;
            }
        }
        return new NetPosition(minLinkId, minPos);
    }

    /**
     * Converts a local point to latitude/longitude around the map origin, keeping its floor.
     */
    public final IndoorPosition toGeoPoint(SLPoint offset) {
        GeoCoordinate2D point = offsetToGeo(offset.toPoint2D(), location, orientation);
        return new IndoorPosition(point.getLatitude(), point.getLongitude(), offset.floorNr.intValue());
    }

    /**
     * Inverse of toGeoPoint for the horizontal coordinates; the floor is copied unchanged.
     */
    public final SLPoint geoToLocalPoint(IndoorPosition point) {
        SLPoint2D point2D = geoToOffset(point.getCoordinate(), location, orientation);
        return new SLPoint(point2D, point.floorNr);
    }

    /**
     * Rotates the offset by the map orientation, then maps x to latitude and negated y to
     * longitude (left-handed grid), dividing by cos(latitude) because longitude degrees shrink
     * away from the equator; e.g. x = 1000 adds about 0.009 degrees of latitude.
     */
    public static GeoCoordinate2D offsetToGeo(SLPoint2D offset, GeoCoordinate2D origin, double orientation) {
        SLPoint2D orientedOffset = offset.rotate(orientation);
        double lat = origin.getLatitude() + 180. / Math.PI * orientedOffset.getX() / EARTH_RADIUS;
        double lon = origin.getLongitude() - 180. / Math.PI * orientedOffset.getY() / (EARTH_RADIUS * Math.cos(origin.getLatitude()*Math.PI/180.));
        return new GeoCoordinate2D(lat,lon);
    }

    /**
     * Undoes offsetToGeo: converts degree differences back to lengths with the same radius and
     * origin-latitude cosine, then rotates by the negated orientation.
     */
    public static SLPoint2D geoToOffset(GeoCoordinate2D point, GeoCoordinate2D origin, double orientation) {
        double posX = (point.getLatitude() - origin.getLatitude()) * Math.PI / 180. * EARTH_RADIUS;
        double posY = -(point.getLongitude() - origin.getLongitude())*Math.PI/180.*EARTH_RADIUS*Math.cos(origin.getLatitude()*Math.PI/180.);
        return new SLPoint2D(posX, posY).rotate(-orientation);
    }

    /**
     * Reports which node a position has run past: the start node when the distance is negative,
     * the end node when it exceeds the link length, and -1 while it lies on the link, including
     * exactly at either end.
     */
    public final int getExitNode(NetPosition position) {
        Link link = (Link)links.get(position.linkId);
        if (position.distance < 0) {
            return link.startNodeId;
        }
        else if (position.distance > link.length) {
            return link.endNodeId;
        }
        else {
            return -1;
        }
    }

    /**
     * Mutates and returns the given position, re-expressing its overshoot on the new link through
     * the shared node; e.g. distance -2 becomes 2 if the new link starts at the old start node, or
     * 8 on a new link of length 10 that ends there.
     */
    public final NetPosition moveToLink(NetPosition position, int linkId ) {
        Link oldLink = (Link)links.get(position.linkId);
        Link link = (Link)links.get(linkId);
        if (position.distance < 0) {
            if (link.startNodeId == oldLink.startNodeId) {
                position.distance = -position.distance;
            }
            else {
                if (link.endNodeId == oldLink.startNodeId) {
                    position.distance = link.length + position.distance;
                }
            }
        }
        else if (position.distance > oldLink.length) {
            if (link.startNodeId == oldLink.endNodeId) {
                position.distance -= oldLink.length;
            }
            else if (link.endNodeId == oldLink.endNodeId){
                position.distance = link.length - (position.distance - oldLink.length);
            }
        }
        // If no node is shared, or the position was within the old link, the distance is kept as
        // it is and only the link id changes.
        position.linkId = linkId;
        return position;
    }

    /**
     * Unboxes both end-node floors and requires each to equal floor, so a link that spans floors
     * is on neither of them.
     */
    public final boolean isLinkOnFloor(int linkId, int floor) {
        int startNode = ((Link)links.get(linkId)).startNodeId;
        int endNode = ((Link)links.get(linkId)).endNodeId;

        int startNodeFloor = ((NetworkNode)nodes.get(startNode)).position.floorNr;
        int endNodeFloor = ((NetworkNode)nodes.get(endNode)).position.floorNr;

        if(startNodeFloor == floor && endNodeFloor == floor) {
            return true;
        } else {
            return false;
        }
    }

    // checks if map does contain given floor
    public final boolean hasFloor(int floor) {
        return floors.contains(floor);
    }

    // checks if map does contain more than one floor
    public final boolean hasMultipleFloors() {
        if(floors.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    // returns next floor in floors list respecting the offset
    public final int getAdjacentFloor(int currentFloor, int offset) {
        // Floors are ordered by their place in the floors list, not by value; -1 is returned when
        // currentFloor is absent.
        int posCurrent = -1;
        for(int i=0; i < floors.size(); i++) {
            if(((Integer)floors.get(i)) == currentFloor) {
                posCurrent = i;
                break;
            }
        }

        if(posCurrent == -1)
            return -1;

        // Clamps the shifted index to the list bounds; e.g. floors [-1,0,1,2] with current 1 and
        // offset 2 give index 4, clamped to 3, so floor 2.
        posCurrent += offset;
        posCurrent = Math.max( 0, posCurrent);
        posCurrent = Math.min( floors.size() - 1, posCurrent);

        return ((Integer)floors.get(posCurrent));
    }
}
