package com.dorvofen.location;

/**
 * <p>
 * A 3D coordinate represented by a level id and its 2D coordinate.
 * </p>
 *
 */

public final class MicelloCoordinate3D extends MicelloCoordinate2D
{

    /**
     * The id of the level.
     */
    private int levelId;

    /**
     * Constructs a coordinate with a level id and 2D coordinate
     * 
     * @param coordinate A valid coordinate
     * @param levelId the id of the level the coordinate is on
     */
    public MicelloCoordinate3D(final MicelloCoordinate2D coordinate, final int levelId)
    {
    	// Only latitude and longitude are taken from the given coordinate, and a null coordinate
    	// throws NullPointerException. The level id is stored separately and shown by toString.
    	super(coordinate.getLatitude(), coordinate.getLongitude());
        this.levelId = levelId;
    }
    
    @Override
    public final String toString()
    {
        return "MicelloCoordinate3D [levelId=" + this.levelId + ", latitude=" + this.latitude + ", longitude=" + this.longitude + "]";
    }
}
