/*
 * Home screen fragment that shows a dashboard summary and the selected workout, and starts a
 * workout from its button. Each onResume or unpause calls refreshData. Unless the fragment is
 * paused, refreshData clears the summary, reads the selected workout from the local database into
 * the presenter and, when the creation flag is set, runs DashBoardLoadTask. That task shows the
 * stored dashboard and then asks the server. The response feeds DashBoardUpdateTask, which adds
 * local unsynced totals to the server totals, saves them and shows them. Starting needs a session
 * id; without one, login runs first and onActivityResult resumes the start.
 */
package com.aldano.everywhererun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telnonor.trainerws.json.pojos.DashBoardResponse;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.AggregatedStatistics;
import com.aldano.everywhererun.db.DashBoard;
import com.aldano.everywhererun.db.HomeSelectWorkoutInfo;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.di.workoutdetector.WorkoutDetectorComponent;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.RaceManagerGraphic;
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector;
import com.aldano.everywhererun.service.TtsResourcesChecker;
import com.aldano.everywhererun.statistics.DashBoardSummary;

public class WorkoutFragment extends Fragment implements Main.Marker {

    static final private String TAG = WorkoutFragment.class.getSimpleName();

    /**
     * Argument key written by newInstance and read by refreshData on every refresh.
     */
    private static final String REFRESH_DASHBOARD_DATA_LOCALLY_EXTRA_KEY = "REFRESH_DASHBOARD_DATA_LOCALLY";
    /**
     * Request code that ties the login started from the start button to the matching branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN_START = 100;

    /**
     * Holds only the latest server request, so onDestroy can cancel it; earlier handles are
     * overwritten.
     */
    private Request<?> dashBoardRequest;
    /**
     * While true, refreshData returns without touching views or the database; pause sets it and
     * unpause clears it.
     */
    private boolean suspended;
    private DashBoardSummary dashBoardSummary;
    private HomeSelectWorkoutPanel workoutPanel;
    private Button startButton;
    private TextView workoutNameView;
    private HomeWorkoutPresenter presenter;

    /**
     * Merges server dashboard totals with local statistics of workouts that are not deleted and
     * not yet synced, writes the result into the stored dashboard row, and shows it.
     */
    private class DashBoardUpdateTask extends AsyncTask<DashBoardResponse, Void, DashBoard> {
        @Override protected DashBoard doInBackground(DashBoardResponse... response) {
            TracksDbAdapter dataForDashBoard = new TracksDbAdapter();
            // Only the first response passed to execute is read.
            DashBoardResponse dashBoardResponse =  response[0];
            DashBoard dashBoard = null;
            try {
                dataForDashBoard.open();
                AggregatedStatistics statsNotDeletedNotSyncWorkouts = dataForDashBoard.
                        getAggregatedStatsNotDeletedNotSyncWorkouts();
                //adding both server stats and off line stats to have the correct dash board

                long workouts = statsNotDeletedNotSyncWorkouts.getTotalWorkouts() +
                        dashBoardResponse.getTotalWorkouts();
                // Each total is summed the same way; for example, 3 unsynced local workouts plus
                // 40 on the server gives 43.
                long totalTime = statsNotDeletedNotSyncWorkouts.getTotalTime() +
                        dashBoardResponse.getTotalTime();
                int totalCalories = statsNotDeletedNotSyncWorkouts.getTotalBurnedKcalories() +
                        dashBoardResponse.getTotalCalories();
                double totalDistance = statsNotDeletedNotSyncWorkouts.getTotalDistance() +
                        dashBoardResponse.getTotalDistance();
                // If any step before this assignment throws, the task returns null and the summary
                // keeps what it showed. A failure after it still returns the partly updated
                // object, which is then shown.
                dashBoard = dataForDashBoard.getDashBoardItem();
                dashBoard.setTotalWorkouts(workouts);
                dashBoard.setTotalTime(totalTime);
                dashBoard.setTotalCalories(totalCalories);
                dashBoard.setTotalDistance(totalDistance);
                dataForDashBoard.updateDashBoardItem(dashBoard);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return dashBoard;
        }

        @Override protected void onPostExecute(DashBoard dashBoard) {
            super.onPostExecute(dashBoard);
            if(dashBoard != null) {
                dashBoardSummary.setDashBoard(dashBoard);
            }
        }
    }
    
