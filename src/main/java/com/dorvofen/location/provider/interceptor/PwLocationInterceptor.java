package com.dorvofen.location.provider.interceptor;

import android.location.LocationListener;

import com.dorvofen.location.PwLocationListener;

/**
 * Middleware layer which passes location updates to the registered
 * {@link com.dorvofen.location.PwLocationListener}. This is used to process the data
 * coming from a location provider.
 */
public abstract class PwLocationInterceptor implements LocationListener {
	
	// A common extras bundle key for the map index of a location
	public static final String KEY_EXTRA_MAP_INDEX = "mapIndex";
	
    /**
     * Receives the forwarded updates. It is null until a provider sets it, and updates are then
     * dropped.
     */
    protected PwLocationListener mPwLocationListener;

    /**
     * Replaces any earlier listener, so only one listener receives updates at a time.
     */
    public void setPwLocationListener(PwLocationListener pwLocationListener) {
        mPwLocationListener = pwLocationListener;
    }

    public PwLocationListener getPwLocationListener() {
        return mPwLocationListener;
    }
}
