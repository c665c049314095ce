/*
 * Lists each workout activity result as a row, showing the distance, speed or pace and time
 * actually done next to its planned target. onActivityCreated reads the error flag, workout item,
 * free-workout flag, empty-points flag and results from the HistoryItem host. It installs a
 * ResultAdapter only when there is no error and the free-workout flag is false. The adapter drops
 * the last result from view when all its done values are zero. It labels every other row with its
 * target, and the last one as not planned when that last result is shown. onStart fills the unit
 * labels of the column headers, and selecting the tab clears the host's header buttons.
 */
package com.aldano.everywhererun.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.WorkoutActivityDoneVsPlannedResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.header.HeaderBasic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * This Fragment lists the done values of each workout activity next to the planned ones.
 */
public class DoneVsPlannedFragment extends ListFragment implements HistoryItem.TabsPagerAdapter.TabLifecycle {
    public static final String TAG = DoneVsPlannedFragment.class.getSimpleName();
    private ResultAdapter adapter;
    private ArrayList<WorkoutActivityDoneVsPlannedResult> results;
    private WorkoutItem workoutItem;
    /**
     * Holds the host's isFreeWorkout() value; when true, onActivityCreated returns before any
     * adapter is set, so the list stays empty.
     */
    private boolean isPlanned;
    /**
     * Copied from the host in onActivityCreated; while true, getView returns rows without filling
     * them and the map click forwards the flag.
     */
    private boolean hasError;
    /**
     * Copied from the host's isPointsEmpty(); the footer divider is only shown when this is false.
     */
    private boolean footerHidden = false;
    /**
     * Needs an attached activity whose layout has a HeaderBasic with id header, otherwise
     * getActivity() or the lookup yields null.
     */
    private void updateHeader(){
        Activity activity = getActivity();
        HeaderBasic header = activity.findViewById(R.id.header);
        header.removeAllButtons();
    }

    @Override
    public void onTabSelected() {
        updateHeader();
    }

    @Override
    public void onTabDeselected() {

    }

    /**
     * Wraps the host's result list and may hide its last element from the ListView.
     */
    private class ResultAdapter extends ArrayAdapter<WorkoutActivityDoneVsPlannedResult> {

        /**
         * Same list instance handed to the super constructor, so getCount and results.get refer to
         * the same data.
         */
        private ArrayList<WorkoutActivityDoneVsPlannedResult> results;
        private boolean trailingEmptyRow;
        private SimpleDateFormat format;

