/*
 * Polls a venue location service on a fixed timer instead of listening for platform location
 * updates, and is available only while Wi-Fi is on. The first requestLocationUpdates hands the
 * listener to the location interceptor and runs a Runnable that starts a BlueDotFetchTask and
 * reposts itself on the Handler every 5000 ms. The loop ends when isUpdating() turns false or when
 * removeLocationUpdates clears the pending callback.
 */
package com.dorvofen.location.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;

import com.dorvofen.core.PwLog;
import com.dorvofen.location.BlueDotFetchTask;
import com.dorvofen.location.EmptyLocationListener;
import com.dorvofen.location.MacHashStore;
import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.PwLocationUpdateResult;

/**
 * Location provider which uses the MSE service to get location information.
 * The MSE provider works by doing its own polling: while updating, a background
 * task is run at a fixed interval. This provider requires Wi-Fi to be on.
 */
public class PwMseLocationProvider extends PwAbstractLocationProvider {

    private static final String TAG = PwMseLocationProvider.class.getSimpleName();

    /**
     * Delay in milliseconds between polls, as passed to Handler.postDelayed.
     */
    private static final int LOCATION_UPDATES_INTERVAL = 5000;

    private BlueDotFetchTask mAsyncTask;
    private String mVenueGuid;
    private Handler mHandler;
    private Runnable mRunnable;
    private MacHashStore macHashStore;

    /**
     * Constructor
     *
     * @param context                               application context
     * @param locationProviderConnectivityDetector  connectivity detector
     * @param venueGuid                             the venue guid at which desired location updates should be returned
     */
	public PwMseLocationProvider(Context context,
			PwLocationProviderConnectivityDetector locationProviderConnectivityDetector,
			String venueGuid) {
        super(context, locationProviderConnectivityDetector, new EmptyLocationListener());

        this.mVenueGuid = venueGuid;
        this.macHashStore = new MacHashStore();
        // The venue guid is stored only when no MAC hash has been saved yet for this context.
        if (!macHashStore.hasMacHash(context)) {
        	macHashStore.saveVenueGuid(context, mVenueGuid);
        }
        
        // This first task is never executed; its PENDING status lets the first tick pass the
        // status check, which then replaces it with a fresh task.
        mAsyncTask = new BlueDotFetchTask(this, getContext(), mVenueGuid);
        // The no-argument Handler binds to the constructing thread's Looper, so the provider must
        // be built on a thread that has one, and each tick runs on that thread.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                PwLog.p(TAG, "Run async task");
                if (isUpdating()) {
                    // An AsyncTask can execute only once, so each poll builds a new task; while a
                    // task is still RUNNING no new one is started, which keeps at most one fetch
                    // from this loop in flight.
                    if (mAsyncTask.getStatus() == AsyncTask.Status.PENDING
                            || mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                        PwLog.p(TAG, "Run async task. Execute async task.");
                        mAsyncTask = new BlueDotFetchTask(PwMseLocationProvider.this, getContext(), mVenueGuid);
                        mAsyncTask.execute();
                    }
                    // Reposting through the getters means a handler or runnable swapped in by the
                    // setters takes effect from the next tick.
                    getHandler().postDelayed(getRunnable(), LOCATION_UPDATES_INTERVAL);
                }
            }
        };
    }

    /**
     * removeLocationUpdates cancels only getRunnable() on getHandler(), so replacing either while
     * polling leaves the old callback queued.
     */
    protected void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    protected void setHandler(Handler handler) {
        mHandler = handler;
    }

    protected void setAsyncTask(BlueDotFetchTask asyncTask) {
        mAsyncTask = asyncTask;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected Runnable getRunnable() {
        return mRunnable;
    }

    protected BlueDotFetchTask getAsyncTask() {
        return mAsyncTask;
    }

    @Override
    public boolean isAvailable() {
        return getPwLocationProviderConnectivityDetector().isWifiOn(getContext());
    }

    @Override
    public String getSettingIntentAction() {
        if (isAvailable()) {
            return null;
        }
        return Settings.ACTION_WIFI_SETTINGS;
    }

    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }

        if (!isAvailable()) {
            pwLocationListener.onLocationUpdateFailed(new PwLocationUpdateResult(7));
        } else {
            // The listener is replaced on every call, even while already updating; only the first
            // call starts the poll loop.
            getLocationInterceptor().setPwLocationListener(pwLocationListener);
			if (!isUpdating()) {
				super.requestLocationUpdates(pwLocationListener);
				/*
				 * For MSE provider, instead of listening to actual location
				 * updates, poll at a specified interval
				 */
				getRunnable().run();
			}
        }
    }
    
    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        if (isUpdating()) {
            super.removeLocationUpdates(pwLocationListener);
            // Drops the queued next tick; a fetch task that is already executing is not cancelled
            // here.
            getHandler().removeCallbacks(getRunnable());
        }
    }

}
