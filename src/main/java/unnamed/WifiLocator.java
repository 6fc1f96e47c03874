package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Locates positions by comparing scans against RSSI predicted along map links. Candidate positions
 * are NetPosition values sampled every distanceInterval along a link.
 */
public final class WifiLocator extends WifiMap {
	
	private static final PositioningSettings settings = PositioningSettings.getInstance();
	
	NetworkMap networkMap;
	
	private HashMap linksByMac;
	boolean mapAvailable;
	
	public WifiLocator(MapData data, NetworkMap networkMap) {
		
			super();
			
			this.networkMap = networkMap;
			
			this.links = data.wifiLinks;
			this.macs = data.allBssids;
			this.mapAvailable = data.wifiMapAvailable;
			this.linksByMac = data.bssidLinks;
	}
	
	
	/**
	 * Keeps only scans whose id the map knows and whose RSSI is strictly above
	 * minWifiExpectedLevel, in input order. Empty input gives an empty list.
	 */
	public List filterScans(List scans) {
		
		List out = new ArrayList();
		
		for (Measurement scan : (List<Measurement>) scans) {
			if (containsMac(scan.getId())) {
				if (scan.getRssi() > settings.minWifiExpectedLevel)
					out.add(scan);
			}
		}
		
		return out;
	}
	
	@Override
	public String toString() {
		String out = "WiFi map informmation: \n";
		if (mapAvailable) {
			out += "wifi map is available!\n";
			// Index 0 of links is skipped here and in every loop below that starts at 1.
			for (int i=1, nl = links.size(); i<nl; i++) {
				out += ((WifiLink) links.get(i)).toString() + "\n";
			}
		}
		else
			out += "wifi map is not available!\n";
		
		return out;
	}
	
	/**
	 * Each link yields numberOfPoints positions at 0, d, 2d and so on. For example, 4 points with
	 * an interval of 2.5 give 0, 2.5, 5.0 and 7.5.
	 */
	public ArrayList allPoints() {
		
		ArrayList out = new ArrayList();
		NetPosition aux;
		WifiLink auxLink;
		int nlinks = links.size();
		int nPoints;
		
		for (int i=1; i<nlinks; i++) {
			auxLink = (WifiLink) links.get(i);
			nPoints = auxLink.numberOfPoints;
			for (int j=0; j<nPoints; j++) {
				aux = new NetPosition(i, j*auxLink.distanceInterval);
				out.add(aux);
			}
		}
		
		return out;
	}
	
	/**
	 * Same sampling as allPoints, but only for links that networkMap reports on floorNr.
	 */
	public ArrayList pointsOnFloor(int floorNr) {
		
		ArrayList out = new ArrayList();
		NetPosition aux;
		WifiLink auxLink;
		int nlinks = links.size();
		int nPoints;
		
		for (int i=1; i<nlinks; i++) {
			auxLink = (WifiLink) links.get(i);
			if (networkMap.isLinkOnFloor(auxLink.linkId, floorNr)) {
				nPoints = auxLink.numberOfPoints;
				for (int j=0; j<nPoints; j++) {
					aux = new NetPosition(i, j*auxLink.distanceInterval);
					out.add(aux);
				}
			}
		}
		
		return out;
	}
	
	public ArrayList expandToFloors(ArrayList positions) {
		
		// Detect which floors are present in the list of positions
		Set<Integer> floors = new TreeSet<Integer>();
		
		NetPosition aux;
		int[] auxFloors;
		
		for (int i=0, n=positions.size(); i<n; i++) {
			
			aux = (NetPosition) positions.get(i);
			
			// floors of the two end nodes of the position's link
			Link link = (Link) networkMap.links.get(aux.linkId);
			// Only positions whose link starts and ends on the same floor add a floor. Positions
			// on a link between floors add nothing.
			auxFloors = new int[2];
			auxFloors[0] = ((NetworkNode) networkMap.nodes.get(link.startNodeId)).position.floorNr;
			auxFloors[1] = ((NetworkNode) networkMap.nodes.get(link.endNodeId)).position.floorNr;
			
			if (auxFloors[0] == auxFloors[1])
				floors.add(auxFloors[0]);
			
		}
		
		// Get all points on the detected floors
		ArrayList out = new ArrayList();
		WifiLink auxLink;
		int nlinks = links.size();
		
		// A link reported on several detected floors has its points added once per matching floor.
		for (int i=1; i<nlinks; i++) {
			
			auxLink = (WifiLink) links.get(i);
			
			for (Integer num : floors) {
				if (networkMap.isLinkOnFloor(auxLink.linkId, num)) {
					
					for (int j=0; j<auxLink.numberOfPoints; j++) {
						aux = new NetPosition(i, j*auxLink.distanceInterval);
						out.add(aux);
					}
					
				}
			}
			
		}
		
		return out;
	}
	
