package com.dorvofen.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import unnamed.PositioningMode;
import unnamed.LocationSource;
import unnamed.UserIdStore;
import unnamed.PositioningSettings;
import unnamed.MathUtils;
import unnamed.ListUpdateCallback;
import unnamed.LocationTimerTask;
import unnamed.LocationUpdateNotifier;
import unnamed.HeadingUpdateNotifier;
import unnamed.MotionTypeNotifier;
import unnamed.LoadingFinishedNotifier;
import unnamed.LoadingErrorNotifier;
import unnamed.WifiDisabledNotifier;
import unnamed.BleDisabledNotifier;
import unnamed.NavigationManager;
import unnamed.WifiScanReceiver;
import unnamed.ScanListenerRegistry;
import unnamed.MapDownloadTask;
import unnamed.LocationSensors;
import unnamed.ScanConfig;
import unnamed.Uploader;
import unnamed.DeviceInfoUploader;
import unnamed.DeviceInfoSender;
import unnamed.WifiBatch;
import unnamed.BleScannerHolder;
import unnamed.BleScanner;
import unnamed.ScanRestartTask;
import unnamed.SensorTracker;
import unnamed.WifiScanner;
import unnamed.WifiScanTask;

/**
 * The main class used to interact with the location services. This class provides
 * an easy way to find the user's current location. 
 * 
 * <h2>Getting an Instance</h2>
 * <p>The instance can be retrieved through the 
 * {@link IndoorLocationManager#IndoorLocationManager(Context, String, String)} constructor,
 * which loads the map in a background thread given an API key.
 * </p>
 * 
 * <h2>Lifecycle</h2>
 * <p>The instance must be started using the {@link #startNavigation()} method before 
 * attempting to receive updates from the manager. Starting the manager before 
 * it finishes loading will queue the request until the manager is completely loaded, 
 * and then the request will be executed. Once the user's position is no longer needed,
 * the manager should be shut down with {@link #stopNavigation()}.
 * </p>
 * 
 * <h2>Receiving Updates</h2>
 * <p>The way to receive updates from the manager is to register
 * an {@link IndoorLocationListener}. Only one listener is needed in order to receive
 * any type of update, including location updates.
 * </p>
 * <p>An {@link IndoorLocationListener} can be removed at any time using {@link #unregisterListener(IndoorLocationListener)}.
 * After the listener has been removed, it will no longer receive any updates.
 * </p>
 * 
 * <h2>Mock Locations</h2>
 * <p> 
 * Mock updates may be sent to registered listeners from the manager with
 * {@link #startMockupLocation(IndoorPosition, double, SlLocationStatus, double)} while navigation
 * is not running. Mock updates are stopped when {@link #stopMockupLocation()},
 * {@link #startNavigation()} or {@link #stopNavigation()} is called.
 * </p>
 */
public class IndoorLocationManager extends NavigationManager implements ListUpdateCallback
{
	/**
	 * Passed to the uploader created in finishLoading when config.logToDB is set.
	 */
	private String apiKey = null;
	public Integer mapVersion = null;
	/**
	 * Latches true on the first CONFIRMED status and is never reset, so location, heading,
	 * geofence and Wi-Fi batch output stays suppressed until then.
	 */
	private boolean confirmed = false;
	
	private Context context;

    private boolean initialized = false;
    /**
     * Set when startNavigation runs before loading ends; finishLoading replays the start and
     * stopNavigation clears it.
     */
    private boolean startRequested = false;
    
    private boolean managerLoaded = false;
    private boolean navigating = false;
    
    private String loadError = null;
    
    /**
     * A plain list: the same listener added twice gets every update twice, and unregisterListener
     * removes one entry per call.
     */
    private List listeners = new ArrayList();
    private Timer mockupTimer;

    private GeofencingManager geofencingManager;
    
    /**
     * Created with the constructing thread's Looper, so the manager must be built on a thread that
     * has one, and all listener callbacks run on that thread.
     */
    public final Handler mainHandler = new Handler();
    
    private ScanConfig scanConfig;
	
	
	private LocationSensors locationSensors;
	
