// Stand-in for Google Play Services (not served by any registry): the connection result.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    /**
     * No error of the stand-in can be resolved by the user.
     */
    public boolean hasResolution() {
        // Fixed to false here, whereas the real class answers true when the result carries a
        // resolution intent.
        return false;
    }
}
