/*
 * When run, reports an HTTP protocol failure as a load error for the manager that owns the map
 * download task, passing only the exception's message.
 */
package unnamed;

import org.apache.http.client.ClientProtocolException;

import com.dorvofen.location.IndoorLocationManager;

final class ClientProtocolErrorNotifier implements Runnable
{
	private MapDownloadTask owner;
	private ClientProtocolException error;

	ClientProtocolErrorNotifier(MapDownloadTask owner, ClientProtocolException error)
	{
		this.owner = owner;
		this.error = error;
	}

	public final void run()
	{
		IndoorLocationManager.notifyLoadError(this.owner.owner, this.error.getMessage());
	}
}
