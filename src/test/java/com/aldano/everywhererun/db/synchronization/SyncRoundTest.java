/*
 * Logs a registered user into TrainerWsStub, then runs the app's queued sync worker by hand after
 * each change to the local database. A backdated offline plan gets server ids, and a workout done
 * in its session gets one too and is listed back by the server. After the server is reset, the
 * next run drops the session and posts a login notification. idleUntil pumps the main looper for
 * answers that come back through it, and runPeriodicSyncOnce builds the worker from the queued
 * work's tags, so each run goes through the app's own WorkerFactory.
 */
package com.aldano.everywhererun.db.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;


/**
 * The periodic sync work that MainApplication enqueues, run through the app's WorkerFactory: an
 * offline plan (once older than the three hours the work waits) and then a workout done in its
 * session go to the stand-in and are listed back; a session the server no longer knows asks for the
 * login again.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops after 15 seconds without failing, so the caller's own assertions report a timeout.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the enqueued periodic work once, built by the factory the app gave WorkManager. */
    private static void runPeriodicSyncOnce(MainApplication app) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("workout_plan_and_results_synchronization").get(10, TimeUnit.SECONDS);
        // Exactly one unique work entry must exist, and its tags must include the worker class
        // name, which is the class the factory is asked to build.
        assertEquals(1, infos.size());
        String workerClass = WorkManagerSyncWorker.class.getName();
        assertTrue(infos.get(0).getTags().contains(workerClass));
        // The parameters use empty input data, run attempt 0 and Runnable::run as the executor,
        // and the remaining arguments stay null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), androidx.work.Data.EMPTY,
                infos.get(0).getTags(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        ListenableWorker worker = KoinJavaComponent.get(WorkerFactory.class)
                .createWorkerWithDefaultFallback(app, workerClass, params);
        // doWork runs the sync synchronously on the test thread and must report success, even in
        // the final run where the server rejects the session.
        assertEquals(ListenableWorker.Result.success(), ((androidx.work.Worker) worker).doWork());
    }

    @Test
    public void planAndResultGoToTheServerAndAreListedBackUntilTheSessionIsGone() throws Exception {
        TrainerWsStub.startForApp();
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("sam@example.org", "secret1", "Sam Runner");
        MainApplication app = MainApplication.getInstance();

        // Logs in with the credentials just registered; the session id it leaves on the
        // application is what the sync and the listing below send.
        LogIn.withEmail(null, "sam@example.org", "secret1");
        String session = app.getSessionId();
        assertTrue(session != null && !session.isEmpty());

        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        long planId = db.createOfflineCustomWorkoutPlan(false, WorkoutPlan.Type.SIMPLE_WORKOUT, "Tempo", "Week 1");
        runPeriodicSyncOnce(app);
        WorkoutPlan plan = db.getWorkoutPlanById(planId);
        assertEquals("a plan younger than three hours waits", 0, plan.getWplan_external_id());

        // Backdating the plan by four hours moves it past the wait, so the next run uploads it.
        plan.setWplan_date(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(4)));
        db.updateWorkoutPlan(plan);
        runPeriodicSyncOnce(app);
        plan = db.getWorkoutPlanById(planId);
        assertNotEquals(0, plan.getWplan_external_id());
        // The first session of the plan's first group also gets a server id, and the workout below
        // is tied to that id.
        WorkoutSession sessionRow = db.getWorkoutSessionListByGroupId(
                db.getWorkoutGroupListByPlanId(planId).get(0).getWgroup_id()).get(0);
        assertNotEquals(0, sessionRow.getWsession_external_id());

        Date when = new Date(1_700_000_000_000L);
        long workoutId = db.createNewWorkout("Tempo", when, false);
        // The workout carries both the local and the server session id, so the uploaded result
        // refers to the session that the plan sync created.
        WorkoutItem item = new WorkoutItem(workoutId, "Tempo", when, false,
                sessionRow.getWsession_id(), sessionRow.getWsession_external_id());
        item.setDistance(5000.0);
        item.setDuration(1_500_000L);
        assertTrue(db.updateWorkout(item));
        runPeriodicSyncOnce(app);

        long serverId = db.getWorkoutItem(workoutId).getExternalId();
        assertNotEquals(0, serverId);
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both the success and the error listener store into answer, so idleUntil returns on
        // either one; an error would make the cast below fail.
        app.getRequestManager().userResults(session, "application/vnd.ews.v1.5+json",
                AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),
                (Response.Listener<List<WorkoutItem>>) answer::set, answer::set, WorkoutItem.class, 0, 20);
        idleUntil(() -> answer.get() != null);
        @SuppressWarnings("unchecked")
        List<WorkoutItem> listed = (List<WorkoutItem>) answer.get();
        // The server lists exactly the one uploaded workout, under the id that the sync stored
        // locally and with the distance written above.
        assertEquals(1, listed.size());
        assertEquals(serverId, listed.get(0).getExternalId());
        assertEquals(5000.0, listed.get(0).getDistance(), 0.01);

        // The server forgets the session: the next run clears it and asks for the login again.
        TrainerWsStub.reset();
        // A new backdated plan gives the next run something to send, so its request reaches the
        // reset server.
        long secondPlan = db.createOfflineCustomWorkoutPlan(false, WorkoutPlan.Type.SIMPLE_WORKOUT, "Long run", "Week 1");
        plan = db.getWorkoutPlanById(secondPlan);
        plan.setWplan_date(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(4)));
        db.updateWorkoutPlan(plan);
        runPeriodicSyncOnce(app);
        // The run clears the session id and posts notification 9000004, whose content intent opens
        // the login activity.
        assertEquals(null, app.getSessionId());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9000004);
        assertEquals(LoginUtils.getLoginActivityClass().getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
