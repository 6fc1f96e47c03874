/*
 * Builds Retrofit services for the core server and URL-encodes values for requests. getRestService
 * checks connectivity first and throws NoInternetException before any adapter exists. Otherwise it
 * reads the server URL property on every call, falls back to DEFAULT_SERVER_URL, and appends the
 * endpoint path.
 */
package com.dorvofen.core.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.RestAdapter;

/**
 * Calls to the core server, whose URL the system property com.dorvofen.core.serverUrl sets.
 */
public final class ServerUtilities {

	private static final String DEFAULT_SERVER_URL = "http://core.invalid";

	private ServerUtilities() {
	}

	/**
	 * A Retrofit service on the core server URL + endpoint. The body is sent by the service's own
	 * call.
	 */
	public static <T> T getRestService(Context context, String body, String endpoint, String method,
			Class<T> serviceClass) throws NoInternetException {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null connectivity service is treated like having no active network, so both cases lead
		// to NoInternetException.
		NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			throw new NoInternetException("No network connection for " + method + " " + endpoint);
		}
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(System.getProperty("com.dorvofen.core.serverUrl", DEFAULT_SERVER_URL) + endpoint)
				.build();
		return adapter.create(serviceClass);
	}

	public static String encodeString(String value) throws EncryptionException {
		try {
			// Form-style encoding: spaces become "+" and reserved characters become percent
			// escapes of their UTF-8 bytes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncryptionException("Cannot encode " + value, e);
		}
	}
}
