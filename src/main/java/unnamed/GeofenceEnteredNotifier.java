/*
 * A Runnable holding one GeofenceListener and one GeofenceState, both set only in the constructor;
 * run returns at once, whatever thread executes it.
 */
package unnamed;

import com.dorvofen.location.GeofenceListener;
import com.dorvofen.location.GeofenceState;

/**
 * Posted when a geofence is entered, holding a geofence listener and state, both fixed at
 * construction.
 */
public final class GeofenceEnteredNotifier implements Runnable {

	private GeofenceListener listener;

	private GeofenceState state;

	public GeofenceEnteredNotifier(GeofenceListener listener, GeofenceState state) {
		this.listener = listener;

		this.state = state;
	}

	public final void run() {
		// the listener is not notified here
	}
}
