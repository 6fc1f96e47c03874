// Stand-in for Google Play Services (not served by any registry): the LocationClient. It connects
// at once on the main looper and forwards the platform LocationManager's GPS fixes; in mock mode
// the locations given to setMockLocation are delivered instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager locationManager;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile boolean mockMode;
    private volatile Location lastLocation;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener connectionFailedListener) {
        // The failure listener is dropped, so this stub never reports a failed connection, unlike
        // the real client.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public Location getLastLocation() {
        // Only fixes already delivered through this client are returned, not the best recent
        // location the real client can give before any update arrives.
        return lastLocation;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!mockMode) {
                    lastLocation = location;
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (listeners) {
            listeners.put(listener, platformListener);
        }
        // Only the GPS provider and the request's interval are used; priority and fastest interval
        // are ignored, whereas the real client picks its sources by priority.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                platformListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener;
        synchronized (listeners) {
            platformListener = listeners.remove(listener);
        }
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void setMockMode(boolean isMockMode) {
        this.mockMode = isMockMode;
    }

    /**
     * In mock mode the location (copied, as the caller may reuse it) becomes the last location and
     * is delivered to every listener on the main looper.
     */
    public void setMockLocation(Location location) {
        if (!mockMode) {
            return;
        }
        final Location mock = new Location(location);
        lastLocation = mock;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationListener[] targets;
                synchronized (listeners) {
                    targets = listeners.keySet().toArray(new LocationListener[0]);
                }
                for (LocationListener target : targets) {
                    target.onLocationChanged(mock);
                }
            }
        });
    }
}
