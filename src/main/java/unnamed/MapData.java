package unnamed;

import com.fasterxml.jackson.core.JsonParseException;
import com.dorvofen.location.MapParseException;
import com.dorvofen.location.MissingFieldException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A complete network object that contains all information in the network,
 * including nodes and links. Also there is a transformation list. This is the
 * model class used in JSON parsing.
 * 
 */
public final class MapData {

	/**
	 * Shared across all instances. Each parse can change it through readSetting and logApp.
	 */
	private static final PositioningSettings settings = PositioningSettings.getInstance();

	/**
	 * Date of the data description.
	 */
	String dataDate;

	/**
	 * Venue's name.
	 */
	String name;

	/**
	 * The version id of the network map.
	 */
	String mapVersionId = null;

	/**
	 * The id for a network map.
	 */
	String mapId = null;

	/**
	 * Venue's id.
	 */
	String venueId = null;

	/**
	 * The customer id.
	 */
	String customerId = null;

	/**
	 * List of MicelloTransformation.
	 */
	MicelloMap transformationList = null;

	/**
	 * Network location in geo-coordinates. Base position of the network
	 * map.
	 */
	com.dorvofen.location.SLCoordinate2D networkLocation;

	/**
	 * Network orientation in radians (given in degrees in the data).
	 */
	double networkOrientation;

	/**
	 * Nodes are the nodes in a network map. They represent unique locations in
	 * a map that connect other locations. They have a position and a type.
	 */
	ArrayList nodes;

	/**
	 * Links are the links in a network map, and represent logical connections
	 * between nodes.
	 */
	ArrayList links;

	/**
	 * LinkSequence is an ordered set of Link Ids for a link sequence along a
	 * route.
	 */
	ArrayList linkOrder;

	/**
	 * WiFi Links. Each WiFi Link contains Wi-Fi fingerprints.
	 */
	ArrayList wifiLinks; // wifiLinks[0] is a placeholder element

	/**
	 * floor numbers are a list of floors that this network spans over
	 */
	ArrayList floorNumbers;

	/**
	 * List of all Bssid in Map.
	 */
	ArrayList allBssids;

	/**
	 * Boolean is true if Wi-Fi data are available for this map.
	 */
	boolean wifiMapAvailable;

	/**
	 * HashMap<MeasurementId,ArrayList<Integer>>
	 */
	HashMap bssidLinks;

	/**
	 * baseMap ID for this instance of map.
	 */
	String baseMapVersionId = null;

	/**
	 * Base link sequence.
	 */
	ArrayList baseLinkSequence;

	/**
	 * Start Position
	 */
	com.dorvofen.location.IndoorPosition startPosition = null;

	/**
	 * End Position
	 */
	com.dorvofen.location.IndoorPosition endPosition = null;

	/**
	 * @return true if environment has indoor start and end data
	 */
	boolean hasStartAndEnd () {
		return (startPosition != null && endPosition != null);
	}
	
