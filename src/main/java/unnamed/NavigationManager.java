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

/**
 * Owns the active PositionTracker and swaps its type by mode, carrying position, uncertainty and
 * started state across swaps. It also receives that tracker's updates.
 */
public class NavigationManager implements FloorListener
{
	public IndoorPosition currentLocation;
	public SlLocationStatus locationInfo;
	public LocationSource stateCallback;
	public PositionTracker listener = null;

	public PositioningSettings config;

	private NetworkMap mapData;
	private GraphBuilder pathFinder;
	private PositioningMode navigationMode;
	private boolean hasNavigationHint;
	public double heading;

	private boolean savedWifiFlag;
	private MicelloMap mapIndex;
	private SubPathInfo navigationSystem;
	private WifiLocator matcher;

	public NavigationManager()
	{
		config = PositioningSettings.getInstance();

		currentLocation = null;
		navigationSystem = null;
		mapData = null;
		matcher = null;

		hasNavigationHint = false;
		pathFinder = null;
	}

	public void startNavigation()
	{
		if(this.listener != null)
			this.listener.start();
	}

	public void stopNavigation()
	{
		if(this.listener != null)
			this.listener.stop();
	}

	protected final void initialize(MapData mapData, SLCoordinate2D position)
	{
		// savedWifiFlag keeps useStepDetect so WIFI_ONLY can clear it and the other modes can
		// restore it.
		savedWifiFlag = config.useStepDetect;
		hasNavigationHint = mapData.wifiMapAvailable;

		// A given position replaces the map's networkLocation before the models are built from the
		// map.
		if(position != null)
			mapData.networkLocation = position;

		this.mapData = new NetworkMap(mapData);
		this.matcher = new WifiLocator(mapData, this.mapData);

		// A subpath model exists only when the map has both a start and an end position.
		navigationSystem = mapData.hasStartAndEnd() ? new SubPathInfo(mapData.baseMapVersionId, new LinkSequence(mapData.baseLinkSequence),
				mapData.startPosition, mapData.endPosition) : null;

		this.mapIndex = mapData.transformationList;
		// Must stay last: setNavigationMode needs mapData, matcher and navigationSystem already
		// set.
		setNavigationMode(PositioningSettings.getInstance().initAlgorithmMode);
	}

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

	private void switchToWifiNavigator()
	{
		// Exact class check; a subclass of NavigationFilter would be replaced.
		if(this.listener != null && this.listener.getClass() == NavigationFilter.class)
			return;

		if(this.listener != null)
		{
			// State is read before stop so the replacement starts only if the old tracker was
			// running.
			boolean currentListenerState = this.listener.isStarted();

			IndoorPosition position = this.listener.getPosition();
			double uncertainty = this.listener.getUncertainty();

			this.listener.stop();
			this.listener.clearListener();
			this.listener = new NavigationFilter(this.mapData, matcher);
			this.listener.setListener(this);

			try
			{
				this.listener.reset(position, uncertainty);
			}
			catch (LocationException e)
			{
				// If reset fails, the new filter is kept without the carried position.
				e.printStackTrace();
			}

			if (currentListenerState)
				this.listener.start();
		}
		else
		{
			// The first filter is created stopped and without a reset.
			this.listener = new NavigationFilter(this.mapData, matcher);
			this.listener.setListener(this);
		}
	}

