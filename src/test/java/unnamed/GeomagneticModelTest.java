/*
 * Checks that HeadingTracker's magnetic declination agrees with Android's GeomagneticField to
 * within 2 degrees at five cities spread over both hemispheres and both sides of the prime
 * meridian. The private declination field is read through reflection after each updateDeclination
 * call, converted from radians to degrees and compared with the platform model, which is asked for
 * altitude 0 at a fixed instant.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.hardware.GeomagneticField;

import com.dorvofen.location.SLCoordinate2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/** The declination HeadingTracker adds to the magnetic heading, against Android's own model. */
@RunWith(RobolectricTestRunner.class)
public class GeomagneticModelTest {

    @Test
    public void declinationAgreesWithAndroidsModelIn2011() throws Exception {
        Calendar start2011 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, including the time of day, so the instant is exactly
        // midnight UTC and does not depend on when the test runs.
        start2011.clear();
        start2011.set(2011, Calendar.JANUARY, 1);
        Field declination = HeadingTracker.class.getDeclaredField("declination");
        declination.setAccessible(true);
        double[][] places = {{52.5, 13.4}, {37.8, -122.4}, {-33.9, 151.2}, {64.1, -21.9}, {-23.5, -46.6}};
        HeadingTracker tracker = new HeadingTracker();
        for (double[] place : places) {
            tracker.updateDeclination(new SLCoordinate2D(place[0], place[1]));
            double ours = Math.toDegrees((Double) declination.get(tracker));
            float android = new GeomagneticField((float) place[0], (float) place[1], 0f,
                    start2011.getTimeInMillis()).getDeclination();
            assertEquals("declination at " + place[0] + "," + place[1], android, ours, 2.0);
        }
    }
}
