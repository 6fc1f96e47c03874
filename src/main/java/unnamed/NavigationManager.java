/*
 * Owns the position tracker for one loaded map and swaps it between a KalmanTracker and a
 * NavigationFilter according to the positioning mode. initialize builds the network map, WiFi
 * locator and optional sub-path model from parsed MapData, then applies the configured initial
 * mode. startNavigation and stopNavigation act only once a tracker exists. As the tracker's
 * listener, the manager records the latest position, status, source and heading. getShortestPath
 * routes between two positions over a graph built from the network map, and
 * convertToMicelloCoordinate maps positions into per-floor Micello frames.
 */
package unnamed;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import com.dorvofen.location.GeoCoordinate2D;
import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.LocationException;
import com.dorvofen.location.MicelloCoordinate2D;
import com.dorvofen.location.MicelloCoordinate3D;
import com.dorvofen.location.RouteResult;
import com.dorvofen.location.SLCoordinate2D;
import com.dorvofen.location.SlLocationStatus;

public class NavigationManager implements PositionTrackerListener
{
	/**
	 * Set by onLocationUpdate; null until the first update arrives.
	 */
	public IndoorPosition currentLocation;
	public SlLocationStatus locationStatus;
	public LocationSource locationSource;
	/**
	 * Replaced rather than reconfigured when the mode changes; null until setNavigationMode first
	 * runs.
	 */
	public PositionTracker tracker = null;

	public PositioningSettings config;

	private NetworkMap networkMap;
	/**
	 * Built on the first getShortestPath call and reused afterwards; each route adds to its node
	 * and edge lists and then trims them back.
	 */
	private GraphBuilder graphBuilder;
	/**
	 * The mode actually applied, which can differ from the mode requested; null before the first
	 * setNavigationMode call.
	 */
	private PositioningMode navigationMode;
	private boolean wifiMapAvailable;
	public double heading;

	private boolean savedStepDetect;
	private MicelloMap micelloMap;
	private SubPathInfo subPathInfo;
	private WifiLocator wifiLocator;

	public NavigationManager()
	{
		config = PositioningSettings.getInstance();

		currentLocation = null;
		subPathInfo = null;
		networkMap = null;
		wifiLocator = null;

		wifiMapAvailable = false;
		graphBuilder = null;
	}

	/**
	 * Does nothing until a tracker exists, that is, until initialize has selected a mode.
	 */
	public void startNavigation()
	{
		if(this.tracker != null)
			this.tracker.start();
	}

	public void stopNavigation()
	{
		if(this.tracker != null)
			this.tracker.stop();
	}

	/**
	 * Must run before tracking or routing: it builds the map objects for one MapData and selects
	 * the tracker through setNavigationMode.
	 */
	protected final void initialize(MapData mapData, SLCoordinate2D position)
	{
		// savedStepDetect keeps useStepDetect so WIFI_ONLY can clear it and the other modes can
		// restore it.
		savedStepDetect = config.useStepDetect;
		wifiMapAvailable = mapData.wifiMapAvailable;

		// A given position replaces mapData.networkLocation before the NetworkMap is built from
		// mapData.
		if(position != null)
			mapData.networkLocation = position;

		this.networkMap = new NetworkMap(mapData);
		this.wifiLocator = new WifiLocator(mapData, this.networkMap);

		// A sub-path model exists only when the map data has both a start and an end; otherwise
		// subPathInfo stays null and hasSubpathModel returns false.
		subPathInfo = mapData.hasStartAndEnd() ? new SubPathInfo(mapData.baseMapVersionId, new LinkSequence(mapData.baseLinkSequence),
				mapData.startPosition, mapData.endPosition) : null;

		this.micelloMap = mapData.transformationList;
		// Must stay last: setNavigationMode needs networkMap, wifiLocator and subPathInfo already
		// set.
		setNavigationMode(PositioningSettings.getInstance().initAlgorithmMode);
	}

	/**
	 * An IOException from MapData parsing is printed and then rethrown as a LocationException.
	 */
	protected static MapData parseMapModel(StreamSource mapStream) throws LocationException
	{
		try
		{
			return new MapData(mapStream.stream);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw new LocationException("Json parsing error: IOException");
		}
	}

