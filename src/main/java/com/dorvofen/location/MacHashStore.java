/*
 * Both methods use one shared preferences file named by PREFS_KEY_MAC_HASH. The MAC hash key is
 * package-private and is only read in this class.
 */
package com.dorvofen.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvofen.core.internal.Utils;

// Stores the venue GUID and reads the stored MAC hash from shared preferences.
public final class MacHashStore {

    final static String PREF_KEY_MACHASH = "com.dorvofen.maas.mac.hash.key";
    private final static String PREF_KEY_VENUEGUID = "com.dorvofen.maas.venue.guid";
    final static String PREFS_KEY_MAC_HASH = "com.dorvofen.maas.mac.hash.pref";

    public final boolean saveVenueGuid(Context context, String venueGuid) {
        Bundle args = new Bundle();
        args.putString("ARG_VENUE_GUID", venueGuid);
        // The GUID is handed to VenueGuidTask in the core service before it is written locally;
        // commit writes synchronously.
        Utils.executeRunnableInCoreService(context, VenueGuidTask.class, args);

        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_KEY_MAC_HASH);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_KEY_VENUEGUID, venueGuid);
        editor.commit();
        return false;
    }

    public final String getMacHash(Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_KEY_MAC_HASH);
        // Null means no hash has been stored.
        return prefs.getString(PREF_KEY_MACHASH, null);
    }

    public final boolean hasMacHash(Context context) {
        // Both null and empty count as missing, matching the check in BlueDotFetchTask.
        return !TextUtils.isEmpty(getMacHash(context));
    }
}
