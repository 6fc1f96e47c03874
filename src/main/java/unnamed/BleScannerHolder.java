package unnamed;

import android.content.Context;
import android.os.Build;

public final class BleScannerHolder {

    public BleScanner scanner;

    /**
     * Creates a BLE scanner on API level 18 and above
     */
    public BleScannerHolder(Context context){
        scanner = null;
        // The LE scan API needs API level 18, so scanner stays null below it and callers must
        // check for null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            return;
        }
        scanner = new BleScanner(context);
        return;
    }
}
