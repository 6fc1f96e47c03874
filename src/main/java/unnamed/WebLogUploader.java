/*
 * Worker thread that empties the NavStateQueue through uploadNavState. When 25 or more states
 * wait, it tries one batch upload and removes the batch on success. Otherwise, or when that fails,
 * it sends the first state alone, removing it on success and sleeping 10 s on failure. It stops
 * once logFinished is set and the queue is empty.
 */
package unnamed;

final class WebLogUploader implements Runnable {
	private NavStateQueue logQueue;
	private Uploader uploader;
	
	public WebLogUploader(Uploader uploader, NavStateQueue logQueue) {
		this.uploader = uploader;
		this.logQueue = logQueue;
		new Thread(this, "WebLogger thread").start();
	}
	
	public void run() {
		while ((!uploader.logFinished) || (logQueue.size() > 0)) {
			if (logQueue.size() >= 25) {
				if (uploader.uploadNavState(new UploadPayload(logQueue.takeBatch(), uploader.deviceInfo.userId, uploader.deviceInfo.mapId, uploader.deviceInfo.customerId, uploader.deviceInfo.mapVersionId, PositioningSettings.getInstance().version))) {
					logQueue.removeBatch();
					continue;
				} 
			}
			
			if (uploader.uploadNavState(new UploadPayload(logQueue.awaitFirst(), uploader.deviceInfo.userId, uploader.deviceInfo.mapId, uploader.deviceInfo.customerId, uploader.deviceInfo.mapVersionId, PositioningSettings.getInstance().version)))
				logQueue.removeFirst();
			else
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
}
