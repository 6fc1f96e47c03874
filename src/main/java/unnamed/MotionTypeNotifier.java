/*
 * Runnable that, when run, passes a motion type fixed at construction to one listener.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationListener;

public final class MotionTypeNotifier implements Runnable
{
	private IndoorLocationListener listener;
	private int motionType;

	public MotionTypeNotifier(IndoorLocationListener listener, int type)
	{
		this.listener = listener;
		this.motionType = type;
	}

	public final void run()
	{
		this.listener.didUpdateMotionType(this.motionType);
	}
}
