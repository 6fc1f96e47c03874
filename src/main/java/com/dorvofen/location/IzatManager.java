/*
 * Builds a bit mask of device location capabilities from config files, system properties and
 * installed services, and answers queries against it. getInstance lazily creates one shared
 * instance, which keeps the first non-null context passed; the mask is computed once in the
 * constructor and never refreshed. hasCapability goes through getInstance, so the first call to
 * either method does all the probing, including the file reads.
 */
package com.dorvofen.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/* Izat manager class - interface that will be used to query the features we need */

public final class IzatManager {
    private static IzatManager instance;
    public Context appContext;
    private static String logTag = "IZatManager";
    /**
     * Bit 1 comes from the config and property checks, bit 2 from service resolution, and bit 4
     * from a component or a config flag, depending on SDK level.
     */
    private final int capabilities;

    static {
        instance = null;
    }

    /* Public static methods */
    public static IzatManager getInstance(Context context) {
        if (context == null) {
            throw new LocationException("null argument");
        }
        // Later calls get the existing instance whatever context they pass.
        if (instance == null) {
            instance = new IzatManager(context);
        }
        return instance;
    }

    private IzatManager(Context context) {
        this.appContext = context;
        this.capabilities = queryCapabilities(context);

    }

    private int queryCapabilities(Context context) {
        int caps = 0;

        /* Proxy capability */
        try {

            // Any IllegalArgumentException in this block leaves bit 1 clear, and the service
            // checks below still run.
            String confPath = "/etc/izat.conf";
            String propertyName = "QUIPC_ENABLED";
            // Comparing with "1".equals tolerates the null or empty string readConfigProperty may
            // return.
            if (("1".equals(readConfigProperty(confPath, propertyName))) ||
                    ("1".equals(readConfigProperty("/etc/gps.conf", "QUIPC_ENABLED")))) {
                propertyName = "PIP";

                // Bit 1 needs PIP set to PREMIUM in the first file, or both properties:
                // premium_enabled equal to 1 and a service_mask with bit 4 set; for example a mask
                // of 6 passes (6 & 4 = 4) and 3 fails (3 & 4 = 0).
                if (("PREMIUM".equals(readConfigProperty(confPath, propertyName))) ||
                        ((1 == SystemProperties.getInt("ro.qc.sdk.izat.premium_enabled", 0)) &&
                                (4 == (4 & SystemProperties.getInt("ro.qc.sdk.izat.service_mask", 0))))) {
                    caps |= 1;
                }
            }
        } catch (IllegalArgumentException ex) {
            // ignore
        }

        /* Proxy (IPC) service presence capability */
        {
            PackageManager pm = context.getPackageManager();
            // Either of the two intent actions resolving to a service is enough for bit 2.
            if ((pm.resolveService(new Intent("com.qualcomm.location"), 0) != null) ||
                    (pm.resolveService(new Intent("com.qualcomm.services.location"), 0) != null)) {
                caps |= 2;
            }

            /* ulp enabled */
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // Above JELLY_BEAN, bit 4 follows the enabled flag of that service component; if
                // the package is absent the exception is logged and the bit stays clear.
                try {
                    ServiceInfo info = pm.getServiceInfo(new ComponentName("com.qualcomm.location",
                            "com.qualcomm.location.ulp.UlpService"), 0);
                    if (info.enabled) {
                        caps |= 4;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.v(logTag, "no com.qualcomm.location.ulp.UlpService");
                }
            } else {
                try {
                    String confPath = "/etc/gps.conf";
                    String propertyName = "CAPABILITIES";
                    String capabilitiesStr = readConfigProperty(confPath, propertyName);
                    // The hex value after the first two characters is tested for bit 0x20: "0x37"
                    // gives 0x37, and 0x37 & 0x20 is 0x20, so bit 4 is set, while "0x17" gives 0.
                    // A value of exactly two characters leaves an empty string, which parseInt
                    // rejects, and the catch only logs it.
                    if (capabilitiesStr != null && capabilitiesStr.length() >= 2
                            && (0x20 & Integer.parseInt(capabilitiesStr.substring(2), 16)) == 0x20) {
                        caps |= 4;
                    }
                } catch (NumberFormatException e) {
                    Log.w(logTag, "bad form of capabilities in the confiuration file ");
                }
            }
        }
        return caps;
    }

    /*
      * query config file property, by specified path and property name
      */
    private static String readConfigProperty(String filename,
                                             String property) {
        // The result is "" when the file cannot be read and null when it is read but has no such
        // key.
        String value = "";
        try {
            File file = new File(filename);
            FileInputStream fis = new FileInputStream(file);
            Properties conf = new Properties();
            conf.load(fis);
            fis.close();
            value = conf.getProperty(property);
            Log.v(logTag, property + " - " + value);
        } catch (IOException e) {
            Log.w(logTag, "Could not open the configuration file ");
        }

        return value;
    }

    public static boolean hasCapability(Context context, int capability) {
        IzatManager izm;
        if (context == null) {
            throw new LocationException("null argument");
        }
        izm = getInstance(context);
        // Every requested bit must be present: with a mask of 3, asking for 5 gives 3 & 5 = 1, so
        // false; asking for 0 is always true.
        return ((izm.capabilities & capability) == capability);
    }
}
