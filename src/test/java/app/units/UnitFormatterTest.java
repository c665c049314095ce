/*
 * Checks UnitFormatter's conversions between speed, pace, distance and elapsed time against worked
 * figures, including the "--:--" placeholder and how each conversion floors or rounds at a
 * boundary.
 */
package app.units;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UnitFormatterTest {

    @Test
    public void speedBecomesPacePerKilometreAndPerMile() {
        // 12 km/h covers a kilometre in 60 / 12 = 5 minutes, which is the 300 s that paceFromSpeed
        // returns below.
        assertEquals("5:00", UnitFormatter.formatTimeForSpeed(12.0));
        // 10 km/h is 579.36 s per mile: floored 9:39, rounded 9:39; 579.6 would round up
        assertEquals("9:39", UnitFormatter.formatPaceFloor(10.0));
        // 9.995 km/h gives 3600 × 1.609344 / 9.995 ≈ 579.65 s per mile, or 9:39.65, so the
        // rounding variant shows 9:40.
        assertEquals("9:40", UnitFormatter.formatPaceRound(9.995));
        assertEquals(300.0, UnitFormatter.paceFromSpeed(12.0), 1e-9);
    }

    @Test
    public void speedsWithoutAPaceShowThePlaceholder() {
        assertEquals("--:--", UnitFormatter.formatPaceFloor(0));
        assertEquals("--:--", UnitFormatter.formatPaceRound(0.5)); // over 100 minutes per mile
        // A negative speed gets the placeholder as well.
        assertEquals("--:--", UnitFormatter.formatTimeFloor(-1.0, 1000L));
    }

    @Test
    public void distancesConvertBetweenMetresMilesAndKilometres() {
        assertEquals(1.0, UnitFormatter.metersToMiles(1609.344), 1e-9);
        assertEquals(1609.344, UnitFormatter.milesToMeters(1.0), 1e-9);
        // 5 / 1.609344 ≈ 3.10686.
        assertEquals(3.10686, UnitFormatter.kmToMiles(5.0), 1e-5);
        assertEquals(300.0, UnitFormatter.distanceFromSpeedTime(2.5, 120000L), 1e-9); // 2.5 m/s for 2 min
        // 1234.6 m is 1.2346 km, shown with three decimals.
        assertEquals("1.235", UnitFormatter.formatKilometers(1234.6));
        assertEquals(1.23, UnitFormatter.roundTo(1.2345, 2), 1e-9);
        // Negative decimal places give 0.
        assertEquals(0.0, UnitFormatter.roundTo(1.2345, -1), 0);
    }

    @Test
    public void elapsedTimeFollowsThePatternAndRoundsHalfSecondsUp() {
        // 3725.999 s shows as 01:02:05, so formatHms drops the milliseconds where roundToSecond
        // would round up to 3726.
        assertEquals("01:02:05", UnitFormatter.formatHms(3725999L));
        assertEquals("01:02:05", UnitFormatter.formatElapsedWithPattern(3725000L, "hh:mm:ss"));
        assertEquals("1h 0min 5sec", UnitFormatter.formatElapsedWithPattern(3605000L, "h min sec"));
        // 119.5 s rounds up to 120 s, and the hours part is left out when it is zero.
        assertEquals("2m 0s", UnitFormatter.formatElapsed(119500L, "h m s"));
        // A pattern of "mm" gives an empty string.
        assertEquals("", UnitFormatter.formatElapsedWithPattern(1000L, "mm"));
        assertEquals(2000L, UnitFormatter.roundToSecond(1500L));
        assertEquals(1000L, UnitFormatter.roundToSecond(1499L));
    }

    @Test
    public void speedAndDurationFromDistanceAndTime() {
        // metres and milliseconds give km/h
        assertEquals(12.0, UnitFormatter.speedFromDistanceTime(10000.0, 3000000L), 1e-9);
        // A zero duration gives a speed of 0.
        assertEquals(0.0, UnitFormatter.speedFromDistanceTime(10000.0, 0L), 0);
        // 10 at 12 per hour takes 10 / 12 × 3600 = 3000 s.
        assertEquals(3000L, UnitFormatter.roundedSecondsFromRatio(12.0, 10.0));
        // A zero rate gives 0 seconds.
        assertEquals(0L, UnitFormatter.roundedSecondsFromRatio(0.0, 10.0));
    }
}
