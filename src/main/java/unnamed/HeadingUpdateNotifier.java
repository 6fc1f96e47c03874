package unnamed;

import com.dorvofen.location.IndoorLocationListener;

/**
 * Delivers a heading and floor, fixed at construction, to one listener.
 */
public final class HeadingUpdateNotifier implements Runnable
{
	private double heading;
	private int floor;
	private IndoorLocationListener listener;

	public HeadingUpdateNotifier(IndoorLocationListener listener, double heading, int floor)
	{
		this.listener = listener;
		this.heading = heading;
		this.floor = floor;
	}

	public final void run()
	{
		this.listener.didUpdateHeading(this.heading, this.floor);
	}
}