	private Uploader uploader = null;
	
	
	/**
	 * Creates the manager and starts loading the map in a background thread.
	 */
	private IndoorLocationManager(final Context context, final String mapUid, final String apiKey, 
			final SLCoordinate2D location) {
		
		// Defaults are applied before anything else so the download thread and later updates read
		// a filled config.
		config.applyDefaults();
		
		this.context = context;
		this.apiKey = apiKey;
		
		this.geofencingManager = new GeofencingManager();
		
		locationSensors = new LocationSensors(context);
		
		// Started last so context, apiKey, geofencingManager and locationSensors are set before the
		// download thread can use this instance.
		Thread t = new Thread(new MapDownloadTask(this, mapUid, apiKey, null));
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	public IndoorLocationManager(Context context, String mapUid, String apiKey) {
		this(context, mapUid, apiKey, null);
	}
	
	
	/**
	 * Registers a listener for incoming location updates.
	 * 
	 * @param listener - the listener
	 */
	
	public void registerListener(IndoorLocationListener listener)
	{
		listeners.add(listener);
		
		// Late listeners get the loaded or failed state at once, on the caller's thread, instead
		// of a posted notification.
		if (managerLoaded)
		{
			listener.didFinishLoadingManager();
		}
		
		
		// Immediately notify the user if the manager already failed to load
		if (loadError != null)
		{
			listener.errorWhileLoadingManager(loadError);
		}
	}
	
	
	/**
	 * Removes the given listener from the list of objects who receive
	 * incoming updates from the manager.
	 * 
	 * @param listener
	 */
	
	public void unregisterListener(IndoorLocationListener listener)
	{
		listeners.remove(listener);
	}
	
	
	/**
	 * Starts mockup location mode. This will queue up a task that will
	 * start sending mock location updates at the interval specified.
	 * This can be used for testing, or for manually uploading location
	 * updates from some external source.
	 * 
	 * Mock updates can only be started while navigation is not running.
	 * 
	 * @param location - location to mockup
	 * @param locationAccuracy - accuracy in meters
	 * @param status - confirmation status of the location
	 * @param updateIntervalSec - time in seconds between location updates
	 * 
	 * @throws LocationException - if the manager was started before calling 
	 */
	
	public void startMockupLocation(IndoorPosition location, double locationAccuracy,
				SlLocationStatus status, double updateIntervalSec) throws LocationException
	{
		if (navigating)
		{
			throw new LocationException(
					"Mockup location cannot be used while startNavigation has been called!");
		}
		
		
		// Truncated to whole milliseconds: 0.5 s gives 500 ms. Below 0.001 s it becomes 0, which
		// Timer.scheduleAtFixedRate rejects with IllegalArgumentException.
		int updateIntervalMs = (int) (updateIntervalSec * 1000);
		
		LocationTimerTask task = new LocationTimerTask(this, location, locationAccuracy, status);
		
		// Restart the timer if it has already started
		if (mockupTimer != null)
		{
			// A cancelled Timer cannot be rescheduled, so a new one is created below.
			mockupTimer.cancel();
		}
		
		mockupTimer = new Timer();
		// The first mock update fires immediately, then once per interval.
		mockupTimer.scheduleAtFixedRate(task, 0, updateIntervalMs);
	}
	
	
	/**
	 * Stops mockup mode.
	 */
	
	public void stopMockupLocation()
	{
		if (mockupTimer != null)
		{
			mockupTimer.cancel();
		}
	}
	

	
	/**
	 * Starts listening for sensor events and producing location updates.
	 */
	@Override
	public void startNavigation()
	{
		// Stopped first so mock updates never interleave with real ones.
		stopMockupLocation();
		
		if (navigating)
		{
			return;
		}
		
		// Startup is deferred by calling this directly after loading map
		if (!managerLoaded)
		{
			startRequested = true;
			
			return;
		}
		
		if (tracker != null) {
			tracker.start();
		}

		// The sensor stack is only started if it is not already running, so repeated starts don't
		// register anything twice.
		if (!locationSensors.running) 
		{
			PositioningSettings prefs = locationSensors.settings;
			if (prefs.bluetoothEnabled) 
			{
				BleScannerHolder bluetooth = locationSensors.bluetooth;

				if (bluetooth.scanner != null) 
				{
					BleScanner blescanner = bluetooth.scanner;
					if (blescanner.active == false) 
					{
						// Beacon maps are replaced under the scanner's lock so no data from a
						// previous session is carried into the new scan.
						synchronized(blescanner) {
							blescanner.beaconsByAddress = new HashMap<>();
							blescanner.devices = new HashMap<>();
						}
						
						ScanRestartTask task = new ScanRestartTask(blescanner);
						
						blescanner.scanTimer = new Timer();
						blescanner.scanTimer.scheduleAtFixedRate(task, 0, 
								blescanner.appConfig.bluetoothScanInterval);
						
						blescanner.active = true;
					}
				}
			}
			
			
			
			SensorTracker sensorTracker = locationSensors.sensors;
			if (!sensorTracker.active) {
				// The numeric rates are sampling periods in microseconds: 40000 is 25 Hz, 67000
				// about 15 Hz, 50000 20 Hz, 100000 10 Hz. If a rate is refused, SENSOR_DELAY_GAME
				// is used instead.
				Sensor accSensor = sensorTracker.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (!sensorTracker.sensorManager.registerListener(sensorTracker.listener, accSensor, 
						40000)) {
					sensorTracker.sensorManager.registerListener(sensorTracker.listener, accSensor, 
							SensorManager.SENSOR_DELAY_GAME);
				}
				
				Sensor magnetSensor = sensorTracker.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				if (!sensorTracker.sensorManager.registerListener(sensorTracker.listener, magnetSensor, 
						67000)) {
					sensorTracker.sensorManager.registerListener(sensorTracker.listener, magnetSensor, 
							SensorManager.SENSOR_DELAY_GAME);
				}
				
				// The gyroscope is only needed for heading or app logging.
				if (sensorTracker.prefs.useSLHeading || sensorTracker.prefs.logApp) {
					Sensor gyroSensor = sensorTracker.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
					if (!sensorTracker.sensorManager.registerListener(sensorTracker.listener, gyroSensor, 
							50000)) {
						sensorTracker.sensorManager.registerListener(sensorTracker.listener, gyroSensor, 
								SensorManager.SENSOR_DELAY_GAME);
					}
				}
				
				Sensor pressureSensor = sensorTracker.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE); 
				// Pressure is optional, so a device without a barometer still starts.
				if (pressureSensor != null) {
					if (!sensorTracker.sensorManager.registerListener(sensorTracker.listener, pressureSensor, 
							100000)) {
						sensorTracker.sensorManager.registerListener(sensorTracker.listener, pressureSensor, 
								SensorManager.SENSOR_DELAY_GAME);
					}
				}
				
				sensorTracker.active = true;
			}
			
			
			if (locationSensors.settings.wifiEnabled)
			{
				WifiScanner wifiScanner = locationSensors.wifi;
				// Set even when a scan is already running.
				wifiScanner.scanRequested = true;
				if (!wifiScanner.scanning) {
					wifiScanner.scanning = true;
					
					// Every configured network is disabled and the list is kept in configuredNetworks so
					// stopNavigation can re-enable the ones that were current (0) or enabled (2)
					// when fetched.
					if (wifiScanner.prefs.logApp) {
						wifiScanner.configuredNetworks = wifiScanner.wifiManager.getConfiguredNetworks();
						if (wifiScanner.configuredNetworks != null) {
							for (int i=0; i<wifiScanner.configuredNetworks.size(); i++)
								wifiScanner.wifiManager.disableNetwork(
										((WifiConfiguration) wifiScanner.configuredNetworks.get(i)).networkId);
						}
					}
					
					// The receiver is registered only once; a non-null field means it is already
					// registered.
					if (wifiScanner.receiver == null) {
					 	wifiScanner.receiver = new WifiScanReceiver(wifiScanner, (byte) 0);
						wifiScanner.context.registerReceiver(wifiScanner.receiver, 
								new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
					 	
						wifiScanner.wifiManager.startScan();
						ScanConfig.startTracking();
					}
					
	
					WifiScanTask task = new WifiScanTask(wifiScanner);
					
					wifiScanner.scanTimer = new Timer();
					// Wi-Fi scans run every 2000 ms, starting immediately.
					wifiScanner.scanTimer.scheduleAtFixedRate(task, 0, 2000);
				}
			}
			
			locationSensors.running = true;
		}
		
		
		// Registers for Wi-Fi scan batches, delivered to onUpdate.
		ScanListenerRegistry.addListener(this);
		// Set last, so a start that returned early leaves the manager not navigating.
		navigating = true;
	}
	
	/**
	 * Stops positioning immediately. If the manager has not finished
	 * loading yet, a deferred start request is cancelled.
	 */
	@Override
	public void stopNavigation()
	{
		stopMockupLocation();
		
		if (!navigating)
		{
			// Cancels a deferred start requested while loading.
			startRequested = false;
			
			return;
		}
		
		// Cancel a deferred start if the manager has not finished loading
		if (!managerLoaded)
		{
			startRequested = false;
			
			return;
		}
		
		ScanConfig.stopTracking();
		
		if (locationSensors.running)
		{
			BleScannerHolder bluetooth = locationSensors.bluetooth;
			
			if (bluetooth.scanner != null)
			{
				BleScanner blescanner = bluetooth.scanner;
				if (blescanner.active == true)
				{
					synchronized (blescanner)
					{
						// Scanning and the timer are stopped under the same lock that guards the
						// beacon maps in startNavigation.
						blescanner.stopScan();
						
						if (blescanner.scanTimer != null) {
							blescanner.scanTimer.cancel();
						}
						
						blescanner.active = false;
					}
				}
			}
			
			SensorTracker sensorTracker = locationSensors.sensors;
			if (sensorTracker.active)
			{
				// One call removes this listener from every sensor registered in startNavigation.
				sensorTracker.sensorManager.unregisterListener(sensorTracker.listener);
				sensorTracker.active = false;
			}
				
			WifiScanner scanner = locationSensors.wifi;
			
			if (scanner.scanning)
			{
				if (scanner.receiver != null) {
					// On failure the exception is only printed and the receiver field keeps its
					// value.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
					  try {
					    scanner.context.unregisterReceiver(scanner.receiver);
					    scanner.receiver = null;
					  } catch (IllegalArgumentException e) {
					    e.printStackTrace();
					  }
					}
					else {
					  scanner.context.unregisterReceiver(scanner.receiver);
					  scanner.receiver = null;
					}
				}
				
				if (scanner.scanTimer != null) {
					scanner.scanTimer.cancel();
					// purge drops the cancelled tasks from the timer's queue.
					scanner.scanTimer.purge();
				}
				
				if (scanner.prefs.logApp) {
					// Restores the networks disabled when navigation started.
					if (scanner.configuredNetworks != null) {
						for (int i=0; i<scanner.configuredNetworks.size(); i++)
							if (((WifiConfiguration) scanner.configuredNetworks.get(i)).status == WifiConfiguration.Status.ENABLED
									|| ((WifiConfiguration) scanner.configuredNetworks.get(i)).status == WifiConfiguration.Status.CURRENT) {
								scanner.wifiManager.enableNetwork(
										((WifiConfiguration) scanner.configuredNetworks.get(i)).networkId, false);
							}
						}
				}
				
				scanner.scanning = false;
			}

			locationSensors.running = false;
		}
		
		
		ScanListenerRegistry.removeListener(this);
		
		tracker.stop();
		
		// Created only in finishLoading and not recreated when navigation starts again.
		if (uploader != null)
		{
			uploader.shutdown();
		}
		
		navigating = false;
	}
	
	
	
