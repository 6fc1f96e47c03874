/*
 * Runnable for the owner's main handler after a map load succeeds; run passes the task's owner to
 * IndoorLocationManager.finishLoading.
 */
package unnamed;

import com.dorvofen.location.IndoorLocationManager;

final class MapDownloadNotifier implements Runnable {
	
	private MapDownloadTask task;
	
	MapDownloadNotifier(MapDownloadTask task) {
		this.task = task;
	}
	
	public void run() {
		IndoorLocationManager.finishLoading(this.task.owner);
	}
}
