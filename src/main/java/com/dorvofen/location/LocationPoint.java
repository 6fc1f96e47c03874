/*
 * A parcelable value object for one location point: longitude and latitude stored as strings, an
 * integer horizontal accuracy, a floor ID and an update interval. Its only constructor reads a
 * Parcel, so instances come from unparcelling and are then adjusted through the setters.
 * writeToParcel and the constructor must keep the same field order. Equality and hashing cover all
 * five fields.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvofen.core.ParcelUtils;

import java.util.Objects;

/**
 * A class representing a single location point
 */
public class LocationPoint implements Parcelable {
    /**
     * Coordinates are kept as strings, as read from the Parcel, with no numeric parsing or range
     * checks.
     */
    private String longitude;
    private String latitude;
    private int horizontalAccuracy;
    private long floorID;
    private float updateInterval;

    /**
     * The read order here must match writeToParcel exactly: longitude, latitude, accuracy, floor
     * ID, interval; reordering one side shifts every later field.
     */
    public LocationPoint(Parcel in) {
        this.longitude = ParcelUtils.readString(in);
        this.latitude = ParcelUtils.readString(in);
        this.horizontalAccuracy = in.readInt();
        this.floorID = in.readLong();
        this.updateInterval = in.readFloat();
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(int horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public long getFloorID() {
        return floorID;
    }

    public void setFloorID(long floorID) {
        this.floorID = floorID;
    }

    public float getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(float updateInterval) {
        this.updateInterval = updateInterval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeString(dest, longitude);
        ParcelUtils.writeString(dest, latitude);
        dest.writeInt(horizontalAccuracy);
        dest.writeLong(floorID);
        dest.writeFloat(updateInterval);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationPoint that = (LocationPoint) o;

        // TextUtils.equals is null-safe, so two null coordinates count as equal.
        if (!TextUtils.equals(longitude, that.longitude)) return false;
        if (!TextUtils.equals(latitude, that.latitude)) return false;
        if (horizontalAccuracy != that.horizontalAccuracy) return false;
        if (floorID != that.floorID) return false;
        // Float.compare makes NaN equal to NaN and tells 0.0f from -0.0f.
        return Float.compare(that.updateInterval, updateInterval) == 0;

    }

    @Override
    public int hashCode() {
        // A null coordinate hashes to 0, as equality accepts nulls.
        int result = Objects.hashCode(longitude);
        result = 31 * result + Objects.hashCode(latitude);
        result = 31 * result + horizontalAccuracy;
        result = 31 * result + (int) (floorID ^ (floorID >>> 32));
        // Both 0.0f and -0.0f hash to 0 here; equals still tells them apart, which is allowed
        // because unequal objects may share a hash.
        result = 31 * result + (updateInterval != +0.0f ? Float.floatToIntBits(updateInterval) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MockLocation{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", horizontalAccuracy=" + horizontalAccuracy +
                ", floorID=" + floorID +
                ", updateInterval=" + updateInterval +
                '}';
    }

    /**
     * Lets Parcel and Intent code rebuild points through the Parcel constructor.
     */
    public static final Parcelable.Creator<LocationPoint> CREATOR = new Parcelable.Creator<LocationPoint>() {
        public LocationPoint createFromParcel(Parcel parcel) {
            return new LocationPoint(parcel);
        }

        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };
}
