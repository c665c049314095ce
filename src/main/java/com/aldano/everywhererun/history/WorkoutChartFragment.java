/*
 * Shows a workout's speeds per split or per repetition as a bar chart, as either speed or pace,
 * inside a tab of the HistoryItem activity. onActivityCreated reads the host, restores the saved
 * chart mode, styles the chart and starts one of two AsyncTasks: SplitsLoadTask for free workouts,
 * SessionResultsLoadTask otherwise. Each task fills the shared barEntries and yValues with speeds
 * and builds the x-axis formatter that updateChart will use. onPostExecute then calls updateChart
 * to set the axis limits and draw. Header buttons open the options dialog, share the captured view
 * or save it to the gallery, and a mode change from the dialog relabels, redraws and stores the
 * choice.
 */
package com.aldano.everywhererun.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivityDoneVsPlannedResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutRepetitionResult;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.history.splits.SplitDetails;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.RaceSplitTracker;
import com.aldano.everywhererun.runtimepermissions.ShareResultLauncher;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.storage.ExternalStorage;

import org.koin.java.KoinJavaComponent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives mode changes from ChartOptionsDialog through ChartOptionsListener, and header refreshes
 * through TabLifecycle when its tab becomes visible.
 */
public class WorkoutChartFragment extends Fragment
        implements HistoryItem.TabsPagerAdapter.TabLifecycle, ChartOptionsDialog.ChartOptionsListener {

    /**
     * Also serves as this tab's identifier: onActivityCreated compares it with the host's selected
     * tab to decide whether to install the header buttons at once.
     */
    public static final String logTag = WorkoutChartFragment.class.getSimpleName();


    /**
     * Only DISTANCE is used here, passed to the options dialog; the x-axis choice the dialog
     * returns is ignored.
     */
    public enum ChartAxisType {
        TIME,
        DISTANCE
    }

    /**
     * The constant's name() is what is stored under the YCHOICE preference and read back with
     * valueOf, so renaming a constant makes saved choices unreadable.
     */
    public enum ChartMode {
        SPEED,
        PACE
    }

    private BarChart barChart;
    private WorkoutItem workoutItem;
    private View rootView;
    private FragmentActivity activity;
    /**
     * Is 1 for free workouts (split chart) and 0 otherwise; it is passed as the digits argument to
     * both value formatters.
     */
    private int chartTypeIndex;
    private VerticalTextView yAxisLabel;
    private TextView xAxisLabel;
    private ChartMode chartMode;
    /**
     * Holds the raw speeds as loaded; updateChart never changes them and converts copies for pace,
     * so switching modes always starts from the original speeds.
     */
    private List<BarEntry> barEntries;
    /**
     * Holds the same speeds as the bar entries and is used only to find the min and max for the
     * y-axis limits; both load tasks append to it, so it must exist before a task starts.
     */
    private List<Double> yValues;
    /**
     * Set only by SplitsLoadTask and used when useIntervals is true.
     */
    private XAxisFormatter xAxisFormatter;
    /**
     * Set only by SessionResultsLoadTask and used when useIntervals is false.
     */
    private MappedAxisFormatter distanceFormatter;
    private RelativeLayout progressContainer;
    /**
     * Shared with the bar data set; it is created with a null mode, and updateChart sets its mode
     * before each redraw.
     */
    private BarValueFormatter valueFormatter;
    private HeaderBasic header;
    private int blackColor;
    private int orangeColor;
    private boolean hasError;
    private TextView errorMessage;
    private boolean useIntervals;
    /**
     * Starts true, so a mode change before loading finishes only relabels; onPostExecute then
     * draws with whatever chartMode holds at that moment.
     */
    private boolean loadFailed = true;
    private long workoutId;
    /**
     * Resolved from Koin when the fragment is constructed, and passed to History.saveWorkoutBitmap
     * when sharing.
     */
    private final ExternalStorage eventLogger = KoinJavaComponent.get(ExternalStorage.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; all data setup waits for onActivityCreated, which needs the
        // host activity.
        View view = inflater.inflate(R.layout.history_workout_statistics_new_chart, container, false);
        barChart = view.findViewById(R.id.barChart);
        yAxisLabel = view.findViewById(R.id.tvYAxisLabel);
        xAxisLabel = view.findViewById(R.id.tvXAxisLabel);
        progressContainer = view.findViewById(R.id.progressContainer);
        errorMessage = view.findViewById(R.id.tvErrorMessage);
        // Kept so getChartBitmap captures the whole inflated layout rather than only the chart.
        rootView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Can return null; saveChartImage shows an error toast in that case.
     */
    private Bitmap getChartBitmap() {
        return Settings.captureView(rootView);
    }


    /**
     * Must run after a load task has filled yValues and barEntries and after valueFormatter
     * exists. It takes the min and max speed, sets the left-axis range for the mode and attaches
     * the formatters. It then converts bar values for pace, refills the existing data set or
     * builds the first one, and finally resets the zoom and scrolls to axisLimit.
     */
    private void updateChart() {
        Context context = MainApplication.getContext();
        UnitFormatter helper = new UnitFormatter(context);
        final float barWidth = 0.9f;

        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (Double d : yValues) {
            min = Math.min(min, d);
            max = Math.max(max, d);
        }

        AxisBase targetAxis = barChart.getAxisLeft();
        YAxis.AxisDependency targetDependency = YAxis.AxisDependency.LEFT;
        // Limits from an earlier mode are cleared first, so a pace chart whose slowest speed is
        // below 2 gets an automatic maximum instead of a stale one.
        targetAxis.resetAxisMinimum();
        targetAxis.resetAxisMaximum();
        float axisLimit;
        String mode;
        if (chartMode == ChartMode.SPEED) {
            // The speed axis runs from 0 to 10% above the fastest value; for example, a max of 12
            // gives an axis of 0 to 13.2.
            axisLimit = (float) (max + 0.1 * max);
            targetAxis.setAxisMinimum(0f);
            targetAxis.setAxisMaximum(axisLimit);
            mode = "SPEED";
        } else {
            // Pace grows as speed falls, so the slowest speed lowered by 10% gives the axis
            // maximum and the fastest speed raised by 10% gives the minimum. For example, speeds
            // of 8 to 12 give toPaceOrSpeedValue(7.2) at the top and toPaceOrSpeedValue(13.2) at
            // the bottom. When the slowest speed is below 2, the maximum stays automatic and the
            // value for 2.0 is used only as the scroll target.
            if (min < 2.0) {
                axisLimit = (float) helper.toPaceOrSpeedValue(2.0, "PACE", 6039d);
            } else {
                axisLimit = (float) helper.toPaceOrSpeedValue(min - 0.1 * min, "PACE", 6039d);
                targetAxis.setAxisMaximum(axisLimit);
            }


            targetAxis.setAxisMinimum((float) helper.toPaceOrSpeedValue(max + 0.1 * max, "PACE", 6039d));
            mode = "PACE";
        }

        // A new axis formatter is built for each redraw so it carries the current mode; the bar
        // formatter is updated in place instead.
        final YAxisFormatter axisFormatter = new YAxisFormatter(helper, mode, context, chartTypeIndex);
        targetAxis.setValueFormatter(axisFormatter);

        // update formatter
        valueFormatter.setChartMode(mode);

        AxisBase xAxis = barChart.getXAxis();
        xAxis.setAxisMinimum(0f);

        // Free workouts label bars by position through XAxisFormatter; session results label them
        // by distance done through MappedAxisFormatter.
        if (useIntervals) {
            xAxis.setValueFormatter(xAxisFormatter);
        } else {
            xAxis.setValueFormatter(distanceFormatter);
        }

        // change values accordingly..
        List<BarEntry> data = new ArrayList<>();
        // Bars are rebuilt from barEntries each time; in pace mode each speed passes through
        // toPaceOrSpeedValue, otherwise the speed is used as is.
        for (BarEntry entry : barEntries) {
            float value = entry.getY();
            if (chartMode == ChartMode.PACE) {
                value = (float) helper.toPaceOrSpeedValue((double) entry.getY(), mode, (Double) null);
            }
            BarEntry entryView = new BarEntry(entry.getX(), value);
            data.add(entryView);
        }

        BarData barData;

        // After the first draw, only the values and formatter of data set 0 are replaced, which
        // keeps the colour, text size and bar width set when it was created.
        if (barChart.getData() != null) {
            barData = barChart.getData();
            BarDataSet barDataSet = (BarDataSet) barData.getDataSetByIndex(0);
            barDataSet.setValues(data);
            barDataSet.notifyDataSetChanged();
            barDataSet.setValueFormatter(valueFormatter);
        } else {
            BarDataSet barDataSet = new BarDataSet(data, "");
            barDataSet.setColor(orangeColor);
            barDataSet.setHighLightColor(orangeColor);
            barDataSet.setAxisDependency(targetDependency);
            barDataSet.setValueTextSize(11f);
            barData = new BarData(barDataSet);
            barData.setValueFormatter(valueFormatter);
            barData.setBarWidth(barWidth);
            barChart.setData(barData);
        }
        barData.notifyDataChanged();


        barChart.notifyDataSetChanged();
        // refresh chart
        barChart.invalidate();
        // fitScreen clears any zoom left from the previous mode before moveViewToY scrolls to the
        // computed limit.
        barChart.fitScreen();
        barChart.moveViewToY(axisLimit, targetDependency);
    }

    /**
     * Applies styling and sets both axis captions from chartMode, so loadChartMode must run first
     * and blackColor must already be set. It is called again on every mode change to refresh the
     * captions.
     */
    private void configureChart() {
        getResources().getDisplayMetrics();
        barChart.setNoDataText("");
        barChart.setDrawValueAboveBar(true);
        // When more than 60 entries are visible, the chart stops drawing value labels above the
        // bars.
        barChart.setMaxVisibleValueCount(60);
        barChart.getDescription().setEnabled(false);

        // perform style config here
        XAxis xAxis = barChart.getXAxis();
        YAxis leftAxis = barChart.getAxisLeft();
        YAxis rightAxis = barChart.getAxisRight();

        // The right axis is fully hidden; updateChart binds all data to the left axis.
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);

        leftAxis.setTextColor(blackColor);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawZeroLine(true);

        xAxis.setTextColor(blackColor);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        // Granularity 1 keeps x labels on whole positions, matching the integer bar positions that
        // the formatters look up.
        xAxis.setGranularity(1f);

        String distanceUnit = " (" + UnitFormatter.getDistanceUnitName("PLURAL", activity) + ")";

        // The distance caption goes to the horizontal label view and the pace or speed pattern to
        // the vertical one, whatever the local variable names suggest.
        String y = getString(R.string.distance) + distanceUnit;
        String x;
        if (chartMode == ChartMode.PACE) {
            x = "PACE";
        } else {
            x = "SPEED";
        }

        x = UnitFormatter.getPaceOrSpeedPattern(x, activity);

        xAxisLabel.setText(y);
        yAxisLabel.setText(x);
    }


    private void loadChartMode() {
        // Defaults to SPEED when the speed-unit setting is SPEED (in any case) and to PACE
        // otherwise; a stored YCHOICE that is not a ChartMode name makes valueOf throw
        // IllegalArgumentException.
        String defaultPace = Settings.getSpeedUnit(activity).equalsIgnoreCase("SPEED") ? ChartMode.SPEED.name() : ChartMode.PACE.name();

        chartMode = ChartMode.valueOf(
                activity.getPreferences(Context.MODE_PRIVATE).getString("YCHOICE", defaultPace));
    }

    /**
     * Uses commit, so the write is synchronous and goes to the same activity-scoped preferences
     * that loadChartMode reads.
     */
    private void saveChartMode() {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("YCHOICE", chartMode.name());
        editor.commit();
    }

    /**
     * Saves the captured view to the media store with the creation date (yyyy-MM-dd) as title and
     * the formatted distance plus unit as description. A null return from insertImage, or any
     * exception, shows the error toast.
     */
    private void saveChartImage() {
        Bitmap bitmap = getChartBitmap();

        if (bitmap == null) {
            Toast.makeText(activity, R.string.bitmap_error, Toast.LENGTH_LONG).show();
            System.out.println("Null bitmap!!!!!!!");
        } else {
            try {
                Date date = workoutItem.getCreationDate();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String accessoryDate = dateFormat.format(date);
                String distanceStr = UnitFormatter.formatDistance(workoutItem.getDistance(), activity);
                String unitStr = UnitFormatter.getDistanceUnitName("PLURAL", activity);
                String title = distanceStr + " " + unitStr;
                if (MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        bitmap, accessoryDate, title) != null) {
                    Toast.makeText(activity, R.string.bitmap_save_ok, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.bitmap_error, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                Toast.makeText(activity, R.string.bitmap_error, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * The header belongs to the activity and is shared between tabs, so its buttons are cleared
     * before adding the settings, share and screenshot buttons; without this, each tab selection
     * would add duplicates.
     */
    private void setupHeaderActions() {
        header.removeAllButtons();
        header.addImageButton(activity, R.drawable.header_tools, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsDialog("TAG_DIALOG_CHART_SETTINGS");
            }
        });

        header.addImageButton(activity, R.drawable.header_share, view -> shareChart(eventLogger));

        header.addImageButton(activity, R.drawable.header_screenshot, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before Android Q a permission request with code 300 may be needed. When
                    // requestPermissionIfNeeded returns true, the save is deferred to
                    // onActivityResult; otherwise it happens at once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (!ShareResultLauncher.requestPermissionIfNeeded(WorkoutChartFragment.this, 300)) {
                            saveChartImage();
                        }
                    } else {
                        saveChartImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onTabSelected() {
        setupHeaderActions();
    }

    @Override
    public void onTabDeselected() {

    }

    private void showSettingsDialog(String dialogName) {
        androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Returns when a dialog with that tag is already showing, so repeated taps open only one
        // dialog.
        if (fragmentManager.findFragmentByTag(dialogName) != null) {
            return;
        }

        if (dialogName.equals("TAG_DIALOG_CHART_SETTINGS")) {
            ChartOptionsDialog fragment = ChartOptionsDialog.newInstance(ChartAxisType.DISTANCE, chartMode, false);
            // Setting this fragment as the target lets the dialog report back through
            // onChartOptionsSelected.
            fragment.setTargetFragment(this, 0);
            fragment.show(fragmentManager, "TAG_DIALOG_CHART_SETTINGS");
        }
    }

    private void shareChart(ExternalStorage eventLogger) {
        // Captures the view and passes it, with the workout's creation date, to
        // History.saveWorkoutBitmap.
        Bitmap workoutBitmap = getChartBitmap();
        History.saveWorkoutBitmap(activity, workoutBitmap, workoutItem.getCreationDate(), eventLogger);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 300 pairs with the permission request made from the screenshot button; only
        // RESULT_OK triggers the save.
        switch (requestCode) {
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    saveChartImage();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onChartOptionsSelected(ChartAxisType xAxisValue, ChartMode yAxisValue, boolean printSettings) {
        // Only the y mode is acted on; xAxisValue and printSettings are ignored. When the mode
        // differs, the captions are refreshed, the chart is redrawn only if data loaded, and the
        // new mode is stored. Choosing the same mode writes nothing.
        boolean settingChanged = false;
        if (chartMode != yAxisValue) {
            chartMode = yAxisValue;
            configureChart();
            if (!loadFailed) {
                updateChart();
            }
            settingChanged = true;
        }
        if (settingChanged) {
            saveChartMode();
        }
    }

    /*
     * converts a speed to a pace in seconds per km or per mile
     */
    private float convertValue(String distanceUnit, String chartMode, float input) {
        float value = input;
        // Only PACE changes the value. For KM it is 3600 / input, so 12 gives 300. Any other unit
        // is treated as miles, so 10 gives 360 × 1.609344 = 579.36. Speed input is returned
        // unchanged, and an input of 0 in PACE mode yields Infinity.
        if (distanceUnit.equals("KM")) {
            if (chartMode.equals("PACE")) {
                value = (float) (3600 / (double) input); //in seconds for 1KM
            }
        } else { // MILES
            if (chartMode.equals("PACE")) {
                value = (float) (3600 / (double) value);
                value = (float) (value * 1.609344);  //IN seconds for 1 mile
            }
        }
        return value;
    }

    /**
     * Shows the progress view before loading and afterwards, on the main thread, either draws the
     * chart or replaces it with the error message; subclasses supply only doInBackground.
     */
    private abstract class BaseChartLoadTask extends AsyncTask<Void, Void, Boolean> {

        protected UnitFormatter formatHelper;

        public BaseChartLoadTask(UnitFormatter formatHelper) {
            this.formatHelper = formatHelper;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressContainer.setVisibility(View.GONE);
            if (success) {
                updateChart();
            } else {
                barChart.setVisibility(View.GONE);
                xAxisLabel.setVisibility(View.GONE);
                yAxisLabel.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
            }
            // The result is stored in loadFailed, which is read when the chart mode changes.
            loadFailed = !success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private class SplitsLoadTask extends BaseChartLoadTask {

        private Workout workout;

        private RaceSplitTracker splitsCalculator;

        /**
         * Builds a split workout with 1000 m splits for KM or 1609.344 m for MILES; a workout
         * shorter than one split becomes a single split of its full length, and the tracker is
         * told so. If anything throws here, the failure later shows up as a false result from
         * doInBackground.
         */
        public SplitsLoadTask(UnitFormatter formatHelper) {
            super(formatHelper);
            workout = new Workout();
            try {
                double workoutDistance = workoutItem.getDistance();
                double splitDistance = 0;
                if (Settings.getDistanceUnit(getActivity()).equals("KM")) {
                    splitDistance = 1000;
                } else if (Settings.getDistanceUnit(getActivity()).equals("MILES")) {
                    splitDistance = 1609.344;
                }
                workout = Workout.createSplitWorkout(workoutDistance,
                        workoutDistance < splitDistance ? workoutDistance : splitDistance);
                splitsCalculator = new RaceSplitTracker(workout, workoutItem, workoutDistance < splitDistance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (workout.size() > 0) {
                try {
                    splitsCalculator.loadSplits();
                    List<SplitDetails> splits = splitsCalculator.stopTimer();

                    barEntries = new ArrayList<>();

                    Map<Float, Float> tempDistanceFormatter = null;

                    float index = 0;
                    for (SplitDetails splitDetail : splits) {
                        float distance = (float) formatHelper.toDistanceUnit(splitDetail.getDistance());
                        long millisecs = app.units.UnitFormatter.roundToSecond(splitDetail.getTime()) / 1000;
                        // getTime() is rounded to the second and divided by 1000, and the
                        // distance in metres over that count is scaled by 3.6 to give km/h. If the
                        // count is 0, speed becomes Infinity or NaN. Both are dropped by the filter
                        // below.
                        double speed = (splitDetail.getDistance() / (double) millisecs) * 3.6;


                        if (distance > 0 && speed > 0 && !Double.isInfinite(speed)) {
                            // A split shorter than one unit has its position mapped to its length,
                            // and the map is recreated each time, so only the last such split is
                            // kept. For example, if the sixth kept split is 0.4 units long,
                            // position 6 maps to 0.4 and is labelled 0.400.
                            if (distance < 1) {
                                tempDistanceFormatter = new HashMap<>();
                                // index + 1f is the position the entry receives after the
                                // increment below.
                                tempDistanceFormatter.put(index + 1f, distance);
                            }
                            index++;
                            BarEntry entry = new BarEntry(index, (float) speed);
                            yValues.add(speed);
                            barEntries.add(entry);
                        }
                    }
                    // The map is null when no short split was seen, and then every label is a
                    // plain integer.
                    xAxisFormatter = new XAxisFormatter(tempDistanceFormatter);
                    return true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Used for workouts that are not free; its constructor still runs the split setup inherited
     * from SplitsLoadTask, but only the doInBackground below supplies the data.
     */
    private class SessionResultsLoadTask extends SplitsLoadTask {

        public SessionResultsLoadTask(UnitFormatter formatHelper) {
            super(formatHelper);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                TracksDbAdapter db = new TracksDbAdapter();
                db.open();
                List<WorkoutRepetitionResult> results = db.getSessionResultsBySessionIdAndWorkoutItemId(
                        workoutItem.getWsessionId(), workoutId);

                Map<Float, Float> temp = new HashMap<>();
                float index = 0;
                barEntries = new ArrayList<>();
                for (WorkoutRepetitionResult workoutRepetitionResult : results) {
                    for (WorkoutActivityDoneVsPlannedResult result :
                            workoutRepetitionResult.getWorkoutActivityDoneVsPlannedResultList()) {

                        double speed = result.getSpeedDone();
                        double distance = result.getDistanceDone();
                        if (distance != 0 && speed != 0) {
                            index++;
                            BarEntry entry = new BarEntry(index, (float) speed);
                            barEntries.add(entry);
                            yValues.add(speed);
                            temp.put(index, (float) distance);
                        }

                    }
                }
                // Built even when no results were kept, which gives an empty map and blank labels.
                distanceFormatter = new MappedAxisFormatter(formatHelper, temp);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Builds y-axis labels by passing the value through convertValue and then formatPace with
     * pattern 0.00, using chartTypeIndex as digits.
     */
    private class YAxisFormatter implements IAxisValueFormatter {

        private String unit;
        private int digits;
        private String chartMode;
        private UnitFormatter formatHelper;


        public YAxisFormatter(UnitFormatter formatHelper, String chartMode, Context context, int digits) {
            this.formatHelper = formatHelper;
            this.chartMode = chartMode;
            // The distance unit is read once here, and updateChart builds a new instance on every
            // redraw, so a unit change takes effect from the next redraw.
            this.unit = Settings.getDistanceUnit(context);
            this.digits = digits;
        }

        @Override
        public String getFormattedValue(float v, AxisBase axisBase) {
            float value = convertValue(unit, chartMode, v);
            return formatHelper.formatPace(value, chartMode, "0.00", "", digits);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /*
     * same as YAxisFormatter, but for the bar values; its chart mode can be changed
     */
    private class BarValueFormatter implements IValueFormatter {

        private String unit;
        private int digits;
        private String chartMode;
        private UnitFormatter formatHelper;


        public BarValueFormatter(UnitFormatter formatHelper, String chartMode, Context context, int digits) {
            this.formatHelper = formatHelper;
            this.chartMode = chartMode;
            // Unlike the axis formatter, this instance lasts as long as the fragment, so the unit
            // read here is kept until the fragment is recreated.
            this.unit = Settings.getDistanceUnit(context);
            this.digits = digits;
        }

        @Override
        public String getFormattedValue(float v, Entry entry, int i, ViewPortHandler viewPortHandler) {
            float value = convertValue(unit, chartMode, v);
            return formatHelper.formatPace(value, chartMode, "0.00", "", digits);
        }

        /**
         * Called by updateChart before every redraw; until then chartMode is null.
         */
        public void setChartMode(String chartMode) {
            this.chartMode = chartMode;
        }
    }

    /*
     * formats values on x axis; a mapped positive split length is shown with three decimals
     */
    private class XAxisFormatter implements IAxisValueFormatter {

        private DecimalFormat integerFormat = new DecimalFormat("0");
        private Map<Float, Float> valueMap;

        public XAxisFormatter(Map<Float, Float> valueMap) {
            this.valueMap = valueMap;
        }

        @Override
        public String getFormattedValue(float v, AxisBase axisBase) {
            if (valueMap != null) {
                if (valueMap.containsKey(v)) {
                    float value = valueMap.get(v);
                    if (value > 0) {
                        return new DecimalFormat("0.000").format(value);
                    }
                }
            }

            return integerFormat.format(v);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /*
     * formats x axis values by the distances in the prepared map
     */
    private class MappedAxisFormatter implements IAxisValueFormatter {

        private UnitFormatter formatHelper;
        private Map<Float, Float> valueMap;

        public MappedAxisFormatter(UnitFormatter formatHelper, Map<Float, Float> valueMap) {
            this.formatHelper = formatHelper;
            this.valueMap = valueMap;
        }

        @Override
        public String getFormattedValue(float v, AxisBase axis) {
            // Unmapped positions get an empty label, so only bar positions carry text.
            if (valueMap != null && valueMap.containsKey(v)) {
                return formatHelper.formatDistance(valueMap.get(v));
            } else {
                return "";
            }
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        HistoryItem historyItem = (HistoryItem) activity;
        hasError = historyItem.hasError();
        header = activity.findViewById(R.id.header);
        workoutItem = historyItem.getWorkoutItem();
        if (hasError) {
            System.out.println("Error on retrieve workoutitem");
            barChart.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            // Header buttons are installed now only if this tab is the selected one; otherwise
            // onTabSelected installs them later.
            if (historyItem.getSelectedTab().equals(logTag)) {
                setupHeaderActions();
            }

            loadChartMode();
            blackColor = androidx.core.content.ContextCompat.getColor(activity, R.color.black);
            orangeColor = androidx.core.content.ContextCompat.getColor(activity, R.color.orange);
            UnitFormatter formatHelper = new UnitFormatter(activity);
            workoutId = workoutItem.getId();

            useIntervals = historyItem.isFreeWorkout();

            // update values..
            configureChart();

            chartTypeIndex = useIntervals ? 1 : 0;
            valueFormatter = new BarValueFormatter(formatHelper, null, activity, chartTypeIndex);
            yValues = new ArrayList<>();

            if (useIntervals) {
                new SplitsLoadTask(formatHelper).execute();
            } else {
                new SessionResultsLoadTask(formatHelper).execute();
            }
        }
    }
}
