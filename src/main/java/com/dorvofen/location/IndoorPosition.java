/*
 * Extends SLCoordinate2D with a final floor number; the constructors take raw degrees, any
 * GeoCoordinate2D, or another IndoorPosition.
 */
package com.dorvofen.location;

/**
 * A position on one floor of a venue map: latitude and longitude plus the map's floor number.
 */
public class IndoorPosition extends SLCoordinate2D
{
	/**
	 * The floor number of the map the position is on.
	 */
	public final int floorNr;

	public IndoorPosition(double latitude, double longitude, int floorNr) {
		super(latitude, longitude);
		this.floorNr = floorNr;
	}

	public IndoorPosition(GeoCoordinate2D coordinate, int floorNr) {
		super(coordinate);
		this.floorNr = floorNr;
	}

	public IndoorPosition(IndoorPosition position) {
		// Passes the position itself as the GeoCoordinate2D argument, then copies its floor.
		this(position, position.floorNr);
	}

	/**
	 * Returns the latitude and longitude without the floor.
	 */
	public SLCoordinate2D getCoordinate() {
		// A fresh SLCoordinate2D, so the floor is dropped and the result is not an IndoorPosition.
		return new SLCoordinate2D(latitude, longitude);
	}

	@Override
	public String toString()
	{
	    return "IndoorPosition: latitude = " + this.latitude + ", longitude = " + this.longitude
	    		+ ", floorNr = " + this.floorNr;
	}
}
