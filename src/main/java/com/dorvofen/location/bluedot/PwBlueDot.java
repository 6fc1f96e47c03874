/*
 * A parcelable entity that records where a device is inside a building: building ID, level, MAC
 * address, last-update time and a LatLng, on top of whatever Entity itself carries. Instances are
 * created either from an update timestamp or from a Parcel, and writeToParcel must write fields in
 * the same order the Parcel constructor reads them, with the Entity part first.
 * setCoordinates(Location, int) scales a GPS location to floor-map coordinates against a fixed
 * anchor and hands the result to the inherited two-argument setCoordinates. isOld compares
 * updatedAt with the current clock against a one-minute cutoff.
 */
package com.dorvofen.location.bluedot;

import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.core.ParcelUtils;
import com.dorvofen.location.Entity;

import java.util.Date;

/**
 * PwBluedot is used to represent the user's location.
 */
public class PwBlueDot extends Entity implements Parcelable {
    /**
     * Milliseconds in one minute; isOld treats only an age strictly above this as stale.
     */
    public static final int ONE_MINUTE = 60 * 1000;
    public static final float ACCURACY = 3.5052f;

    private long buildingId;
    private int level;
    private String macAddress;
    /**
     * Set only by the constructors; there is no setter, so an instance's update time never changes
     * after creation.
     */
    private Date updatedAt;
    /**
     * No setter exists in this class, so this is only ever filled from a Parcel.
     */
    private LatLng location;

    private PwBlueDot() {
    }

    /**
     * @param updatedAtInMillis time of the last update in epoch milliseconds
     */
    public PwBlueDot(long updatedAtInMillis) {
        this();
        updatedAt = new Date(updatedAtInMillis);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(parcel) has
     * consumed the Entity part; reordering one side without the other corrupts every field that
     * follows.
     */
    public PwBlueDot(Parcel parcel) {
        super(parcel);
        buildingId = parcel.readLong();
        level = parcel.readInt();
        macAddress = ParcelUtils.readString(parcel);
        updatedAt = new Date(parcel.readLong());
        // The LatLng class loader is passed so readParcelable can resolve the Maps model class.
        location = parcel.readParcelable(LatLng.class.getClassLoader());
    }


    /**
     * Converts the GPS coordinates to MSE.
     *
     * @param location  GPS location
     * @param anchorIdx index of the anchor point
     * @return MSE point
     */
    private PointF mseCoordinateForGPSLocation(Location location, int anchorIdx) {
        // All three anchor indices share this one GPS anchor and differ only in the floor point
        // paired with it.
        Location anchorLocation = new Location(LocationManager.GPS_PROVIDER);
        anchorLocation.setLatitude(33.773681640625);
        anchorLocation.setLongitude(-84.32725524902344);

        PointF origin = new PointF(52.4f, 111.1f);
        PointF hallwayCorner = new PointF(47.1f, 99.9f);
        PointF secondFloorLab = new PointF(47.7f, 98.0f);

        Location coordinate1 = new Location(LocationManager.GPS_PROVIDER);
        PointF coordinate2 = new PointF(0, 0);

        // Any index other than 0, 1 or 2 keeps the placeholders set above: a new Location and the
        // point (0, 0).
        switch (anchorIdx) {
            case 0:
                coordinate1 = anchorLocation;
                coordinate2 = secondFloorLab;
                break;
            case 1:
                coordinate1 = anchorLocation;
                coordinate2 = hallwayCorner;
                break;
            case 2:
                coordinate1 = anchorLocation;
                coordinate2 = origin;
                break;
            default:
                break;
        }
        // Each factor is the paired floor point's value divided by the anchor's GPS value, so the
        // anchor lands on its floor point. For index 2, xFactor = 52.4 / 33.773681640625 ≈ 1.5515.
        double xFactor = coordinate2.x / coordinate1.getLatitude();
        double yFactor = coordinate2.y / coordinate1.getLongitude();


        // The mapping is a pure per-axis scale with no offset, latitude becoming x and longitude
        // y; with index 2, a location at exactly the anchor latitude gives x = 52.4.
        double x = location.getLatitude() * xFactor;
        double y = location.getLongitude() * yFactor;

        return new PointF((float) x, (float) y);
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public void setMACAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Entity fields go first so the Parcel constructor's super(parcel) reads them back before
        // this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(buildingId);
        dest.writeInt(level);
        ParcelUtils.writeString(dest, macAddress);
        // The date travels as epoch milliseconds and is rebuilt with new Date(long) on read.
        dest.writeLong(updatedAt.getTime());
        dest.writeParcelable(location, flags);
    }

    /**
     * Checks if this blue dot was last updated more than a minute ago.
     *
     * @return true if this blue dot should be removed
     */
    public boolean isOld() {
        // Example: updated 90,000 ms ago gives age 90,000 > 60,000, so true; exactly 60,000 ms
        // gives false, and an updatedAt in the future gives a negative age, also false.
        Date now = new Date();
        long time = now.getTime();
        long then = updatedAt.getTime();

        long age = time - then;
        return age > ONE_MINUTE;
    }

    /**
     * Converts the GPS location to MSE coordinates and sets them.
     *
     * @param location  GPS location
     * @param anchorIdx index of the anchor point
     */
    public void setCoordinates(Location location, int anchorIdx) {
        //Convert the location point to one that maps to the current floor map
        PointF msePoint = mseCoordinateForGPSLocation
                (location, anchorIdx);

        // Passes the mapped floats to the inherited two-argument setCoordinates.
        setCoordinates(msePoint.x, msePoint.y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means an instance of a subclass never equals a plain PwBlueDot.
        if (o == null || getClass() != o.getClass()) return false;
        // The Entity part must match before this class's own fields are compared.
        if (!super.equals(o)) return false;

        PwBlueDot dot = (PwBlueDot) o;

        if (buildingId != dot.buildingId) return false;
        if (level != dot.level) return false;
        if (location != null ? !location.equals(dot.location) : dot.location != null)
            return false;
        if (macAddress != null ? !macAddress.equals(dot.macAddress) : dot.macAddress != null)
            return false;
        if (updatedAt != null ? !updatedAt.equals(dot.updatedAt) : dot.updatedAt != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starting from super.hashCode keeps hashCode consistent with equals, which also includes
        // the Entity part.
        int result = super.hashCode();
        // Folds the 64-bit buildingId into 32 bits by XOR-ing its high and low halves.
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + level;
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PwBlueDot{" +
                "buildingId=" + buildingId +
                ", level=" + level +
                ", macAddress='" + macAddress + '\'' +
                ", updatedAt=" + updatedAt +
                ", location=" + location +
                '}';
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; createFromParcel delegates
     * to the Parcel constructor.
     */
    public static final Creator<PwBlueDot> CREATOR = new Creator<PwBlueDot>() {
        @Override
        public PwBlueDot[] newArray(int size) {
            return new PwBlueDot[size];
        }

        @Override
        public PwBlueDot createFromParcel(Parcel in) {
            return new PwBlueDot(in);
        }
    };
}
