/*
 * Extends a MapPos with a fixed position standard deviation, so one object carries a position
 * estimate and its spread.
 */
package unnamed;

public final class MapPosEstimate extends MapPos {
	
	public final double posStdDev;
	
	/**
	 * Takes the point, floor and heading from l through the MapPos copy constructor.
	 */
	public MapPosEstimate(MapPos l, double posStdDev) {
		super(l);
		this.posStdDev = posStdDev;
	}
	
	public MapPosEstimate(double x, double y, Integer floorNr, double heading, double posStdDev) {
		super(x, y, floorNr, heading);
		this.posStdDev = posStdDev;
	}

	@Override
	public final String toString() {
		return "MapPosEst: " + super.toString() + ", posStdDev=" + posStdDev;
	}
}
