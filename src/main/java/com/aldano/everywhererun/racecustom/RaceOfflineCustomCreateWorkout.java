/*
 * Shows the ordered list of traits (workout activities) for one workout session and lets the user
 * rename the session, add, edit or delete traits in edit mode, and then start the workout.
 * onCreate picks one of three setups from the intent action, loads the plan, session and rows
 * through TracksDbAdapter, and builds TraitsAdapter over the loaded list. Adding or editing a
 * trait opens RaceOfflineCustomCreateTrait with request code 100 or 101. onActivityResult reloads
 * the returned activity by id, updates the list and writes the whole list back with
 * saveWorkoutPlan. During a running workout the screen binds RaceLocationService and moves a
 * highlight as RaceTracker reports laps. The fields editMode, duringWorkout, selectedPosition and
 * currentActivityId are shared between the handlers and TraitsAdapter.getView.
 */
package com.aldano.everywhererun.racecustom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutRepetition;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.service.GpsStateMachine;
import com.aldano.everywhererun.service.RaceLocationService;
import com.aldano.everywhererun.settings.Settings;


import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The screen runs in one of three modes: a simple workout, a read-only view during a running
 * workout, or editing a plan's session. Nearly every handler checks editMode, duringWorkout or the
 * plan's read-only flag before acting.
 */
public class RaceOfflineCustomCreateWorkout extends U4fitActivity {

    /**
     * Backs the list view. The whole adapter is handed to saveWorkoutPlanRepetitionAndActivities,
     * so the order of rows on screen is the order that gets saved.
     */
    @SuppressWarnings("NullableProblems")
    private TraitsAdapter adapter;
    /**
     * Index of the row sent to the trait editor. openTraitEditor sets it, and onActivityResult
     * case 101 reads it to replace that row, so nothing may change it between those two calls.
     */
    private int editPosition;
    private EditText nameEdit;
    private Button startButton;
    private ListView listView;
    private HeaderBasic header;
    private TextView footerView;
    /**
     * Starts as a blank object in onCreate and is replaced by the one loaded for the chosen mode.
     * The header, the name watcher and every save read it.
     */
    private WorkoutSession workoutSession;
    private WorkoutPlan workoutPlan;
    private WorkoutActivity workoutActivity;
    /**
     * Changed only by toggleEditMode. getView, setHeader, openTraitEditor and the start button all
     * read it to decide what to show or allow.
     */
    volatile boolean editMode = false;
    /**
     * Only loadTraitRows sets it, and only for a repetition run once (number 1 or less) that holds
     * an EXTRA activity. It stays 0 when no such repetition exists and is then passed on by
     * saveWorkoutPlan.
     */
    private long lastRepetitionId = 0; // repetition that holds the hidden EXTRA activity
    /**
     * Compared with "SPEED" or "PACE" in getView; any other value, including this empty start
     * value, leaves the speed column without a number.
     */
    private String speedUnit = "";
    private String distanceUnit = "";
    private String paceOrSpeedSuffix = "";
    /**
     * Obtained from the bound service in onServiceConnected and set back to null on disconnect, so
     * it is non-null only while serviceBound is true.
     */
    private RaceTracker raceTracker;
    /**
     * Set only in onCreate for the during-workout action. It disables row clicks, hides the start
     * button, footer and edit button, and turns on row highlighting.
     */
    private boolean duringWorkout = false;
    /**
     * Paired with selectedPosition: getView highlights a row only when both its id and its index
     * match these values, and -1 means no row is highlighted.
     */
    private long currentActivityId = 0;
    private int selectedPosition = -1;
    /**
     * Name used for a SIMPLE_WORKOUT when the user clears the name field, so the session is never
     * saved with an empty name in that mode.
     */
    private String simpleWorkoutName;
    /**
     * True only while the name field holds text. handleBack and the start button refuse to go on
     * for a simple workout while it is false.
     */
    private boolean nameEntered = false;

