package unnamed;

import com.dorvofen.location.GeofenceListener;
import com.dorvofen.location.GeofenceState;

/**
 * Pairs a geofence listener with a state for posting as a Runnable.
 */
public final class ListenerRunnable implements Runnable
{
	private GeofenceListener listener;
	private GeofenceState state;

	public ListenerRunnable(GeofenceListener newListener, GeofenceState state)
	{
		this.listener = newListener;
		this.state = state;
	}

	public final void run()
	{
		// the listener is not notified here
	}
}
