/*
 * Lets a location update be queued as a task, so the listener call happens on whichever thread
 * runs it rather than on the thread that produced the fix.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationListener;
import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

/**
 * Delivers a location, accuracy and status fixed at construction to one listener when run.
 */
public final class LocationUpdateNotifier implements Runnable
{
	private IndoorLocationListener listener;
	private IndoorPosition location;
	/**
	 * Passed through unchanged; no range or null check is made here.
	 */
	private double accuracy;
	private SlLocationStatus status;

	public LocationUpdateNotifier(IndoorLocationListener listener, IndoorPosition location, double accuracy, SlLocationStatus status)
	{
		this.listener = listener;
		this.location = location;
		this.accuracy = accuracy;
		this.status = status;
	}

	public final void run()
	{
		this.listener.didUpdateLocation(this.location, this.accuracy, this.status);
	}
}
