/*
 * Holds app info, device info, a timestamp string and a fixed schema version, with value equality
 * over those four fields. The constructor sets the schema version itself, so callers cannot choose
 * it. There are no setters, so the fields keep their constructor values.
 */
package com.dorvofen.location;

import unnamed.DeviceInfo;

/**
 * A class representing the MARS payload.
 */
public class MarsPayload {

    private static final String TIMESTAMP = "timestamp";
    private static final String DEVICE = "device";
    private static final String APP = "app";
    private static final String SCHEMA_VERSION = "schemaVersion";
    /**
     * Every payload gets this schema version in the constructor.
     */
    private static final String SCHEMA_VERSION_VALUE = "1.0";

    private AppInfo app;
    private DeviceInfo device;
    private String schemaVersion;
    private String timestamp;

    public MarsPayload(AppInfo appInfo, DeviceInfo deviceInfo, String timestamp) {
        // These checks run only when the VM enables assertions; otherwise null arguments are
        // stored as given, and equals and hashCode handle nulls.
        assert appInfo != null;
        assert deviceInfo != null;
        assert timestamp != null;
        this.app = appInfo;
        this.device = deviceInfo;
        this.timestamp = timestamp;
        this.schemaVersion = SCHEMA_VERSION_VALUE;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarsPayload that = (MarsPayload) o;

        // Equality compares app, device, schema version and timestamp, as hashCode does.
        if (app != null ? !app.equals(that.app) : that.app != null) return false;
        if (device != null ? !device.equals(that.device) : that.device != null) return false;
        if (schemaVersion != null ? !schemaVersion.equals(that.schemaVersion) : that.schemaVersion != null)
            return false;
        // Two null timestamps count as equal; otherwise String.equals decides.
        return !(timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null);

    }

    @Override
    public int hashCode() {
        int result = app != null ? app.hashCode() : 0;
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (schemaVersion != null ? schemaVersion.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The device, schema version and timestamp labels come from the name constants above.
        return "MarsPayload{" +
                "app='" + app + '\'' +
                ", " + DEVICE + "=" + device + '\'' +
                ", " + SCHEMA_VERSION + "='" + schemaVersion + '\'' +
                ", " + TIMESTAMP + "=" + timestamp +
                '}';
    }
}
