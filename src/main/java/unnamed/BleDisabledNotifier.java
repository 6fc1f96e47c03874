/*
 * Runnable that, when run, tells one listener that Bluetooth LE is not enabled, so the call
 * happens on whichever thread runs it.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationListener;

public final class BleDisabledNotifier implements Runnable
{
	private IndoorLocationListener listener;

	public BleDisabledNotifier(IndoorLocationListener listener)
	{
		this.listener = listener;
	}

	public final void run()
	{
		this.listener.errorBleNotEnabled();
	}
}