	/**
	 * Parses the map from a JSON stream.
	 */
	public MapData(InputStream map) throws MapParseException {

			linkOrder = new ArrayList();
			
			links = new ArrayList();
			// Placeholder at index 0, so each real link's id equals its list index, starting at 1.
			Link nullLink = new Link(0, new SLPoint(0.0, 0.0, 0), new SLPoint(0.0, 0.0, 0),0,0,0.0, NetworkMap.findConnectionType(0));
			links.add(nullLink);
			
			nodes = new ArrayList();
			// Placeholder node at index 0, so a node's id equals its list index, starting at 1.
			NetworkNode nullNode = new NetworkNode(0,new ArrayList(), new SLPoint(0.0, 0.0, 0), NetworkMap.findNodeType(0));
			nodes.add(nullNode);
			
			floorNumbers = new ArrayList();

			wifiMapAvailable = false;

			allBssids = new ArrayList(); // ArrayList<MeasurementId>

			bssidLinks = new HashMap(); // HashMap<MeasurementId, ArrayList<Integer>>
			// Stays null unless the stream has an "L" key. wifiMapAvailable tells which case
			// applies.
			wifiLinks = null; // ArrayList<WifiLink> wifiLinks
			
			baseMapVersionId = null;
			baseLinkSequence = new ArrayList();
			startPosition = null;
			endPosition = null;
		try {

			int count = 0;
			int wifiCount = 0;
			com.fasterxml.jackson.core.JsonFactory jsonF = new com.fasterxml.jackson.core.JsonFactory();
	
			// parse JSON stream
			com.fasterxml.jackson.core.JsonParser jp = jsonF.createParser(map);
			// Consumes the root object's opening token.
			jp.nextToken();
			
			// Each pass reads one top-level key. More than 100000 keys aborts the parse.
			while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
				if (count++ >= 100000) {
					throw new MapParseException(
							"Hit the iteration threshold, parsing failed.");
				}

				String currentKey = jp.currentName();
				// From here every branch must consume exactly the value: a scalar needs nothing
				// more, and an object or array must be read through its end token. Otherwise the
				// next pass misreads a key.
				jp.nextToken(); // skip token and go to the field value

				if ("MicelloTransformationList".equals(currentKey)) {
	
					transformationList = MicelloMap.parse(jp);
					
				} else if ("dataDate".equals(currentKey)) {
					
					dataDate = jp.getText();
	
				} else if ("name".equals(currentKey)) {
					
					name = jp.getText();
					
				} else if ("mapVersionId".equals(currentKey)) {
					
					mapVersionId = jp.getText();
					
				} else if ("mapId".equals(currentKey)) {
					
					mapId = jp.getText();
					
				} else if ("venueId".equals(currentKey)) {
					
					venueId = jp.getText();
					
				} else if ("customerId".equals(currentKey)) {
					
					customerId = jp.getText();
									
				} else if ("baseMapVersionId".equals(currentKey)) {
					
					baseMapVersionId = jp.getText();
					
				} else if ("networkOrientation".equals(currentKey)) {
					
					// Degrees to radians, e.g. 90 becomes about 1.5708.
					networkOrientation = (jp.getDoubleValue()*Math.PI)/180.0;
					
				} else if ("networkLocation".equals(currentKey)) {
					
					Double latitude = null;
					Double longitude = null;
					
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) { 
						String key = jp.currentName(); // read key
						jp.nextToken(); // go to the value token
						
						if ("latitude".equals(key)) {
							latitude = jp.getDoubleValue();
						} else if ("longitude".equals(key)) {
							longitude = jp.getDoubleValue();
						} else {
							// skip unknown fields, with any nested object or array
							jp.skipChildren();
						}
					}
					
					// Both coordinates are required here, unlike startPosition and endPosition,
					// which default to 0.
					if (latitude == null) {
						throw new MissingFieldException("latitude field is missing");
					} 
					if (longitude == null) {
						throw new MissingFieldException("longitude field is missing");
					} 
					
					networkLocation = new com.dorvofen.location.SLCoordinate2D(latitude,longitude);
	
				} else if ("nodes".equals(currentKey)) {
					
					// Each array element is one node object.
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
	
						Double x = null;
						Double y = null;
						Integer floorNr = null;
						Integer nodeType = null;
						
						while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
							String key = jp.currentName(); // read key
							jp.nextToken(); // go to the value token
							
							if ("x".equals(key)) {
								x = jp.getDoubleValue();
							} else if ("y".equals(key)) {
								y = jp.getDoubleValue();
							} else if ("floorNr".equals(key)) {
								floorNr = jp.getIntValue();
							} else if ("type".equals(key)) {
								nodeType = jp.getIntValue();
							} else if ("id".equals(key)) {
								// The JSON id is read and discarded. A node's id is its 1-based
								// position in the "nodes" array, e.g. the third element gets id 3.
								jp.getIntValue(); // optional ID field, not used
							} else {
								// skip unknown fields, with any nested object or array
								jp.skipChildren();
							}
						}
						
						if (x == null) {
							throw new MissingFieldException("x field is missing");
						} 
						if (y == null) {
							throw new MissingFieldException("y field is missing");
						}
						if (floorNr == null) {
							throw new MissingFieldException("floorNr field is missing");
						} 
						if (nodeType == null) {
							throw new MissingFieldException("node type field is missing");
						} 
	
						// use array element number as an ID instead (start at one, because zero is the "invalid" null element)
						int id = nodes.size();
						SLPoint p = new SLPoint(x, y, floorNr);
						// Incident links are filled in later by populateLinkNodeInfo.
						nodes.add(new NetworkNode(id, null, p , NetworkMap.findNodeType(nodeType)));
						// Each distinct floor is recorded once; the list is sorted after parsing.
						if (!floorNumbers.contains(floorNr))
							floorNumbers.add(floorNr);
					}	
	
				} else if ("links".equals(currentKey)) {
					
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
	
						Integer node1 = null;
						Integer node2 = null;
						Integer linkType = null;
						Double width = null;
						
						while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
							String key = jp.currentName(); // read key
							jp.nextToken(); // go to the value token
							
							if ("node1".equals(key)) { // ID for node1
								node1 = jp.getIntValue();
							} else if ("node2".equals(key)) { // ID for node2
								node2 = jp.getIntValue();
							} else if ("width".equals(key)) { // width of the link
								width = jp.getDoubleValue();
							} else if ("type".equals(key)) { // type of the link
								linkType = jp.getIntValue();
							} else if ("id".equals(key)) { // optional ID field, not used
								jp.getIntValue();
							} else {
								// skip unknown fields, with any nested object or array
								jp.skipChildren();
							}
						}
						
						if (node1 == null) {
							throw new MissingFieldException("node1 field is missing");
						}
						if (node2 == null) {
							throw new MissingFieldException("node2 field is missing");
						}
						if (width == null) {
							throw new MissingFieldException("width field is missing");
						}
						if (linkType == null) {
							throw new MissingFieldException("type field is missing");
						}
						
						// use array element number as an ID instead (start at one, because zero is the "invalid" null element)
						int id = links.size();
						
						// node1 and node2 index the nodes list, so they must be 1-based positions
						// in "nodes"; 0 refers to the placeholder. Endpoint positions stay null
						// until populateLinkNodeInfo runs after the loop, so "links" may appear
						// before "nodes" in the stream.
						links.add(new Link(id, null, null, (int)node1, (int)node2, width, NetworkMap.findConnectionType(linkType)));
					}
	
				} else if ("linkSequence".equals(currentKey)) {
					
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
						int linkId = jp.getIntValue(); // get value after id field
						// Ids are stored as given and are not checked against links.
						linkOrder.add(linkId);
					}
				} 
				// parsing wifi links "L" from json
				else if ("L".equals(currentKey)) {
					wifiLinks = new ArrayList();
					// Placeholder at index 0, so the first parsed WiFi link is at index 1.
					wifiLinks.add(0, new WifiLink(0, 0.0, new HashMap(), 0));
	
					if (jp.currentToken() != com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
						throw new MapParseException("L is not an array. Parsing failed.");
					}
	
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
						// This counter spans the whole parse and caps "L" elements at 100000.
						if (wifiCount++ >= 100000) {
							throw new MapParseException(
									"Hit the iteration threshold, parsing failed.");
						}
	
						Integer n = null;
						Double di = null;
						Integer id = null;
						
						ArrayList listBssid = new ArrayList();
						HashMap DHashMap = new HashMap();
	
						while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
							String key = jp.currentName(); // read key
							jp.nextToken(); // get value after id field
	
							// JSON parsing
							if ("id".equals(key)) {
								id = jp.getIntValue();
							} else if ("n".equals(key)) {
								n = jp.getIntValue();
							} else if ("di".equals(key)) {
								di = jp.getDoubleValue();
							} else if ("D".equals(key)) {
	
								while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
									MeasurementId bssid = null; 
									ArrayList listRssi = new ArrayList();
									Short rs = null;
	
									while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
										String key2 = jp.currentName(); // read key
										jp.nextToken(); // get value after id field
	
										if ("b".equals(key2)) {
											// Lowercased so that the same address in upper or
											// lower case yields the same text.
											bssid = new MeasurementId(jp.getText().toLowerCase());
											// The BSSID is recorded for this link even if no
											// readings follow.
											listBssid.add(bssid);
	
											// Linear lookup that depends on MeasurementId
											// equality.
											if (allBssids.indexOf(bssid) < 0)
												allBssids.add(bssid);
										} else if ("r".equals(key2)) {
											while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
												// Scaled by 100 and narrowed to short, truncating
												// toward zero: -72.45 becomes -7245. Values beyond
												// ±327.67 wrap around in the int-to-short narrowing.
												rs = (short) (10 * 10 * (jp
														.getDoubleValue()));
												listRssi.add(rs);
											}
										} else {
											// Other entries are ignored, with any nested object or array.
											jp.skipChildren();
										}
									}
									// A fingerprint is kept only if it has a "b" and at least one
									// "r" value.
									if (!listRssi.isEmpty()) {
										if (bssid != null) {
											// If "b" repeats within one "D", the later readings
											// replace the earlier ones.
											DHashMap.put(bssid, listRssi);
										}
									}
								} // end - "D"-Object
							} // end else if("D")
							else {
								// skip unknown fields, with any nested object or array
								jp.skipChildren();
							}
						} // end object in array "L"
	
						/**
						 * Check whether all required parameters could be
						 * retrieved.
						 */
						if (n == null) {
							throw new MissingFieldException("n field is missing");
						}
						if (di == null) {
							throw new MissingFieldException("di field is missing");
						}
						if (id == null) {
							throw new MissingFieldException("id field is missing");
						}
	
						/**
						 * Construct additional bssid-hash-map "bssid -> linkID"
						 * for retrieving information for a specific bssid. At
						 * runtime we now can search for bssid and retrieve all
						 * links that have information for this bssid.
						 */
						for (MeasurementId bssid : (ArrayList<MeasurementId>) listBssid) {
							ArrayList<Integer> linklist;
	
							if (bssidLinks.containsKey(bssid)) { // bssid already in hash map
								linklist = (ArrayList<Integer>) bssidLinks.get(bssid);
							} else { // create new entry in hash map
								linklist = new ArrayList<Integer>();
							}
							// Stores the element's "id" field, not its index in wifiLinks.
							linklist.add(id);
							bssidLinks.put(bssid, linklist);
						}
	
						/**
						 * Add parsed numbers to output map.
						 */
	
						wifiLinks.add(wifiLinks.size(), new WifiLink(n, di,
								DHashMap, id));
	
					}
	
					// Set only after the whole array is read. An empty "L" array still sets it,
					// leaving only the placeholder.
					wifiMapAvailable = true;
				} // end else if("L")
				else if ("startPosition".equals(currentKey)) {
					// Missing fields default to 0, and even an empty object makes the position
					// non-null for hasStartAndEnd.
					int floorNr = 0;
					double latitude = 0.0;
					double longitude = 0.0;
					
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
						String key = jp.currentName(); // read key
						jp.nextToken(); // go to the value token
						
						if ("latitude".equals(key)) {
							latitude = jp.getDoubleValue();
						} else if ("longitude".equals(key)) {
							longitude = jp.getDoubleValue();
						} else if ("floorNr".equals(key)) {
							floorNr = jp.getIntValue();
						} else {
							// skip unknown fields, with any nested object or array
							jp.skipChildren();
						}
					}
					
					startPosition = new com.dorvofen.location.IndoorPosition(latitude, longitude, floorNr);
					
				} else if ("endPosition".equals(currentKey)) {
					
					int floorNr = 0;
					double latitude = 0.0;
					double longitude = 0.0;
					
					while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
						String key = jp.currentName(); // read key
						jp.nextToken(); // go to the value token
						
						if ("latitude".equals(key)) {
							latitude = jp.getDoubleValue();
						} else if ("longitude".equals(key)) {
							longitude = jp.getDoubleValue();
						} else if ("floorNr".equals(key)) {
							floorNr = jp.getIntValue();
						} else {
							// skip unknown fields, with any nested object or array
							jp.skipChildren();
						}
					}

					endPosition = new com.dorvofen.location.IndoorPosition(latitude, longitude, floorNr);
					
				} else if ("baseLinkSequence".equals(currentKey)) {
					// If the value is not an array, nothing more is read.
					if (jp.currentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
						while (jp.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
							int linkId = jp.getIntValue(); // get value after id field
							baseLinkSequence.add(linkId);
						}
					}
				}
				else if ("baseMapVersionId".equals(currentKey)) {
					baseMapVersionId = jp.getText();
				}
				else if (settings.readSetting(jp, currentKey)) {
					// the settings consumed this value
					continue;
				}
				else {
					// skip this value
					if (jp.currentToken() != null)
						jp.skipChildren();
				}
			}
	
			jp.close();
		} catch (JsonParseException e) {
			throw new MapParseException(
					"jackson parser error", e);
		} catch (IOException e) {
			throw new MapParseException(
					"io error", e);
		}

		// Runs after the whole stream is read, so sections may appear in any order.
		populateLinkNodeInfo();
		
		/**
		 * Sort the array of floor numbers.
		 */
		Collections.sort(floorNumbers);
		
		// Sets a shared flag from this map's data.
		settings.logApp = hasStartAndEnd();
	}
	
	/**
	 * Appends all links to nodes and locations to links.
	 */
	private void populateLinkNodeInfo() {
		int length = links.size();

		int nodesLength = nodes.size();
		// Starts at 1 to skip the placeholder link.
		for (int linkId = 1; linkId < length; linkId++) {
			
			Link linksIncident = (Link) links.get(linkId);
			SLPoint p1 = ((NetworkNode) nodes.get(linksIncident.startNodeId)).position;
			SLPoint p2 = ((NetworkNode) nodes.get(linksIncident.endNodeId)).position;
			links.set(linkId, new Link(linksIncident.linkId, p1,p2,linksIncident.startNodeId,linksIncident.endNodeId,linksIncident.width, linksIncident.type));
		}
			
		// Includes node 0, whose list always holds the placeholder link because that link's ends
		// are both 0. Cost is nodes × links.
		for (int nodeIndex = 0; nodeIndex < nodesLength; nodeIndex++) {
			ArrayList linksIncident = new ArrayList();
			Link linki;

			for (int linkIndex = 0; linkIndex < length; linkIndex++) {
				linki = (Link) links.get(linkIndex);

				if (linki.startNodeId == nodeIndex
						|| linki.endNodeId == nodeIndex) {
					linksIncident.add(linki);
				}
			}

			NetworkNode temp = (NetworkNode) nodes.get(nodeIndex);
			nodes.set(nodeIndex, new NetworkNode(nodeIndex,linksIncident,temp.position,temp.type));
		}

	}
	
	@Override
	public final String toString() {
		String output = "";

		output += "dataDate=" + dataDate;
		output += ", name=" + name;
		output += ", mapVersionId=" + mapVersionId;
		output += ", mapId=" + mapId;
		output += ", venueId=" + venueId;
		output += ", networkLocation=" + networkLocation;
		output += ", networkOrientation=" + networkOrientation;
		output += ", nodes=" + nodes.toString();
		output += ", links=" + links.toString();
		output += ", linkOrder=" + linkOrder;
		output += ", wifiLinks=" + wifiLinks;
		output += ", listOfAllBssidInMap=" + allBssids;
		output += ", wifiMapAvailable=" + wifiMapAvailable;
		output += ", baseMapVersionId=" + baseMapVersionId;
		output += ", startPosition=" + startPosition;
		output += ", endPosition=" + endPosition;		
		
		return output;
	}

	
}
