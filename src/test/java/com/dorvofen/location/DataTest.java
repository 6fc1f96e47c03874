/*
 * Checks the data classes without a server: PwBlueDot drawing bounds, its parcel round trip and
 * age, and coordinates from a GPS anchor. It also checks LocationRoute and LocationPoint
 * parcelling and equality, and MarsPayload equality. JSON inputs go through Gson, and roundTrip
 * writes and reads each object through a real Parcel.
 */
package com.dorvofen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.location.bluedot.PwBlueDot;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceInfo;

/** Jobs 16 and 17: the blue dot entity and the route data. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, the creator would read from past the written data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Recycled only after the copy is built, since the creator reads from the parcel.
        parcel.recycle();
        return copy;
    }

    /** A blue dot as the blue-dot service's JSON gives it. */
    private static PwBlueDot dot(String updatedAt) {
        return new Gson().fromJson("{\"macAddress\":\"ab12\",\"location\":{\"latitude\":33.7737,\"longitude\":-84.3273},"
                + "\"updatedAt\":\"" + updatedAt + "\",\"floorId\":4711,\"buildingId\":12,\"level\":2}", PwBlueDot.class);
    }

    @Test
    public void blueDotIsDrawnWithBoundsForTaps() {
        PwBlueDot dot = new PwBlueDot(System.currentTimeMillis());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        dot.draw(canvas, 10, 20, new Paint(), true);
        // nothing to draw yet, so no bounds
        assertNull(dot.getBoundingBox());
        assertFalse(dot.containsPoint(10, 20));

        dot.setBitmap(Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888));
        dot.draw(canvas, 10, 20, new Paint(), true);
        // With a 32 x 16 bitmap drawn at (10, 20), right is 10 + 32 = 42 and bottom is 20 + 16 =
        // 36.
        assertEquals(42f, dot.getBoundingBox().right, 0f);
        assertEquals(36f, dot.getBoundingBox().bottom, 0f);
        assertTrue(dot.containsPoint(30, 30));
        // (45, 30) lies right of x = 42, so it misses even though its y is inside the box.
        assertFalse(dot.containsPoint(45, 30));

        dot.clearBounds();
        assertNull(dot.getBoundingBox());
        // After clearBounds no point hits, even one inside the old box.
        assertFalse(dot.containsPoint(30, 30));
        dot.setBitmap(null);
        assertNull(dot.getBitmap());
    }

    @Test
    public void blueDotSurvivesAParcelAndAges() {
        PwBlueDot dot = dot("2026-12-01T10:00:00Z");
        dot.setCoordinates(3f, 4f);
        // Set before parcelling, so equality must also hold with coordinates and bounds present.
        dot.setBounds(1f, 2f);
        PwBlueDot copy = roundTrip(dot, PwBlueDot.CREATOR);
        assertEquals(dot, copy);
        assertEquals(dot.hashCode(), copy.hashCode());
        assertEquals("ab12", copy.getMACAddress());
        assertEquals(4711L, copy.getFloorId());
        assertEquals(-84.3273, copy.getLocation().longitude, 0.0);

        // The fixed updatedAt counts as old; a dot stamped 30 s ago does not.
        assertTrue(dot.isOld());
        assertFalse(new PwBlueDot(System.currentTimeMillis() - 30_000).isOld());
    }

    @Test
    public void blueDotCoordinatesScaleTheGpsLocationByTheAnchor() {
        PwBlueDot dot = new PwBlueDot(System.currentTimeMillis());
        Location anchor = new Location("gps");
        anchor.setLatitude(33.773681640625);
        anchor.setLongitude(-84.32725524902344);
        // the anchor lands on the floor point it is paired with
        dot.setCoordinates(anchor, 2);
        // The tolerance is 1e-3; the second argument alone changes the point, with 2 giving (52.4,
        // 111.1) and 1 giving (47.1, 99.9).
        assertEquals(52.4f, dot.x, 1e-3);
        assertEquals(111.1f, dot.y, 1e-3);
        dot.setCoordinates(anchor, 1);
        assertEquals(47.1f, dot.x, 1e-3);
        assertEquals(99.9f, dot.y, 1e-3);
    }

    @Test
    public void routeAndPointsSurviveAParcel() {
        // Latitude and longitude come as JSON strings, and only the second point has its own
        // updateInterval.
        LocationRoute route = new Gson().fromJson("{\"name\":\"walk\",\"description\":\"corridor\",\"updateInterval\":1.5,"
                + "\"locations\":[{\"latitude\":\"52.5\",\"longitude\":\"13.4\",\"horizontalAccuracy\":4,\"floorID\":1001},"
                + "{\"latitude\":\"52.6\",\"longitude\":\"13.4\",\"horizontalAccuracy\":5,\"floorID\":1002,\"updateInterval\":2}]}",
                LocationRoute.class);
        LocationRoute copy = roundTrip(route, LocationRoute.CREATOR);
        assertEquals(route, copy);
        assertEquals(route.hashCode(), copy.hashCode());
        LocationPoint point = copy.getLocations().get(1);
        // A single LocationPoint also round-trips through its own creator.
        assertEquals(route.getLocations().get(1), roundTrip(point, LocationPoint.CREATOR));
        assertEquals(1002L, point.getFloorID());
        assertEquals(2f, point.getUpdateInterval(), 0f);
        point.setFloorID(7);
        // Changing a point of the copy breaks equality, so the copy holds its own points and route
        // equality compares them.
        assertNotEquals(route, copy);
    }

    @Test
    public void marsPayloadsAreEqualByAppDeviceAndTimestamp() {
        DeviceInfo device = new DeviceInfo("user", "cust", "map", 1, "map-v", new unnamed.SdkVersion("2.1.3"),
                "maker", "model", "product", "print", 0L);
        AppInfo app = new AppInfo();
        // The same AppInfo and DeviceInfo objects are reused, so only the timestamp or the app
        // varies between cases.
        MarsPayload payload = new MarsPayload(app, device, "2026-12-15T08:00:00Z");
        assertEquals(payload, new MarsPayload(app, device, "2026-12-15T08:00:00Z"));
        assertEquals(payload.hashCode(), new MarsPayload(app, device, "2026-12-15T08:00:00Z").hashCode());
        assertNotEquals(payload, new MarsPayload(app, device, "2026-12-15T08:00:01Z"));
        // another app: unequal, as their hash codes differ
        assertNotEquals(payload, new MarsPayload(new AppInfo(), device, "2026-12-15T08:00:00Z"));
        assertTrue(payload.toString().contains("schemaVersion='1.0'"));
    }
}
