/*
 * Wraps the IzatManager singleton for a context to answer two questions: whether a secure system
 * setting marks enhanced location services as on, and whether IzatManager.hasCapability reports
 * capability value 1.
 */
package com.dorvofen.location.manager;

import android.content.Context;
import android.provider.Settings;

import com.dorvofen.location.IzatManager;

public class PwQcLocationManager {

    private IzatManager delegateManager;

    public PwQcLocationManager(Context context) {
        this.delegateManager = IzatManager.getInstance(context);
    }

    public boolean isEulaAccepted() {
        // The EULA counts as accepted when the enhanced location services setting is "1"
        String setting = Settings.Secure.getString(delegateManager.appContext.getContentResolver(),
                "enhLocationServices_on");
        // A missing setting reads as null and counts as not accepted.
        return setting != null && setting.equals("1");
    }

    public boolean isPreciseIndoorPositioningSupported(Context context) {
        // Uses the context passed in, not the delegate's application context.
        return IzatManager.hasCapability(context, 1);
    }
}
