/*
 * Runnable that, when run, tells one listener that the manager has finished loading.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationListener;

public final class LoadingFinishedNotifier implements Runnable
{
	private IndoorLocationListener listener;

	public LoadingFinishedNotifier(IndoorLocationListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		this.listener.didFinishLoadingManager();
	}
}
