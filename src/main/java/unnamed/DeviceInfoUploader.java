/*
 * Builds a DeviceInfo for the running phone from the Android Build constants, the positioning
 * settings' SDK version and the current time as startTime, and passes it to the Uploader
 * superclass. It keeps the Context only to answer isOnline through the system connectivity
 * service.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public final class DeviceInfoUploader extends Uploader {
	
	private Context context;
	
	public DeviceInfoUploader(Context context,
							  String userId,
							  String mapId,
							  Integer mapVersion,
							  String mapVersionId,
							  String customerId) {
		
		super(new DeviceInfo(
				userId,
				customerId,
				mapId,
				mapVersion,
				mapVersionId,
				PositioningSettings.getInstance().version,
				Build.MANUFACTURER,
				Build.MODEL,
				Build.PRODUCT,
				Build.FINGERPRINT,
				MathUtils.utcTimeMillis()
		));
		
		this.context = context;
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network (null info) gives false.
	 */
	@Override
	protected boolean isOnline() {
		
		ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} 
		else {
			return false;
		}
	}
}
