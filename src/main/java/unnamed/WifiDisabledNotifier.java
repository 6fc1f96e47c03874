/*
 * Runnable that, when run, tells one listener that WiFi is not enabled.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationListener;

public final class WifiDisabledNotifier implements Runnable
{
	private IndoorLocationListener listener;

	public WifiDisabledNotifier(IndoorLocationListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		this.listener.errorWifiNotEnabled();
	}
}
