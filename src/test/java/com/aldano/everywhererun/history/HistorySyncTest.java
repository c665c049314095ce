/*
 * Logs in against TrainerWsStub, seeds the server over HTTP as another of the user's devices
 * would, then opens History and waits until its expandable list shows the downloaded rows. The
 * static post and postTempoPlan helpers are also called from PointsDownloadTest. Each test calls
 * startForApp, reset and registerUser before LogIn, so the server starts every test empty. The
 * database file stays on disk between tests, so the second test removes the workouts already
 * listed before it asserts a count.
 */
package com.aldano.everywhererun.history;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    /** Posts inputAsJson to the stand-in under the session, as another device of the user does. */
    static JsonNode post(String session, String path, String json) throws Exception {
        // The path is appended directly to baseUrl, so callers pass a relative path such as
        // "user-workout-plans".
        HttpURLConnection c = (HttpURLConnection) new URL(TrainerWsStub.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The session id the app got at login authenticates the request, so the posted data belong
        // to the same user.
        c.setRequestProperty("Cookie", "JSESSIONID=" + session);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The whole JSON document travels as one URL-encoded form field, as the form content
            // type requires.
            out.write(("inputAsJson=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException from getInputStream on an error status, so a
        // rejected post fails the test.
        return new ObjectMapper().readTree(c.getInputStream());
    }

    /**
     * Stores a one-session plan "Tempo" on the stand-in, as another device of the user does, and
     * returns its server session id.
     */
    static long postTempoPlan(String session) throws Exception {
        // The plan has a single chain: one group, one session, one repetition and one FREE
        // activity, each with client id 1.
        JsonNode plan = post(session, "user-workout-plans", "{\"wplanName\":\"Tempo\",\"wplanType\":\"SIMPLE_WORKOUT\","
                + "\"wplanCategory\":\"MINE\",\"wplanDate\":1600000000000,\"wplanLastmodified\":1600000000000,\"listOfGroups\":[{\"clientGroupId\":1,\"wgroupName\":\"Week 1\","
                + "\"wgroupSeq\":1,\"listOfSessions\":[{\"clientSessionId\":1,\"wsessionName\":\"Tempo\",\"wsessionSeq\":1,\"wsessionCreationTime\":1600000000000,"
                + "\"listOfRepetition\":[{\"clientRepetitionId\":1,\"wrepetitionNumber\":1,\"wrepetitionSeq\":1,"
                + "\"listOfActivities\":[{\"clientActivityId\":1,\"wactivityType\":\"FREE\",\"wactivityLabel\":\"UNKNOWN\",\"wactivitySeq\":1}]}]}]}]}");
        // findValue returns the first serverSessionId anywhere in the response tree, and the
        // results post needs that id in its path.
        return plan.findValue("serverSessionId").asLong();
    }

    @Test
    public void aLoggedInListBringsThePlansAndResultsFromTheServer() throws Exception {
        TrainerWsStub.startForApp();
        // reset clears whatever an earlier test stored on the server.
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("sam@example.org", "secret1", "Sam Runner");
        LogIn.withEmail(null, "sam@example.org", "secret1");
        String session = MainApplication.getInstance().getSessionId();

        long serverSession = postTempoPlan(session);
        // The server session id appears both in the path and as sessionId in the body.
        post(session, "workout-sessions/" + serverSession + "/results", "{\"sessionId\":" + serverSession
                + ",\"workoutItemList\":[{\"clientLocalId\":1,\"name\":\"Tempo\",\"creationdate\":1600000000000,"
                + "\"duration\":1800,\"distance\":6000.0,\"avgspeed\":12.0,\"activityResults\":[]}]}");

        History history = Robolectric.buildActivity(History.class).setup().get();
        final ExpandableListView list = history.findViewById(android.R.id.list);
        // The list fills only after the download completes, so the test polls for one group
        // instead of asserting at once.
        HistoryJobsTest.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // the result is stored only under the session of a plan already synced, so the row shows both came down
        assertEquals(1, adapter.getChildrenCount(0));
        WorkoutItem synced = (WorkoutItem) adapter.getChild(0, 0);
        assertEquals("Tempo", synced.getName());
        // 6000 m and 1800 s are the figures from the posted result.
        assertEquals(6000.0, synced.getDistance(), 0.01);
        assertEquals(1800, synced.getDuration());
    }

    @Test
    public void resultsComeDownWhenTheServerHasNoPlans() throws Exception {
        TrainerWsStub.startForApp();
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("sam@example.org", "secret1", "Sam Runner");
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        // The data stay in the file the class's first test opened, while the app checks the
        // version at this test's own path: mark that path ready and start from an empty list.
        File here = RuntimeEnvironment.getApplication().getDatabasePath(TracksDbAdapter.DATABASE_NAME);
        // The marker is created only when no file exists, so an existing database keeps its
        // version.
        if (!here.exists()) {
            here.getParentFile().mkdirs();
            SQLiteDatabase marker = SQLiteDatabase.openOrCreateDatabase(here, null);
            marker.setVersion(11);
            marker.close();
        }
        android.database.Cursor shown = db.getAllWorkoutItemsCursor(true, false);
        while (shown.moveToNext()) {
            // Each listed workout is removed, so the single group expected later can only be the
            // downloaded result.
            db.removeWorkoutResultsLogically(shown.getLong(shown.getColumnIndex("_id")), false);
        }
        shown.close();
        LogIn.withEmail(null, "sam@example.org", "secret1");
        // the result's session is known here, but the server holds no plan: its plan list is empty
        WorkoutSession local = db.createFreeWorkoutPlanWithHierarchy("Easy");
        // External id 4242 is the server session id under which the result is posted below.
        local.setWsession_external_id(4242);
        db.updateWorkoutSession(local);
        post(MainApplication.getInstance().getSessionId(), "workout-sessions/4242/results", "{\"sessionId\":4242,\"workoutItemList\":[{\"clientLocalId\":1,"
                + "\"name\":\"Easy\",\"creationdate\":1600000000000,\"duration\":1200,\"distance\":4000.0,\"avgspeed\":12.0,\"activityResults\":[]}]}");

        History history = Robolectric.buildActivity(History.class).setup().get();
        final ExpandableListView list = history.findViewById(android.R.id.list);
        HistoryJobsTest.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Exactly one group, so the result was not listed twice.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Easy", ((WorkoutItem) list.getExpandableListAdapter().getChild(0, 0)).getName());
    }
}
