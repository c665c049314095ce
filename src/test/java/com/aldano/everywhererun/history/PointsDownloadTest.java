/*
 * Logs in, posts a plan and a result with three track points to TrainerWsStub, and opens that
 * result from History. Its summary screen is then recreated, sent to the background and resumed.
 * The test checks that the points are stored locally exactly once and that the download dialog is
 * gone on return.
 */
package com.aldano.everywhererun.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A synced result's track comes down when its summary first opens (a class of its own: the
 * database helper is per process).
 */
@RunWith(RobolectricTestRunner.class)
public class PointsDownloadTest {

    /**
     * A new adapter is opened on each call, so the count can be polled from the wait loop while
     * another thread writes.
     */
    private static int storedPoints(long workoutId) {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        return db.getPointItemCount(workoutId);
    }

    @Test
    public void aTrackDownloadedAcrossARotationAndABackgroundIsStoredOnceAndTheDialogCloses() throws Exception {
        TrainerWsStub.startForApp();
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("sam@example.org", "secret1", "Sam Runner");
        LogIn.withEmail(null, "sam@example.org", "secret1");
        String session = MainApplication.getInstance().getSessionId();
        long serverSession = HistorySyncTest.postTempoPlan(session);
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // Three points 0.001 degrees of latitude and 30 s apart, with only the first marked as
            // the start, joined with commas into a JSON array.
            points.append(i == 0 ? "" : ",").append("{\"latitude\":").append(45 + i * 0.001)
                    .append(",\"longitude\":9.0,\"accuracy\":3.0,\"time\":").append(1600000000000L + i * 30000).append(",\"isastart\":").append(i == 0).append('}');
        }
        HistorySyncTest.post(session, "workout-sessions/" + serverSession + "/results", "{\"sessionId\":" + serverSession
                + ",\"workoutItemList\":[{\"clientLocalId\":1,\"name\":\"Tempo\",\"creationdate\":1600000000000,"
                + "\"duration\":60,\"distance\":222.0,\"avgspeed\":13.3,\"activityResults\":[],\"listOfPoints\":[" + points + "]}]}");

        History history = Robolectric.buildActivity(History.class).setup().get();
        final ExpandableListView list = history.findViewById(android.R.id.list);
        HistoryJobsTest.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The click goes to the flat position of child 0 of group 0, the row of the synced result.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        Intent next = shadowOf(history).getNextStartedActivity();
        // -1 is returned if the intent carries no workout id.
        final long workoutId = next.getLongExtra("WORKOUT_ID", -1);
        // No points exist before the summary opens, so any points stored later came from the
        // download.
        assertEquals(0, storedPoints(workoutId));

        // the summary opens on the download dialog, turns, then goes to the background
        ActivityController<HistoryWorkoutSummary> summary = Robolectric.buildActivity(HistoryWorkoutSummary.class, next).setup();
        summary.recreate();
        // Pause, saving state and stop are the steps a screen goes through when it moves to the
        // background.
        summary.pause().saveInstanceState(new Bundle()).stop();
        // Both conditions must hold while the screen is stopped: the points are stored and no
        // dialog fragment remains.
        HistoryJobsTest.waitUntil(() -> storedPoints(workoutId) >= 3
                && summary.get().getSupportFragmentManager().findFragmentByTag("FRAG_DIALOG_TAG") == null);
        // The pause lets any further write finish before the final count, so a duplicate download
        // would show up as more than 3.
        Thread.sleep(700);
        summary.start().resume();
        // Running the main looper's queued tasks settles the fragment state before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(summary.get().getSupportFragmentManager().findFragmentByTag("FRAG_DIALOG_TAG"));
        // Exactly 3 rather than 6 shows that the recreation did not start a second download.
        assertEquals(3, storedPoints(workoutId));
    }
}
