/*
 * Unit checks on engine rules that positioning depends on: BeaconId equality, summing barometer
 * changes into floor steps, heading from accelerometer and magnetometer, Wi-Fi re-initialisation
 * over a grid, particle motion along a link, and filter sizing. The map-based tests parse
 * TestVenue's JSON directly, without gzip, into MapData. stepsFor drives ChangeDetectingFilter
 * with a synthetic pressure trace at 10 Hz and collects every moveSteps count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvofen.location.TestVenue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The engine's rules that positioning rests on: ids, barometer steps, heading, particles. */
@RunWith(RobolectricTestRunner.class)
public class PositioningRulesTest {

    private static MapData venueData() throws Exception {
        // The JSON includes the L signal table, which WifiLocator needs for reinit.
        return new MapData(new ByteArrayInputStream(
                TestVenue.json("rules", true, null).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void beaconIdsMissingAMajorOrMinorDifferFromFullIds() {
        BeaconId full = new BeaconId("u", 1, 2);
        // Nulls are not wildcards: a missing major or minor makes the ids unequal, while the same
        // three values make them equal.
        assertNotEquals(new BeaconId("u", null, null), full);
        assertNotEquals(new BeaconId("u", 1, null), full);
        assertEquals(new BeaconId("u", 1, 2), full);
    }

    /** Pressure steps of delta hPa at 10 Hz, each over 5 s and followed by 20 s still. */
    private static List<Integer> stepsFor(double... deltas) {
        List<Integer> steps = new ArrayList<>();
        ChangeDetectingFilter filter = new ChangeDetectingFilter(new ChangeListener() {
            public void onStateChanged() {}

            public void moveSteps(int count) {
                steps.add(count);
            }
        });
        long nanos = 0;
        double pressure = 1013.0;
        // 300 samples at 100 ms each give 30 s of steady pressure before the first change.
        for (int i = 0; i < 300; i++) {
            filter.onPressure(new PressureMeasurement(nanos += 100_000_000L, pressure));
        }
        for (double delta : deltas) {
            for (int i = 1; i <= 50; i++) {
                // A linear ramp: sample i of 50 is offset by delta * i / 50, reaching the full
                // delta after 5 s.
                filter.onPressure(new PressureMeasurement(nanos += 100_000_000L, pressure + delta * i / 50));
            }
            pressure += delta;
            for (int i = 0; i < 200; i++) {
                filter.onPressure(new PressureMeasurement(nanos += 100_000_000L, pressure));
            }
        }
        return steps;
    }

    @Test
    public void smallPressureChangesAddUpToOneStepOnce() {
        // two falls of 0.2 make one step up; the third starts a new sum
        assertEquals(Arrays.asList(1), stepsFor(-0.2, -0.2, -0.2));
        // Rising pressure counts the other way: three rises of 0.2 give a single step down.
        assertEquals(Arrays.asList(-1), stepsFor(0.2, 0.2, 0.2));
    }

    @Test
    public void headingOfAFlatPhoneFollowsTheField() {
        HeadingTracker tracker = new HeadingTracker();
        double[] reported = new double[1];
        tracker.listener = new HeadingListener() {
            public void update(double heading, int accuracy) {
                reported[0] = heading;
            }

            public double getValue() {
                return reported[0];
            }
        };
        // The phone lies flat with gravity only on z, and this reading comes before the
        // magnetometer reading that produces the reported heading.
        tracker.onAccelerometer(new AccelerometerMeasurement(1_000_000_000L, 0, 0, 9.81));
        tracker.onMagnetometer(new MagnetometerMeasurement(2_000_000_000L, 20, 20, -40));
        // north-east of the phone's y axis: x and y of the field weigh the same
        assertEquals(-Math.PI / 4, reported[0], 1e-9);
    }

    @Test
    public void reinitScoresTheMeanOverItsGridPoints() throws Exception {
        MapData venue = venueData();
        LocalizationUpdater updater = new LocalizationUpdater(new WifiLocator(venue, new NetworkMap(venue)));
        ArrayList grid = new ArrayList();
        for (int i = 0; i < 10; i++) {
            // Ten grid points on link 1, at 0, 2, ... 18 m, all inside its 20 m length.
            grid.add(new NetPosition(1, 2.0 * i));
        }
        List scans = Collections.singletonList(new WifiMeasurement(0, 0,
                new MeasurementId("aa0000000001"), "venue", "[ESS]", 2412, -40));
        // one scan is too few to weigh, so every point scores 1 and the mean score is log10(1) = 0
        assertTrue(updater.tryReinit(new ParticleFilter(200), scans, grid, -0.5));
    }

    @Test
    public void particlesAdvanceAlongTheirLink() throws Exception {
        // Starts 2 m along link 1, which is 20 m long, so a short move stays on the same link.
        NetPosition moved = new MapConstrainedMotionModel(new NetworkMap(venueData())).moveParticle(new NetPosition(1, 2.0), 0, 3);
        assertEquals(1, moved.linkId);
        assertTrue(moved.distance > 2.0);
    }

    @Test
    public void filterDrawnFromLinksHoldsTheRequestedCount() {
        ArrayList links = new ArrayList();
        links.add(new NetPosition(1, 5.0));
        // A single starting position still yields the full 50 particles requested.
        assertEquals(50, new ParticleFilter(50, links).particles.size());
    }
}
