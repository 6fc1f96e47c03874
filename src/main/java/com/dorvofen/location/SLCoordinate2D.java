package com.dorvofen.location;

/**
 * <p>
 * A 2D coordinate represented by latitude and longitude for the SL location algorithms.
 * </p>
 *
 */


public class SLCoordinate2D extends GeoCoordinate2D
{
		
	/**
	 * Same values as GeoCoordinate2D; only the toString label and format differ.
	 */
	public SLCoordinate2D(double latitude, double longitude) {
		super(latitude, longitude);
	}

	public SLCoordinate2D(GeoCoordinate2D coordinate) {
		super(coordinate);
	}

	@Override
	public String toString()
	{
	    return "SLCoordinate2D: latitude = " + this.latitude + ", longitude = " + this.longitude;
	}
	
	
}
