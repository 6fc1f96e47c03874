package com.dorvofen.location;

/**
 * A listener for events associated with the IndoorLocationManager,
 * such as finishing with a load, error loading the manager, receiving
 * new location or heading updates.
 */
public interface IndoorLocationListener {
	/**
	 * Method called when the manager reports a location update. 
	 * 	
	 * @param location - location reported from the manager
	 * @param locationAccuracy - accuracy in meters
	 * 
	 * @see IndoorLocationManager#startNavigation()
	 */
	
	public void didUpdateLocation(IndoorPosition location, double locationAccuracy,
			SlLocationStatus confirmationlevel);


	/**
	 * Method called when the manager reports a heading update. 
	 * 
	 * @param degrees - heading from the manager
	 * @param accuracy - average heading accuracy
	 * 
	 * @see IndoorLocationManager#startNavigation()
	 */
	
	public void didUpdateHeading(double degrees, int accuracy);

	/**
	 * Method called when the manager has finished loading its data and is
	 * ready to receive location updates.
	 */
	public void didFinishLoadingManager();

	/**
	 * A method that is called when an error prevents the manager
	 * from continuing work.
	 * 
	 * @param error the cause of the error
	 */
	public void errorWhileLoadingManager(String error);

	/**
	 * This method is called when Wi-Fi is required but the Wi-Fi radio
	 * is not turned on.
	 */
	public void errorWifiNotEnabled();

	/**
	 * This method is called when Bluetooth is required and available but
	 * the Bluetooth radio is not turned on.
	 */
	public void errorBleNotEnabled();

	/**
	 * This method is called when the motion type changes.
	 * 
	 * @param motionType - integer corresponding to a change in motion type
	 */
	public void didUpdateMotionType(int motionType);
}