    private static final String TAG = RaceOfflineCustomCreateWorkout.class.getSimpleName();
    /**
     * Checked by onStart, onStop and onDestroy before they touch raceTracker, because binding
     * finishes asynchronously after onCreate.
     */
    private boolean serviceBound;
    private RaceLocationService locationService;
    @SuppressWarnings("FieldCanBeLocal")
    private RaceTracker.LapListener lapListener = new RaceTracker.LapListener() {
        @Override
        public void onLap(int position) {
            highlightCurrentTrait(position);
        }
    };
    /**
     * Bound only in the during-workout setup of onCreate.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationService = ((RaceLocationService.LocalBinder)service).getService();
            serviceBound = true;
            Workout workout = null;
            try {
                // Highlights first, using the position passed in the intent, and only then
                // registers for laps, so the list is correct before the next lap arrives. The
                // workout is fetched here only so the error report can say whether it was null.
                raceTracker = locationService.getTracker();
                workout = raceTracker.getWorkout();
                highlightCurrentTrait(selectedPosition);
                raceTracker.addLapObserver(lapListener);
            } catch (Exception e) {
                e.printStackTrace();
                // The report records which of the service, the tracker and the workout was null
                // and their states, to show how far the lookup got before it failed.
                CrashReporter.logError(TAG + ", try to retrieve data from RaceLocationService for update selector, service is null:  " +
                        (locationService == null) +
                        ", RaceLocationService state: " +
                        (locationService != null ? GpsStateMachine.getState().name() :
                                "not available because RaceLocationService is null") +
                        ", ChronoGpsWorkout is null: " +
                        (raceTracker == null) +
                        ", ChronoGpsWorkout state: " +
                        (raceTracker != null ? raceTracker.getState().name() :
                                "not available because ChronoGpsWorkout is null") +
                        ", workout is null: " +
                        (workout == null), e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing these makes onStart, onStop and onDestroy skip the tracker once the service
            // is gone.
            locationService = null;
            serviceBound = false;
            raceTracker = null;
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the field is cleared, a SIMPLE_WORKOUT falls back to simpleWorkoutName (for
            // both session and plan name, via onNameTextChanged), while other plan types store an
            // empty name. nameEntered goes false either way.
            if (TextUtils.isEmpty(s)) {
                String workoutName = "";
                if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
                    workoutName = simpleWorkoutName;
                }
                nameEntered = false;
                onNameTextChanged(workoutName);
            } else {
                // setText in onCreate also arrives here, so loading a non-empty saved name is
                // enough to make nameEntered true.
                nameEntered = true;
                onNameTextChanged(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Taps do nothing for read-only plans. The row tagged "footer" opens the trait creator for
     * this session with request code 100. Any other row goes to openTraitEditor, which itself
     * ignores taps outside edit mode.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (workoutPlan.isWplan_readonly()) {
                return;
            }

            if (view.getTag() != null && view.getTag().equals("footer")) {

                Intent intent = new Intent(RaceOfflineCustomCreateWorkout.this,
                        RaceOfflineCustomCreateTrait.class);
                intent.putExtra("KEY_SESSION_ID", workoutSession.getWsession_id());
                intent.setAction("ACTION_ACTIVITY_NEWFORM");
                startActivityForResult(intent, 100);
            } else {
                openTraitEditor(position);
            }
        }
    };

    /**
     * Called by the start button just before opening the dashboard. It records this plan and
     * session as the selected workout. Any database error is only printed, and the dashboard opens
     * regardless.
     */
    private void clearSelectedWorkout(){
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            dbAdapter.updateSelectedWorkout(workoutPlan.getWplan_id(), workoutSession.getWsession_id());
            // clear the selected session from the workout plans
            dbAdapter.deleteSelectedWorkoutSessionFromWorkoutPlans(workoutPlan.getWplan_id());

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilt on every edit-mode toggle, so existing buttons are removed first to avoid stacking
     * them. The Edit/Done button is added only when the plan is editable, the session is not done
     * and no workout is running. In edit mode it is the "done" text button, otherwise the edit
     * icon, and both toggle the mode.
     */
    private void setHeader() {
        header = findViewById(R.id.header);
        header.removeAllButtons();
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        String sessionName = workoutSession.getWsession_name();
        header.setTitle(sessionName);
        if (!workoutPlan.isWplan_readonly() && workoutSession.getWsession_done() <= 0
                && !duringWorkout) {
            String done = getString(R.string.header_done);
            if (editMode) {
                header.addTextButton(this, done,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleEditMode();
                            }
                        });

            } else {
                header.addImageButton(this, R.drawable.header_edit,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toggleEditMode();
                            }
                        });
            }
        }
    }

    /**
     * Returns "" for a null session so callers can test it with TextUtils.isEmpty.
     */
    private String getSessionName() {
        String sessionName = "";
        WorkoutSession workoutSession = this.workoutSession;
        if (workoutSession != null) {
            sessionName = workoutSession.getWsession_name();
        }
        return sessionName;
    }

    private void handleSaveChoice(boolean save, int requestCode) {
    }

    /**
     * Shared by the header back button and the hardware back key. A PLAN needs a non-empty session
     * name and returns RESULT_OK. A SIMPLE_WORKOUT needs nameEntered. Any other type finishes
     * without setting a result.
     */
    private void handleBack() {
        if (workoutPlan.getWplan_type() == WorkoutPlan.Type.PLAN){
            if (TextUtils.isEmpty(getSessionName())) {
                showToastMessage(R.string.history_error_workoutname_empty);
                return;
            }
            setResult(Activity.RESULT_OK);
        }else{
            if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT && !nameEntered) {
                showToastMessage(R.string.history_error_workoutname_empty);
                return;
            }
        }
        finish();
    }

    /**
     * Does nothing for read-only plans or sessions already done. Otherwise it writes the whole
     * adapter list plus lastRepetitionId. Failures are only printed.
     */
    private void saveWorkoutPlan() {
        if (!workoutPlan.isWplan_readonly() && workoutSession.getWsession_done() <= 0) {
            TracksDbAdapter dbAdapter = new TracksDbAdapter();
            try {
                dbAdapter.open();
                dbAdapter.saveWorkoutPlanRepetitionAndActivities(workoutPlan,
                        workoutSession, adapter, lastRepetitionId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * UI refresh after user press editMode button
     */
    private void toggleEditMode() {
        // Flipped first because every refresh below reads the new value.
        editMode = !editMode;
        if (adapter != null) {
            // Redraws the rows so the delete icons and comment buttons switch with the mode.
            adapter.notifyDataSetChanged();
        }
        if (footerView != null) {
            // The add-trait footer is shown only in edit mode. onCreate starts it INVISIBLE, and
            // from here on it is GONE when hidden.
            if (editMode) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
        // Entering edit mode marks plan and session unsynced only in memory; the later saves write
        // the flags.
        if (editMode) {
            workoutPlan.setWplan_sync(false);
            workoutSession.setWsession_sync(false);
        }
        // Swaps the header button between the edit icon and the "done" text.
        setHeader();
        refreshNameEditable();
        refreshStartButton();
    }

    /**
     * Make user able to (or unable to) edit session name by editMode.
     */
    private void refreshNameEditable() {
        // The name field is editable only in edit mode.
        nameEdit.setFocusable(editMode);
        nameEdit.setFocusableInTouchMode(editMode);
    }

    /**
     * Hidden in edit mode so a workout cannot be started while traits are being changed.
     */
    private void refreshStartButton() {
        if (editMode) {
            startButton.setVisibility(View.GONE);
        } else {
            startButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 returns a newly created trait and 101 an edited one; each returns the activity id
        // under KEY_ACTIVITY_ID. 103 re-enables the start button.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        // The row is reloaded from the database by the returned id rather than
                        // taken from the intent.
                        long activityId = data.getExtras().getLong("KEY_ACTIVITY_ID");
                        WorkoutActivityExtras activity = loadTraitActivity(activityId);
                        // New traits are appended after the last row.
                        adapter.add(activity);
                        adapter.notifyDataSetChanged();
                        workoutPlan.setWplan_sync(false);
                        saveWorkoutPlan();
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        long activityId = data.getExtras().getLong("KEY_ACTIVITY_ID");
                        WorkoutActivityExtras activity = loadTraitActivity(activityId);
                        // Inserts the reloaded copy and then removes the old item, which the
                        // insert pushed down by one. For example, editing index 1 of [A,B,C] gives
                        // [A,B',B,C] and then [A,B',C].
                        adapter.insert(activity, editPosition);
                        adapter.remove(adapter.getItem(editPosition + 1));
                        adapter.notifyDataSetChanged();
                        workoutPlan.setWplan_sync(false);
                        saveWorkoutPlan();
                    }
                }
                break;
            case 103:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        onRequestReturned();
                    }
                }
                // Re-enabled whatever the result was, including a cancel.
                startButton.setEnabled(true);
                break;
        }
    }

    private void onRequestReturned() {
    }

    /**
     * Open RaceOfflineCustomCreateTrait screen to edit the trait.
     *
     * @param pos index of clicked activity
     */
    private void openTraitEditor(int pos) {
        // Position and item are recorded before the mode checks, so editPosition changes even when
        // the editor does not open. The editor opens only for an editable plan, an unfinished
        // session and edit mode.
        editPosition = pos;
        workoutActivity = adapter.getItem(pos);
        if (!workoutPlan.isWplan_readonly() && workoutSession.getWsession_done() <= 0) {
            if (editMode) {
                Intent intent = new Intent(RaceOfflineCustomCreateWorkout.this,
                        RaceOfflineCustomCreateTrait.class);
                intent.putExtra("KEY_ACTIVITY_ID", workoutActivity.getWactivity_id());
                intent.setAction("ACTION_ACTIVITY_EDITFORM");
                startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * Posted through a Handler on the calling thread's looper, so the scroll runs after the
     * current pass, including the list refresh just requested.
     */
    private void scrollListTo(final int position) {
        new Handler().post(new Runnable() {
            public void run() {
                listView.smoothScrollToPosition(position);
            }
        });
    }

    private void showToastMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * The position indexes the tracker's own workout list. An index past its end leaves the
     * previous highlight in place. On the last trait the highlight is cleared. The id is stored
     * together with the index because getView checks both before marking a row. Any exception is
     * only printed.
     */
    private void highlightCurrentTrait(int position) {
        if (raceTracker != null) {
            try {
                if (!raceTracker.isLastTrait()) {
                    ArrayList workout = raceTracker.getWorkout();
                    if (position < workout.size()) {
                        currentActivityId = ((Trait)workout.get(position)).getLocalActivityId();
                        selectedPosition = position;
                    }
                } else {
                    currentActivityId = 0;
                    selectedPosition = -1;
                }
                adapter.notifyDataSetChanged();
                scrollListTo(selectedPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * CLEAR_TOP together with SINGLE_TOP brings an existing Main to the front, closes the
     * activities above it (this screen among them) and delivers the action through onNewIntent.
     */
    private void startDashboard() {
        Intent intent = new Intent(this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("ACTION_START_DASHBOARD");
        startActivity(intent);
    }

    /**
     * Uses the first group of the plan and the first session of that group. If the plan has no
     * group, or the group has no session (the get(0) throws and is caught), a blank WorkoutSession
     * is returned.
     */
    private WorkoutSession loadSessionForPlan(long plan_id) {
        WorkoutSession workoutSession = new WorkoutSession();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            List<Long> groupId = dbAdapter.getWorkoutGroupIdListByPlanId(plan_id, false);
            if (groupId.size() > 0) {
                List<Long> sessionIdList = dbAdapter.getWorkoutSessionIdListByGroupId(groupId.get(0));
                workoutSession = dbAdapter.getWorkoutSessionById(sessionIdList.get(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return workoutSession;
    }

    /**
     * Returns a blank WorkoutPlan when the lookup throws.
     */
    private WorkoutPlan loadWorkoutPlan(long id) {
        WorkoutPlan workoutPlan = new WorkoutPlan();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            workoutPlan = dbAdapter.getWorkoutPlanById(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return workoutPlan;
    }


    /**
     * Builds a row from one stored activity, passing false, false and 0 for the last three
     * arguments, where loadTraitRows passes true, true and the repetition number. On failure an
     * empty WorkoutActivityExtras is returned and added as is.
     */
    private WorkoutActivityExtras loadTraitActivity(long id) {
        WorkoutActivity activity;
        WorkoutActivityExtras res = new WorkoutActivityExtras();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            activity = dbAdapter.getWorkoutActivityById(id);
            res  = new WorkoutActivityExtras(activity.getWactivity_id(),
                    activity.getWactivity_repetition_id(), activity.getWactivity_external_id(),
                    activity.getWactivity_type(), activity.getWactivity_time(),
                    activity.getWactivity_distance(), activity.getWactivity_speed(),
                    activity.getWactivity_pace(), activity.getWactivity_label(),
                    activity.getWactivity_comment(), activity.isWactivity_read_comment(),
                    activity.getWactivity_seq(), activity.isWactivity_deleted(),
                    activity.isWactivity_sync(), activity.getWactivity_repetition_ext_id(), false,
                    false, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }


    /**
     * traits is the same list handed to ArrayAdapter, so removing from it and calling
     * notifyDataSetChanged updates the list view directly.
     */
    private class TraitsAdapter extends ArrayAdapter<WorkoutActivityExtras> {

        private List<WorkoutActivityExtras> traits;

        public TraitsAdapter(Context context, int textViewResourceId, List<WorkoutActivityExtras> activities) {
            super(context, textViewResourceId, activities);
            this.traits = activities;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.race_offline_custom_row_traits_list, null);
            }
            final WorkoutActivity activity = traits.get(position);

            if (activity != null) {
                WorkoutActivity.WorkoutActivityTypes activityType;
                TextView tvTitle = v.findViewById(R.id.tvTraitTitle);
                TextView tvNumber = v.findViewById(R.id.tvTraitNumber);
                // The number shown is 1-based: index 0 is displayed as "1".
                tvNumber.setText(String.valueOf(position + 1));
                TextView tvDistance = v.findViewById(R.id.tvDistance);
                TextView tvSpeed = v.findViewById(R.id.tvSpeed);
                TextView tvTime = v.findViewById(R.id.tvTime);
                ImageView tvRemove = v.findViewById(R.id.bottomdel);
                tvRemove.setFocusable(false);

                View vwOpenWorkout = v.findViewById(R.id.vwOpenWorkout);

                // All three columns are made visible first because a recycled row may still carry
                // GONE from the previous row shown in it.
                tvDistance.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                tvSpeed.setVisibility(View.VISIBLE);

                activityType = activity.getWactivity_type();
                // DISTANCE rows show only distance and TIME rows only time; every other type keeps
                // all three columns unless edit mode hides time below.
                switch (activityType) {
                    case DISTANCE:
                        tvTime.setVisibility(View.GONE);
                        tvSpeed.setVisibility(View.GONE);
                        break;
                    case TIME:
                        tvDistance.setVisibility(View.GONE);
                        tvSpeed.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                String label;
                switch (activity.getWactivity_label()) {
                    case RUNNING:
                        label = getString(R.string.running_label);
                        break;
                    case WALKING:
                        label = getString(R.string.walking_label);
                        break;
                    case REST:
                        label = getString(R.string.rest_label);
                        break;
                    default:
                        label = "";
                        break;
                }
                tvTitle.setText(label);

                double distance =  activity.getWactivity_distance();
                // A zero distance leaves the text as it was.
                if (distance != 0) {
                    String measure = UnitFormatter.getDistanceUnit(RaceOfflineCustomCreateWorkout.this);
                    String distanceString = UnitFormatter.formatDistance(distance, RaceOfflineCustomCreateWorkout.this);
                    tvDistance.setText(distanceString + " " + measure);
                }

                long time = activity.getWactivity_time();
                if (time != 0) {
                    // The duration is formatted in UTC so no time-zone offset is added. For
                    // example, 3,725,000 ms becomes "1h 02m 05s".
                    SimpleDateFormat sdf = new SimpleDateFormat("H'h' mm'm' ss's'");
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String timeString = sdf.format(time);
                    tvTime.setText(timeString);
                }

                double speed = activity.getWactivity_speed();
                int pace = activity.getWactivity_pace();
                // The row shows speed or pace only when the stored speed is non-zero. SPEED
                // formats the speed value with two decimals in the user's distance unit, while
                // PACE formats the separate pace field.
                if (speed != 0) {
                    String speedStr = "";
                    if (speedUnit.equals("SPEED"))
                        speedStr = formatDistanceValue(speed, "0.00");
                    else if (speedUnit.equals("PACE"))
                        speedStr = formatPace(pace);

                    tvSpeed.setText(speedStr + paceOrSpeedSuffix);
                }

                // The comment button starts hidden on every row and is shown only outside edit
                // mode when a comment exists. The click checks for a comment again before opening
                // the dialog.
                final Button showCommentBtn = v.findViewById(R.id.btnShowComment);
                final String comment = activity.getWactivity_comment();
                showCommentBtn.setVisibility(View.GONE);
                showCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(comment)) {
                            showCommentDialog(comment, 1, null);
                        }
                    }
                });

                // In edit mode, time is hidden for DISTANCE_SPEED and DISTANCE_TIME rows, and the
                // delete icon replaces the open arrow and the comment button.
                if (editMode) {
                    if ((activity.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.DISTANCE_SPEED)
                            || (activity.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.DISTANCE_TIME)) {
                        tvTime.setVisibility(View.GONE);
                    }
                    tvRemove.setVisibility(View.VISIBLE);
                    vwOpenWorkout.setVisibility(View.GONE);
                    showCommentBtn.setVisibility(View.GONE);

                    tvRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is read again at click time. removeTrait deletes the row's
                            // whole repetition in the database and removes one row from the list;
                            // saveWorkoutPlan then writes the remaining list. When the last row
                            // goes, edit mode is left.
                            final WorkoutActivity activity = traits.get(position);
                            removeTrait(activity);
                            workoutPlan.setWplan_sync(false);
                            saveWorkoutPlan();
                            notifyDataSetChanged();
                            if (traits.size() == 0) {
                                if (editMode) {
                                    toggleEditMode();
                                }
                            }
                        }
                    });
                } else {
                    tvRemove.setVisibility(View.GONE);
                    vwOpenWorkout.setVisibility(View.VISIBLE);
                    if (activity.getWactivity_type() == WorkoutActivity.WorkoutActivityTypes.TIME) {
                        tvTime.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(comment)) {
                        showCommentBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
            // During a workout every row first gets the plain background, which resets recycled
            // views. Only the row whose index equals selectedPosition and whose id equals
            // currentActivityId gets the border backgrounds.
            if (duringWorkout) {
                final LinearLayout traitNumberLayout = v.findViewById(R.id.traitNumberLayout);
                final LinearLayout traitInfoLayout = v.findViewById(R.id.traitInfoLayout);
                traitNumberLayout.setBackgroundResource(R.drawable.list_selector_darker_with_graylight_background_child_divider);
                traitInfoLayout.setBackgroundResource(R.drawable.list_selector_darker_with_graylight_background_child_divider);
                // If there is current activity then select it for different background
                if (selectedPosition != -1 && currentActivityId == activity.getWactivity_id() &&
                        selectedPosition == position) {
                    traitNumberLayout.setBackgroundResource(R.drawable.simple_row_right_border);
                    traitInfoLayout.setBackgroundResource(R.drawable.simple_row_left_border);
                }
            }
            return v;
        }

        /**
         * Deletes by repetition id in the database but removes only this one object from the list.
         */
        private void removeTrait(WorkoutActivity activity) {
            deleteRepetitionAndActivity(activity.getWactivity_repetition_id());
            traits.remove(activity);
        }

        @Override
        public boolean isEnabled(int position) {
            if (duringWorkout) {
                return false;
            }
            return super.isEnabled(position);
        }

        /**
         * Returns early when a dialog with this tag is already showing, so quick repeated taps
         * open only one comment dialog.
         */
        private void showCommentDialog(String comment, int requestCode, Bundle extras) {
            String tag = "FRAG_ALERT_DIALOG_TAG";

            if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
                return;
            }

            ComplexAlertDialogFragment.newInstance(getString(R.string.comment_title), comment,
                    requestCode, extras, ButtonType.ONE_BUTTON, true)
                    .show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * The order of setup matters: the watcher is attached before any name is loaded, the plan and
     * session are loaded before the header and footer are built, and the footer is added before
     * setAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_offline_custom_create_training);
        simpleWorkoutName = getString(R.string.simple_workout1);

        nameEdit = findViewById(R.id.edtName);
        // Attached before the setText calls below, so loading a saved name sets nameEntered.
        // Because the loaded name equals the session name, onNameTextChanged saves nothing.
        nameEdit.addTextChangedListener(nameWatcher);

        startButton = findViewById(R.id.btnStart);
        // Uses the initial editMode of false; toggleEditMode refreshes it again if edit mode is
        // entered below.
        refreshStartButton();

        workoutSession = new WorkoutSession();
        workoutPlan = new WorkoutPlan();
        // These defaults stay in place when the intent has no action.
        workoutPlan.setWplan_readonly(false);

        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);

        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();

        if (action != null && action.length() != 0) {
            // The plan is loaded by id and the session is the plan's first one. KEY_NEW_PLAN
            // starts the screen in edit mode.
            if (action.equals("ActionSimpleWorkout")) {
                if (extras != null) {
                    long workoutPlanId = extras.getLong("KEY_WORKOUT_PLAN_ID");
                    workoutPlan = loadWorkoutPlan(workoutPlanId);
                    workoutSession = loadSessionForPlan(workoutPlanId);
                    nameEdit.setText(workoutSession.getWsession_name());
                    boolean newPlan = extras.getBoolean("KEY_NEW_PLAN", false);
                    if (newPlan) {
                        toggleEditMode();
                    }
                }
            } else
            if (action.equals("com.aldano.everywhererun.racecustom.RaceOfflineCustomCreateWorkoutWithDynamicListView.ACTION_SHOW_ACTIVITIES_DURING_WORKOUT")) {
                // Only the session is loaded here; workoutPlan stays the blank default. The
                // starting highlight comes from the extras, and the service binding supplies later
                // updates.
                if (extras != null) {
                    long workoutSessionId = extras.getLong("KEY_SESSION_ID");
                    workoutSession = loadSession(workoutSessionId);
                    nameEdit.setText(workoutSession.getWsession_name());
                    duringWorkout = true; // indicate that we are during workout and need special mode
                    currentActivityId = extras.getLong("com.aldano.everywhererun.racecustom.RaceOfflineCustomCreateWorkoutWithDynamicListView.KEY_CURRENT_WORKOUT_ACTIVITY_ID");
                    selectedPosition = extras.getInt("com.aldano.everywhererun.racecustom.KEY_CURRENT_WORKOUT_ACTIVITY_POSITION");
                    Intent i = new Intent(this, RaceLocationService.class);
                    bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                // Every other action needs both ids; without them the screen shows an error and
                // closes, and the return skips the remaining setup.
                if (extras == null || !extras.containsKey("KEY_SESSION_ID") ||
                        !extras.containsKey("KEY_WORKOUT_PLAN_ID")) {
                    ToastHelper.showToast(this,R.string.error);
                    finish();
                    return;
                }
                if (action.equals("ACTION_WEEKLY_NEW_WORKOUT")) {
                    workoutPlan.setWplan_type(WorkoutPlan.Type.PLAN);
                }
                // Edit mode is applied only after the plan, session and name are loaded, because
                // toggleEditMode rebuilds the header from them.
                boolean editModeRequested = extras.getBoolean("KEY_EDIT_MODE");
                workoutPlan = loadWorkoutPlan(extras.getLong("KEY_WORKOUT_PLAN_ID"));
                workoutSession = loadSession(extras.getLong("KEY_SESSION_ID"));

                nameEdit.setText(workoutSession.getWsession_name());
                if (editModeRequested) {
                    toggleEditMode();
                }
            }
        }

        // Built after the chosen branch so it reflects the final plan, session, duringWorkout and
        // editMode.
        setHeader();

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The add-trait footer exists only when no workout is running, the plan is editable and
        // the session is not done. It is added before setAdapter, which older Android versions
        // require.
        if (!duringWorkout) {
            if (!workoutPlan.isWplan_readonly() && workoutSession.getWsession_done() == 0) {
                footerView = (TextView) vi.inflate(R.layout.footer, null);
                footerView.setText(R.string.add_a_trait);
                if (!editMode)
                    footerView.setVisibility(View.INVISIBLE);

                listView.addFooterView(footerView);
            }
        }
        // Rows come from the loaded session's repetitions, expanded by loadTraitRows.
        List<WorkoutActivityExtras> activities = loadTraitRows(workoutSession);
        adapter = new TraitsAdapter(this, R.layout.race_offline_custom_row_traits_list, activities);
        listView.setAdapter(adapter);
        // The list stays read-only and the start button stays hidden during a workout.
        if (duringWorkout) {
            listView.setOnItemClickListener(null);
            startButton.setVisibility(View.GONE);
        }
        // For a session already done, the start button is relabelled to re-select the session.
        if (workoutSession.getWsession_done() > 0) {
            String startString = getString(R.string.gw_re_select_session);
            startButton.setText(startString);
        }
        // Outside edit mode, starting needs at least one row and, as with handleBack, nameEntered.
        // It then marks this workout as selected and returns to the dashboard. An empty list gets
        // list_traits_error instead.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    toggleEditMode();
                    return;
                }
                if (adapter.getCount() > 0) {
                    if (!nameEntered) {
                        showToastMessage(R.string.history_error_workoutname_empty);
                        return;
                    }
                    clearSelectedWorkout();
                    startDashboard();
                }
                else {
                    showToastMessage(R.string.list_traits_error);
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = new Dialog(this, R.style.MyDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_confirm);

        TextView path = d.findViewById(R.id.dialog_path);
        TextView question = d.findViewById(R.id.dialog_question);
        final EditText fileNameText = d.findViewById(R.id.dialog_insert_filename);
        CheckBox checkBox = d.findViewById(R.id.CheckBoxReset);
        Button positiveButton = d.findViewById(R.id.Button01);
        Button negativeButton = d.findViewById(R.id.Button02);

        switch (id) {
            case 0:
                question.setText(R.string.insert_workoutname);
                // Not cancelable, so the user must either enter a name or cancel, and cancelling
                // closes the screen.
                d.setCancelable(false);
                path.setVisibility(View.GONE);
                question.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                fileNameText.setVisibility(View.VISIBLE);
                fileNameText.setHint(R.string.insert_workoutname);
                positiveButton.setText(R.string.ok);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name is rejected with a toast. Otherwise only the header title
                        // is set before the dialog is dismissed.
                        String name = fileNameText.getText().toString();
                        if (name.equals("")) {
                            showToastMessage(R.string.empty_name_field);
                            return;
                        }
                        header.setTitle(name);
                        dismissDialog(0);
                    }
                });
                negativeButton.setText(R.string.cancel);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            case 1:
                question.setText(R.string.save_for_future_workout);
                d.setCancelable(true);
                path.setVisibility(View.GONE);
                question.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                fileNameText.setVisibility(View.GONE);
                // Both answers close the screen; Yes first passes request code 104 to
                // handleSaveChoice and dismisses the dialog.
                positiveButton.setText(R.string.Yes);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSaveChoice(true, 104);
                        dismissDialog(1);
                        finish();
                    }
                });
                negativeButton.setText(R.string.No);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            default:
                return null;
        }
        // disable search and menu keys for the dialog
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        return d;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            try {
                raceTracker.removeLapObserver(lapListener);
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        speedUnit = Settings.getSpeedUnit(this);
        distanceUnit = Settings.getDistanceUnit(this);
        paceOrSpeedSuffix = UnitFormatter.getPaceOrSpeedSuffix(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (serviceBound) {
            try {
                highlightCurrentTrait(raceTracker.getTraitIndex());
                raceTracker.addLapObserver(lapListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceBound) {
            try {
                raceTracker.removeLapObserver(lapListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes the whole repetition and its activities by repetition id. Errors are printed and the
     * connection is always closed.
     */
    private void deleteRepetitionAndActivity(long repId) {
        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            db.deleteWorkoutRepetitionAndActivity(repId);
        } catch (Exception e){
            e.printStackTrace();
        }finally{
            db.close();
        }
    }

    /**
     * Expands each repetition into rows. A repetition with number N greater than 1 adds its
     * non-EXTRA activities N times in order; for example, number 3 with [run, rest] gives run,
     * rest, run, rest, run, rest. Otherwise they are added once, and an EXTRA activity records its
     * repetition in lastRepetitionId, the last such one winning. An exception returns the rows
     * built so far.
     */
    private List<WorkoutActivityExtras> loadTraitRows(WorkoutSession session) {
        List<WorkoutActivityExtras> res = new ArrayList<WorkoutActivityExtras>();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            List<WorkoutRepetition> repetitions = dbAdapter.getWorkoutRepetitionListBySessionId(session.getWsession_id(), false);

            for (WorkoutRepetition workoutRepetition : repetitions) {
                List<WorkoutActivity> workoutActivities = dbAdapter.getWorkoutActivityByRepetitionId(workoutRepetition.getWrepetition_id(), false);

                if (workoutRepetition.getWrepetition_number() > 1) {
                    for (int i = 0; i < workoutRepetition.getWrepetition_number(); i++) {
                        for (WorkoutActivity activity : workoutActivities) {
                            if (activity.getWactivity_type() != WorkoutActivity.WorkoutActivityTypes.EXTRA) {
                                WorkoutActivityExtras e = new WorkoutActivityExtras(activity.getWactivity_id(),
                                        activity.getWactivity_repetition_id(), activity.getWactivity_external_id(),
                                        activity.getWactivity_type(), activity.getWactivity_time(),
                                        activity.getWactivity_distance(), activity.getWactivity_speed(),
                                        activity.getWactivity_pace(), activity.getWactivity_label(),
                                        activity.getWactivity_comment(), activity.isWactivity_read_comment(),
                                        activity.getWactivity_seq(), activity.isWactivity_deleted(),
                                        activity.isWactivity_sync(), activity.getWactivity_repetition_ext_id(),
                                        true, true, workoutRepetition.getWrepetition_number());
                                res.add(e);
                            }
                        }
                    }
                } else {
                    for (WorkoutActivity activity : workoutActivities) {
                        if (activity.getWactivity_type() != WorkoutActivity.WorkoutActivityTypes.EXTRA) {
                            WorkoutActivityExtras e = new WorkoutActivityExtras(activity.getWactivity_id(),
                                    activity.getWactivity_repetition_id(), activity.getWactivity_external_id(),
                                    activity.getWactivity_type(), activity.getWactivity_time(),
                                    activity.getWactivity_distance(), activity.getWactivity_speed(),
                                    activity.getWactivity_pace(), activity.getWactivity_label(),
                                    activity.getWactivity_comment(), activity.isWactivity_read_comment(),
                                    activity.getWactivity_seq(), activity.isWactivity_deleted(),
                                    activity.isWactivity_sync(), activity.getWactivity_repetition_ext_id(),
                                    true, true, workoutRepetition.getWrepetition_number());
                            res.add(e);
                        } else {
                            lastRepetitionId = workoutRepetition.getWrepetition_id();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }


    /**
     * Returns a blank WorkoutSession when the lookup throws.
     */
    private WorkoutSession loadSession(long id) {
        WorkoutSession workoutSession = new WorkoutSession();
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            workoutSession = dbAdapter.getWorkoutSessionById(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.close();
        }
        return workoutSession;
    }

    /**
     * An empty or null format falls back to "0.00". For KM the value is formatted as is. For MILES
     * it is treated as kilometres, turned into metres and then into miles: 12.0 gives 12000 m,
     * about 7.4565 miles, shown as "7.46". Any other unit returns "".
     */
    private String formatDistanceValue(double distance, String format) {
        String res = "";
        if (format == null || format.length() == 0) {
            format = "0.00";
        }
        if (distanceUnit.equals("KM")) {
            DecimalFormat decimalFormat = new DecimalFormat(format);
            res = decimalFormat.format(distance);
        } else if (distanceUnit.equals("MILES")) {
            double miles = app.units.UnitFormatter.metersToMiles(distance * 1000);
            DecimalFormat decimalFormat = new DecimalFormat(format);
            res = decimalFormat.format(miles);
        }
        return res;
    }

    /**
     * The pace is scaled by 1000L in long arithmetic before formatting. For MILES the
     * per-kilometre value is first multiplied by 1.609344, the kilometres in a mile, and rounded:
     * 300 becomes 483. Any other unit returns "".
     */
    private String formatPace(int pace) {
        String res = "";
        if (distanceUnit.equals("KM")) {
            res = app.units.UnitFormatter.formatTimeFloor(1000.0, pace * 1000L);
        } else if (distanceUnit.equals("MILES")) {
            int paceValue = (int)Math.round(pace * 1.609344);
            res = app.units.UnitFormatter.formatTimeFloor(1000.0, paceValue * 1000L);
        }

        return res;
    }

    /**
     * Writes both records in one connection. Errors are only printed, and the connection is always
     * closed.
     */
    private void savePlanAndSession(WorkoutPlan plan, WorkoutSession session) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();
            dbAdapter.updateWorkoutPlan(plan);
            dbAdapter.updateWorkoutSession(session);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Nothing happens when the name is unchanged, so setting the loaded name saves nothing. A real
     * change renames the session, and for a SIMPLE_WORKOUT also the plan, then marks both unsynced
     * and saves them at once, on every keystroke.
     */
    private void onNameTextChanged(String name) {
        if (workoutSession != null) {
            if (!name.equals(workoutSession.getWsession_name())) {
                workoutSession.setWsession_name(name);
                if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
                    workoutPlan.setWplan_name(name);
                }
                workoutPlan.setWplan_sync(false);
                workoutSession.setWsession_sync(false);
                savePlanAndSession(workoutPlan, workoutSession);
            }
        }
    }

}
