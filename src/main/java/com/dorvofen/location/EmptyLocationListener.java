/*
 * A final subclass of PwLocationInterceptor whose four location callbacks are all final and empty,
 * so updates, status changes and provider events passed to it have no effect and cannot be
 * overridden.
 */
package com.dorvofen.location;

import android.location.Location;
import android.os.Bundle;

import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

public final class EmptyLocationListener extends PwLocationInterceptor {

    @Override
    public final void onLocationChanged(Location location) {
        // empty
    }

    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // empty
    }

    public final void onProviderEnabled(String provider) {
        // empty
    }

    public final void onProviderDisabled(String provider) {
        // empty
    }
}
