/*
 * Replays a route read from a JSON asset as mock locations, through a PwMockLocationClient in mock
 * mode, to a single PwLocationListener. The constructor connects the client only if the device
 * allows mock locations and Play services reports success; if mock locations are off it notifies
 * the optional MockLocationsDisabledListener instead. Once a listener is stored and the client is
 * connected, either at request time or in onConnected, startLocationUpdates registers
 * MockLocationCallback and launches a MockLocationTask. The task pushes each point to the client
 * on a background thread, sleeping between points, and the callback forwards the client's last
 * location to the listener. Playback ends through removeLocationUpdates, which clears the
 * listener, unregisters the callback and cancels the task; mMockLocationStarted is shared between
 * the task and the main thread.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.dorvofen.core.PwLog;
import com.dorvofen.location.LocationPoint;
import com.dorvofen.location.LocationRoute;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationUpdateResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PwMockLocationProvider extends PwAbstractLocationProvider {

    /**
     * Converts the route's second-based intervals to milliseconds.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;

    private final Context mContext;
    private String mJsonFile;
    /**
     * Read in the playback loop's condition after every pass, so setRepeating(false) during
     * playback stops it after the current pass.
     */
    private boolean mRepeat;
    /**
     * Set by a task when playback begins and cleared on cancellation; a task that starts while it
     * is true plays nothing and goes straight to removeLocationUpdates.
     */
    private boolean mMockLocationStarted;
    private PwMockLocationClient mLocationClient;
    private MockLocationCallback mLocationCallback = new MockLocationCallback();
    private PwLocationListener mPwLocationListener;
    private MockLocationTask mMockLocationTask;
    private static final String TAG = PwMockLocationProvider.class.getSimpleName();

    public PwMockLocationProvider(Context ctx, String filename, boolean repeat, MockLocationsDisabledListener listener) {
        if (ctx == null) {
            throw new IllegalArgumentException("Invalid context: " + ctx);
        }

        if (filename == null) {
            throw new IllegalArgumentException("Invalid jsonFileName: null");
        }

        mContext = ctx;
        mJsonFile = filename;
        mRepeat = repeat;
        // mContext must already be assigned, because isMockLocationsEnabled reads its content
        // resolver.
        if(isMockLocationsEnabled()) {
            checkGooglePlayServiceAvailability(ctx);
        } else {
            if (listener != null) {
                listener.onMockLocationsDisabled();
            }
        }
    }

    private void startLocationUpdates() {
        // Set location request with no power use and fastest interval.
        LocationRequest mLocationRequest = LocationRequest.create()
                .setFastestInterval(0)
                .setPriority(LocationRequest.PRIORITY_NO_POWER);
        // Set location update listener
        mLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback);

        // An earlier task, running or not, is cancelled, so the new task plays the route from its
        // start.
        if (mMockLocationTask != null) {
            mMockLocationTask.cancel(true);
            // Cleared so the new task does not see the old task's flag and skip playback.
            mMockLocationStarted = false;
        }
        // Start playing back mock locations
        mMockLocationTask = new MockLocationTask();
        // The file name becomes params[0] in doInBackground.
        mMockLocationTask.execute(mJsonFile);
    }

    private boolean isMockLocationsEnabled() {
        // Check for Mock Locations setting in device
        boolean result = false;
        // Any value of this secure setting other than "0" counts as enabled.
        String mockLocationsSetting = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        if (!mockLocationsSetting.equals("0")) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        return isMockLocationsEnabled();
    }

    @Override
    public String getSettingIntentAction() {
        // Null means no user action is needed; otherwise it points to developer settings, where
        // mock locations are allowed.
        if (isAvailable()) {
            return null;
        } else {
            return Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS;
        }
    }

    @Override
    public boolean isUpdating() {
        return mLocationClient != null && mLocationClient.isConnected();
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }

        if (!isAvailable()) {
            // The listener learns of the failure directly, and nothing is stored or started.
            PwLocationUpdateResult result = new PwLocationUpdateResult(102);
            pwLocationListener.onLocationUpdateFailed(result);
            return;
        }

        // The superclass only sets its flag; isUpdating here is overridden to report the client's
        // connection state instead.
        super.requestLocationUpdates(pwLocationListener);
        this.mPwLocationListener = pwLocationListener;

        // If the client is not yet connected, onConnected starts updates later, because the
        // listener is now stored.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        super.removeLocationUpdates(pwLocationListener);
        this.mPwLocationListener = null;

        // mLocationClient might be null.
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationCallback);
        }

        if (mMockLocationTask != null) {
            // cancel(true) interrupts the task's sleep, which makes doInBackground return.
            mMockLocationTask.cancel(true);
        }
    }

    /**
     * Google Play Services need to be available in this device.
     * This method checks if Google Play Services is available. If it is not and the error is unrecoverable,
     * it logs it. Otherwise, initializes the Location Client.
     *
     * @param ctx application context
     */
    private void checkGooglePlayServiceAvailability(Context ctx) {
        // Only SUCCESS creates the client; on any other result mLocationClient stays null and the
        // update methods skip it.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);

        if (resultCode != ConnectionResult.SUCCESS) {

            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                PwLog.d(TAG, "unrecoverable play services error");
            }
        } else {
            init(ctx);
        }
    }

    /**
     * Initialize a Location Client based on the context and the connection callbacks.
     *
     * @param ctx application context
     */
    private void init(Context ctx) {
        if (mLocationClient == null) {
            // The null guard keeps repeated calls from creating a second client.
            mLocationClient = new PwMockLocationClient(ctx, connectionListener, failedListener);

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
                startLocationUpdates();
            }
        }
    };

    private GooglePlayServicesClient.OnConnectionFailedListener failedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            PwLog.d(TAG, "Connection failed!");
        }
    };

    final class MockLocationTask extends AsyncTask<String, Void, Void> {

        private PwMockLocationProvider provider = PwMockLocationProvider.this;

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Clearing the flag lets a later task play the route again.
            provider.mMockLocationStarted = false;
        }

        @Override
        protected Void doInBackground(String... params) {

            // readLocationFile returns null on any IOException, for example a missing asset.
            LocationRoute locationRoute = readLocationFile(provider.mContext, params[0]);
            // Without a readable route there is nothing to play; updates end as after playback.
            if (locationRoute == null) {
                provider.removeLocationUpdates(provider.mPwLocationListener);
                return null;
            }

            ArrayList<LocationPoint> points = locationRoute.getLocations();

            float defaultInterval = locationRoute.getUpdateInterval();

            long nowMillis;
            long lastMillis;

            Location newLocation = new Location("PwMockLocationProvider");
            long elapsedRealtimeNanos = 0;

            if (!provider.mMockLocationStarted) {

                provider.mMockLocationStarted = true;

                // Mock mode is switched on before the first setMockLocation call.
                provider.mLocationClient.setMockMode(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Elapsed-realtime nanoseconds exist only from API 17; on older devices only
                    // the wall-clock time is set.
                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    newLocation.setElapsedRealtimeNanos(elapsedRealtimeNanos);
                }

                nowMillis = System.currentTimeMillis();
                lastMillis = nowMillis;

                newLocation.setTime(lastMillis);

                // An initial fix carrying only the start times is pushed before the first route
                // point.
                provider.mLocationClient.setMockLocation(newLocation);

                // The route plays at least once and repeats for as long as mRepeat is true when a
                // pass ends.
                do {

                    for (LocationPoint point : points) {

                        // A point's own interval overrides the route's default interval
                        float lastInterval = defaultInterval;
                        if (point.getUpdateInterval() > 0) {
                            lastInterval = point.getUpdateInterval();
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            newLocation.setElapsedRealtimeNanos(elapsedRealtimeNanos);
                            // Fractional seconds count, as in the sleep below. For example, 1.5
                            // adds 1,500,000,000 ns.
                            elapsedRealtimeNanos += (long) (lastInterval * MILLISECONDS_PER_SECOND) * 1000 * 1000;
                        }

                        // Each point's time is the start time plus the earlier intervals; with a 2
                        // s default and no point intervals the times are t, t + 2000 and t + 4000.
                        newLocation.setTime(lastMillis);

                        newLocation.setAccuracy(point.getHorizontalAccuracy());

                        // Route coordinates are stored as strings and parsed for each point.
                        newLocation.setLatitude(Double.parseDouble(point.getLatitude()));
                        newLocation.setLongitude(Double.parseDouble(point.getLongitude()));

                        // newLocation is reused across points, so a point without a floor ID
                        // gets empty extras instead of the earlier point's floor.
                        Bundle extras = new Bundle();
                        if (point.getFloorID() > 0) {
                            extras.putLong(LOCATION_EXTRAS_KEY_FLOOR_ID, point.getFloorID());
                        }
                        newLocation.setExtras(extras);

                        provider.mLocationClient.setMockLocation(newLocation);

                        try {
                            // The sleep uses the same interval as the timestamps, so 0.25 s waits
                            // 250 ms before the next point.
                            Thread.sleep((long) (lastInterval * MILLISECONDS_PER_SECOND));
                            lastMillis += lastInterval * MILLISECONDS_PER_SECOND;
                        } catch (InterruptedException e) {
                            // An interrupt, as from cancel(true), ends the task without calling
                            // removeLocationUpdates, since whoever cancelled it is already
                            // handling that.
                            return null;
                        }

                    }
                } while (provider.mRepeat);
            }

            // Reached after a non-repeating playback finishes, or at once when playback had
            // already started; this clears the listener from the background thread.
            provider.removeLocationUpdates(provider.mPwLocationListener);

            return null;
        }

        private LocationRoute readLocationFile(Context ctx, String fileName) {

            try {
                InputStream is = ctx.getAssets().open(fileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                // The asset bytes are decoded as UTF-8 and mapped by Gson onto LocationRoute.
                String json = new String(buffer, "UTF-8");

                Gson gson = new Gson();
                return gson.fromJson(json, LocationRoute.class);

            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    final class MockLocationCallback implements com.google.android.gms.location.LocationListener {

        private PwMockLocationProvider provider = PwMockLocationProvider.this;

        @Override
        public void onLocationChanged(Location loc) {
            // The loc argument is ignored; the client's last location is forwarded instead, and
            // nothing is sent while that is null.
            if (provider.mLocationClient.getLastLocation() == null) {
                PwLog.v(TAG, "onLocationChanged: location == null");
                return;
            }

            if (provider.mPwLocationListener != null) {
                provider.mPwLocationListener.onLocationChanged(provider.mLocationClient.getLastLocation());
            }
        }
    }

    public boolean isRepeating() {
        return mRepeat;
    }

    public void setRepeating(boolean repeat) {
        this.mRepeat = repeat;
    }

    public String getJsonFile() {
        return mJsonFile;
    }

    /**
     * Takes effect at the next startLocationUpdates, which passes the current mJsonFile to the new
     * task.
     */
    public void setJsonFile(String jsonFileName) {
        this.mJsonFile = jsonFileName;
    }

    /**
     * The constructor calls this when the device setting disallows mock locations.
     */
    public interface MockLocationsDisabledListener {
        void onMockLocationsDisabled();
    }
}
