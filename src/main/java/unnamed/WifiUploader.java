/*
 * Worker thread that sends the head of UploadQueue through uploadWifi. It removes the batch on
 * success, and otherwise sleeps 10 s and retries the same batch. peek blocks while the queue is
 * empty. The loop stops once wifiFinished is set and the queue is empty.
 */
package unnamed;

final class WifiUploader implements Runnable {
	private UploadQueue wifiQueue;
	private Uploader uploader;
	
	public WifiUploader(Uploader uploader, UploadQueue wifiQueue) {
		this.uploader = uploader;
		this.wifiQueue = wifiQueue;
		new Thread(this, "SendWifi thread").start();
	}
	
	public void run() {
		while ((!uploader.wifiFinished) || (wifiQueue.size() > 0)) {
			if (uploader.uploadWifi(wifiQueue.peek()))
				wifiQueue.remove();
			else
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
	
}