    /**
     * Reads the stored dashboard row off the UI thread so it can be shown before the server
     * answers.
     */
    private class DashBoardLoadTask extends AsyncTask<Void, Void, DashBoard> {


        @Override protected DashBoard doInBackground(Void... dashBoard) {
            DashBoard db = null;
            TracksDbAdapter dataForDashBoard = new TracksDbAdapter();
            try {
                dataForDashBoard.open();
                db = dataForDashBoard.getDashBoardItem();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return db;
        }

        @Override protected void onPostExecute(DashBoard result) {
            if(result != null) {
                dashBoardSummary.setDashBoard(result);
            }
            // The server request is chained here, so it starts only after the local values are on
            // screen. It runs even when the local read failed.
            requestDashBoard();
        }
    }

    /**
     * The response is handed to a background task because merging it needs database work.
     */
    private final Response.Listener<DashBoardResponse> responseListener = new Response.Listener<DashBoardResponse>() {
        @Override public void onResponse(DashBoardResponse response) {
            new DashBoardUpdateTask().execute(response);
        }
    };

    /**
     * Errors are only logged, and the summary keeps the locally stored values.
     */
    private final Response.ErrorListener errorListener = error -> Log.e(TAG,  "DashBoard synchronization error = " + error.getMessage() );

    /**
     * Without a session id, the login flow starts under REQUEST_CODE_LOGIN_START. With one, an
     * unfinished earlier workout opens the advisor screen instead of starting a new one. If the
     * activity is already gone, that check is skipped and the workout starts.
     */
    private final View.OnClickListener startClickListener = v -> {
        if(TextUtils.isEmpty(MainApplication.getInstance().getSessionId())) {
            LoginUtils.startLogin(WorkoutFragment.this, getActivity(), REQUEST_CODE_LOGIN_START, "ACTION_LOGIN_REQUIRED_TO_CONTINUE");
        }
        else {
            WorkoutNotFinalizedDetector notFinalizedDetector = new WorkoutDetectorComponent().getDetector();
            if (!notFinalizedDetector.isFinalized()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    notFinalizedDetector.showAdvisorActivity(activity);
                    return;
                }
            }
            startWorkout();
        }
    };

    private void refreshData() {
        // The flag is read before the suspended check. It alone decides whether the dashboard
        // chain and the server request run, while workout info reloads on every unsuspended
        // refresh.
        boolean refreshDashBoardData = getArguments().getBoolean(REFRESH_DASHBOARD_DATA_LOCALLY_EXTRA_KEY);
        if(suspended) {
            return;
        }
        // The summary is cleared whatever the flag says; only DashBoardLoadTask or its follow-up
        // task refills it.
        dashBoardSummary.clear();
        loadWorkoutInfo();
        if (refreshDashBoardData) {
            new DashBoardLoadTask().execute();
        }
    }

