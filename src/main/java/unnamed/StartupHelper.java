package unnamed;

import android.content.Context;

/**
 * Initializes the ScanConfig and PositioningSettings singletons.
 */
public final class StartupHelper {

    /**
     * The context is not read; only the two getInstance calls run.
     */
    public StartupHelper(Context context) {
        ScanConfig.getInstance();
        PositioningSettings.getInstance();
    }
}