	@Override
	public final void onLocationUpdate(IndoorPosition location, double locationAccuracy, 
			SlLocationStatus status, LocationSource source)
	{
		super.onLocationUpdate(location, locationAccuracy, status, source);
		
		// Once true this is never re-evaluated; later statuses don't turn it off.
		if (!confirmed)
		{
			confirmed = (status == SlLocationStatus.CONFIRMED);
		}
		
		
		// Send the location of the user to all listeners
		
		if (confirmed)
		{
			geofencingManager.checkGeofences(location);
			
			double roundedLocAcc;
			// Accuracy is clamped to [stdDevMin, stdDevMax] and then scaled. With min 1, max 10
			// and factor 2: 0.4 gives radius 2, 15 gives 20. If stdDevMin exceeds stdDevMax, the
			// result is always stdDevMax.
			roundedLocAcc = Math.max(locationAccuracy, config.stdDevMin);
			roundedLocAcc = Math.min(roundedLocAcc, config.stdDevMax);
			
			double radius = roundedLocAcc * config.stdToUncertaintyRadiusFactor;
			
			notifyListeners(location, radius, status);
		}
		
		
		if (scanConfig != null)
		{
			ScanConfig.onLocationChanged();
			ScanConfig.onLocationSettled();
		}
		
		if (uploader != null && confirmed)
		{
			if (source == LocationSource.WIFI)
			{
				// The device-info uploader is created once, on the first confirmed Wi-Fi update.
				if (!initialized)
				{
					new DeviceInfoSender(uploader, uploader.deviceInfo);
					
					initialized = true;
				}
				
				long timestamp = MathUtils.utcTimeMillis();
				if (uploader.logLocationEnabled)
				{
					// The logger receives the raw accuracy, not the clamped radius sent to
					// listeners.
					uploader.logQueue.add(timestamp, location, locationAccuracy, 
							heading, status, source);
				}
			}
		}
	}
	
	
	@Override
	public final void onHeadingChanged(double heading, int headingStatus)
	{
		super.onHeadingChanged(heading, headingStatus);
		
		if (scanConfig != null)
		{
			ScanConfig.onHeadingChanged();
		}
		
		
		// Only notify updates if the location is confirmed
		if (!confirmed) {
			return;
		}
		
		
		// Radians to degrees: pi/2 becomes 90.
		double headingDeg = 180 * heading / Math.PI;
		
		
		// Notify all the listeners
		
		for (IndoorLocationListener ll : (List<IndoorLocationListener>) listeners)
		{
			mainHandler.post(new HeadingUpdateNotifier(ll, headingDeg, headingStatus));
		}
	}
	