	public ArrayList withNeighbors(ArrayList inPositions) {
		
		// Extract link IDs from the input positions
				Set<Integer> inLinks = new TreeSet<Integer>();
				for (int i=0, n=inPositions.size(); i<n; i++) {
					inLinks.add(((NetPosition) inPositions.get(i)).linkId);
				}
				
				// Expand these link IDs with their immediate neighbors
				Set<Integer> outLinks = new TreeSet<Integer>(inLinks);
				Set<Integer> aux;
				
				// Seeding outLinks with inLinks keeps the input links even when they have no
				// neighbours. The TreeSet samples each link once, in ascending id order.
				for (Integer lid : inLinks) {
					aux = networkMap.getNeighborLinkIds(lid);
					outLinks.addAll(aux);
				}
				
				// Get all of the points on the expanded list
				ArrayList out = new ArrayList();
				WifiLink auxLink;
				
				for (Integer lid : outLinks) {
					
					// lid is used directly as an index into links.
					auxLink = (WifiLink) links.get(lid);
					
					for (int j=0; j<auxLink.numberOfPoints; j++) {
						out.add(new NetPosition(lid, j*auxLink.distanceInterval));
					}
					
				}
				
				return out;
	}
	
	/**
	 * Same distance sampling as allPoints, for a single link.
	 */
	private ArrayList pointsOfLink(int linkId) {
		
		ArrayList out = new ArrayList();
		
		WifiLink wl = (WifiLink) links.get(linkId);
		int nPoints = wl.numberOfPoints;
		
		for (int j=0; j<nPoints; j++) 
			out.add(new NetPosition(linkId, j*wl.distanceInterval));
		
		return out;
	}
	
	public ArrayList pointsForScans(List scans) {
		
		ArrayList links;
		// Scan ids missing from linksByMac contribute nothing. The TreeSet yields each link's
		// points once, in ascending id order, and empty scans give an empty list.
		TreeSet<Integer> inLinks = new TreeSet<Integer>();
		for (Measurement s : (List<Measurement>) scans) {
			links = (ArrayList) linksByMac.get(s.getId());
			if (links != null) {
				for (Integer lid : (ArrayList<Integer>) links)
					inLinks.add(lid);
			}
		}
		return pointsForLinks(inLinks);
	}
	
	private ArrayList pointsForLinks(Set linksSet) {
		
		ArrayList out = new ArrayList();
		
		Iterator it = linksSet.iterator();
		while(it.hasNext()) {
			ArrayList aux = pointsOfLink(((Integer) it.next()).intValue());
			for (NetPosition p : (ArrayList<NetPosition>)aux)
				out.add(p);
		}
		
		return out;
	}
	
	//=== Likelihood Functions ====================================================================
	
	public double[] computeProbabilities(List scans, ArrayList positions) {
		
		// Returns one likelihood per position, in position order, as the product over bands. A
		// band that is skipped contributes a factor of 1, so if every band is skipped every entry
		// is 1.0. Relative mode needs strictly more than minNrWifi scans per band, and BLE uses
		// the same threshold.
		if (settings.useRelativeWifi) {
			
			List wifi24;
			List wifi5;
			List ble;
			
			// get the separate groups of scans.
			// BLE iBeacons and other BLE nodes are
			// combined into the same list.
			wifi24 = scansOfBand(scans, SignalBand.WIFI_2_4GHz);
			wifi5  = scansOfBand(scans, SignalBand.WIFI_5GHz);
			
			ble = scansOfBand(scans, SignalBand.BLE_IBEACON);
			ble.addAll(scansOfBand(scans, SignalBand.BLE_GENERIC));
			
			// Create the vector that we will use to track our
			// likelihoods
			double[] out = MathUtils.onesVector(positions.size());
			
			// For each band, only multiply in its likelihoods if
			// we have enough measurements
			if (wifi24.size() > settings.minNrWifi) 
				MathUtils.multiplyInPlace(out, likelihoodsWithCorrection(wifi24, positions, settings.wifiMeasurementVariance));
			
			if (wifi5.size() > settings.minNrWifi)
				MathUtils.multiplyInPlace(out, likelihoodsWithCorrection(wifi5, positions, settings.wifiMeasurementVariance));
			
			if (ble.size() > settings.minNrWifi) 
				MathUtils.multiplyInPlace(out, likelihoodsWithCorrection(ble, positions, settings.bluetoothMeasurementVariance));
			
			return out;
			
		}
		else {
			
			List wifi24;
			List wifi5;
			List ble;
			
			// get the separate groups of scans.
			// BLE iBeacons and other BLE nodes are
			// combined into the same list.
			wifi24 = scansOfBand(scans, SignalBand.WIFI_2_4GHz);
			wifi5  = scansOfBand(scans, SignalBand.WIFI_5GHz);
			
			ble = scansOfBand(scans, SignalBand.BLE_IBEACON);
			ble.addAll(scansOfBand(scans, SignalBand.BLE_GENERIC));
			
			// Create the vector that we will use to track our
			// likelihoods
			double[] out = MathUtils.onesVector(positions.size());
			
			// For each band, only multiply in its likelihoods if
			// it has any measurements
			if (!wifi24.isEmpty()) 
				MathUtils.multiplyInPlace(out, likelihoodsForGroup(wifi24, positions, settings.wifiMeasurementVariance));
			
			if (!wifi5.isEmpty())
				MathUtils.multiplyInPlace(out, likelihoodsForGroup(wifi5, positions, settings.wifiMeasurementVariance));
			
			if (!ble.isEmpty())
				MathUtils.multiplyInPlace(out, likelihoodsForGroup(ble, positions, settings.bluetoothMeasurementVariance));
			
			return out;
		}
	}
	
