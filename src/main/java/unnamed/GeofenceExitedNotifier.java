/*
 * Shaped like GeofenceEnteredNotifier: two private fields set once by the constructor, and a run
 * that returns immediately.
 */
package unnamed;

import com.dorvofen.location.GeofenceListener;
import com.dorvofen.location.GeofenceState;

/**
 * Posted when a geofence is exited, pairing a geofence listener with a state.
 */
public final class GeofenceExitedNotifier implements Runnable
{
	private GeofenceListener listener;
	private GeofenceState state;

	public GeofenceExitedNotifier(GeofenceListener listener, GeofenceState state)
	{
		this.listener = listener;
		this.state = state;
	}

	public final void run()
	{
		// the listener is not notified here
	}
}
