/*
 * Fetches one blue dot position for a venue off the main thread and hands it to the location
 * provider's listener as an Android Location. doInBackground reads the stored MAC hash and calls
 * the REST service with it and the venue GUID. It turns each failure into a coded
 * onLocationUpdateFailed call posted to the main thread. onPostExecute, also on the main thread,
 * converts a result that has a location into a Location carrying the floor ID. Both steps look the
 * listener up through the provider's interceptor, and nothing is reported while it is null.
 */
package com.dorvofen.location;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoInternetException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.location.bluedot.PwBlueDot;
import com.dorvofen.location.provider.PwLocationProvider;
import com.dorvofen.location.provider.PwMseLocationProvider;

import java.io.IOException;

import retrofit.RetrofitError;

public class BlueDotFetchTask extends AsyncTask<Void, Void, PwBlueDot> {

    private PwMseLocationProvider pwMseLocationProvider;
    private String venueGuid;

    private static final String TAG = BlueDotFetchTask.class.getSimpleName();

    public BlueDotFetchTask(PwMseLocationProvider pwMseLocationProvider, Context context, String venueGuid) {
        super();
        this.pwMseLocationProvider = pwMseLocationProvider;
        this.venueGuid = venueGuid;
    }

    /** Reports a failure on the main thread, where onPostExecute reports a fix. */
    private static void reportFailure(final PwLocationListener listener, final int code) {
        // doInBackground runs on a worker thread, so the callback is posted to the main looper; it
        // may run before or after onPostExecute, which returns early on the null result a failure
        // produces, so no fix is also delivered.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationUpdateFailed(new PwLocationUpdateResult(code));
            }
        });
    }

    protected PwBlueDot getBlueDotDataFromNetwork(Context context, String macHash, final String venueGuid)
            throws RetrofitError, IOException, NoInternetException, EncryptionException {

        // The same JSON body goes to getRestService and, passed through encodeString, into the
        // request as a query string after a leading "?".
        String requestBody = "{\"macAddress\":\"" + macHash + "\",\"venueGuid\":\"" + venueGuid + "\"}";
        PwLog.p(TAG, "Requesting a blue dot location. Body is " + requestBody);

        BlueDotRestService blueDotRestService = ServerUtilities.getRestService(context, requestBody,
                ServerEndpoints.BLUE_DOT, "GET", BlueDotRestService.class);
        assert blueDotRestService != null;

        return blueDotRestService.getBlueDotData("?" + ServerUtilities.encodeString(requestBody));
    }
    
    @Override
    protected PwBlueDot doInBackground(Void... params) {
        MacHashStore macHashStore = new MacHashStore();
        String macHash = macHashStore.getMacHash(pwMseLocationProvider.getContext());
        // With no listener there is no one to tell, so the task returns null without a network
        // call, and onPostExecute then does nothing.
        PwLocationListener pwLocationListener = pwMseLocationProvider.getLocationInterceptor().getPwLocationListener();
        if (pwLocationListener == null) {
            return null;
        }

        // report a failure if no MAC hash is stored.
        if (TextUtils.isEmpty(macHash)) {
            // A missing or empty hash is reported with code 8, the code also used for IOException
            // and EncryptionException; NoInternetException and RetrofitError use 7.
            reportFailure(pwLocationListener, 8);
            return null;
        }

        // RetrofitError is unchecked but still caught here, so a failed request never escapes
        // doInBackground; every catch reports first and then returns null.
        try {
            return getBlueDotDataFromNetwork(pwMseLocationProvider.getContext(), macHash, venueGuid);
        } catch (IOException e) {
            reportFailure(pwLocationListener, 8);
            PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. IOException Error msg: " + e);
            return null;
        } catch (NoInternetException e) {
            reportFailure(pwLocationListener, 7);
            PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. NoInternetException Error msg: " + e);
            return null;
        } catch (EncryptionException e) {
            reportFailure(pwLocationListener, 8);
            PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. EncryptionException Error msg: " + e);
            return null;
        } catch (RetrofitError e) {
            reportFailure(pwLocationListener, 7);
            PwLog.e(TAG, "Cannot fetch BlueDotService coordinates. RetrofitError Error msg: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(PwBlueDot result) {

        // A null result means a failure was already posted or no listener existed; a result
        // without a location is dropped silently.
        if (result == null || result.getLocation() == null) {
            return;
        }

        PwLog.p(TAG, "Result:" + result.toString());

        // The listener is read again here instead of reusing the one seen in doInBackground, so a
        // listener changed during the fetch is the one called.
        PwLocationListener pwLocationListener = pwMseLocationProvider.getLocationInterceptor().getPwLocationListener();

        if (pwLocationListener != null){
            // The Location has a null provider name, its accuracy is the fixed PwBlueDot.ACCURACY
            // rather than a server value, and the floor ID travels in the extras under
            // LOCATION_EXTRAS_KEY_FLOOR_ID.
            Location location = new Location((String) null);

            location.setLatitude(result.getLocation().latitude);
            location.setLongitude(result.getLocation().longitude);
            location.setAccuracy(PwBlueDot.ACCURACY);

            Bundle extras = new Bundle();
            extras.putLong(PwLocationProvider.LOCATION_EXTRAS_KEY_FLOOR_ID, result.getFloorId());
            location.setExtras(extras);

            PwLog.p(TAG, "did update location: " + result);
            pwLocationListener.onLocationChanged(location);

        }
    }
}
