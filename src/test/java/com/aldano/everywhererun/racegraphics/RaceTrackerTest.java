/*
 * Runs RaceTracker over a workout of three 100 m traits, fed fixes that move 15 m north every 5 s,
 * which is 3 m/s. The tests check lap callbacks, per-trait results and the finish. They also check
 * that a pause keeps both distance and time out of the totals.
 */
package com.aldano.everywhererun.racegraphics;

import android.app.Application;
import android.location.Location;

import com.aldano.everywhererun.db.WorkoutActivityResult;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RaceTrackerTest {

    private long fixTime = 1_700_000_000_000L;

    /** A fix {@code metres} north of the start, five seconds after the previous one. */
    private Location nextFix(double metres) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        fixTime += 5000;
        Location location = new Location("gps");
        location.setLatitude(45.0 + metres / 111_195.0);
        location.setLongitude(9.0);
        location.setAccuracy(3);
        location.setTime(fixTime);
        return location;
    }

    /**
     * Three identical DISTANCE traits, each built with 100.0, 0.0 and 0L.
     */
    private static Workout threeTraitsOf100m() {
        Workout workout = new Workout("Intervals", false);
        for (int i = 0; i < 3; i++) {
            workout.add(new Trait(Trait.TraitType.DISTANCE, 100.0, 0.0, 0L));
        }
        return workout;
    }

    @Test
    public void guidedRunAdvancesTraitsByDistanceAndFinishesOnTheSecondLast() {
        RaceTracker tracker = new RaceTracker(threeTraitsOf100m(), 70, null);
        final List<Integer> laps = new ArrayList<>();
        tracker.addLapObserver(new RaceTracker.LapListener() {
            @Override
            public void onLap(int lapNumber) {
                laps.add(lapNumber);
            }
        });
        tracker.start();
        // 17 fixes cover 0 to 240 m. The first two traits complete and laps 1 and 2 are reported,
        // after which the tracker is expected to report trait index 2 and to be finished.
        for (int i = 0; i <= 16; i++) {
            tracker.addLocation(nextFix(i * 15));
        }

        assertEquals("[1, 2]", laps.toString());
        assertEquals(2, tracker.getTraitIndex());
        assertTrue(tracker.isFinished());
        List<WorkoutActivityResult> results = tracker.getResults();
        assertEquals(100.0, results.get(0).getDistanceDone(), 0.001);
        assertEquals(100.0, results.get(1).getDistanceDone(), 0.001);
        // 3 m/s after a first fix 5 s into the run: 5 s + 33.3 s, then 33.3 s
        assertEquals(38_300, results.get(0).getTimeDone(), 2_000);
        assertEquals(33_300, results.get(1).getTimeDone(), 2_000);
        assertEquals(240, tracker.getTotalDistance(), 25);
    }

    @Test
    public void fixesWhilePausedAreNotCountedAndThePauseIsNotRunningTime() {
        RaceTracker tracker = new RaceTracker(threeTraitsOf100m(), 70, null);
        tracker.start();
        for (int i = 0; i <= 4; i++) {
            tracker.addLocation(nextFix(i * 15));
        }
        double beforePause = tracker.getTotalDistance();
        tracker.stop();
        // The fix during the pause is refused, but its 5 s still pass on the clock; together with
        // the 60 s wait that makes 65 000 ms paused.
        assertFalse(tracker.addLocation(nextFix(500)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        tracker.resume();
        // The 440 m jump from 60 to 500 m across the pause is not counted; only 500 to 515 adds 15
        // m. The elapsed time is 25 + 5 + 60 + 5 + 5 = 100 s, minus 65 s paused, which gives 35 s.
        tracker.addLocation(nextFix(500));
        tracker.addLocation(nextFix(515));

        assertEquals(beforePause + 15, tracker.getTotalDistance(), 3);
        assertEquals(65_000, tracker.getPausedDuration(), 1);
        assertEquals(35, tracker.getElapsedSeconds());
    }
}
