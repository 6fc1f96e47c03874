/*
 * Constructing it only calls ScanConfig.getInstance() and keeps nothing.
 */
package unnamed;

import android.content.Context;

/**
 * Initializes the ScanConfig singleton.
 */
public final class ConfigInitializer {

    public ConfigInitializer(Context context) {
        ScanConfig.getInstance();
    }
}
