/*
 * Runs the launcher activity Main as the app would open it and walks from the Start button through
 * login and the TTS check to the race screen. It then checks that the profile, history, target and
 * header settings buttons open their screens. Each step reads the next intent an activity started
 * through nextStarted, builds the named activity from it, and hands results back by hand, because
 * Robolectric neither starts activities nor returns their results. The second test stores a
 * selected simple workout without a description in the database and checks that Main hides the
 * description view.
 */
package com.aldano.everywhererun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.history.History;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.profile.login.LoginWithEmail;
import com.aldano.everywhererun.racegraphics.RaceManagerGraphic;
import com.aldano.everywhererun.service.RaceLocationService;
import com.aldano.everywhererun.service.TtsResourcesChecker;
import com.aldano.everywhererun.settarget.SetTargetMain;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen of the launcher activity: Start asks for the login, then goes through the TTS
 * check to the race screen; its rows and the header's settings button open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    /** The next activity the app started by name (implicit starts, such as the store, are skipped). */
    private static Intent nextStarted(Activity from) {
        // Each call removes the intent it returns, so skipped implicit intents are consumed and
        // lost.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started", next);
        return next;
    }

    private static void assertOpens(Activity main, View row, Class<?> screen) {
        row.performClick();
        assertEquals(screen.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Searches the view tree depth first for an ImageView whose drawable was made from the given
     * resource; returns the first match, or null when there is none.
     */
    private static ImageView headerButton(ViewGroup group, int drawable) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The drawable's resource id is read from Robolectric's shadow of the drawable.
            if (child instanceof ImageView && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == drawable) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView found = headerButton((ViewGroup) child, drawable);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startAsksForTheLoginThenReachesTheRaceAndTheRowsOpenTheirScreens() throws Exception {
        // This test starts and resets the server itself and registers Joe, whose email and
        // password the login step below uses.
        TrainerWsStub.startForApp();
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("joe@example.org", "secret1", "Joe Runner");
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before Main is built, so the flow runs with access
        // already given.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Main is built with the package's launch intent, as the launcher opens it; idling then
        // runs the work Main posts on start.
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes what it returns, so this empties the queue and
        // nextStarted below sees only what Start opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened is not this test's
        }

        main.findViewById(R.id.btnStart).performClick();
        // With nobody logged in, Start opens the login screen first.
        Intent toLogin = nextStarted(main);
        // The login screen signs Joe in and must end with RESULT_OK.
        LoginWithEmail login = LogIn.withEmail(toLogin, "joe@example.org", "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is handed back to Main by hand; only then does Main start the TTS check.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);

        Intent toCheck = nextStarted(main);
        assertEquals(TtsResourcesChecker.class.getName(), toCheck.getComponent().getClassName());
        TtsResourcesChecker checker = Robolectric.buildActivity(TtsResourcesChecker.class, toCheck).setup().get();
        // The checker then starts the race screen as a free workout.
        Intent toRace = nextStarted(checker);
        assertEquals(RaceManagerGraphic.class.getName(), toRace.getComponent().getClassName());
        assertEquals("com.aldano.everywhererun.FREE_WORKOUT", toRace.getAction());
        // The system hands the race screen the recording service it binds.
        RaceLocationService service = Robolectric.buildService(RaceLocationService.class).create().get();
        // Robolectric returns this binder to any bindService made with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RaceLocationService.class),
                new ComponentName(app, RaceLocationService.class), service.onBind(null));
        RaceManagerGraphic race = Robolectric.buildActivity(RaceManagerGraphic.class, toRace).setup().get();
        // The race screen stays open after setup, with the service bound.
        assertEquals(false, race.isFinishing());

        assertOpens(main, main.findViewById(R.id.relativeLayoutMyProfile), UserProfile.class);
        assertOpens(main, main.findViewById(R.id.relativeLayoutHistory), History.class);
        assertOpens(main, main.findViewById(R.id.relativeLayoutSetTarget), SetTargetMain.class);
        // The settings button is found by its drawable under the content root.
        assertOpens(main, headerButton((ViewGroup) main.findViewById(android.R.id.content), R.drawable.header_settings), Settings.class);
    }

    @Test
    public void aSelectedSimpleWorkoutWithoutDescriptionShowsOnTheHomeScreen() {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        // An offline simple plan is created, its description is cleared and saved, and then it is
        // selected, so Main shows it on the home screen.
        long planId = db.createOfflineCustomWorkoutPlan(true, WorkoutPlan.Type.SIMPLE_WORKOUT, "Easy run", "Week 1");
        WorkoutPlan plan = db.getWorkoutPlanById(planId);
        plan.setWplan_description(null);
        db.updateWorkoutPlan(plan);
        db.updateSelectedWorkout(planId, 0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // With a null description, the description view is hidden.
            assertEquals(View.GONE, main.findViewById(R.id.tvSelectedPlanDescription).getVisibility());
        } finally {
            db.deleteWorkoutPlan(planId); // the database outlives the test: leave no plan selected
        }
    }
}
