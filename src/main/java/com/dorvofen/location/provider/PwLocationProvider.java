package com.dorvofen.location.provider;

import com.dorvofen.location.PwLocationListener;

/**
 * An interface for location providers.
 */
public interface PwLocationProvider {

    /**
     * key to be used to get this provider from shared preferences.
     */
    String SHARED_PREFERENCES_KEY_COM_DORVOFEN_LOCATION_LIBRARY_PROVIDER = "com.dorvofen.location.provider.key";
    /**
     * Preference name to find this provider details.
     */
    String SHARED_PREFERENCES_PREF_COM_DORVOFEN_LOCATION_LIBRARY_PROVIDER = "com.dorvofen.location.provider.pref";
    /**
     * Key of the floor id in the location extras.
     */
    String LOCATION_EXTRAS_KEY_FLOOR_ID = "com.dorvofen.location.LocationExtras.FloorId";
    /**
     * Minimum venue proximity.
     */
    int MINIMUM_VENUE_PROXIMITY = 5000;

    /**
     * Method which returns whether the provider is available(should use it) or not.
     *
     * @return true if provider can be used
     */
    boolean isAvailable();

    /**
     * Returns the intent action of the device settings where the user can enable this provider,
     * so that the intent can be send via
     * <pre>
     * {@code startActivity(new Intent(action));}
     * </pre>
     * <p> If the provider is available and is not needed to get user action the return value may be null.
     *
     * @return the intent action for the device settings, or null
     */
    String getSettingIntentAction();

    /**
     * Calling this method will try to get location updates from the provider.
     *
     * @param pwLocationListener the listener which will be notified of location updates
     */
    void requestLocationUpdates(PwLocationListener pwLocationListener);

    /**
     * Call this method if you don't want to get location updates anymore.
     *
     * @param pwLocationListener the listener which will be removed from listening.
     */
    void removeLocationUpdates(PwLocationListener pwLocationListener);
}
