/*
 * Runnable that, when run, passes a stored loading error message to one listener's
 * errorWhileLoadingManager callback.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationListener;

public final class LoadingErrorNotifier implements Runnable
{
	private IndoorLocationListener listener;
	private String message;

	public LoadingErrorNotifier(IndoorLocationListener listener, String message)
	{
		this.listener = listener;
		this.message = message;
	}

	public final void run()
	{
		this.listener.errorWhileLoadingManager(this.message);
	}
}
