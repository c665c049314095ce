/*
 * Writes a workout through TracksDbAdapter with two track points and two splits, stores its
 * totals, and reads everything back by workout id.
 */
package com.aldano.everywhererun.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TracksDbAdapterTest {

    @Test
    public void workoutWithPointsAndSplitsReadsBack() {
        TracksDbAdapter adapter = new TracksDbAdapter();
        adapter.open();
        long workoutId = adapter.createNewWorkout("Morning run", new Date(1_700_000_000_000L), true);
        adapter.insertPoint(new PointItem(workoutId, 45.1, 9.2, 120.0, 5.0, 1_700_000_001_000L, true, false, false, 0, 0, 0, 0));
        adapter.insertPoint(new PointItem(workoutId, 45.2, 9.3, 121.0, 4.0, 1_700_000_061_000L, false, false, false, 0, 0, 0, 0));
        // The splits' 1000 + 1000 match the 2000 distance set below, and their times 360 000 + 300
        // 000 match the 660 000 duration.
        adapter.createWorkoutActivityResult(new WorkoutActivityResult(0, 1000.0, 10.0, 360_000L, 0, workoutId, false, false, 0, 0, 0));
        adapter.createWorkoutActivityResult(new WorkoutActivityResult(0, 1000.0, 12.0, 300_000L, 0, workoutId, false, false, 0, 0, 0));
        WorkoutItem item = adapter.getWorkoutItem(workoutId);
        item.setDistance(2000.0);
        item.setDuration(660_000L);
        // updateWorkout must report true for the changed totals, and the read that follows must
        // see them.
        assertTrue(adapter.updateWorkout(item));

        WorkoutItem read = adapter.getWorkoutItem(workoutId);
        assertEquals("Morning run", read.getName());
        assertEquals(2000.0, read.getDistance(), 0.001);
        assertEquals(660_000L, read.getDuration());
        List<PointItem> points = adapter.getPointItemByWorkoutItemId(workoutId);
        assertEquals(2, points.size());
        // Points and splits come back in the order they were inserted: index 1 is the second point
        // and the second split, and the first point keeps its start flag.
        assertEquals(45.2, points.get(1).getLatitude(), 1e-9);
        assertTrue(points.get(0).isAStart());
        List<WorkoutActivityResult> splits = adapter.getWorkoutActivityResultByWorkoutItemId(workoutId);
        assertEquals(2, splits.size());
        assertEquals(300_000L, splits.get(1).getTimeDone());
    }
}