	/**
	 * Installs a NavigationFilter unless the current tracker is exactly that class. An existing
	 * tracker's position, uncertainty and started state carry over, and a failed reset is only
	 * printed. A first tracker is created stopped, so startNavigation is still needed.
	 */
	private void switchToWifiNavigator()
	{
		if(this.tracker != null && this.tracker.getClass() == NavigationFilter.class)
			return;

		if(this.tracker != null)
		{
			boolean currentListenerState = this.tracker.isStarted();

			IndoorPosition position = this.tracker.getPosition();
			double uncertainty = this.tracker.getUncertainty();

			this.tracker.stop();
			this.tracker.clearListener();
			this.tracker = new NavigationFilter(this.networkMap, wifiLocator);
			this.tracker.setListener(this);

			try
			{
				this.tracker.reset(position, uncertainty);
			}
			catch (LocationException e)
			{
				e.printStackTrace();
			}

			if (currentListenerState)
				this.tracker.start();
		}
		else
		{
			this.tracker = new NavigationFilter(this.networkMap, wifiLocator);
			this.tracker.setListener(this);
		}
	}

	/**
	 * Returns null when there is no transformation list or no transformation for the position's
	 * floor number.
	 */
	public MicelloCoordinate3D convertToMicelloCoordinate(IndoorPosition location)
	{
		if(this.micelloMap == null)
			return null;

		MicelloTransformation transformation = (MicelloTransformation) micelloMap.transformations.get(location.floorNr);

		if(transformation != null)
		{
			// cordinate
			SLCoordinate2D locGeoCoord = location.getCoordinate();
			// convert geo to localPoint
			SLPoint2D locPoint = NetworkMap.geoToOffset(locGeoCoord, transformation.origin, 0.0);
			// scale, then rotate
			locPoint.scale(transformation.scale);
			locPoint.rotate(transformation.rotationRad);
			// get offset position
			GeoCoordinate2D offset = GeoCoordinate2D.add(transformation.origin, transformation.offset);
			// convert point to geo coordinate
			GeoCoordinate2D transformedGeoLoc = NetworkMap.offsetToGeo(locPoint, offset, 0.0);
			MicelloCoordinate2D mapCoord = new MicelloCoordinate2D(transformedGeoLoc);
			return new MicelloCoordinate3D(mapCoord, transformation.micelloLevelId);
		}

		return null;
	}

	// Implementation methods //

	public void onLocationUpdate(IndoorPosition position, double accuracy, SlLocationStatus status, LocationSource source)
	{
		currentLocation = position;
		locationStatus = status;
		locationSource = source;
	}

	public void onHeadingChanged(double newHeading, int accuracy)
	{
		this.heading = newHeading;
	}

	public void onMotionTypeChanged(int motionType) {}

	/**
	 * Needs a tracker, so it is valid only after initialize.
	 */
	public String getMapVersionId()
	{
		return this.tracker.getMap().mapVersionId;
	}

	public final String getMapName()
	{
		return this.tracker.getMap().name;
	}

	/**
	 * Valid only after the first location update; before that currentLocation is null.
	 */
	public Integer getFloorNr()
	{
		return currentLocation.floorNr;
	}

	public static String getSdkVersion()
	{
		return PositioningSettings.getInstance().version.toString();
	}

