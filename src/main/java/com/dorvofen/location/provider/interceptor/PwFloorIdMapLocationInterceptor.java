package com.dorvofen.location.provider.interceptor;

import android.location.Location;
import android.os.Bundle;

import com.dorvofen.location.provider.PwLocationProvider;

import java.util.Map;

/**
 * A location interceptor which adds the floor id matching a location's map index to its extras.
 */
public class PwFloorIdMapLocationInterceptor extends PwLocationInterceptor {

    /**
     * Keys are map index strings as stored under KEY_EXTRA_MAP_INDEX. A null map means no floor id
     * is ever added.
     */
    private Map<String, Long> mFloorIdMap;
    
    /**
     * Constructor.
     * 
     * @param floorIdMap Map containing map index to floor id mappings.
     */
    public PwFloorIdMapLocationInterceptor(Map<String, Long> floorIdMap) {
    	this.mFloorIdMap = floorIdMap;
    }
    
    @Override
    public void onStatusChanged(String provider, int status,
            Bundle extras) {
        // Not using
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Not using
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Not using
    }

    /**
     * Final, so subclasses change only the key lookup through getFloorIdMapKey and cannot alter
     * the forwarding flow.
     */
    @Override
    public final void onLocationChanged(Location location) {
        if (location == null) {
            // Misuse of API
            return;
        }
        String mapIndex = getFloorIdMapKey(location);
        Bundle floorIdBundle = location.getExtras();
        
        // Creating the bundle when absent means every forwarded location carries extras, even when
        // no floor id matches.
        if (floorIdBundle == null) {
        	floorIdBundle = new Bundle();
        	location.setExtras(floorIdBundle);
        }
        
        // A location whose map index is missing or unknown is forwarded without a floor id.
        if (mFloorIdMap != null && mFloorIdMap.containsKey(mapIndex)) {
        	floorIdBundle.putLong(PwLocationProvider.LOCATION_EXTRAS_KEY_FLOOR_ID, mFloorIdMap.get(mapIndex));
        }

        if (mPwLocationListener != null) {
            mPwLocationListener.onLocationChanged(location);
        }
    }

    /**
     * Generic method to extract the map index from a location.
     * 
     * @param location Object which contains a map index.
     * @return the map index from the location.
     */
    protected String getFloorIdMapKey(Location location) {
    	if (location == null) {
    		return null;
    	}
    	
        Bundle locationExtras = location.getExtras();
        
        // Check validity of the bundle
        if (locationExtras != null && !locationExtras.isEmpty()) {
        	return locationExtras.getString(KEY_EXTRA_MAP_INDEX);
        }
    	
    	return null;
    }
}
