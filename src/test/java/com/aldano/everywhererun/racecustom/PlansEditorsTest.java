/*
 * Drives the plan editors end to end on Robolectric, starting from the add-new-plan menu, which
 * opens an editor. Each trait form runs as its own activity, and its result intent is handed back
 * with receiveResult. The tests then read the rows that TracksDbAdapter stored, and rebuild
 * editors from the same intent to check that saved data reopens. A guided workout is followed from
 * its start button through Main to the race screen. Plan files are opened through the manifest's
 * intent filters to reach RaceOfflineCustomImport.
 */
package com.aldano.everywhererun.racecustom;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutRepetition;
import com.aldano.everywhererun.guidedworkout.MenuAddNewWorkoutplanActivity;
import com.aldano.everywhererun.racegraphics.RaceManagerGraphic;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.aldano.numberwidgets.NumberWidget;
import com.aldano.numberwidgets.PaceWidget;
import com.aldano.numberwidgets.TimeWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The workout, trait and plan editors as the "add new plan" menu starts them, and the file import as a
 * file manager opens a plan file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansEditorsTest {

    /**
     * Position 1 leads to the single-workout editor and position 0 to the weekly plan editor. The
     * returned intent carries KEY_WORKOUT_PLAN_ID, and planWithoutDescriptionTakesTheReturnedOne
     * reads that plan row before any editor is opened.
     */
    private static Intent menuChoice(int position) {
        MenuAddNewWorkoutplanActivity menu = Robolectric.buildActivity(MenuAddNewWorkoutplanActivity.class).setup().get();
        menu.onListItemClick(null, null, position, position);
        return Shadows.shadowOf(menu).getNextStartedActivity();
    }

    private static Intent addTrait(Intent formIntent, double km) {
        Activity form = Robolectric.buildActivity(RaceOfflineCustomCreateTrait.class, formIntent).setup().get();
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(0);
        // Idles the main looper after choosing type 0, so work queued by the selection has run
        // before the distance is set.
        ShadowLooper.idleMainLooper();
        ((NumberWidget) form.findViewById(R.id.numberWidgetDistance)).setValue(km);
        // The last child of headerButtons is clicked to submit the form.
        ViewGroup buttons = form.findViewById(R.id.headerButtons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // Null when the form refused the input and set no result, as
        // traitFormRefusesAnEmptyDistance expects.
        return Shadows.shadowOf(form).getResultIntent();
    }

    /**
     * Lists each stored activity of the session as its type and whole metres, in repetition order;
     * the int cast drops any fraction, so 1.5 km reads 1500.
     */
    private static List<String> storedTraits(long sessionId) {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        List<String> rows = new ArrayList<String>();
        for (WorkoutRepetition r : db.getWorkoutRepetitionListBySessionId(sessionId, false)) {
            for (WorkoutActivity a : db.getWorkoutActivityByRepetitionId(r.getWrepetition_id(), false)) {
                rows.add(a.getWactivity_type() + " " + (int) a.getWactivity_distance());
            }
        }
        return rows;
    }

    @Test
    public void simpleWorkoutWithTraitsIsStoredEditedDuplicatedAndDeleted() {
        Intent editorIntent = menuChoice(1);
        Activity editor = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutWithDynamicListView.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.edtName)).setText("Intervals");
        ListView list = editor.findViewById(R.id.listview);
        // The last list row is the footer that opens a new trait form.
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        Intent formIntent = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals("ACTION_ACTIVITY_NEWFORM", formIntent.getAction());
        // Both traits come back through the same form intent, and each call submits a freshly
        // built form.
        Shadows.shadowOf(editor).receiveResult(formIntent, Activity.RESULT_OK, addTrait(formIntent, 1.5));
        Shadows.shadowOf(editor).receiveResult(formIntent, Activity.RESULT_OK, addTrait(formIntent, 2.5));

        // The session id comes from the form intent; besides the two traits, the session also
        // holds a closing EXTRA 0 row.
        long sessionId = formIntent.getLongExtra("KEY_SESSION_ID", 0);
        assertEquals("[DISTANCE 1500, DISTANCE 2500, EXTRA 0]", storedTraits(sessionId).toString());
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        assertEquals("Intervals", db.getWorkoutPlanById(editorIntent.getLongExtra("KEY_WORKOUT_PLAN_ID", 0)).getWplan_name());

        // A row view made with a null convertView still acts on its position. Duplicating row 0
        // puts a second 1500 after it, and deleting row 1 removes one copy again.
        list.getAdapter().getView(0, null, list).findViewById(R.id.swipe_button_duplicate).performClick();
        assertEquals("[DISTANCE 1500, DISTANCE 1500, DISTANCE 2500, EXTRA 0]", storedTraits(sessionId).toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.swipe_button_delete).performClick();
        assertEquals("[DISTANCE 1500, DISTANCE 2500, EXTRA 0]", storedTraits(sessionId).toString());
    }

    @Test
    public void workoutReopensWithItsTraitsAndStartsAsAGuidedRun() throws Exception {
        // Resets the TrainerWsStub, registers a user and signs in through LogIn before the workout
        // is built.
        TrainerWsStub.startForApp();
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("ann@example.org", "secret1", "Ann Runner");
        LogIn.withEmail(null, "ann@example.org", "secret1");

        Intent editorIntent = menuChoice(1);
        Activity editor = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutWithDynamicListView.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.edtName)).setText("Tempo");
        ListView list = editor.findViewById(R.id.listview);
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        Intent formIntent = Shadows.shadowOf(editor).getNextStartedActivity();
        Shadows.shadowOf(editor).receiveResult(formIntent, Activity.RESULT_OK, addTrait(formIntent, 1.0));
        Shadows.shadowOf(editor).receiveResult(formIntent, Activity.RESULT_OK, addTrait(formIntent, 3.0));

        // A second editor built from the same intent reloads the name and the same number of rows.
        Activity reopened = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutWithDynamicListView.class, editorIntent).setup().get();
        assertEquals("Tempo", ((EditText) reopened.findViewById(R.id.edtName)).getText().toString());
        assertEquals(list.getAdapter().getCount(), ((ListView) reopened.findViewById(R.id.listview)).getAdapter().getCount());

        editor.findViewById(R.id.btnStart).performClick();
        Intent dashboard = Shadows.shadowOf(editor).getNextStartedActivity();
        if (dashboard == null) {   // a new workout opens in edit mode: the first tap leaves it
            editor.findViewById(R.id.btnStart).performClick();
            dashboard = Shadows.shadowOf(editor).getNextStartedActivity();
        }
        assertEquals("ACTION_START_DASHBOARD", dashboard.getAction());
        // Main is set up as a launcher start, and the dashboard intent then arrives through
        // newIntent. The looper is idled so that intent is handled before btnStart is tapped.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main.newIntent(dashboard);
        ShadowLooper.idleMainLooper();
        main.get().findViewById(R.id.btnStart).performClick();

        // Main starts a checker activity that carries the race intent as a parcelable extra.
        Intent checker = Shadows.shadowOf(main.get()).getNextStartedActivity();
        Intent race = checker.getParcelableExtra("PARCELABLE_INTENT_EXTRA_KEY");
        assertEquals(RaceManagerGraphic.class.getName(), race.getComponent().getClassName());
        // Writing the extras to a Parcel and reading them back makes the Workout pass through its
        // Parcelable code. setClassLoader lets the Bundle find the Workout class when it unpacks
        // it.
        Parcel parcel = Parcel.obtain();
        race.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle extras = Bundle.CREATOR.createFromParcel(parcel);
        extras.setClassLoader(Workout.class.getClassLoader());
        Workout workout = extras.getParcelable("KeyTraitDataArrayList");
        // The workout holds as many traits as the session has stored rows, the closing EXTRA
        // included.
        assertEquals(storedTraits(formIntent.getLongExtra("KEY_SESSION_ID", 0)).size(), workout.size());
    }

    @Test
    public void traitFormRefusesAnEmptyDistance() {
        Intent editorIntent = menuChoice(1);
        Activity editor = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutWithDynamicListView.class, editorIntent).setup().get();
        ListView list = editor.findViewById(R.id.listview);
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        // A distance of 0.0 counts as empty, so there is no result intent and the invalid-fields
        // toast is shown.
        Intent result = addTrait(Shadows.shadowOf(editor).getNextStartedActivity(), 0.0);

        assertNull(result);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_fields_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paceAndTimeTraitStoresItsDistanceInMetres() {
        // The speed unit preference is set to PACE before the editor and the form are built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("setSpeedUnit", "PACE").commit();
        Intent editorIntent = menuChoice(1);
        Activity editor = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutWithDynamicListView.class, editorIntent).setup().get();
        ListView list = editor.findViewById(R.id.listview);
        int footer = list.getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        Intent formIntent = Shadows.shadowOf(editor).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(RaceOfflineCustomCreateTrait.class, formIntent).setup().get();
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(WorkoutActivity.WorkoutActivityTypes.TIME_SPEED.ordinal());
        // Lets the TIME_SPEED selection take effect before the pace and time widgets are filled.
        ShadowLooper.idleMainLooper();
        ((PaceWidget) form.findViewById(R.id.paceWidget)).setTime("05:00");
        ((TimeWidget) form.findViewById(R.id.timeWidget)).setTime(30 * 60 * 1000L);
        ViewGroup buttons = form.findViewById(R.id.headerButtons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // A pace of 5:00 per km over 30 minutes is 30 / 5 = 6 km, which is stored as 6000 m.
        Shadows.shadowOf(editor).receiveResult(formIntent, Activity.RESULT_OK, Shadows.shadowOf(form).getResultIntent());

        assertEquals("[TIME_SPEED 6000, EXTRA 0]", storedTraits(formIntent.getLongExtra("KEY_SESSION_ID", 0)).toString());
    }

    @Test
    public void weeklyPlanGetsTwoWeeksWithADayEach() {
        // Menu position 0 opens the weekly plan editor.
        Intent planIntent = menuChoice(0);
        Activity plan = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class, planIntent).setup().get();
        ExpandableListView list = plan.findViewById(R.id.listWeekView);
        int footer = list.getCount() - 1;
        // After the footer click the adapter holds two weeks, as the stored group count and the
        // reopened editor confirm below.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        ExpandableListAdapter weeks = list.getExpandableListAdapter();
        for (int g = 0; g < weeks.getGroupCount(); g++) {
            // Each week's add-workout button starts ACTION_WEEKLY_NEW_WORKOUT. An OK result with
            // an empty intent is enough for the editor to store one day in that week.
            weeks.getGroupView(g, true, null, list).findViewById(R.id.btnAddWorkout).performClick();
            Intent day = Shadows.shadowOf(plan).getNextStartedActivity();
            assertEquals("ACTION_WEEKLY_NEW_WORKOUT", day.getAction());
            Shadows.shadowOf(plan).receiveResult(day, Activity.RESULT_OK, new Intent());
        }

        long planId = planIntent.getLongExtra("KEY_WORKOUT_PLAN_ID", 0);
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        // Two week groups are stored, and the second holds the one session added to it.
        List<Long> groups = db.getWorkoutGroupIdListByPlanId(planId, false);
        assertEquals(2, groups.size());
        assertEquals(1, db.getWorkoutSessionIdListByGroupId(groups.get(1)).size());
        Activity reopened = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class, planIntent).setup().get();
        assertEquals(2, ((ExpandableListView) reopened.findViewById(R.id.listWeekView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void planWithoutDescriptionTakesTheReturnedOne() {
        Intent planIntent = menuChoice(0);
        long planId = planIntent.getLongExtra("KEY_WORKOUT_PLAN_ID", 0);
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        WorkoutPlan stored = db.getWorkoutPlanById(planId);
        // Clears the stored description before the editor opens, so the editor starts without one.
        stored.setWplan_description(null);
        db.updateWorkoutPlan(stored);
        Activity plan = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class, planIntent).setup().get();
        plan.findViewById(R.id.tvWorkoutDescription).performClick();
        Intent description = Shadows.shadowOf(plan).getNextStartedActivity();
        // The text returned under EXTRA_KEY_DESCRIPTION is expected to be written to the plan row.
        Shadows.shadowOf(plan).receiveResult(description, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_DESCRIPTION", "Base block"));

        assertEquals("Base block", db.getWorkoutPlanById(planId).getWplan_description());
    }

    /** Opens a file as a file manager does: the manifest's intent filters choose the importer. */
    private static Activity open(Intent view) throws Exception {
        // Resolves the intent through the package manager, as a file manager would. It checks the
        // match is the importer, then builds the activity the match names.
        ResolveInfo match = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(RaceOfflineCustomImport.class.getName(), match.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(match.activityInfo.name).asSubclass(Activity.class), view).setup().get();
    }

    @Test
    public void importedFileIsStoredAndOpensInThePlanEditor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.xml");
        FileWriter writer = new FileWriter(file);
        // A weekly plan file of two weeks, each with one training.
        writer.write("<workouts name=\"Ten k\" weekly=\"true\"><week name=\"W1\"><training name=\"Easy\">"
                + "<trait distance=\"2000\" type=\"DISTANCE\"/></training></week>"
                + "<week name=\"W2\"><training name=\"Race\"><trait distance=\"10000\" type=\"DISTANCE\"/></training></week></workouts>");
        writer.close();
        // This intent has a file URI but no MIME type, while the refused case below sets text/xml;
        // both resolve to the importer.
        Activity importer = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        Intent editor = Shadows.shadowOf(importer).getNextStartedActivity();

        // The importer hands the plan on to the weekly editor under the ActionWeeklyWorkout
        // action.
        assertEquals("ActionWeeklyWorkout", editor.getAction());
        Activity plan = Robolectric.buildActivity(RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class, editor).setup().get();
        assertEquals("Ten k", ((EditText) plan.findViewById(R.id.edtName)).getText().toString());
        assertEquals(2, ((ExpandableListView) plan.findViewById(R.id.listWeekView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void fileWithAnotherRootIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "track.xml");
        FileWriter writer = new FileWriter(file);
        // A root element other than workouts.
        writer.write("<gpx/>");
        writer.close();
        Activity importer = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/xml"));

        // No editor is started, and the load-file error toast is shown instead.
        assertNull(Shadows.shadowOf(importer).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_load_file), ShadowToast.getTextOfLatestToast());
    }
}
