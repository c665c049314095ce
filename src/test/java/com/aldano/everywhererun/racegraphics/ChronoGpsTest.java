/*
 * Feeds ChronoGps hand-made GPS fixes and checks which ones it accepts and the distance it sums.
 * Each fix moves the Robolectric system clock and the fix timestamp by the same step, so elapsed
 * time and fix time stay in step.
 */
package com.aldano.everywhererun.racegraphics;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChronoGpsTest {

    /**
     * Millisecond base for the fix timestamps; only the steps added to it matter.
     */
    private long fixTime = 1_700_000_000_000L;

    private Location fix(double metresNorth, float accuracy, long secondsLater) {
        return fixAfterMillis(metresNorth, accuracy, secondsLater * 1000);
    }

    private Location fixAfterMillis(double metresNorth, float accuracy, long millisLater) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millisLater));
        fixTime += millisLater;
        Location location = new Location("gps");
        // One degree of latitude is about 111 195 m, so this places the fix the given number of
        // metres north of 45° N.
        location.setLatitude(45.0 + metresNorth / 111_195.0);
        location.setLongitude(9.0);
        location.setAccuracy(accuracy);
        location.setTime(fixTime);
        return location;
    }

    @Test
    public void inaccurateEarlyFixesAndImplausibleJumpsAreDropped() {
        ChronoGps chrono = new ChronoGps();
        assertFalse("not started", chrono.addLocation(fix(0, 3, 5)));
        chrono.start();
        assertTrue(chrono.addLocation(fix(0, 3, 5)));
        assertTrue(chrono.addLocation(fix(15, 3, 5)));
        assertFalse("60 m accuracy 3 s after the last fix", chrono.addLocation(fix(24, 60, 3)));
        // 315 m from the last accepted fix in 5 s is about 63 m/s.
        assertFalse("300 m in 5 s", chrono.addLocation(fix(330, 3, 5)));
        // Accepted 30 s later and 30 m on from the 15 m fix, so the total is 15 + 30 = 45 m,
        // within 8 m.
        assertTrue(chrono.addLocation(fix(45, 3, 30)));
        assertEquals(45, chrono.getTotalDistance(), 8);
    }

    @Test
    public void aFixUnderOneSecondAfterTheLastKeepsJumpsRejected() {
        ChronoGps chrono = new ChronoGps();
        chrono.start();
        assertTrue(chrono.addLocation(fix(0, 3, 5)));
        assertTrue("same spot 500 ms later", chrono.addLocation(fixAfterMillis(0, 3, 500)));
        assertFalse("300 m in 1 s", chrono.addLocation(fix(300, 3, 1)));
        assertEquals(0, chrono.getTotalDistance(), 1);
    }
}
