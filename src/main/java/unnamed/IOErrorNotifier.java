/*
 * When run, reports an I/O failure as a load error for the manager that owns the download task,
 * passing only the exception's message.
 */
package unnamed;

import java.io.IOException;

import com.dorvofen.location.IndoorLocationManager;

final class IOErrorNotifier implements Runnable
{
	private MapDownloadTask owner;
	private IOException error;

	IOErrorNotifier(MapDownloadTask owner, IOException error)
	{
		this.owner = owner;
		this.error = error;
	}

	public final void run()
	{
		IndoorLocationManager.notifyLoadError(this.owner.owner, this.error.getMessage());
	}
}
