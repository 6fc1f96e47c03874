/*
 * Adapts an indoor location manager to this provider interface by registering itself as the
 * manager's IndoorLocationListener. The first available request registers it; navigation starts
 * only when the manager reports it has finished loading, and removeLocationUpdates stops
 * navigation and unregisters. Each indoor position becomes a Location carrying its floor number as
 * the map index extra and passes through the interceptor to the most recently requested listener.
 * Manager errors reach that listener as failed update results.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dorvofen.core.PwLog;
import com.dorvofen.location.IndoorLocationListener;
import com.dorvofen.location.IndoorLocationManager;
import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.PwLocationUpdateResult;
import com.dorvofen.location.SlLocationStatus;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

public class PwSlLocationProvider extends PwAbstractLocationProvider implements IndoorLocationListener {

    private static final String TAG = PwSlLocationProvider.class.getSimpleName();

    private IndoorLocationManager mSlIndoorLocationManager;
    /**
     * The last listener given to an available request; it receives positions and error results and
     * is not cleared on removal.
     */
    private PwLocationListener mPwLocationListener;


    /**
     * Constructor
     *
     * @param context                               application context
     * @param locationProviderConnectivityDetector  connectivity detector
     * @param locationInterceptor                   location interceptor
     * @param slIndoorLocationManager               indoor location manager for SL
     */
	public PwSlLocationProvider(Context context,
			PwLocationProviderConnectivityDetector locationProviderConnectivityDetector,
			PwLocationInterceptor locationInterceptor,
			IndoorLocationManager slIndoorLocationManager) {
        super(context, locationProviderConnectivityDetector, locationInterceptor);
        mSlIndoorLocationManager = slIndoorLocationManager;
    }

	protected PwLocationListener getPwLocationListener() {
		return mPwLocationListener;
	}

	@Override
    public boolean isAvailable() {
        // Bluetooth counts only from API 18 on; below that, only a connected or connecting Wi-Fi
        // makes the provider available.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2  &&
                getPwLocationProviderConnectivityDetector().isBluetoothEnabled()) ||
                getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext());
    }

    @Override
    public String getSettingIntentAction() {
        if (isAvailable()) {
            return null;
        } else {
        	// Example: on API 17 with Wi-Fi off, isAvailable is false, this check is false, and
        	// the Wi-Fi settings action is returned.
        	if (getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext())) {
        		return Settings.ACTION_BLUETOOTH_SETTINGS;
        	} else {
        		return Settings.ACTION_WIFI_SETTINGS;
        	}
        }
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }

        if (!isAvailable()) {
        	// The failure code depends on Wi-Fi state; the code 7 branch matches what
        	// errorWifiNotEnabled sends.
        	if (getPwLocationProviderConnectivityDetector().isWifiConnectedOrConnecting(getContext())) {
        		pwLocationListener.onLocationUpdateFailed(
                        new PwLocationUpdateResult(100));
        	} else {
                pwLocationListener.onLocationUpdateFailed(
                        new PwLocationUpdateResult(7));
        	}
        } else {
        	
        	// Keep reference of the last pw location listener
        	mPwLocationListener = pwLocationListener;
        	
        	if (!isUpdating()) {
                super.requestLocationUpdates(pwLocationListener);
                // Registration happens once per update session, so callbacks keep coming to this
                // object until removeLocationUpdates unregisters it.
                mSlIndoorLocationManager.registerListener(this);
            }
        }
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        PwLog.p(TAG, "remove location updates: ");
        if (isUpdating()) {
            super.removeLocationUpdates(pwLocationListener);
            // Navigation is stopped before the listener is unregistered.
            mSlIndoorLocationManager.stopNavigation();
            mSlIndoorLocationManager.unregisterListener(this);
        }
    }

    @Override
    public void didUpdateLocation(IndoorPosition indoorPosition, double accuracy, SlLocationStatus slLocationStatus) {
        // Positions that arrive before any listener is set, or null positions, are dropped.
        if (mPwLocationListener != null && indoorPosition != null) {
        	
        	// Create location object here.
        	Location location = new Location((String) null);
        	location.setLatitude(indoorPosition.getLatitude());
        	location.setLongitude(indoorPosition.getLongitude());
        	// Accuracy is narrowed from double to float to fit Location.
        	location.setAccuracy((float)accuracy);
        	
        	// Put the map index in the extras
        	Bundle extras = new Bundle();
        	// The floor number is stored as a string, e.g. floorNr 2 becomes "2", which is the key
        	// PwFloorIdMapLocationInterceptor looks up in its floor id map.
        	extras.putString(PwLocationInterceptor.KEY_EXTRA_MAP_INDEX, String.valueOf(indoorPosition.floorNr));
        	location.setExtras(extras);
        	
			PwLog.p(TAG, "did update location: " + indoorPosition);
        	// Setting the interceptor's listener before each delivery keeps it pointed at the
        	// latest requested listener.
        	getLocationInterceptor().setPwLocationListener(mPwLocationListener);
        	getLocationInterceptor().onLocationChanged(location);
        }
    }

    /**
     * Heading and motion type updates are ignored.
     */
    @Override
    public void didUpdateHeading(double heading, int maxMagnitude) {

    }

    @Override
    public void didUpdateMotionType(int motionType) {

    }

    @Override
    public void didFinishLoadingManager() {
        PwLog.p(TAG, "did finish loading manager");
        // Navigation starts here, once the manager has finished loading, and not at the time
        // updates are requested.
        mSlIndoorLocationManager.startNavigation();
    }

    @Override
    public void errorWhileLoadingManager(String errorDescription) {
        mPwLocationListener.onLocationUpdateFailed(
                new PwLocationUpdateResult(8));
        PwLog.e(TAG, "error while loading manager: " + errorDescription);
    }

    @Override
    public void errorWifiNotEnabled() {
        mPwLocationListener.onLocationUpdateFailed(
                new PwLocationUpdateResult(7));
        PwLog.d(TAG, "error Wifi not enabled ");
    }

    @Override
    public void errorBleNotEnabled() {
        // Sends the same code that requestLocationUpdates uses when the provider is unavailable
        // while Wi-Fi is connected or connecting.
        mPwLocationListener.onLocationUpdateFailed(
                new PwLocationUpdateResult(100));
        PwLog.d(TAG, "error Ble not enabled ");
    }
    
}
