package unnamed;

import com.dorvofen.location.GeofenceListener;
import com.dorvofen.location.GeofenceState;

/**
 * Runnable holding a geofence listener and state, both fixed at construction.
 */
public final class LocationTask implements Runnable {

	private GeofenceListener engine;

	private GeofenceState callback;

	public LocationTask(GeofenceListener engine, GeofenceState callback) {
		this.engine = engine;

		this.callback = callback;
	}

	public final void run() {
		GeofenceListener engine = this.engine;

		GeofenceState callback = this.callback;
	}
}
