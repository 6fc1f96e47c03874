/*
 * Adds a heading to an SLPoint position, and the copy constructor duplicates the coordinates,
 * floor and heading together.
 */
package unnamed;

public class MapPos extends SLPoint {

	/**
	 * Heading is stored as given and read only by toString here.
	 */
	private double heading;
	
	public MapPos(MapPos other) {
		super(other);
		this.heading = other.heading;
	}
	
	public MapPos(SLPoint l, double heading) {
		super(l);
		this.heading = heading;
	}
	
	public MapPos(double x, double y, Integer floorNr, double heading) {
		super(x, y, floorNr);
		this.heading = heading;
	}

	@Override
	public String toString() {
		return "MapPos: " + super.toString() + ", heading=" + heading; 
	}
}
