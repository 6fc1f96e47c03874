/*
 * The constructor itself starts a named thread running run, so creating one begins uploading the
 * given DeviceInfo at once.
 */
package unnamed;

public final class DeviceInfoSender implements Runnable {
	private DeviceInfo info;
	private Uploader uploader;
	
	public DeviceInfoSender(Uploader uploader, DeviceInfo info) {
		this.uploader = uploader;
		this.info = info;
		new Thread(this, "DeviceInfo thread").start();
	}
	
	/**
	 * Retries every 10 s until the server accepts the info. A successful upload is the only way
	 * out of the loop.
	 */
	public void run() {
		while (true) {
			// Refreshed before each attempt, so every retry carries its own send time.
			info.refreshSentTime();
			if (uploader.uploadDeviceInfo(this.info)) {
				break;
			} else {
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