    /**
     * Picks one of three outcomes from the presenter. With no workout selected, a free workout
     * starts. A selected plan with work left starts as a custom race. An emptied plan shows the
     * plan-completed toast.
     */
    private void startWorkout() {
        if (presenter.hasNoWorkout()) {
            Intent freeWorkoutIntent = new Intent(getActivity(), RaceManagerGraphic.class);
            freeWorkoutIntent.setAction("com.aldano.everywhererun.FREE_WORKOUT");
            startRaceWrapper(freeWorkoutIntent);
        }
        else {
            if (!presenter.isWorkoutEmpty()) {
                TracksDbAdapter dbAdapter = new TracksDbAdapter();
                Workout workout = null;
                try {
                    dbAdapter.open();
                    // Loads the selected session with its full hierarchy and maps it to a Workout
                    // in one step, on the UI thread.
                    workout = WorkoutMapperUtils.convertWorkoutSessionToWorkout(
                            dbAdapter.getWorkoutSessionWithHierarchy(presenter.getSessionId(), false), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // workout stays null if loading or mapping failed, and then nothing is started.
                if (workout != null) {
	                Intent customRaceIntent = new Intent(getActivity(), RaceManagerGraphic.class);
	                customRaceIntent.setAction("com.aldano.everywhererun.CUSTOM_RACE");
	                // The cast selects the Parcelable overload of putExtra; it throws
	                // ClassCastException at run time if Workout does not implement Parcelable.
	                customRaceIntent.putExtra("KeyTraitDataArrayList", (android.os.Parcelable) workout);
	                startRaceWrapper(customRaceIntent);
                }
            }
            else {
                Context context = getContext();
                ToastHelper.showToast(context, context.getString(R.string.plan_completed_ext_msg));
            }
        }
    }

    /**
     * No request is made without a session id, so the summary then shows only local data.
     * Exceptions while building the request are swallowed, and the previous request handle stays.
     */
    private void requestDashBoard() {
        String sessionId = MainApplication.getInstance().getSessionId();
        if (sessionId == null || sessionId.length() == 0) {
            return;
        }
        try {
            dashBoardRequest = MainApplication.getInstance().getRequestManager().dashboard(sessionId, "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(),
                    BusinessUtils.getClientCode(), responseListener, errorListener);
        }
        catch(Exception e) {
        }
    }

    /**
     * Reads synchronously on the calling thread; if opening or reading fails, null is passed to
     * the presenter.
     */
    private void loadWorkoutInfo() {
        HomeSelectWorkoutInfo workoutInfo = null;
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();

            workoutInfo = dbAdapter.getHomeSelectWorkoutInfo();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        this.presenter.setWorkout(workoutInfo);
    }

    /**
     * Only later refreshes are blocked; tasks and requests already running still complete and
     * update the summary.
     */
    public void pause() {
        this.suspended = true;
    }

    public void unpause() {
        this.suspended = false;
        // Refreshes right away, so data changed while paused shows up.
        refreshData();
    }

    /**
     * The presenter is built here, after onCreateView has found the panel and name views. The
     * onResume that follows relies on it in refreshData.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.presenter = new HomeWorkoutPresenter(getActivity(), this.workoutPanel, workoutNameView);
    }

    /**
     * Only the login request code is handled. A successful login goes straight to startWorkout,
     * and a cancelled login does nothing.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_LOGIN_START) {
            if(resultCode == Activity.RESULT_OK) {
                startWorkout();
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.my_workout_fragment, container, false);
        this.dashBoardSummary = root.findViewById(R.id.dashBoardSummary);
        this.workoutPanel = root.findViewById(R.id.selectWorkoutPanel);
        this.startButton = root.findViewById(R.id.btnStart);
        this.startButton.setOnClickListener(this.startClickListener);
        HeaderBasic header = root.findViewById(R.id.header);
        workoutNameView = root.findViewById(R.id.wsessionSelectedNameTv);
        return root;
    }

    /**
     * Cancels the last pending server request so its listener is not called after the fragment is
     * gone.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if(this.dashBoardRequest != null) {
            this.dashBoardRequest.cancel();
        }
    }

    @Override public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * The flag travels in the fragment arguments, which the framework restores when the fragment
     * is recreated.
     */
    public static WorkoutFragment newInstance(boolean refreshDashBoardData) {
        WorkoutFragment fragment = new WorkoutFragment();
        Bundle args = new Bundle();
        args.putBoolean(REFRESH_DASHBOARD_DATA_LOCALLY_EXTRA_KEY, refreshDashBoardData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The race intent is not started here. It rides as an extra inside an intent for the
     * TtsResourcesChecker activity, which is started instead.
     */
    private void startRaceWrapper(Intent raceIntent) {
        Intent ttsCheckerIntent = new Intent(getActivity(), TtsResourcesChecker.class);
        ttsCheckerIntent.putExtra("PARCELABLE_INTENT_EXTRA_KEY", raceIntent);
        startActivity(ttsCheckerIntent);
    }
}
