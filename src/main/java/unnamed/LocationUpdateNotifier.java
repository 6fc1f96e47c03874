package unnamed;

import com.dorvofen.location.IndoorLocationListener;
import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

/**
 * Delivers a location, delay and status fixed at construction to one listener when run.
 */
public final class LocationUpdateNotifier implements Runnable
{
	private IndoorLocationListener listener;
	private IndoorPosition location;
	private double delay;
	private SlLocationStatus status;

	public LocationUpdateNotifier(IndoorLocationListener listener, IndoorPosition location, double delay, SlLocationStatus status)
	{
		this.listener = listener;
		this.location = location;
		this.delay = delay;
		this.status = status;
	}

	public final void run()
	{
		this.listener.didUpdateLocation(this.location, this.delay, this.status);
	}
}
