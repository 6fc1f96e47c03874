/*
 * Builds each kind of location provider from the arguments its constructor needs and returns it as
 * the common PwLocationProvider type. It holds no state, and every call creates a new instance, so
 * callers own and must manage each provider they get.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.LocationManager;

import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.manager.PwQcLocationManager;
import com.dorvofen.location.manager.PwSlLocationManager;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

public final class PwLocationProviderFactory {

    public final PwLocationProvider getPwSlLocationProvider(Context context, PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector, PwLocationInterceptor pwLocationInterceptor, PwSlLocationManager pwSlLocationManager) {
        return new PwSlLocationProvider(context, pwLocationProviderConnectivityDetector, pwLocationInterceptor, pwSlLocationManager);
    }

    /**
     * The MSE provider takes a server URL and, unlike the SL and QC providers, no interceptor.
     */
    public final PwLocationProvider getPwMseLocationProvider(Context context, PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector, String mseUrl) {
        return new PwMseLocationProvider(context, pwLocationProviderConnectivityDetector, mseUrl);
    }

    public final PwLocationProvider getPwQcLocationProvider(Context context, PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector, PwLocationInterceptor pwLocationInterceptor, LocationManager locationManager, PwQcLocationManager pwQcLocationManager) {
        return new PwQcLocationProvider(context, pwLocationProviderConnectivityDetector, pwLocationInterceptor, locationManager, pwQcLocationManager);
    }

    /**
     * The fused provider needs only a context; it builds its own connectivity detector when asked
     * about availability.
     */
    public final PwLocationProvider getPwFusedLocationProvider(Context context) {
        return new PwFusedLocationProvider(context);
    }

    public final PwLocationProvider getPwMockLocationProvider(Context context, String filename, PwMockLocationProvider.MockLocationsDisabledListener mockLocationsDisabledListener, boolean repeat) {
        // The constructor takes repeat before the listener, the reverse of this method's parameter
        // order.
        return new PwMockLocationProvider(context, filename, repeat, mockLocationsDisabledListener);
    }

}
