/*
 * A coordinate subtype that only changes its printed label; storage and accessors come from
 * GeoCoordinate2D.
 */
package com.dorvofen.location;

public class MicelloCoordinate2D extends GeoCoordinate2D
{
	
	public MicelloCoordinate2D(double latitude, double longitude) {
		super(latitude, longitude);
	}
	
	public MicelloCoordinate2D(GeoCoordinate2D coordinate) {
		super(coordinate);
	}
	
	@Override
	public String toString()
	{
	    return "MicelloCoordinate2D [latitude=" + this.latitude + ", longitude=" + this.longitude + "]";
	}
}
