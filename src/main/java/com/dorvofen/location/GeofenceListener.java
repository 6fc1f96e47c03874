/*
 * Declares the geofence id and byte payload each geofence listener exposes.
 */
package com.dorvofen.location;

public interface GeofenceListener
{
    public String getGeofenceId();
    
    public byte[] getData();
}