	/**
	 * The requested mode applies only if there is no sub-path model and a WiFi map exists. A
	 * sub-path model forces SUBPATH, and a map without WiFi forces DR_ONLY; for example,
	 * requesting WIFI_ONLY on a map without WiFi data installs a KalmanTracker.
	 */
	public void setNavigationMode(PositioningMode mode)
	{
		PositioningMode previousMode = this.navigationMode;
		if(this.hasSubpathModel())
			this.navigationMode = PositioningMode.SUBPATH;
		else if(!this.wifiMapAvailable)
			this.navigationMode = PositioningMode.DR_ONLY;
		else
			this.navigationMode = mode;

		switch(this.navigationMode)
		{
			case DR_ONLY:
				// An existing KalmanTracker is kept. Any other tracker is replaced by one seeded
				// with its position and uncertainty, which is restarted if the old one was
				// running.
				if(this.tracker == null || this.tracker.getClass() != KalmanTracker.class)
				{
					if(this.tracker != null)
					{
						boolean currentListenerState = this.tracker.isStarted();

						IndoorPosition position = this.tracker.getPosition();
						double uncertainty = this.tracker.getUncertainty();

						this.tracker.stop();
						this.tracker.clearListener();
						this.tracker = new KalmanTracker(this.networkMap, position, uncertainty);
						this.tracker.setListener(this);

						if (currentListenerState)
							this.tracker.start();
					}
					else
					{
						// With no tracker yet, the Kalman tracker starts at the network map's
						// location on the first listed floor and is left stopped.
						this.tracker = new KalmanTracker(this.networkMap, new IndoorPosition(this.networkMap.location,
								(Integer) this.networkMap.floors.get(0)));
						this.tracker.setListener(this);
					}
				}

				// Every mode except WIFI_ONLY restores the flag saved in initialize or on entering
				// WIFI_ONLY.
				config.useStepDetect = savedStepDetect;
				break;

			case WIFI_ONLY:
				this.switchToWifiNavigator();

				// The flag is saved before it is cleared so a later mode can restore it. Coming from
				// WIFI_ONLY it is already cleared, and the saved value stays.
				if(previousMode != PositioningMode.WIFI_ONLY)
					savedStepDetect = config.useStepDetect;
				config.useStepDetect = false;
				break;

			// DR_WIFI and SUBPATH use the same filter as WIFI_ONLY but keep step detection as
			// saved.
			case DR_WIFI:
				this.switchToWifiNavigator();

				config.useStepDetect = savedStepDetect;
				break;

			case SUBPATH:
				this.switchToWifiNavigator();

				config.useStepDetect = savedStepDetect;
				break;

			default:
				break;
		}
	}

	/**
	 * Both ends must be set; a subPathInfo that lacks either one does not count.
	 */
	public final boolean hasSubpathModel()
	{
		return subPathInfo != null && subPathInfo.startLocation != null && subPathInfo.endLocation != null;
	}

