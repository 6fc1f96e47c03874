/*
 * Adds no behaviour of its own: the constructor hands the context and both Play services callbacks
 * straight to LocationClient, so only its distinct type sets it apart.
 */
package com.dorvofen.location.provider;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

/**
 * The location client PwMockLocationProvider plays its route through, in mock mode.
 */
public class PwMockLocationClient extends LocationClient {

    public PwMockLocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, connectionCallbacks, connectionFailedListener);
    }
}
