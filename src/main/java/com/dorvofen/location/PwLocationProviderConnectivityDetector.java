/*
 * Reads GPS, Wi-Fi and Bluetooth state from platform services. Every check returns false rather
 * than throwing when its service or adapter is absent. Wi-Fi being on and Wi-Fi being connected
 * are distinct: an enabled radio need not have joined a network.
 */
package com.dorvofen.location;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Tells the location providers which radios and services of the device are on.
 */
public class PwLocationProviderConnectivityDetector {

	public boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isWifiOn(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	public boolean isBluetoothEnabled() {
		// The default adapter needs no Context, and it is null on devices without Bluetooth.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isWifiConnectedOrConnecting(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Asks about the Wi-Fi network itself, not the active one; a network that is still
		// connecting already counts.
		return wifi != null && wifi.isConnectedOrConnecting();
	}
}