	/**
	 * For each position, multiplies the floored normal density of observed minus expected over all
	 * scans. Expected levels below minWifiExpectedLevel are first raised to it: with a floor of
	 * -95, an expected -110 and an observed -90 give a residual of 5, not 20.
	 */
	private double[] likelihoodsForGroup(List scans, ArrayList positions, double measVariance) {
		
		double[] out = new double[positions.size()];
		
		int numTrials = positions.size();
		int numObs = scans.size();
		
		double[] obsWifis = extractRssi(scans);
		double[] expWifis;
		
		for (int j=0; j<numTrials; j++) {
			
			expWifis = predictRssi((NetPosition)positions.get(j), scans);
			
			// compute the corresponding likelihood of each observation
			out[j] = 1.0;
			for (int i=0; i<numObs; i++) {
				out[j] *= floorLikelihood(obsWifis[i] - Math.max(expWifis[i], settings.minWifiExpectedLevel), measVariance);
			}
			
		}
		
		return out;
	}
	
	/**
	 * Like likelihoodsForGroup, but each residual is first reduced by a dropHeight fitted for that
	 * position from its detectable scans.
	 */
	private double[] likelihoodsWithCorrection(List scans, ArrayList positions, double measVariance) {
		
		double[] out = new double[positions.size()];
		
		int numTrials = positions.size();
		int numObs = scans.size();
		
		double[] obsWifis = extractRssi(scans);
		double[] expWifis;
		double dropHeight, dropHeightLikelihood;
		double[] corrections;
		
		int i, j;
		int x;
		int numExpWifis;
		
		ArrayList<Double> db;
		ArrayList<Double> lvls;
		
		for (j=0; j<numTrials; j++) {
			
			expWifis = predictRssi((NetPosition)positions.get(j), scans);
			
			// Collect the observed-minus-expected dB and the expected level
			// of each detectable scan; undetectable expected levels are
			// clamped to the minimum expected level
			db = new ArrayList<Double>();
			lvls = new ArrayList<Double>();
			
			numExpWifis = expWifis.length;
			for (x=0; x<numExpWifis; x++) {
				if (expWifis[x] > settings.minWifiExpectedLevel) {
					
					db.add(obsWifis[x] - expWifis[x]);
					lvls.add(expWifis[x]);
					
				}
				else {
					// Clamping changes expWifis in place, so the correction loop below uses the
					// clamped values. predictRssi returns a new array each call, so nothing
					// outside this method sees the change.
					expWifis[x] = settings.minWifiExpectedLevel;
				}
			}
			
			// estimate the drop height from at least two detectable scans
			dropHeight = 0.0;
			// With fewer than two detectable scans, dropHeight stays 0 and each correction is just
			// observed minus the clamped expected level.
			if (db.size() >=2) {
				
				dropHeight = MathUtils.weightedAverageLevel(lvls, db);
				
			}
			
			// Correct each observation by the drop height
			corrections = new double[numExpWifis];
			
			for (x=0; x<numExpWifis; x++) {
				
				dropHeightLikelihood = 0;
				
				// Scale the drop height by the expected level above -100 dB
				dropHeightLikelihood += (dropHeight * (expWifis[x] - (-100.0)));
				
				// Worked example: dropHeight 0.1 and expected -60 give 0.1 * 40 = 4 dB. An
				// observed -70 then gives -70 - 4 + 60 = -14.
				corrections[x] = obsWifis[x] - dropHeightLikelihood - expWifis[x];
			}
			
			// compute the corresponding likelihood of each observation
			// with the dB corrected by the drop height
			out[j] = 1.0;
			// obsWifis, expWifis and corrections all follow the order of scans, so index i refers
			// to the same scan in each.
			for (i=0; i<numObs; i++) {
				
				out[j] *= floorLikelihood(corrections[i], measVariance);
				
			}
			
		}
		
		return out;
	}
	
	/**
	 * The lower bound stops one outlying scan from making the product zero, which would rule out a
	 * position whatever the other scans say.
	 */
	private static double floorLikelihood(double dB, double variance) {
		return Math.max(MathUtils.normalPdf(dB, variance), settings.minWifiLikelihood);
	}
	
	/**
	 * Returns a new list, so the addAll on the BLE list never changes the caller's scans.
	 */
	public static List scansOfBand(List scans, SignalBand band) {
		List out = new ArrayList();
		Measurement m;
		
		for (Measurement aScan : (List<Measurement>) scans) {
			m = aScan;
			if (m.getBand().equals(band)) {
				out.add(m);
			}
		}
		
		return out;
	}
}
