/*
 * Base for WiFi signal maps: links holds the WifiLink objects indexed by link id, and macs holds
 * the known measurement ids. Subclasses fill both, as WifiLocator does from MapData. predictRssi
 * and extractRssi each walk the same scan list in order, so expected and observed values line up
 * by index for likelihood math.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class WifiMap {

	protected ArrayList links;
	protected ArrayList macs;
	
	public final double[] predictRssi(NetPosition pos, List scans) {
		
		double[] wifis = new double[scans.size()];
		
		int index = 0;
		for (Measurement scan : (List<Measurement>) scans) {
			// pos.linkId is used directly as a list index, so it must be a valid index into links.
			// Each scan's id is then looked up on that link at pos.distance.
			wifis[index++] = ((WifiLink) links.get(pos.linkId)).getRssiAt(pos.distance, scan.getId());
		}
		
		return wifis;
	}
	
	// Extract an array of RSSI values from an array of scans
	public static double[] extractRssi(List scans) {
		
		double[] out = new double[scans.size()];
		
		int index = 0;
		for (Measurement i : (List<Measurement>) scans)
			out[index++] = i.getRssi();
		
		return out;
	}
	
	public final boolean containsMac(MeasurementId mac) {
		
		// Whether the map knows this measurement id
		int i = macs.indexOf(mac);
		// indexOf does a linear scan using equals on the measurement ids, so lookups grow with the
		// number of known ids.
		if (i >= 0)
			return true;
		else 
			return false;
	}
	
	@Override
	public String toString() {
		return "WifiMap object with " + links.size() + " links.";
	}
}
