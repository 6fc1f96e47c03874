/*
 * Supplies outdoor locations from Google Play services' LocationClient to a single
 * PwLocationListener. The constructor checks Play services and, only on success, creates and
 * connects the client; updates can start only once it is connected. requestLocationUpdates
 * therefore starts them at once if connected, and otherwise the stored listener lets onConnected
 * start them later. Fixes arrive through the inner LocationCallback, which drops null locations
 * and forwards the rest to whichever listener is stored at that moment. The implicit no-argument
 * superclass constructor leaves the inherited context, detector and interceptor unset, so this
 * class keeps its own weak context reference.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.dorvofen.core.PwLog;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;

import java.lang.ref.WeakReference;

/**
 * Wrapper for {@link com.google.android.gms.location.LocationClient} to get outdoor location on android.
 */
public class PwFusedLocationProvider extends PwAbstractLocationProvider {

    private static final String TAG = PwFusedLocationProvider.class.getSimpleName();
    private LocationClient mLocationClient;
    private LocationCallback mLocationCallback = new LocationCallback();
    /**
     * Held weakly so the provider does not keep the context alive; once it is collected,
     * isAvailable passes null to the detector.
     */
    private WeakReference<Context> mContext;
    private PwLocationListener mPwLocationListener;
    /**
     * Ten seconds, used by both the immediate and the on-connect request paths.
     */
    private static final int LOCATION_UPDATES_INTERVAL = 10 * 1000;

    /**
     * Creates provider for obtaining outdoor GPS locations.
     *
     * @param ctx application context
     * @throws IllegalArgumentException invalid context
     */
    public PwFusedLocationProvider(Context ctx) {

        if (ctx == null) {
            throw new IllegalArgumentException("Invalid context: " + ctx);
        }
        mContext = new WeakReference<>(ctx);
        // The client is created and connected only when Play services reports SUCCESS; otherwise
        // mLocationClient stays null and every method here skips the client.
        checkGooglePlayServiceAvailability(ctx, 0);

    }

    @Override
    public boolean isAvailable() {
        // Builds a new detector on each call instead of using the superclass one, which this
        // constructor never sets.
        return new PwLocationProviderConnectivityDetector().isGpsEnabled(mContext.get());
    }

    @Override
    public String getSettingIntentAction() {
        return android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
    }

    @Override
    public boolean isUpdating() {
        // Overrides the superclass flag: here updating means the client is connected, whether or
        // not updates were requested.
        return mLocationClient != null && mLocationClient.isConnected();
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        // The listener is stored even before connecting. onConnected then starts updates if it is
        // still stored, and LocationCallback forwards them to this listener.
        this.mPwLocationListener = pwLocationListener;
        if (mLocationClient != null && mLocationClient.isConnected()) {
            // This path asks for balanced-power priority, while onConnected asks for high
            // accuracy, so accuracy depends on whether the client was connected at request time.
            LocationRequest mLocationRequest = LocationRequest.create()
                    .setInterval(LOCATION_UPDATES_INTERVAL)
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback);
        }
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        // Clearing the listener also stops a later onConnected from starting updates; the argument
        // itself is ignored.
        this.mPwLocationListener = null;
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private void checkGooglePlayServiceAvailability(Context ctx, int retry) {

        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

        if (resultCode != ConnectionResult.SUCCESS) {

            // User-recoverable errors are neither logged nor handled here; in both failure cases
            // no client is created.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                PwLog.d(TAG, "unrecoverable play services error");
            }
        } else {
            init(ctx);
        }
    }

    private void init(Context ctx) {
        // The null guard keeps a second call from creating another client.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(ctx, connectionListener, failedListener);

            if (!mLocationClient.isConnected() && !mLocationClient.isConnecting()) {
                mLocationClient.connect();
            }
        }
    }

    private GooglePlayServicesClient.ConnectionCallbacks connectionListener = new GooglePlayServicesClient.ConnectionCallbacks() {
        @Override
        public void onDisconnected() {
            PwLog.d(TAG, "Disconnected!");
        }

        @Override
        public void onConnected(Bundle bundle) {
            PwLog.d(TAG, "Connected!");

            // Updates start here only if a listener was stored before the connection completed.
            if (mLocationClient.isConnected() && mPwLocationListener != null) {
                LocationRequest mLocationRequest = LocationRequest.create()
                        .setInterval(LOCATION_UPDATES_INTERVAL)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback);
            }
        }
    };

    private GooglePlayServicesClient.OnConnectionFailedListener failedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            PwLog.d(TAG, "Connection failed!");
        }
    };

    final class LocationCallback implements LocationListener {

        private PwFusedLocationProvider provider = PwFusedLocationProvider.this;

        @Override
        public void onLocationChanged(Location loc) {
            if (loc == null) {
                PwLog.v(TAG, "onLocationChanged: location == null");
                return;
            }
            // The listener is read at delivery time, so fixes arriving after removeLocationUpdates
            // cleared it are dropped.
            if (provider.mPwLocationListener != null) {
                provider.mPwLocationListener.onLocationChanged(loc);
            }
        }
    }


}
