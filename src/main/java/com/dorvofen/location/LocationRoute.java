/*
 * A parcelable, named route of LocationPoint objects with a description and its own update
 * interval. Like LocationPoint it is built only from a Parcel and then changed through setters.
 * writeToParcel writes name, description, interval and list in the order the constructor reads
 * them back. equals and hashCode cover all four fields, and the list compares by its elements.
 */
package com.dorvofen.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorvofen.core.ParcelUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A class representing a named list of location points
 */
public class LocationRoute implements Parcelable {
    private String name;
    private String description;
    private float updateInterval;
    /**
     * The setter and getter share this list as it is, with no copy, so changes made by the caller
     * show up in the route.
     */
    private ArrayList<LocationPoint> locations;

    public LocationRoute(Parcel in) {
        this.name = ParcelUtils.readString(in);
        this.description = ParcelUtils.readString(in);
        this.updateInterval = in.readFloat();
        // The LocationPoint class loader lets readArrayList rebuild each element through
        // LocationPoint.CREATOR.
        this.locations = in.readArrayList(LocationPoint.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(float updateInterval) {
        this.updateInterval = updateInterval;
    }

    public ArrayList<LocationPoint> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<LocationPoint> locations) {
        this.locations = locations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeString(dest, name);
        ParcelUtils.writeString(dest, description);
        dest.writeFloat(updateInterval);
        // writeList writes each point as a Parcelable, which the class loader given in the
        // constructor reads back.
        dest.writeList(locations);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationRoute that = (LocationRoute) o;

        if (!TextUtils.equals(name, that.name)) return false;
        if (!TextUtils.equals(description, that.description)) return false;
        // Float.compare treats NaN intervals as equal and 0.0f and -0.0f as different.
        if (Float.compare(that.updateInterval, updateInterval) != 0) return false;
        // Points are compared element by element, in order; two null lists are equal.
        return Objects.equals(locations, that.locations);

    }

    @Override
    public int hashCode() {
        // A null name, description or list hashes to 0.
        int result = Objects.hashCode(name);
        result = 31 * result + Objects.hashCode(description);
        // 0.0f and -0.0f both hash to 0 here, which is allowed even though equals separates them.
        result = 31 * result + (updateInterval != +0.0f ? Float.floatToIntBits(updateInterval) : 0);
        result = 31 * result + Objects.hashCode(locations);
        return result;
    }

    @Override
    public String toString() {
        return "MockLocation{" +
                "name=" + name +
                ", description=" + description +
                ", updateInterval=" + updateInterval +
                ", locations=" + locations +
                '}';
    }

    /**
     * Rebuilds routes through the Parcel constructor, including their nested point list.
     */
    public static final Parcelable.Creator<LocationRoute> CREATOR = new Parcelable.Creator<LocationRoute>() {
        public LocationRoute createFromParcel(Parcel parcel) {
            return new LocationRoute(parcel);
        }

        public LocationRoute[] newArray(int size) {
            return new LocationRoute[size];
        }
    };
}