        public ResultAdapter(Context context, int viewId, ArrayList<WorkoutActivityDoneVsPlannedResult> items){
            super(context, viewId, items);
            this.results = items;

            // Get the last item
            if (results.size() != 0) {
                WorkoutActivityDoneVsPlannedResult last = results.get(results.size() - 1);
                double distanceDone = last.getDistanceDone();
                double speedDone = last.getSpeedDone();
                long timeDone = last.getTimeDone();

                // If the values are all zero, the last row is not shown
                if (distanceDone == 0 && speedDone == 0 && timeDone == 0) {
                    setTrailingEmptyRow(true);

                    System.out.println("trait empty");
                } else {
                    System.out.println("trait not empty");
                    setTrailingEmptyRow(false);
                }
            }

            //Initialize the elapsed time format in UTC
            String pattern = "H'h' mm'm' ss's'";
            // Formats durations in milliseconds as clock text, e.g. 3725000 ms gives "1h 02m 05s";
            // UTC keeps the local offset out of the hours.
            format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public boolean hasTrailingEmptyRow() {
            return trailingEmptyRow;
        }

        @Override
        public int getCount() {
            // One less than the list size, so the all-zero last result is never requested by the
            // ListView.
            if (hasTrailingEmptyRow()) {
                return results.size() - 1;
            } else {
                return results.size();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            //If our ListView row is new we need to inflate it from XML
            if(v == null){
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.history_done_vs_planned_result_row, null);
            }

            // Nothing to fill in if there is an error
            if (hasError) {
                return v;
            }

            TextView numbertext = v.findViewById(R.id.numbertext);
            TextView tvDistance = v.findViewById(R.id.tvDistanceHeader);
            TextView distanceDone = v.findViewById(R.id.distanceDone);
            TextView tvSpeed = v.findViewById(R.id.tvSpeedHeader);
            TextView speedDone = v.findViewById(R.id.speedDone);
            TextView timeDone = v.findViewById(R.id.timeDone);
            TextView tvTarget = v.findViewById(R.id.tvTargetText);


            // Default configuration for all columns
            numbertext.setText(Integer.toString(position + 1));
            String distUnit = UnitFormatter.getDistanceUnit(getActivity()) ;
            tvDistance.setText(distUnit);
            tvSpeed.setText(UnitFormatter.getPaceOrSpeedPattern(getActivity()));
            TextView tvFirstPlannedValue = v.findViewById(R.id.tvFirstPlannedValue);
            TextView tvConjunction = v.findViewById(R.id.tvConjunction);
            TextView tvSecondPlannedValue = v.findViewById(R.id.tvSecondPlannedValue);

            // The planned value views are hidden first on every call, because a recycled row may
            // still show them from an earlier position.
            tvFirstPlannedValue.setVisibility(View.GONE);
            tvConjunction.setVisibility(View.GONE);
            tvSecondPlannedValue.setVisibility(View.GONE);

            WorkoutActivityDoneVsPlannedResult item = results.get(position);

            // Configure planned and done columns
            double distPlanned = item.getDistancePlanned();
            double distDone = item.getDistanceDone();
            // A zero done value is shown as "-" instead of a formatted zero; speed and time below
            // follow the same rule.
            if (distDone != 0) {
                distanceDone.setText(UnitFormatter.formatDistance(distDone, getActivity()));
            } else {
                distanceDone.setText("-");
            }

            double speedPlanned = item.getSpeedPlanned();
            double speedValue = item.getSpeedDone();
            if (speedValue != 0){
                speedDone.setText(UnitFormatter.formatPace(speedValue, "0.00", null, getActivity() ) );
            } else {
                speedDone.setText("-");
            }

            long timePlanned = item.getTimePlanned();
            // Formatted up front but only shown when time is the sole planned value.
            String plannedTime = format.format(timePlanned);

            long timeVal = item.getTimeDone();
            String timeValue = format.format(timeVal);

            if (timeVal != 0) {
                timeDone.setText(timeValue);
            } else {
                timeDone.setText("-");
            }

            // The target is shown on every row except the last result, and that one only when it
            // is visible. Example: 3 results with a non-zero last one give targets on rows 1 and 2
            // and "not planned" on row 3. When the last result is hidden, all visible rows show
            // targets.
            if (hasTrailingEmptyRow() || position != results.size() - 1 ) {

                tvFirstPlannedValue.setVisibility(View.VISIBLE);
                String header = "";

                // Distance alone shows "distance unit", and time alone shows the formatted time.
                // Every other mix, including all planned values at zero, falls to the else branch,
                // which shows distance and speed joined by the conjunction view.
                if (distPlanned != 0 && timePlanned == 0 && speedPlanned == 0){
                    header = UnitFormatter.formatDistance(distPlanned, getActivity()) + " " + distUnit;
                    tvFirstPlannedValue.setText(header);

                } else if (timePlanned != 0 && distPlanned == 0 && speedPlanned == 0) {
                    header = plannedTime;
                    tvFirstPlannedValue.setText(header);
                } else {
                    tvConjunction.setVisibility(View.VISIBLE);
                    tvSecondPlannedValue.setVisibility(View.VISIBLE);
                    String plannedVal = UnitFormatter.formatDistance(distPlanned, getActivity()) + " " + distUnit;
                    tvFirstPlannedValue.setText(plannedVal);
                    String pattern = "0.00";

                    //get the speed value
                    String speedTarget = UnitFormatter.formatPace(speedPlanned, pattern, null, getActivity() ) + " " + UnitFormatter.getPaceOrSpeedSuffix(getActivity());
                    tvSecondPlannedValue.setText(speedTarget);
                }
                tvTarget.setText(R.string.target);
            } else {
                tvTarget.setText(R.string.not_planned);
            }


            return v;
        }

        public void setTrailingEmptyRow(boolean trailingEmptyRow) {
            this.trailingEmptyRow = trailingEmptyRow;
        }
    }

    /**
     * An empty public constructor lets the framework recreate the fragment after a configuration
     * change.
     */
    public DoneVsPlannedFragment() {
    }

    //Handle the click event
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {

            Intent intent = new Intent(getActivity(), HistoryNewMapLauncher.class);
            intent.putExtra( "WORKOUT_ID", workoutItem.getId() );
            intent.putExtra("KEY_IS_THERE_AN_ERROR", hasError );
            startActivity(intent);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity();
        // The host must be a HistoryItem, or this cast throws ClassCastException.
        HistoryItem activity = (HistoryItem)getActivity();

        // Return if there is no activity yet
        if (activity == null) {
            return;
        }



        // Read before anything else so that getView and the click handler see the error state even
        // when this method returns early.
        hasError = activity.hasError();

        // Nothing to show if there is an error
        if (this.hasError) {
            return;
        }

        this.workoutItem = activity.getWorkoutItem();
        this.isPlanned = activity.isFreeWorkout();
        footerHidden = activity.isPointsEmpty();

        // Return for a free workout
        if (isPlanned) {
            return;
        }

        // Show the footer divider
        if (!footerHidden) {
            // The divider belongs to the host activity's layout, not to this fragment's view.
            getActivity().findViewById( R.id.footerDivider).setVisibility(View.VISIBLE);
        }

        // The adapter shares the host's list, so rows reflect that list's contents as they are
        // when drawn.
        this.results = activity.getWorkoutResults();

        adapter = new ResultAdapter(getActivity(), R.layout.history_done_vs_planned_result_row, results);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // For ListFragment to accept setListAdapter, this layout needs a ListView with the
        // platform list id.
        View v = inflater.inflate(R.layout.history_done_vs_planned_result, container, false );
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        TextView distLabel;
        TextView speedLabel;

        //Get text-views
        View view = getView();

        // The header labels live in the fragment's own view, so this runs after onCreateView;
        // filling them in onStart keeps them in step with the current unit settings.
        distLabel = view.findViewById( R.id.tvDistance );
        speedLabel = view.findViewById( R.id.tvSpeed );

        //Set labels
        distLabel.setText(UnitFormatter.getDistanceUnitName("PLURAL", getActivity()));
        speedLabel.setText( UnitFormatter.getPaceOrSpeedPattern( getActivity()) );


    }

}
