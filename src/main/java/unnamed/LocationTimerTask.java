/*
 * Timer task that, when it fires, posts a LocationTimerTaskRunner to the owning manager's main
 * handler. The location, accuracy and status captured at construction therefore reach
 * notifyLocationUpdate on that handler's thread, not on the timer thread.
 */
package unnamed;

import java.util.TimerTask;

import com.dorvofen.location.IndoorLocationManager;
import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

public final class LocationTimerTask extends TimerTask
{
	final IndoorLocationManager owner;
	final IndoorPosition location;
	final double accuracy;
	final SlLocationStatus status;

	public LocationTimerTask(IndoorLocationManager owner, IndoorPosition location, double accuracy, SlLocationStatus status)
	{
		this.owner = owner;
		this.location = location;
		this.accuracy = accuracy;
		this.status = status;
	}

	@Override
	public final void run()
	{
		this.owner.mainHandler.post(new LocationTimerTaskRunner(this));
	}
}
