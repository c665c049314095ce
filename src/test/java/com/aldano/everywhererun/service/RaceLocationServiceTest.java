package com.aldano.everywhererun.service;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.racecustom.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RaceLocationServiceTest {

    private long fixTime = 1_700_000_000_000L;

    private Location fix(double metresNorth) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.0 + metresNorth / 111_195.0);
        location.setLongitude(9.0);
        location.setAccuracy(3);
        location.setTime(fixTime);
        return location;
    }

    private void feed(LocationManager lm, double metresNorth) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        fixTime += 5000;
        shadowOf(lm).simulateLocation(fix(metresNorth));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WorkoutItem lastSavedWorkout() throws InterruptedException {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        try {
            WorkoutItem item = null;
            for (int i = 0; i < 50; i++) {   // the recorder writes on its own thread
                item = db.getWorkoutItem(db.getLastInsertedWorkoutItem());
                if (item != null && item.getDistance() > 0 && item.getDuration() > 0) break;
                Thread.sleep(100);
            }
            return item;
        } finally {
            db.close();
        }
    }

    @Test
    public void freeRunIsRecordedFromGpsFixesWithItsPauseLeftOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        RaceLocationService service = Robolectric.buildService(RaceLocationService.class).create().get();

        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        Workout workout = WorkoutMapperUtils.convertWorkoutSessionToWorkout(
                db.createFreeWorkoutPlanWithHierarchy(app.getString(R.string.free_workout)), true);
        db.close();
        service.setWorkout(workout);
        service.startGps();
        feed(lm, 0);
        assertTrue(service.isFixStarted());

        service.startRecording();                       // start
        for (int i = 1; i <= 6; i++) feed(lm, i * 15);  // 75 m in 30 s (the first recorded fix starts the track)
        service.stopRecording();                        // pause
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        service.startRecording();                       // resume
        for (int i = 7; i <= 10; i++) feed(lm, i * 15); // first fix after the pause adds nothing: +45 m
        service.stopRecording();                        // pause
        service.stopRecording();                        // finish

        WorkoutItem saved = lastSavedWorkout();
        assertEquals(120, saved.getDistance(), 10);
        assertEquals(50, saved.getDuration());          // 30 s + 20 s, the minute of pause left out
        assertEquals(60, saved.getTotalPauseTime(), 1);
    }
}
