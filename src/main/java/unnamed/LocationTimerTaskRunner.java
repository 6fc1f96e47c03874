/*
 * Runs on the handler that LocationTimerTask posts to, and forwards that task's stored location,
 * accuracy and status to the manager's notifyLocationUpdate.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationManager;

final class LocationTimerTaskRunner implements Runnable
{
	private LocationTimerTask task;

	LocationTimerTaskRunner(LocationTimerTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		IndoorLocationManager.notifyLocationUpdate(this.task.owner, this.task.location, this.task.accuracy, this.task.status);
	}
}
