/*
 * A provider calls onLocationChanged for each fix, or onLocationUpdateFailed with a coded
 * PwLocationUpdateResult instead.
 */
package com.dorvofen.location;

import android.location.Location;

/**
 * Receives the locations of a location provider, or the reason it cannot give them.
 */
public interface PwLocationListener {

	void onLocationChanged(Location location);

	void onLocationUpdateFailed(PwLocationUpdateResult result);
}