	public final void onUpdate(ArrayList currentScanResults) {
	  

		// Scan batches are queued only after confirmation, while locationSource is WIFI and the
		// Wi-Fi logging is enabled.
		if (uploader != null && confirmed)
		{
			if (locationSource == LocationSource.WIFI)
			{
				if (uploader.logWifiEnabled)
				{
					WifiBatch wifiBatch = new WifiBatch(currentScanResults, 
							currentLocation, uploader.deviceInfo);
					
					uploader.wifiQueue.offer(wifiBatch, locationStatus);
				}
			}
		}
	}
	
	
	@Override
	public final void onMotionTypeChanged(int motionType)
	{
		super.onMotionTypeChanged(motionType);
		
		// Notify all listeners
		
		for (IndoorLocationListener ll : (List<IndoorLocationListener>) listeners)
		{
			// Each listener receives the motion type through MotionTypeNotifier, posted on the main
			// handler.
			mainHandler.post(new MotionTypeNotifier(ll, motionType));
		}
		
		
		if (scanConfig != null)
		{
			ScanConfig.onMotionChanged();
		}
	}
	
	
	
	/**
	 * Broadcasts the specified location update to all the IndoorLocationListeners
	 * registered with this IndoorLocationManager.
	 * 
	 * @param loc
	 */
	
