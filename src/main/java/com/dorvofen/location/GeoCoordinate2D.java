package com.dorvofen.location;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

/**
 * <p>
 * A 2D coordinate represented by latitude and longitude.
 * </p>
 *
 */

public class GeoCoordinate2D
{

    /**
     * The latitude, in degrees.
     */
    protected double latitude;

    /**
     * The longitude, in degrees.
     */
    protected double longitude;

    /**
     * Constructs a coordinate with the given latitude and longitude.
     * 
     * @param latitude The latitude, in degrees
     * @param longitude The longitude, in degrees
     */
    public GeoCoordinate2D(final double latitude, final double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     *  Constructs a coordinate equal in value to a given coordinate.
     *  
     * @param coordinate - coordinate to copy
     */
    public GeoCoordinate2D(GeoCoordinate2D coordinate)
    {
    		// Copies the values; a null coordinate throws NullPointerException.
    		this.latitude = coordinate.latitude;
    		this.longitude = coordinate.longitude;
    }
    
    /**
     * Returns the latitude.
     * 
     * @return The latitude.
     */
    public final double getLatitude()
    {
        return latitude;
    }

    /**
     * Returns the longitude.
     * 
     * @return The longitude.
     */
    public final double getLongitude()
    {
        return longitude;
    }
    
    public static GeoCoordinate2D add(GeoCoordinate2D coord1, GeoCoordinate2D coord2)
    {
    		// Component-wise sum with no wrapping or range check: latitudes 80 and 20 give 100.
    		return new GeoCoordinate2D(coord1.latitude + coord2.latitude, coord1.longitude + coord2.longitude);
    }

    /**
     * Reads one JSON object of latitude and longitude fields. Both are required, unknown fields
     * are skipped, and if a field repeats, the last value wins.
     */
    public static GeoCoordinate2D fromJson(final JsonParser jsonReader) throws IOException, MapParseException
    {
        Double latitude = null;
        Double longitude = null;
        int limit = 0;
        while (JsonToken.END_OBJECT != jsonReader.nextToken())
        {
            // Caps the loop at 1000 fields so malformed or endless input cannot loop forever; the
            // 1001st field throws.
            if (limit++ >= 1000)
            {
                throw new MapParseException("Hit the iteration threshold, parsing failed.");
            }
            final String fieldName = jsonReader.currentName();
            jsonReader.nextToken();
            if ("latitude".equals(fieldName))
            {
                latitude = jsonReader.currentToken() == JsonToken.VALUE_NULL ? null : jsonReader.getDoubleValue();
            }
            else if ("longitude".equals(fieldName))
            {
                longitude = jsonReader.currentToken() == JsonToken.VALUE_NULL ? null : jsonReader.getDoubleValue();
            }
            else
            {
                // A null unknown value needs no skip.
                if (jsonReader.currentToken() != null){
                    jsonReader.skipChildren();
                }
            }
        }
        // A field present with a null value counts as missing.
        if (latitude == null)
        {
            throw new MissingFieldException("latitude field is missing");
        }
        if (longitude == null)
        {
            throw new MissingFieldException("longitude field is missing");
        }
        return new GeoCoordinate2D(latitude, longitude);
    }
    
    @Override
    public String toString()
    {
        return "GeoCoordinate2D [latitude=" + this.latitude + ", longitude=" + this.longitude + "]";
    }

}
