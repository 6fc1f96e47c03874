/*
 * When run, reports a LocationException as a load error for the manager that owns the download
 * task, passing only its message.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationManager;
import com.dorvofen.location.LocationException;

final class LoadErrorNotifier implements Runnable
{
	private MapDownloadTask owner;
	private LocationException error;

	LoadErrorNotifier(MapDownloadTask owner, LocationException error)
	{
		this.owner = owner;
		this.error = error;
	}

	public final void run()
	{
		IndoorLocationManager.notifyLoadError(this.owner.owner, this.error.getMessage());
	}
}
