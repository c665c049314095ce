/*
 * Drives RaceManagerGraphic through Robolectric, bound to a RaceLocationService instance that the
 * test creates itself. feed pushes one GPS fix through the LocationManager shadow and advances the
 * clock 5 s. tapStartAndWaitFor goes through the countdown. runAndSave runs start, pause, resume,
 * pause and finish, saves on the save screen, and reads the newest workout back. openRaceScreen
 * sets the service and race fields, so it must run before the other helpers. Further tests cover
 * taps made before the service is bound, observer counts after a recreate, a refused Bluetooth
 * request, and giving up the service when the screen restarts after settings.
 */
package com.aldano.everywhererun.racegraphics;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutActivityResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.sensors.heartrate.bluetooth.BluetoothActivationRequest;
import com.aldano.everywhererun.sensors.heartrate.utils.DeviceMapper;
import com.aldano.everywhererun.sensors.heartrate.utils.SimpleDeviceInfo;
import com.aldano.everywhererun.service.RaceLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A run recorded from the race screen as Main starts it: fixes fed to the location shadow,
 * countdown, pause and resume, finish, and the save screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceScreenFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = app.getSystemService(LocationManager.class);
    /**
     * Fix time starts at a fixed epoch in milliseconds and grows 5000 per fix, in step with the
     * clock, so fix times and elapsed time agree.
     */
    private long fixTime = 1_700_000_000_000L;
    private RaceLocationService service;
    private RaceManagerGraphic race;
    /**
     * runAndSave sets this from the save screen's time field.
     */
    private String shownTime;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void feed(double metresNorth) throws InterruptedException {
        // Each fix moves the system clock and the fix time forward by the same 5 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        fixTime += 5000;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // metresNorth divided by 111 195 gives the latitude offset north of 45 degrees; longitude
        // stays fixed, so all fixes lie on one meridian.
        location.setLatitude(45.0 + metresNorth / 111_195.0);
        location.setLongitude(9.0);
        location.setAccuracy(3);
        location.setTime(fixTime);
        // The shadow hands the fix to the listeners registered with the LocationManager.
        shadowOf(lm).simulateLocation(location);
        idle();
        Thread.sleep(50);   // fixes come a second or more apart: the recorder stores each one
    }

    /**
     * The system's part: the race screen's bindService reaches the created service, once the main
     * looper runs.
     */
    private ActivityController<RaceManagerGraphic> openRaceScreen(Intent intent) {
        // Location permissions are granted before the service and the screen are created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The service is only created, not started by the system, and its own onBind result is the
        // binder handed back to the screen.
        service = Robolectric.buildService(RaceLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RaceLocationService.class),
                new ComponentName(app, RaceLocationService.class), service.onBind(null));
        // setup takes the screen through create, start and resume.
        ActivityController<RaceManagerGraphic> controller = Robolectric.buildActivity(RaceManagerGraphic.class, intent).setup();
        race = controller.get();
        return controller;
    }

    private static int observers(RaceTracker tracker, String notifier) throws Exception {
        // The notifier is read by field name through reflection, so a name that does not match a
        // field of RaceTracker throws NoSuchFieldException.
        Field field = RaceTracker.class.getDeclaredField(notifier);
        field.setAccessible(true);
        return ((Observable) field.get(tracker)).countObservers();
    }

    private void tapStartAndWaitFor(ChronoStateMachine.State state) throws InterruptedException {
        // The start button opens the countdown.
        race.findViewById(R.id.start).performClick();
        race.findViewById(R.id.tvStartNow).performClick();   // the countdown's "start now"
        // The tracker's state is polled up to 100 times 20 ms apart, about 2 s, before the looper
        // is idled and the state asserted.
        for (int i = 0; i < 100 && service.getTracker().getState() != state; i++) {
            Thread.sleep(20);
        }
        idle();
        assertEquals(state, service.getTracker().getState());
    }

    /** start, fixes, pause, a minute, resume, fixes, pause, finish: returns the saved workout. */
    private WorkoutItem runAndSave(int firstLeg, int secondLeg) throws InterruptedException {
        // A fix at 0 m arrives before start, so the run begins from a known position.
        feed(0);
        tapStartAndWaitFor(ChronoStateMachine.State.STARTED);
        // Fixes land 15 m apart, and numbering continues in the second leg, so the position never
        // jumps back.
        for (int i = 1; i <= firstLeg; i++) feed(i * 15);
        race.findViewById(R.id.start).performClick();        // pause
        assertEquals(ChronoStateMachine.State.STOPPED, service.getTracker().getState());
        // A minute passes on the clock with no fixes, which the workout records as pause time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        tapStartAndWaitFor(ChronoStateMachine.State.STARTED); // resume
        for (int i = firstLeg + 1; i <= firstLeg + secondLeg; i++) feed(i * 15);
        // While running, the start button toggles to pause, and the pause button then finishes the
        // run.
        race.findViewById(R.id.start).performClick();        // pause
        race.findViewById(R.id.pause).performClick();        // finish
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Button01 confirms the finish dialog.
        dialog.findViewById(R.id.Button01).performClick();   // yes
        idle();
        assertTrue(race.isFinishing());
        // The loop waits up to about 2 s for the thread named databaseUpdateThread to end, so the
        // workout read below is complete.
        for (int i = 0; i < 100 && recorderRunning(); i++) Thread.sleep(20);

        Intent next = shadowOf(race).getNextStartedActivity();
        assertEquals(SaveLastWorkoutFragmentActivity.class.getName(), next.getComponent().getClassName());
        SaveLastWorkoutFragmentActivity save = Robolectric.buildActivity(SaveLastWorkoutFragmentActivity.class, next).setup().get();
        shownTime = ((TextView) save.findViewById(R.id.tvTimeValue)).getText().toString();
        save.findViewById(R.id.btnSaveWorkout).performClick();
        idle();
        assertTrue(save.isFinishing());

        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        try {
            // The most recently inserted workout is the one just saved; finally closes the
            // database even when the read fails.
            return db.getWorkoutItem(db.getLastInsertedWorkoutItem());
        } finally {
            db.close();
        }
    }

    private static boolean recorderRunning() {
        // getAllStackTraces lists the live threads, matched here only by name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("databaseUpdateThread")) return true;
        }
        return false;
    }

    @Test
    public void freeRunFromTheRaceScreenIsSavedWithItsTrackAndAVoiceCue() throws Exception {
        // commit writes synchronously, so the setting is in place before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setSynthesizer", true).commit();
        openRaceScreen(new Intent("com.aldano.everywhererun.FREE_WORKOUT"));
        idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calling the captured listener with SUCCESS lets the screen speak through the shadow
        // engine.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine is ready

        // 15 m every 5 s: 6 fixes, a minute's pause, 4 fixes; the first fix of each leg adds nothing
        WorkoutItem saved = runAndSave(6, 4);

        // Six fixes take 30 s and four take 20 s; the minute's pause is not counted, giving 50 s.
        assertEquals("0h 00m 50s", shownTime);
        // The first leg runs 15 to 90 m and the second 105 to 150 m; without each leg's first fix
        // that is 75 + 45 = 120 m.
        assertEquals(120, saved.getDistance(), 3);
        assertEquals(50, saved.getDuration());
        assertEquals(60, saved.getTotalPauseTime(), 1);
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        List<PointItem> track = db.getPointItemByWorkoutItemId(saved.getId());
        db.close();
        // Only fixes received while running are stored: 6 + 4 = 10, and the fix at 0 m before
        // start is not among them.
        assertEquals(10, track.size());
        // At least two phrases were spoken.
        assertTrue(shadowOf(tts).getSpokenTextList().size() >= 2);   // start and pause were announced
    }

    @Test
    public void guidedRunOfThreeTraitsIsSavedWithASplitPerTrait() throws Exception {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        Workout target = new Workout("Target", false);
        // One distance trait of 100 m.
        target.add(new Trait(Trait.TraitType.DISTANCE, 100.0, 0.0, 0L));
        long sessionId = db.createWorkoutPlanFromTargetWithHierarchy(target).getWsession_id();
        WorkoutActivity trait = db.getWorkoutSessionWithHierarchy(sessionId, false)
                .getWsession_wrepetitionList().get(0).getWrepetition_wactivityList().get(0);
        for (int seq = 2; seq <= 3; seq++) {
            // The same activity is inserted twice more with sequence 2 and 3, giving three 100 m
            // traits in the session.
            trait.setWactivity_seq(seq);
            db.createWorkoutActivity(trait);
        }
        // The session with its hierarchy is converted into the Workout parcelled into the race
        // intent.
        Workout workout = WorkoutMapperUtils.convertWorkoutSessionToWorkout(db.getWorkoutSessionWithHierarchy(sessionId, false), false);
        db.close();
        openRaceScreen(new Intent("com.aldano.everywhererun.CUSTOM_RACE").putExtra("KeyTraitDataArrayList", (android.os.Parcelable) workout));
        idle();

        // 10 fixes (135 m in 50 s), a minute's pause, 13 fixes (180 m in 65 s)
        WorkoutItem saved = runAndSave(10, 13);

        // 50 s + 65 s = 115 s, shown as 1 minute 55 seconds.
        assertEquals("0h 01m 55s", shownTime);
        assertEquals(315, saved.getDistance(), 5);
        db.open();
        List<WorkoutActivityResult> splits = db.getWorkoutActivityResultByWorkoutItemId(saved.getId());
        db.close();
        StringBuilder figures = new StringBuilder();
        // Each split is rounded to whole metres and to whole seconds from milliseconds.
        for (WorkoutActivityResult split : splits) {
            figures.append(Math.round(split.getDistanceDone())).append(" m ").append(Math.round(split.getTimeDone() / 1000.0)).append(" s; ");
        }
        // 100 m at 3 m/s after a first fix 5 s in, the second trait across the pause, then the
        // free trait after the plan
        assertEquals("100 m 39 s; 100 m 39 s; 100 m 33 s; 14 m 5 s; ", figures.toString());
    }

    @Test
    public void aTapOnTheButtonsBeforeTheServiceIsBoundIsIgnored() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the component declared unbindable, bindService fails, so the screen has no service
        // while the buttons are tapped.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RaceLocationService.class));   // not bound yet
        race = Robolectric.buildActivity(RaceManagerGraphic.class, new Intent("com.aldano.everywhererun.FREE_WORKOUT")).setup().get();
        race.findViewById(R.id.start).performClick();
        race.findViewById(R.id.pause).performClick();
        idle();
        // Neither tap may finish the screen without a service.
        assertFalse(race.isFinishing());
    }

    @Test
    public void aRecreatedRaceScreenLeavesNoObserversOfTheOldOne() throws Exception {
        ActivityController<RaceManagerGraphic> controller = openRaceScreen(new Intent("com.aldano.everywhererun.FREE_WORKOUT"));
        idle();
        RaceTracker tracker = service.getTracker();
        // The counts are taken before the recreate; the old screen is destroyed and a new one
        // binds to the same tracker, so equal counts mean the old screen's observers were removed.
        int laps = observers(tracker, "lapNotifier"), times = observers(tracker, "timeNotifier"), distances = observers(tracker, "distanceNotifier");
        controller.recreate();
        idle();
        assertEquals(laps, observers(tracker, "lapNotifier"));
        assertEquals(times, observers(tracker, "timeNotifier"));
        assertEquals(distances, observers(tracker, "distanceNotifier"));
    }

    @Test
    public void aRefusedBluetoothRequestIsNotAskedAgainOnReturn() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Bluetooth LE is declared but the adapter is off, and a device is stored, so opening the
        // screen starts the activation request.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        DeviceMapper.addNewDevice(app, new SimpleDeviceInfo("Band", "00:11:22:33:44:55", true, 1, false));
        ActivityController<RaceManagerGraphic> controller = openRaceScreen(new Intent("com.aldano.everywhererun.FREE_WORKOUT"));
        idle();
        Intent request = shadowOf(race).getNextStartedActivity();
        assertEquals(BluetoothActivationRequest.class.getName(), request.getComponent().getClassName());

        // the request covers the screen; the user says no and the screen comes back
        controller.pause().stop().restart();
        // The refusal arrives before resume, so resume must not ask again.
        shadowOf(race).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle();
        assertNull(shadowOf(race).getNextStartedActivity());
    }

    @Test
    public void aScreenRestartedForChangedSettingsLetsItsServiceGo() {
        ActivityController<RaceManagerGraphic> controller = openRaceScreen(new Intent("com.aldano.everywhererun.FREE_WORKOUT"));
        idle();
        ((ViewGroup) race.findViewById(R.id.headerButtons)).getChildAt(1).performClick();   // settings
        Intent settings = shadowOf(race).getNextStartedActivity();

        // back from the settings with a unit changed: the screen starts again from its intent
        controller.pause().stop().restart();
        // An OK result from settings makes the screen finish, as asserted next.
        shadowOf(race).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(race.isFinishing());
        // The match is on the class-name prefix, so inner and anonymous connection classes of
        // RaceManagerGraphic are caught too.
        for (ServiceConnection kept : shadowOf(app).getBoundServiceConnections()) {
            assertFalse("the finished screen still holds the service", kept.getClass().getName().startsWith(RaceManagerGraphic.class.getName()));
        }
    }
}
