/*
 * One position sample: the time, the latitude, longitude and floor copied out of an IndoorPosition
 * at construction, the uncertainty radius, the heading, and the number of steps counted since the
 * previous sample. The fields are package-private, and NavStateQueue adds dropped samples' steps
 * into steps when it thins its list.
 */
package unnamed;

import com.dorvofen.location.IndoorPosition;

public final class PositionSample {
	long dataTime;
	double latitude;
	double longitude;
	int floorNr;
	double uncertaintyRadius;
	double heading;
	int steps;
	
	public PositionSample(long dataTime,
						  IndoorPosition position,
						  double uncertaintyRadius,
						  double heading,
						  int steps) {
		
		this.dataTime = dataTime;
		// position must be non-null. Only its values are kept, so later changes to that object do
		// not affect this sample.
		this.latitude = position.getLatitude();
		this.longitude = position.getLongitude();
		this.floorNr = position.floorNr;
		this.uncertaintyRadius = uncertaintyRadius;
		this.heading = heading;
		this.steps = steps;					  
	}
	
	public String toString() {
		return "dataTime: " + this.dataTime + 
				", lat: " + this.latitude + 
				", lon: " + this.longitude +
				", floorNr: " + this.floorNr +
				", uncertaintyRadius: " + this.uncertaintyRadius +
				", heading: " + this.heading +
				", steps: " + this.steps;
	}
}