	private void notifyListeners(IndoorPosition loc, double roundedLocAccuracy, 
			SlLocationStatus status)
	{
		// Notify all the listeners
		
		for (IndoorLocationListener ll : (List<IndoorLocationListener>) listeners)
		{
			// Posted rather than called, so listeners run on the main handler's thread.
			mainHandler.post(new LocationUpdateNotifier(ll, loc, roundedLocAccuracy, status));
		}
	}
	
	
		
	/**
	 * Detects whether the phone has a Bluetooth radio and if the radio 
	 * is turned on.
	 * 
	 * @param context
	 * 
	 * @return True if a Bluetooth adapter exists and is turned on
	 * 
	 */
	public static boolean isBleEnabled(Context context) 
	{
		// BluetoothManager needs API 18; older devices always report false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) 
				return true;
			else
				return false;
		}
		else
			return false;
    }
	
	
	/**
	 * Detects whether the phone has a Bluetooth adapter.
	 * 
	 * @param context
	 * @return True if a Bluetooth adapter exists
	 */

	public static boolean isBleAvailable(Context context) 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		{
			BluetoothManager bluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			
			if (mBluetoothAdapter != null) 
				return true;
			else
				return false;
		}
		else
			return false;
    }
	
	
	/**
	 * Detects whether the Wi-Fi radio is turned on.
	 * 
	 * @param context
	 * 
	 * @return True if Wi-Fi is turned on
	 * 
	 */
	
	public static boolean isWifiEnabled(Context context)
	{
		return WifiScanner.isWifiEnabled(context);
	}
	
	public static boolean isWifiTurnedOn(Context context)
	{
		return isWifiEnabled(context);
	}
	
	/**
	 * Returns the step length used by the app (in meters)
	 * 
	 * @return step length in meters
	 */
	public static double getStepLength() {
		PositioningSettings prefs = PositioningSettings.getInstance();
		return prefs.stepLength;
	}
	
	/**
	 * Sets the step length used by the app (in meters)
	 * 
	 * @param stepLenMeters - step length in meters
	 */
	public static void setStepLength(double stepLenMeters) {
		PositioningSettings prefs = PositioningSettings.getInstance();
		// Negative lengths are ignored; zero is accepted.
		if (stepLenMeters >= 0) {
			prefs.stepLength = stepLenMeters;
		}
	}


	@Override
	public Integer getFloorNr()
	{
		return super.getFloorNr();
	}
	
	/**
	 * Gets the ID of the current map in use by the locator.
	 * 
	 * @return current map version ID
	 */

	@Override
	public String getMapVersionId()
	{
		return super.getMapVersionId();
	}
	

	/**
	 * Returns the version of this SDK.
	 * 
	 * @return
	 */
	public static String getSdkVersion()
	{
		return NavigationManager.getSdkVersion();
	}
	
	@Override
	public MicelloCoordinate3D convertToMicelloCoordinate(IndoorPosition location)
	{
		return super.convertToMicelloCoordinate(location);
	}
	
	
	/**
	 * Sets the application's navigation mode.
	 * 
	 * @param mode
	 */
	
	@Override
	public final void setNavigationMode(PositioningMode mode)
	{
		super.setNavigationMode(mode);
	}
	
	
	/**
	 * Retrieves the user id stored on the device
	 * 
	 * @param context
	 * 
	 * @return stored user id
	 */
	
	public static String getApiKey(Context context)
	{
		// Returns the id kept by UserIdStore, not the key passed to the constructor.
		UserIdStore store = UserIdStore.getInstance(context);
		return store.getUserId();
	}
	
	
	/**
	 * Returns the GeofencingManager for this IndoorLocationManager.
	 * 
	 * @return a GeofencingManager
	 */
	public GeofencingManager getGeofencingManager() {
	  return geofencingManager;
	}
	
	
	/**
	 * Gets the shortest path from startLocation to endLocation.
	 * 
	 * @return an indoor route between startLocation and endLocation
	 */
	@Override
	public RouteResult getShortestPath(IndoorPosition startLocation, IndoorPosition endLocation) throws LocationException
	{
		return super.getShortestPath(startLocation, endLocation);
	}
	
	
	/**
	 * Gets the parent Context object the manager was constructed from (for internal use only)
	 */
	public static Context getContext(IndoorLocationManager manager)
	{
		return manager.context;
	}
	
	
	/**
	 * Finishes loading the completely initialized instance of this manager, and enables listeners
	 * for reception and uploading functionality
	 * 
	 * @param manager
	 */
	
	public static void finishLoading(IndoorLocationManager manager)
	{
		// The tracker and uploader are set before managerLoaded and any deferred start, so the
		// first updates already see them.
		manager.scanConfig = ScanConfig.create();
		
		if (manager.config.logToDB) 
		{
			manager.uploader = new DeviceInfoUploader(manager.context, UserIdStore.getInstance(manager.context).getUserId(), 
					manager.getMapName(), manager.mapVersion, manager.getMapVersionId(), manager.apiKey);
		}

		
		
		// Immediately start the manager if a start was requested while loading
		manager.managerLoaded = true;
		
		if (manager.startRequested)
		{
			manager.startNavigation();
		}
		
		
		for (IndoorLocationListener lis : (List<IndoorLocationListener>) manager.listeners)
		{
			// Only listeners registered at this point are posted to; later ones are notified
			// directly by registerListener.
			manager.mainHandler.post(new LoadingFinishedNotifier(lis));
		}
		
		
		PositioningSettings prefs = PositioningSettings.getInstance();
		
		if (prefs.radioEnableState.isWifiOn()) 
		{
			if (!isWifiEnabled(manager.context))
			{
				for (IndoorLocationListener lis : (List<IndoorLocationListener>) manager.listeners)
				{
					manager.mainHandler.post(new WifiDisabledNotifier(lis));
				}
			}
		}
		
		if (prefs.radioEnableState.isBluetoothOn()) 
		{
			// No warning is sent when the device has no Bluetooth adapter at all.
			if (!isBleEnabled(manager.context) && isBleAvailable(manager.context))
			{
				for (IndoorLocationListener lis : (List<IndoorLocationListener>) manager.listeners)
				{
					manager.mainHandler.post(new BleDisabledNotifier(lis));
				}
			}
		}
	}
	
	
	public static void notifyLoadError(IndoorLocationManager manager, String error)
	{
		// Kept so listeners registered later get the error immediately.
		manager.loadError = error;
		
		// Notify all the listeners if there was an error
		
		for (IndoorLocationListener lis : (List<IndoorLocationListener>) manager.listeners)
		{
			manager.mainHandler.post(new LoadingErrorNotifier(lis, error));
		}
	}
	
	
	public static void notifyLocationUpdate(IndoorLocationManager manager, 
			IndoorPosition loc, double locAccuracy, SlLocationStatus state)
	{
		// Skips the confirmation check and clamping; locAccuracy is passed to listeners as the
		// radius.
		manager.notifyListeners(loc, locAccuracy, state);
	}
}
