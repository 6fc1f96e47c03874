package com.dorvofen.location.provider;

import android.content.Context;

import com.dorvofen.location.PwLocationListener;
import com.dorvofen.location.PwLocationProviderConnectivityDetector;
import com.dorvofen.location.provider.interceptor.PwLocationInterceptor;

import java.lang.ref.WeakReference;

/**
 * PwLocationProvider default implementation.
 */
public abstract class PwAbstractLocationProvider implements PwLocationProvider {

    private boolean mUpdating;
    private WeakReference<Context> mContextWeakReference;
    private PwLocationProviderConnectivityDetector pwLocationProviderConnectivityDetector;
    private PwLocationInterceptor mPwLocationInterceptor;

    /**
     * Leaves the context, detector and interceptor null. Subclasses built this way must not rely
     * on the getters or on getContext().
     */
    protected PwAbstractLocationProvider() {
    }

    protected PwAbstractLocationProvider(Context context,
                                         PwLocationProviderConnectivityDetector locationProviderConnectivityDetector,
                                         PwLocationInterceptor pwLocationInterceptor) {

        // All three dependencies are required. Any null fails fast here, before anything is
        // stored.
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        if (locationProviderConnectivityDetector == null) {
            throw new IllegalArgumentException("pwLocationProviderConnectivityDetector should not be null");
        }
        if (pwLocationInterceptor == null) {
            throw new IllegalArgumentException("pwLocationInterceptor should not be null");

        }
        // Held weakly so the provider does not keep the context alive. getContext() can return
        // null once it is collected.
        this.mContextWeakReference = new WeakReference<>(context);
        this.pwLocationProviderConnectivityDetector = locationProviderConnectivityDetector;
        this.mPwLocationInterceptor = pwLocationInterceptor;
    }

    /**
     * Check whether the provider is updating location.
     *
     * @return updating or not
     */
    protected boolean isUpdating() {
        return mUpdating;
    }

    /**
     * Subscribe for location updates. Once they are present you will be notified via {@link PwLocationListener}
     *
     * @param pwLocationListener PwLocationListener
     */
    @Override
    public void requestLocationUpdates(PwLocationListener pwLocationListener) {
        if (pwLocationListener == null) {
            throw new IllegalArgumentException("pwLocationListener can't be null");
        }
        // The base class only records the flag. Subclasses call super so that isUpdating() reports
        // true.
        mUpdating = true;
    }

    /**
     * Unsubscribe from location updates.
     *
     * @param pwLocationListener PwLocationListener
     */
    @Override
    public void removeLocationUpdates(PwLocationListener pwLocationListener) {
        // The listener is not checked here, so removing a null listener just clears the flag.
        mUpdating = false;
    }

    /**
     * Get the interceptor for this provider
     *
     * @return the intereptor
     */
    public PwLocationInterceptor getLocationInterceptor() {
        return mPwLocationInterceptor;
    }

    /**
     * get the {@link PwLocationProviderConnectivityDetector} for this provider
     *
     * @return the PwLocationProviderConnectivityDetector
     */
    protected PwLocationProviderConnectivityDetector getPwLocationProviderConnectivityDetector() {
        return pwLocationProviderConnectivityDetector;
    }

    public Context getContext() {
        return mContextWeakReference.get();
    }

}
