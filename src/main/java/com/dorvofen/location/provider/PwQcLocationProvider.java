/*
 * Gets indoor positions from the platform LocationManager, choosing a provider by high-accuracy
 * criteria and delivering updates through the location interceptor to the registered listener. It
 * counts as available only when GPS is enabled, precise indoor positioning is supported and the
 * EULA is accepted, with all three checked on each call. Starting updates also sends a debug extra
 * command to the GPS provider.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.provider.Settings;

import com.dorvofen.core.PwLog;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.PwLocationUpdateResult;
import com.dorvofen.location.manager.PwQcLocationManager;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

public class PwQcLocationProvider extends PwAbstractLocationProvider {

    private static final String TAG = PwQcLocationProvider.class.getSimpleName();
    protected static final String QUIPS_ENABLE_DEBUG_OUT_ALL = "quips_enable_debug_out:ALL";
    /**
     * Minimum time in milliseconds between updates, passed to
     * LocationManager.requestLocationUpdates along with a minimum distance of 0.
     */
    protected static final long LOCATION_UPDATES_INTERVAL = 1500;

    protected LocationManager mLocationManager;
    private PwQcLocationManager pwQcLocationManager;

    public PwQcLocationProvider(Context context,
            PwLocationProviderConnectivityDetector locationProviderConnectivityDetector, PwLocationInterceptor locationInterceptor,
            LocationManager locationManager, PwQcLocationManager pwQcLocationManager) {
        super(context, locationProviderConnectivityDetector, locationInterceptor);
        // Both managers are required; a null argument throws after the superclass constructor has
        // already run.
        if (locationManager == null) {
            throw new IllegalArgumentException("locationManager should not be null");
        }

        if (pwQcLocationManager == null) {
            throw new IllegalArgumentException("pwQcLocationManager should not be null");
        }
        mLocationManager = locationManager;
        this.pwQcLocationManager = pwQcLocationManager;
    }

    protected boolean isPreciseIndoorPositioningAvailable(Context context) {
        return pwQcLocationManager.isPreciseIndoorPositioningSupported(context);
    }

    @Override
    public boolean isAvailable() {
        return getPwLocationProviderConnectivityDetector().isGpsEnabled(getContext())
                && isPreciseIndoorPositioningAvailable(getContext()) && pwQcLocationManager.isEulaAccepted();
    }

    @Override
    public String getSettingIntentAction() {
        if (isAvailable()) {
            return null;
        }
        // Returned whichever of the three checks fails, since isAvailable does not tell them
        // apart.
        return Settings.ACTION_LOCATION_SOURCE_SETTINGS;
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }

        // An unavailable provider reports failure through the listener instead of throwing; only a
        // null listener throws.
        if (!isAvailable()) {
            pwLocationListener
                    .onLocationUpdateFailed(new PwLocationUpdateResult(101));
        } else {
            // The interceptor's listener is replaced on every call, but the platform registration
            // happens only on the first.
            getLocationInterceptor().setPwLocationListener(pwLocationListener);
			if (!isUpdating()) {
				super.requestLocationUpdates(pwLocationListener);
                PwLog.d(TAG, "@requestLocationUpdates: enabling Qualcomm iZat");

                Criteria criteria = new Criteria();
                criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                // A null Looper makes the platform deliver callbacks on the calling thread's
                // Looper, and the interceptor itself is the registered LocationListener.
                mLocationManager.requestLocationUpdates(LOCATION_UPDATES_INTERVAL, 0, criteria, getLocationInterceptor(),
                        null);

                // Enable Izat Debug
                mLocationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
                        QUIPS_ENABLE_DEBUG_OUT_ALL, null);
            }

        }
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        if (isUpdating()) {
            super.removeLocationUpdates(pwLocationListener);
            PwLog.d(TAG, "@removeLocationUpdates: disabling Qualcomm iZat");

            // Unregisters the same interceptor instance that was passed to requestLocationUpdates,
            // which stops its updates.
            mLocationManager.removeUpdates(getLocationInterceptor());
        }
    }
}
