/*
 * Drives the workout history screens end to end under Robolectric, against the real
 * TracksDbAdapter database. Before each test the database holds two runs: one with a 21-fix GPS
 * track and one without. From there the tests open the month-grouped list, a summary, the chart
 * and splits tabs, the yearly totals, a GPX export and re-import, and the manual add form. Screens
 * are opened for one run through the WORKOUT_ID intent extra. Wherever a view fills in later than
 * setup, the test polls with waitUntil.
 */
package com.aldano.everywhererun.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.filebrowser.FileBrowser;
import com.aldano.everywhererun.xml.ExportActivity;
import com.aldano.everywhererun.xml.ImportActivity;
import com.aldano.numberwidgets.NumberWidget;
import com.aldano.numberwidgets.TimeWidget;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    /**
     * Row id of the run that has a GPS track; the click, chart, splits and export tests open it.
     */
    private long withPoints;
    /**
     * Row id of the run without a track; the delete test removes it through its summary.
     */
    private long withoutPoints;

    /** 5 km in 25 min on 13 Sept 2020 with its points; 3 km in 15 min on 2 Oct 2020, none. */
    @Before
    public void storeWorkouts() {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        // the database stays open for the whole class, as in one app process: start from an empty list
        android.database.Cursor shown = db.getAllWorkoutItemsCursor(true, false);
        while (shown.moveToNext()) {
            db.removeWorkoutResultsLogically(shown.getLong(shown.getColumnIndex("_id")), false);
        }
        shown.close();
        // GregorianCalendar months count from zero, so month 8 here and month 9 below put the runs
        // in September and October, the two list groups the tests expect.
        withPoints = store(db, "Morning run", new GregorianCalendar(2020, 8, 13, 7, 30).getTime(), 5000, 1500, 320);
        long t = new GregorianCalendar(2020, 8, 13, 7, 30).getTimeInMillis();
        // Twenty-one fixes give 20 legs: 20 × 250 m = 5000 m and 20 × 75 s = 1500 s, which match
        // the distance and duration stored for this run, so the last fix lands 25 minutes after
        // the start.
        for (int i = 0; i <= 20; i++) { // every 250 m (0.00225 degree north) in 75 s: 12 km/h
            // Only the first fix carries the flag that the export test also sets on the fix
            // opening a second segment; only latitude changes, so every leg runs due north.
            db.insertPoint(new PointItem(withPoints, 45 + i * 0.00225, 9.0, 120.0, 3.3, t + i * 75_000L, i == 0, false, false, 0, 0, 0, 0));
        }
        withoutPoints = store(db, "Evening run", new GregorianCalendar(2020, 9, 2, 19, 0).getTime(), 3000, 900, 180);
        db.close();
    }

    /**
     * Creates a free workout plan named after the run and a workout row on the given date, then
     * loads the row back, links it to the plan's session and writes the totals; setup fails if
     * updateWorkout returns false.
     */
    private static long store(TracksDbAdapter db, String name, java.util.Date date, double meters, long seconds, int kcal) {
        long session = db.createFreeWorkoutPlanWithHierarchy(name).getWsession_id();
        long id = db.createNewWorkout(name, date, true);
        WorkoutItem item = db.getWorkoutItem(id);
        item.setWsessionId(session);
        item.setDistance(meters);
        item.setDuration(seconds);
        // Converts m/s to km/h: 5000 / 1500 × 3.6 = 12.00, and 3000 / 900 × 3.6 gives the same
        // 12.00 that both list rows show.
        item.setAvgSpeed(meters / seconds * 3.6);
        item.setCalories(kcal);
        assertTrue(db.updateWorkout(item));
        return id;
    }

    /**
     * Polls done for up to 15 s, running queued main-looper work and sleeping 5 ms each round; on
     * timeout it returns quietly and leaves the caller's assertions to fail, and an exception
     * thrown by done propagates. The final idle flushes work posted in the round where the
     * condition turned true.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listGroupsByMonthAndARowOpensItsSummary() throws Exception {
        History history = Robolectric.buildActivity(History.class).setup().get();
        final ExpandableListView list = history.findViewById(android.R.id.list);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are ordered newest month first, so October is group 0.
        assertEquals("October 2020", groupText(adapter, list, 0));
        assertEquals("September 2020", groupText(adapter, list, 1));
        assertEquals("3.000 km | 0h 15m 00s | 12.00km/h | 19:00 | 2", rowText(adapter, list, 0, 0));
        assertEquals("5.000 km | 0h 25m 00s | 12.00km/h | 07:30 | 13", rowText(adapter, list, 1, 0));

        // Converts child 0 of group 1, the September run, to its flat position and fires the
        // list's item click, which must start the summary carrying that row's id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryWorkoutSummary.class.getName(), next.getComponent().getClassName());
        assertEquals(withPoints, next.getLongExtra("WORKOUT_ID", -1));

        // Builds the summary from the very intent the list started, so the id travels as it would
        // in the app.
        HistoryWorkoutSummary summary = Robolectric.buildActivity(HistoryWorkoutSummary.class, next).setup().get();
        assertEquals("5.000", text(summary, R.id.tvDistanceValue));
        assertEquals("0h 25m 00s", text(summary, R.id.tvTimeValue));
        assertEquals("12.00", text(summary, R.id.tvSpeedValue));
        assertEquals("320", text(summary, R.id.tvCaloriesValue));
        // The run was stored under a free workout plan, so the summary shows the free-workout
        // label in place of a plan name.
        assertEquals(summary.getString(R.string.history_free_workout_label), text(summary, R.id.tvWorkoutplanName));
    }

    private static String groupText(ExpandableListAdapter adapter, ExpandableListView list, int group) {
        // Passes no view for reuse and reads the month-and-year label of the group view the
        // adapter builds.
        return ((TextView) adapter.getGroupView(group, true, null, list).findViewById(R.id.tvMonthYear)).getText().toString();
    }

    /** distance | duration | speed | start | day, as the row shows them */
    private static String rowText(ExpandableListAdapter adapter, ExpandableListView list, int group, int child) {
        // No view is passed for reuse; list may be null, as the add test passes it.
        android.view.View row = adapter.getChildView(group, child, false, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.tvHistoryTotalDistance, R.id.tvHistoryDuration, R.id.tvHistoryAvgSpeed, R.id.tvHistoryStartTime, R.id.tvHistoryDayOfTheMonth}) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    /**
     * Opens a fresh History screen and waits until it shows the given number of months with
     * rowsInFirst rows in group 0, then returns its adapter as it stands, even on timeout.
     */
    private static ExpandableListAdapter historyList(int months, int rowsInFirst) throws Exception {
        History history = Robolectric.buildActivity(History.class).setup().get();
        final ExpandableListView list = history.findViewById(android.R.id.list);
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == months
                && list.getExpandableListAdapter().getChildrenCount(0) == rowsInFirst);
        return list.getExpandableListAdapter();
    }

    /**
     * Finds a header button by the drawable resource it was created from, read through
     * Robolectric's drawable shadow; every child of headerButtons is cast to ImageView, and a miss
     * ends the test with an AssertionError naming the resource id.
     */
    static android.view.View headerButton(android.app.Activity a, int drawable) {
        android.view.ViewGroup buttons = a.findViewById(R.id.headerButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            android.widget.ImageView b = (android.widget.ImageView) buttons.getChildAt(i);
            if (shadowOf(b.getDrawable()).getCreatedFromResId() == drawable) {
                return b;
            }
        }
        throw new AssertionError("no header button " + drawable);
    }

    private static Intent workout(long id, Class<?> screen) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("WORKOUT_ID", id);
    }

    @Test
    public void deleteFromTheSummaryTakesTheWorkoutOffTheList() throws Exception {
        HistoryWorkoutSummary summary = Robolectric.buildActivity(HistoryWorkoutSummary.class, workout(withoutPoints, HistoryWorkoutSummary.class)).setup().get();
        // Delete first asks for confirmation; Button01 of that dialog confirms, and the summary
        // then finishes.
        headerButton(summary, R.drawable.header_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(summary.getString(R.string.delete_confirm), ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        dialog.findViewById(R.id.Button01).performClick();
        assertTrue(summary.isFinishing());

        // Only the run with points remains, so the list has one month with one row.
        ExpandableListAdapter left = historyList(1, 1);
        assertEquals(1, left.getGroupCount());
        assertEquals(withPoints, ((WorkoutItem) left.getChild(0, 0)).getId());
    }

    @Test
    public void detailsShowTheChartAndTheSplitsOfAFreeWorkout() throws Exception {
        HistoryItem item = Robolectric.buildActivity(HistoryItem.class, workout(withPoints, HistoryItem.class)).setup().get();
        TabHost tabs = item.findViewById(android.R.id.tabhost);
        final BarChart chart = item.findViewById(R.id.barChart);
        waitUntil(() -> chart.getData() != null);
        java.util.List<BarEntry> bars = chart.getData().getDataSetByIndex(0).getValues();
        for (int i = 0; i < 5; i++) { // a bar of 12 km/h for each whole kilometre
            assertEquals(12.0, bars.get(i).getY(), 0.01);
        }

        // The splits list is looked up only after this tab is shown.
        tabs.setCurrentTabByTag(WorkoutSplitsFragment.TAG);
        final ListView splits = item.findViewById(android.R.id.list);
        waitUntil(() -> splits.getAdapter() != null && splits.getAdapter().getCount() > 0);
        // Row 4 is the fifth kilometre: four 250 m legs of 75 s make 1.000 km in 300 s, shown as
        // 00:05:00 at 12.00 km/h.
        android.view.View fifth = splits.getAdapter().getView(4, null, splits);
        assertEquals("5", ((TextView) fifth.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals("1.000", ((TextView) fifth.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals("00:05:00", ((TextView) fifth.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("12.00", ((TextView) fifth.findViewById(R.id.tvSpeed)).getText().toString());
    }

    @Test
    public void totalsShowTheMonthlyDistancesOfTheYear() throws Exception {
        HistoryTotalStatistics stats = Robolectric.buildActivity(HistoryTotalStatistics.class).setup().get();
        // The total distance text is empty until the statistics are filled in.
        waitUntil(() -> !"".equals(text(stats, R.id.tvTotalDistance)));
        // distanceSeries is private, so reflection reads the chart series the screen built, one
        // point per month, indexed from zero like Calendar months.
        java.lang.reflect.Field f = HistoryTotalStatistics.class.getDeclaredField("distanceSeries");
        f.setAccessible(true);
        XYSeries series = (XYSeries) f.get(stats);
        assertEquals(12, series.getItemCount());
        assertEquals(5.0, series.getY(8), 1e-9);  // September
        assertEquals(3.0, series.getY(9), 1e-9);  // October
        assertEquals(0.0, series.getY(7), 1e-9);
        // 5 km + 3 km gives the year's total of 8.
        assertEquals("8", text(stats, R.id.tvTotalDistance));
        assertEquals("0", text(stats, R.id.tvTotalTime)); // 40 minutes in whole hours
    }

    @Test
    public void aGpxExportedFromTheSummaryImportsAsAWorkout() throws Exception {
        // Adds two more fixes to the tracked run before export, so the GPX holds a second track
        // segment.
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        long end = new GregorianCalendar(2020, 8, 13, 7, 55).getTimeInMillis(); // the last point
        // a minute's pause, then a fix where the run stopped: the track's second segment
        db.insertPoint(new PointItem(withPoints, 45.045, 9.0, 120.0, 3.3, end + 59_000, true, false, false, 0, 0, 0, 0));
        // Both fixes repeat the last position, 45 + 20 × 0.00225 = 45.045, so they add no distance
        // and the copy's distance stays within 5 m of 5000.
        db.insertPoint(new PointItem(withPoints, 45.045, 9.0, 120.0, 3.3, end + 60_000, false, false, false, 0, 0, 0, 0));
        db.close();
        HistoryWorkoutSummary summary = Robolectric.buildActivity(HistoryWorkoutSummary.class, workout(withPoints, HistoryWorkoutSummary.class)).setup().get();
        // Export also asks for confirmation; Button01 confirms, and the summary then starts
        // ExportActivity, whose intent is replayed below.
        headerButton(summary, R.drawable.header_export_gpx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
        Intent export = shadowOf(summary).getNextStartedActivity();
        ExportActivity exporter = Robolectric.buildActivity(ExportActivity.class, export).setup().get();
        waitUntil(() -> exporter.isFinishing());

        // Built without an intent, the importer starts the file browser by itself once the looper
        // runs.
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browse = shadowOf(importer).getNextStartedActivity();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, browse).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = browser.getListView();
        // Picks the first file entry, which the test expects to be the GPX just exported; the
        // browser records it as its result.
        shadowOf(files).performItemClick(0);
        // Activities built separately are not linked, so the browser's result code and intent are
        // handed to the importer by hand.
        shadowOf(importer).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        waitUntil(() -> importer.isFinishing());
        assertEquals("gpx import succeeded!!", ShadowToast.getTextOfLatestToast());

        ExpandableListAdapter list = historyList(2, 1);
        assertEquals(2, list.getChildrenCount(1));
        for (int i = 0; i < 2; i++) { // the stored run and its copy read back from the file
            assertEquals("Morning run", ((WorkoutItem) list.getChild(1, i)).getName());
            assertEquals(1500, ((WorkoutItem) list.getChild(1, i)).getDuration());
            assertEquals(5000, ((WorkoutItem) list.getChild(1, i)).getDistance(), 5);
        }
        // the copy's pause is the gap between the segments, left out of its running time
        long copy = ((WorkoutItem) list.getChild(1, 0)).getId() == withPoints ? ((WorkoutItem) list.getChild(1, 1)).getId() : ((WorkoutItem) list.getChild(1, 0)).getId();
        db.open();
        assertEquals(60, db.getWorkoutItem(copy).getTotalPauseTime());
        db.close();
    }

    @Test
    public void aWorkoutAddedByHandAppearsInTheList() throws Exception {
        HistoryAddWorkout add = Robolectric.buildActivity(HistoryAddWorkout.class).setup().get();
        // Saving with an empty name shows the name error toast and keeps the form open.
        add.findViewById(R.id.saveHistoryAddWorkout).performClick();
        assertEquals(add.getString(R.string.history_error_workoutname_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.historyWorkoutName)).setText("Hill repeats");
        // Each field opens a dialog when clicked; idling the looper lets the dialog show before it
        // is fetched as the latest one.
        add.findViewById(R.id.beginDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, 9, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.creationTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.duration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog duration = ShadowDialog.getLatestDialog();
        ((TimeWidget) duration.findViewById(R.id.historyDurationWidget)).setTime(2_700_000L);
        duration.findViewById(R.id.ButtonOk).performClick();
        add.findViewById(R.id.totalDistance).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog distance = ShadowDialog.getLatestDialog();
        ((NumberWidget) distance.findViewById(R.id.historyNumberWidgetDistance)).setValue(7.5);
        distance.findViewById(R.id.ButtonOk).performClick();
        add.findViewById(R.id.burnedCalories).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog kcal = ShadowDialog.getLatestDialog();
        ((EditText) kcal.findViewById(R.id.historyEditTextBurnedCalories)).setText("510");
        kcal.findViewById(R.id.ButtonOk).performClick();
        add.findViewById(R.id.rowAvgHeartRate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog bpm = ShadowDialog.getLatestDialog();
        ((EditText) bpm.findViewById(R.id.etValues)).setText("152");
        bpm.findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.saveHistoryAddWorkout).performClick();
        assertTrue(add.isFinishing());

        // October now holds two rows, and the new run, on a later day than the October run from
        // setup, comes first.
        ExpandableListAdapter list = historyList(2, 2);
        assertEquals("7.500 km | 0h 45m 00s | 10.00km/h | 18:15 | 20", rowText(list, null, 0, 0));
        assertEquals("Hill repeats", ((WorkoutItem) list.getChild(0, 0)).getName());
        assertEquals(510, ((WorkoutItem) list.getChild(0, 0)).getCalories());
        assertEquals(152, ((WorkoutItem) list.getChild(0, 0)).getAvgHeartRate(), 0.1);
    }
}