	/**
	 * Returns null without a transformation list or a transformation for the floor. Order matters:
	 * project to local, scale, rotate, then place relative to origin plus offset.
	 */
	public MicelloCoordinate3D convertToMicelloCoordinate(IndoorPosition location)
	{
		if(this.mapIndex == null)
			return null;

		MicelloTransformation transformation = (MicelloTransformation) mapIndex.transformations.get(location.floorNr);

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

	public void onLocationUpdate(IndoorPosition position, double heading, SlLocationStatus status, LocationSource callback)
	{
		currentLocation = position;
		locationInfo = status;
		stateCallback = callback;
	}

	public void onHeadingChanged(double newHeading, int type)
	{
		this.heading = newHeading;
	}

	public void onFloorChanged(int newFloor) {}

	public String getMapVersionId()
	{
		return this.listener.getMap().label;
	}

	public final String getMapName()
	{
		return this.listener.getMap().name;
	}

	/**
	 * currentLocation is null until the first onLocationUpdate.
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
	 * Priority: a subpath model forces SUBPATH, a missing Wi-Fi map forces DR_ONLY, and only
	 * otherwise is the requested mode used.
	 */
	public void setNavigationMode(PositioningMode mode)
	{
		PositioningMode previousMode = this.navigationMode;
		if(this.hasSubpathModel())
			this.navigationMode = PositioningMode.SUBPATH;
		else if(!this.hasNavigationHint)
			this.navigationMode = PositioningMode.DR_ONLY;
		else
			this.navigationMode = mode;

		switch(this.navigationMode)
		{
			case DR_ONLY:
				if(this.listener == null || this.listener.getClass() != KalmanTracker.class)
				{
					if(this.listener != null)
					{
						boolean currentListenerState = this.listener.isStarted();

						IndoorPosition position = this.listener.getPosition();
						double uncertainty = this.listener.getUncertainty();

						this.listener.stop();
						this.listener.clearListener();
						this.listener = new KalmanTracker(this.mapData, position, uncertainty);
						this.listener.setListener(this);

						if (currentListenerState)
							this.listener.start();
					}
					else
					{
						// The first tracker starts at the map location on floors.get(0), so floors
						// must not be empty.
						this.listener = new KalmanTracker(this.mapData, new IndoorPosition(this.mapData.location,
								(Integer) this.mapData.floors.get(0)));
						this.listener.setListener(this);
					}
				}

				config.useStepDetect = savedWifiFlag;
				break;

			case WIFI_ONLY:
				this.switchToWifiNavigator();

				// The flag is saved before it is cleared so a later mode can restore it. Coming from
				// WIFI_ONLY it is already cleared, and the saved value stays.
				if(previousMode != PositioningMode.WIFI_ONLY)
					savedWifiFlag = config.useStepDetect;
				config.useStepDetect = false;
				break;

			case DR_WIFI:
				this.switchToWifiNavigator();

				config.useStepDetect = savedWifiFlag;
				break;

			case SUBPATH:
				this.switchToWifiNavigator();

				config.useStepDetect = savedWifiFlag;
				break;

			default:
				break;
		}
	}

	public final boolean hasSubpathModel()
	{
		return navigationSystem != null && navigationSystem.startLocation != null && navigationSystem.endLocation != null;
	}

	/**
	 * The graph is built once and cached. Each call appends temporary nodes and edges and removes
	 * them afterwards, so calls must not overlap.
	 */
	public RouteResult getShortestPath(IndoorPosition from, IndoorPosition to) throws LocationException
	{
		if(this.mapData == null)
			throw new LocationException("Map is not available!");

		if(this.pathFinder == null)
			this.pathFinder = new GraphBuilder(this.mapData);

		GraphBuilder builder = this.pathFinder;
		int nodeCount = builder.nodes.size();
		int edgeCount = builder.edges.size();

		// temporary start node, linked to both ends of the nearest map link
		SLPoint startPoint = builder.mapData.geoToLocalPoint(from);
		NetPosition startProjection = builder.mapData.findNearestPosition(startPoint);
		Link startLink = builder.mapData.getLink(startProjection.linkId);
		SLPoint startLinkPoint = builder.mapData.positionToPoint(startProjection);
		// Node indexes equal list positions: the start point, then its projection on the link.
		int startNodeIndex = builder.nodes.size();
		Node startNode = new Node(startNodeIndex, "Node_" + startNodeIndex, startPoint);
		builder.nodes.add(startNode);
		Node startLinkNode = new Node(startNodeIndex + 1, "Node_" + (startNodeIndex + 1), startLinkPoint);
		builder.nodes.add(startLinkNode);
		double startDx = startPoint.getX() - startLinkPoint.getX();
		double startDy = startPoint.getY() - startLinkPoint.getY();
		double startDistance = Math.sqrt(startDx * startDx + startDy * startDy);
		int startEdgeIndex = builder.edges.size();
		// Edge weight is distance/(distance + link weight), e.g. 3 and 1 give 0.75.
		builder.edges.add(new Edge("Edge_" + startEdgeIndex, startNode, startLinkNode,
				startDistance / (startDistance + startLink.width)));
		Node startLinkFrom = (Node)builder.nodes.get(startLink.startNodeId);
		double startOffset = startProjection.distance;
		Node startLinkTo = (Node)builder.nodes.get(startLink.endNodeId);
		// Splits the link at the projection, e.g. a 10 m link with offset 4 leaves 4 and 6.
		double startRemaining = startLink.length - startProjection.distance;
		// Joins the projected point with both ends of the link.
		builder.edges.add(new Edge("Edge_" + (startEdgeIndex + 1), startLinkNode, startLinkFrom,
				startOffset / (startOffset + startLink.width)));
		builder.edges.add(new Edge("Edge_" + (startEdgeIndex + 2), startLinkNode, startLinkTo,
				startRemaining / (startRemaining + startLink.width)));

		// temporary end node, reached from both ends of the nearest map link
		SLPoint endPoint = builder.mapData.geoToLocalPoint(to);
		NetPosition endProjection = builder.mapData.findNearestPosition(endPoint);
		Link endLink = builder.mapData.getLink(endProjection.linkId);
		SLPoint endLinkPoint = builder.mapData.positionToPoint(endProjection);
		int endNodeIndex = builder.nodes.size();
		Node endNode = new Node(endNodeIndex, "Node_" + endNodeIndex, endPoint);
		builder.nodes.add(endNode);
		Node endLinkNode = new Node(endNodeIndex + 1, "Node_" + (endNodeIndex + 1), endLinkPoint);
		builder.nodes.add(endLinkNode);
		double endDx = endPoint.getX() - endLinkPoint.getX();
		double endDy = endPoint.getY() - endLinkPoint.getY();
		double endDistance = Math.sqrt(endDx * endDx + endDy * endDy);
		int endEdgeIndex = builder.edges.size();
		builder.edges.add(new Edge("Edge_" + endEdgeIndex, endLinkNode, endNode, endDistance));
		Node endLinkFrom = (Node)builder.nodes.get(endLink.startNodeId);
		double endOffset = endProjection.distance;
		Node endLinkTo = (Node)builder.nodes.get(endLink.endNodeId);
		double endRemaining = endLink.length - endProjection.distance;
		builder.edges.add(new Edge("Edge_" + (endEdgeIndex + 1), endLinkFrom, endLinkNode,
				endOffset / (endOffset + endLink.width)));
		builder.edges.add(new Edge("Edge_" + (endEdgeIndex + 2), endLinkTo, endLinkNode,
				endRemaining / (endRemaining + endLink.width)));

		ShortestPathFinder solver = new ShortestPathFinder(new EdgeList(builder.edges));
		solver.computeShortestPaths(startNode);
		LinkedList path = solver.pathTo(endNode);

		// remove the temporary nodes and edges again
		for(int i = builder.nodes.size() - 1; i >= nodeCount; i--)
			builder.nodes.remove(i);
		for(int i = builder.edges.size() - 1; i >= edgeCount; i--)
			builder.edges.remove(i);

		// A null path means the end cannot be reached from the start.
		if(path == null)
			throw new LocationException("Shortest path failed.");

		double totalLength = 0.0;
		List segmentLengths = new LinkedList<>();
		List positions = new LinkedList<>();
		SLPoint2D previousPoint = null;
		// n path nodes give n-1 segments, e.g. (0,0) to (3,4) adds 5 to totalLength.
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
			positions.add(builder.mapData.toGeoPoint(point));
			previousPoint = point;
		}

		return new RouteResult(positions, totalLength, segmentLengths);
	}
}