	/**
	 * Routes on the shared GraphBuilder graph. Temporary nodes are added for both positions,
	 * ShortestPathFinder runs from the start node, and the node and edge lists are then cut back
	 * to their saved sizes. Throws when no map is loaded or no path is found.
	 */
	public RouteResult getShortestPath(IndoorPosition from, IndoorPosition to) throws LocationException
	{
		if(this.networkMap == null)
			throw new LocationException("Map is not available!");

		if(this.graphBuilder == null)
			this.graphBuilder = new GraphBuilder(this.networkMap);

		GraphBuilder builder = this.graphBuilder;
		// The saved sizes mark where the temporary nodes and edges begin, so that they can be
		// removed afterwards.
		int nodeCount = builder.nodes.size();
		int edgeCount = builder.edges.size();

		// temporary start node, linked to both ends of the nearest map link
		SLPoint startPoint = builder.map.geoToLocalPoint(from);
		NetPosition startProjection = builder.map.findNearestPosition(startPoint);
		Link startLink = builder.map.getLink(startProjection.linkId);
		SLPoint startLinkPoint = builder.map.positionToPoint(startProjection);
		// New node ids equal their list index, and link end nodes are fetched by using their ids
		// as indices, so node ids must match positions in the list.
		int startNodeIndex = builder.nodes.size();
		Node startNode = new Node(startNodeIndex, "Node_" + startNodeIndex, startPoint);
		builder.nodes.add(startNode);
		Node startLinkNode = new Node(startNodeIndex + 1, "Node_" + (startNodeIndex + 1), startLinkPoint);
		builder.nodes.add(startLinkNode);
		double startDx = startPoint.getX() - startLinkPoint.getX();
		double startDy = startPoint.getY() - startLinkPoint.getY();
		double startDistance = Math.sqrt(startDx * startDx + startDy * startDy);
		int startEdgeIndex = builder.edges.size();
		// Start-side weights are scaled as d / (d + link width), which stays below 1. Example: a
		// start 4 away from a link of width 2 gives 4 / 6 ≈ 0.67; a projection 3 along a link of
		// length 10 gives 3 / 5 = 0.6 and 7 / 9 ≈ 0.78 to the two link ends.
		builder.edges.add(new Edge("Edge_" + startEdgeIndex, startNode, startLinkNode,
				startDistance / (startDistance + startLink.width)));
		Node startLinkFrom = (Node)builder.nodes.get(startLink.startNodeId);
		double startOffset = startProjection.distance;
		Node startLinkTo = (Node)builder.nodes.get(startLink.endNodeId);
		double startRemaining = startLink.length - startProjection.distance;
		builder.edges.add(new Edge("Edge_" + (startEdgeIndex + 1), startLinkNode, startLinkFrom,
				startOffset / (startOffset + startLink.width)));
		builder.edges.add(new Edge("Edge_" + (startEdgeIndex + 2), startLinkNode, startLinkTo,
				startRemaining / (startRemaining + startLink.width)));

		// temporary end node, reached from both ends of the nearest map link
		SLPoint endPoint = builder.map.geoToLocalPoint(to);
		NetPosition endProjection = builder.map.findNearestPosition(endPoint);
		Link endLink = builder.map.getLink(endProjection.linkId);
		SLPoint endLinkPoint = builder.map.positionToPoint(endProjection);
		int endNodeIndex = builder.nodes.size();
		Node endNode = new Node(endNodeIndex, "Node_" + endNodeIndex, endPoint);
		builder.nodes.add(endNode);
		Node endLinkNode = new Node(endNodeIndex + 1, "Node_" + (endNodeIndex + 1), endLinkPoint);
		builder.nodes.add(endLinkNode);
		double endDx = endPoint.getX() - endLinkPoint.getX();
		double endDy = endPoint.getY() - endLinkPoint.getY();
		double endDistance = Math.sqrt(endDx * endDx + endDy * endDy);
		int endEdgeIndex = builder.edges.size();
		// Unlike the start side, this connector carries the raw distance between the link point
		// and the end point.
		builder.edges.add(new Edge("Edge_" + endEdgeIndex, endLinkNode, endNode, endDistance));
		Node endLinkFrom = (Node)builder.nodes.get(endLink.startNodeId);
		double endOffset = endProjection.distance;
		Node endLinkTo = (Node)builder.nodes.get(endLink.endNodeId);
		double endRemaining = endLink.length - endProjection.distance;
		// Mirrors the start side: both link ends lead to the projected end node, with the same
		// scaled weights.
		builder.edges.add(new Edge("Edge_" + (endEdgeIndex + 1), endLinkFrom, endLinkNode,
				endOffset / (endOffset + endLink.width)));
		builder.edges.add(new Edge("Edge_" + (endEdgeIndex + 2), endLinkTo, endLinkNode,
				endRemaining / (endRemaining + endLink.width)));

		// No edge joins the two projected nodes, so when both points project onto the same link
		// the route still passes through one of that link's end nodes.
		ShortestPathFinder solver = new ShortestPathFinder(new EdgeList(builder.edges));
		solver.computeShortestPaths(startNode);
		LinkedList path = solver.pathTo(endNode);

		// remove the temporary nodes and edges again
		for(int i = builder.nodes.size() - 1; i >= nodeCount; i--)
			builder.nodes.remove(i);
		for(int i = builder.edges.size() - 1; i >= edgeCount; i--)
			builder.edges.remove(i);

		if(path == null)
			throw new LocationException("Shortest path failed.");

		// Reported lengths are straight-line distances between consecutive path points in local
		// coordinates, not the edge weights. Example: points (0,0), (3,4) and (3,10) give segments
		// 5 and 6, a total of 11 and three positions.
		double totalLength = 0.0;
		List segmentLengths = new LinkedList<>();
		List positions = new LinkedList<>();
		SLPoint2D previousPoint = null;
		for(Node node : (LinkedList<Node>)path)
		{
			SLPoint point = node.location;
			if(previousPoint != null)
			{
				double dx = previousPoint.getX() - point.getX();
				double dy = previousPoint.getY() - point.getY();
				double segmentLength = Math.sqrt(dx * dx + dy * dy);
				segmentLengths.add(Double.valueOf(segmentLength));
				totalLength = totalLength + segmentLength;
			}
			positions.add(builder.map.toGeoPoint(point));
			previousPoint = point;
		}

		return new RouteResult(positions, totalLength, segmentLengths);
	}
}
