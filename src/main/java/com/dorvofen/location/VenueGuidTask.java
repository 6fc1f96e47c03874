/*
 * Its (Context, Bundle) constructor is the one Utils.executeRunnableInCoreService looks up. run
 * reads the Wi-Fi MAC, hashes it, and commits the hex digest to private preferences under
 * MacHashStore's key. A null MAC or an absent SHA-256 is logged, and nothing is stored then.
 */
package com.dorvofen.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Run by the core service for a venue (its GUID under "ARG_VENUE_GUID"): stores this device's MAC
 * hash, the hex SHA-256 of the Wi-Fi MAC address, where MacHashStore reads it.
 */
public final class VenueGuidTask implements Runnable {

	private static final String TAG = VenueGuidTask.class.getSimpleName();

	private final Context context;
	private final String venueGuid;

	public VenueGuidTask(Context context, Bundle args) {
		this.context = context;
		this.venueGuid = args.getString("ARG_VENUE_GUID");
	}

	@Override
	public void run() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String macAddress = wifiManager.getConnectionInfo().getMacAddress();
		if (macAddress == null) {
			PwLog.e(TAG, "no MAC address for venue " + venueGuid);
			return;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(macAddress.getBytes(StandardCharsets.UTF_8));
			StringBuilder hash = new StringBuilder();
			for (byte b : digest) {
				// %02x prints each byte as two lowercase hex digits and turns a negative byte into
				// 256 plus its value, so -1 gives "ff" and the hash always has 64 characters.
				hash.append(String.format("%02x", b));
			}
			SharedPreferences prefs = Utils.getSharedPreferences(context, MacHashStore.PREFS_KEY_MAC_HASH);
			// commit writes synchronously, so the hash is saved before run returns.
			prefs.edit().putString(MacHashStore.PREF_KEY_MACHASH, hash.toString()).commit();
		} catch (NoSuchAlgorithmException e) {
			PwLog.e(TAG, "no SHA-256: " + e);
		}
	}
}
