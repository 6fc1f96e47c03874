package unnamed;

import com.dorvofen.location.IndoorLocationListener;

/**
 * Delivers a heading and accuracy, fixed at construction, to one listener.
 */
public final class HeadingUpdateNotifier implements Runnable
{
	private double heading;
	private int accuracy;
	private IndoorLocationListener listener;

	public HeadingUpdateNotifier(IndoorLocationListener listener, double heading, int accuracy)
	{
		this.listener = listener;
		this.heading = heading;
		this.accuracy = accuracy;
	}

	public final void run()
	{
		this.listener.didUpdateHeading(this.heading, this.accuracy);
	}
}
