/*
 * Holds per-access-point signal strength samples taken at equal distance steps along one link and
 * answers interpolated strength lookups by distance. wifiData maps an access-point id to a list of
 * Short values in hundredths of a unit; absent data yields the default -150.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class WifiLink {
	int numberOfPoints;
	double distanceInterval;
	private HashMap wifiData;
	int linkId; 
	private double defaultRssi =-150;

	public WifiLink(int numberOfPoints,double distanceInterval,HashMap wifiData,int linkId) {
		this.numberOfPoints = numberOfPoints;
		this.distanceInterval = distanceInterval;
		this.wifiData = wifiData;
		this.linkId = linkId;
	}

	@Override
	public final String toString() {
		return new StringBuilder("WifiLink")
		      .append(": linkID = ").append(linkId)
		      .append(", numberOfPoints = ").append(numberOfPoints)
		      .append(", distanceInterval = ").append(distanceInterval)
		      .append(", wifiData = ").append(wifiData.toString())
		      .append("\n")
		      .toString();
	}

	public final double getRssiAt(double dist,MeasurementId apID) {
		double rssi = defaultRssi;
		if (dist < 0)
			return rssi;
		// Valid distances span 0 to distanceInterval*(numberOfPoints-1), the position of the last
		// sample.
		if (dist > distanceInterval*(numberOfPoints-1)) 
			return rssi;

		int pos = (int)Math.floor(dist/distanceInterval);

		//    we are now lookin for line segment between pos and pos+1, looking for point corr to dist
		//      (interpolate betwen values)

		try {
			// A missing access point or index raises an exception that the catch below absorbs,
			// leaving the default.
			Short rssiDB = (Short)((ArrayList)wifiData.get(apID)).get(pos);

			if (rssiDB != null) {
				double rssiLow = 0.01*rssiDB.shortValue();
				// Linear interpolation between samples pos and pos+1, e.g. interval 2 and dist 3
				// give pos 1 and fraction 0.5, averaging the two stored values.
				double  distFrac = dist/distanceInterval - pos;
				if (distFrac > 1e-12) {
					rssiDB = (Short)((ArrayList)wifiData.get(apID)).get(pos+1);

					// If the next sample is null the default is kept even though sample pos
					// exists.
					if (rssiDB != null) {
						rssi = distFrac*(0.01*rssiDB.shortValue()) + (1-distFrac)*rssiLow;
					}

				} else {
					rssi = rssiLow;
				}
			}
		} catch(Exception e) {
		}

		return rssi;
	}

}
