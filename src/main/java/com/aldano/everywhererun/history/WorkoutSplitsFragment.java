/*
 * Shows a workout's per-split distance, time and speed as a list tab inside the HistoryItem
 * activity, and can share the whole list as one image. The splits are computed lazily.
 * onTabSelected, or a state restore in onActivityCreated, builds a split Workout from the workout
 * distance and the unit setting. SplitsLoadTask then runs RaceSplitTracker off the main thread and
 * hands its result to SplitDetailsAdapter. The split list and the flags dataLoaded,
 * splitsUnavailable and croutonPending survive recreation through the saved instance state, and
 * they drive updateViewState, which chooses between the error text and the list.
 */
package com.aldano.everywhererun.history;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import app.resources.toast.Toaster;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.history.splits.SplitDetails;
import com.aldano.everywhererun.history.splits.SplitDetailsList;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.RaceSplitTracker;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.storage.ExternalStorage;

import java.util.ArrayList;

public class WorkoutSplitsFragment extends ListFragment implements HistoryItem.TabsPagerAdapter.TabLifecycle, LifecycleCallback {
    /**
     * Name of this tab. onActivityCreated compares the host's selected tab with it to decide
     * whether to set up the header.
     */
    public static final String TAG = WorkoutSplitsFragment.class.getSimpleName();
    /**
     * Result of the last split load, saved and restored with the instance state. While it is
     * false, updateViewState shows the load error.
     */
    private boolean dataLoaded;
    private ListView listView;
    private TextView errorText;
    private String loadErrorMessage;
    private ProgressBar progressBar;
    /**
     * Last computed splits, saved as a parcelable. Null means they have to be computed again.
     */
    private SplitDetailsList splitDetails;
    private WorkoutItem workoutItem;
    /**
     * Most recent load task, kept so onDestroy can cancel it.
     */
    private SplitsLoadTask loadTask;
    private Workout workout;
    private SplitDetailsAdapter adapter;
    /**
     * Set by onDisplayed and never cleared in this class. While it is true, each successful
     * updateViewState shows the splits crouton.
     */
    private boolean croutonPending;
    private String distanceHeader;
    private String speedHeader;
    /**
     * True when the workout is shorter than one split unit, so createWorkout makes it a single
     * split of its own length.
     */
    private boolean shortWorkout;
    /**
     * Set when createWorkout throws. It takes precedence over every other state in
     * updateViewState.
     */
    private boolean splitsUnavailable;
    private String unavailableMessage;
    /**
     * Resolved through Koin when the fragment is constructed and used as the target when sharing
     * the splits image.
     */
    private final ExternalStorage shareTarget =
            org.koin.java.KoinJavaComponent.get(ExternalStorage.class);

    public WorkoutSplitsFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = this.getActivity();
        HistoryItem historyItem = (HistoryItem) this.getActivity();
        if (historyItem.hasError()) {
            this.showLoadError();
        } else {

            this.workoutItem = historyItem.getWorkoutItem();
            if (this.workoutItem == null) {
                this.showLoadError();
            } else {

                this.distanceHeader = UnitFormatter.getDistanceUnit(activity);
                this.speedHeader = UnitFormatter.getPaceOrSpeedPattern(activity);
                this.loadErrorMessage = this.getString(R.string.error_loading_workout);
                this.unavailableMessage = this.getString(R.string.history_splits_unavailable_error);
                // Reuses any splits this instance already holds, otherwise starts the adapter on
                // an empty list.
                SplitDetailsList initialSplits = this.splitDetails;
                if (initialSplits == null) {
                    initialSplits = new SplitDetailsList();
                }

                this.adapter = new SplitDetailsAdapter(activity, R.layout.history_split_details_row, initialSplits);
                this.setListAdapter(this.adapter);
                if (savedInstanceState != null) {
                    this.splitDetails = savedInstanceState.getParcelable("KEY_BUNDLE_PARAM_SPLIT_DETAILS_LIST");
                    this.dataLoaded = savedInstanceState.getBoolean("KEY_BUNDLE_PARAM_LOAD_DATA_SUCCESSFUL");
                    this.croutonPending = savedInstanceState.getBoolean("KEY_BUNDLE_PARAM_SPLIT_CROUTON_SHOW");
                    this.splitsUnavailable = savedInstanceState.getBoolean("KEY_BUNDLE_PARAM_SPLITS_UNAVAILABLE");

                    // Saved splits are shown as they are. Otherwise the workout is rebuilt and the
                    // splits are computed again, or the unavailable message is shown when
                    // createWorkout fails.
                    if (this.splitDetails != null) {
                        this.updateViewState();
                        this.adapter.replaceSplits(this.splitDetails);
                        this.adapter.notifyDataSetChanged();
                    } else {
                        this.workout = this.createWorkout();
                        if (this.workout == null) {
                            this.updateViewState();
                        } else {
                            this.loadTask = new WorkoutSplitsFragment.SplitsLoadTask(this.workout, this.workoutItem, this.shortWorkout);
                            this.loadTask.execute(new Void[0]);
                        }
                    }

                    // Only the visible tab sets up the activity header, so a restored tab that is
                    // not selected leaves its buttons alone.
                    if (historyItem.getSelectedTab().equals(TAG)) {
                        this.setupHeader();
                    }
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.history_splits_list, container, false);
        this.progressBar = view.findViewById(R.id.progressBarLoadingData);
        this.progressBar.setIndeterminateDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.progress_bar_custom_orange, null));
        this.errorText = view.findViewById(R.id.tvErrorLoadingData);
        this.listView = view.findViewById(16908298);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }

        Crouton.cancelAllCroutons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_BUNDLE_PARAM_SPLIT_DETAILS_LIST", this.splitDetails);
        outState.putBoolean("KEY_BUNDLE_PARAM_LOAD_DATA_SUCCESSFUL", this.dataLoaded);
        outState.putBoolean("KEY_BUNDLE_PARAM_SPLITS_UNAVAILABLE", this.splitsUnavailable);
        outState.putBoolean("KEY_BUNDLE_PARAM_SPLIT_CROUTON_SHOW", this.croutonPending);
    }

    /**
     * Split length follows the distance unit setting: 1000 for KM and 1609.344 for MILES (one
     * kilometre or one mile in metres), and 0 for any other value. A workout shorter than that
     * becomes one split of its own length. For example, 800 in KM mode gives shortWorkout true and
     * a split length of 800, while 5000 keeps 1000. Any exception marks the splits unavailable and
     * returns null.
     */
    private Workout createWorkout() {
        try {
            double distance = this.workoutItem.getDistance();
            double splitLength;
            if (Settings.getDistanceUnit(this.getActivity()).equals("KM")) {
                splitLength = 1000.0D;
            } else if (Settings.getDistanceUnit(this.getActivity()).equals("MILES")) {
                splitLength = 1609.344D;
            } else {
                splitLength = 0.0D;
            }

            this.shortWorkout = distance < splitLength;
            if (this.shortWorkout) {
                splitLength = distance;
            }

            Workout splitWorkout = Workout.createSplitWorkout(distance, splitLength);
            return splitWorkout;
        } catch (Exception e) {
            e.printStackTrace();
            this.splitsUnavailable = true;
            return null;
        }
    }

    /**
     * Renders every adapter row, not just the visible ones, into one tall bitmap for sharing. Each
     * row is measured at the list's exact width with unbounded height, so the result is the list
     * width by the sum of row heights. Returns null with a toast when there is no adapter or no rows.
     */
    private Bitmap captureSplitsBitmap() {
        if (this.adapter == null || this.adapter.isEmpty()) {
            Toast.makeText(this.getActivity(), this.getString(R.string.error), 0).show();
            return null;
        } else {
            int count = this.adapter.getCount();
            ArrayList rowBitmaps = new ArrayList();
            int totalHeight = 0;

            View rowView;
            for (int position = 0; position < count; ++position) {
                // No convertView is passed, so every row gets its own view and the drawing cache
                // taken for one row is not rebuilt for the next position.
                rowView = this.adapter.getView(position, null, this.listView);
                rowView.measure(View.MeasureSpec.makeMeasureSpec(this.listView.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(0, 0));
                rowView.layout(0, 0, rowView.getMeasuredWidth(), rowView.getMeasuredHeight());
                rowView.setDrawingCacheEnabled(true);
                rowView.buildDrawingCache();
                rowBitmaps.add(rowView.getDrawingCache());
                totalHeight += rowView.getMeasuredHeight();
            }

            Bitmap result = Bitmap.createBitmap(this.listView.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            int top = 0;

            // Rows are stacked top to bottom in adapter order. For example, rows 120 and 90 pixels
            // tall are drawn at y 0 and y 120 on a 210-pixel bitmap.
            for (int index = 0; index < rowBitmaps.size(); ++index) {
                Bitmap rowBitmap = (Bitmap) rowBitmaps.get(index);
                canvas.drawBitmap(rowBitmap, 0.0F, (float) top, paint);
                top += rowBitmap.getHeight();
            }

            return result;
        }
    }

    /**
     * Runs on every selection of this tab. It takes over the header and rebuilds the split
     * workout, which also refreshes shortWorkout and may set splitsUnavailable. A new load starts
     * only while the adapter is still empty, so a failed load is tried again on the next
     * selection. It relies on the adapter built in onActivityCreated.
     */
    @Override
    public void onTabSelected() {
        this.setupHeader();
        this.workout = this.createWorkout();
        if (this.workout == null) {
            this.updateViewState();
        } else if (!this.adapter.isEmpty()) {
            this.updateViewState();
        } else {
            this.loadTask = new WorkoutSplitsFragment.SplitsLoadTask(this.workout, this.workoutItem, this.shortWorkout);
            this.loadTask.execute(new Void[0]);
        }

    }

    @Override
    public void onRemoved() {
    }

    @Override
    public void onTabDeselected() {
    }

    /**
     * A null bitmap means captureSplitsBitmap has already shown its toast. Otherwise the image
     * goes to History.saveWorkoutBitmap with the workout's creation date and the given storage.
     */
    private void shareSplits(ExternalStorage storage) {
        Bitmap bitmap = this.captureSplitsBitmap();
        if (bitmap == null) {
            return;
        }
        History.saveWorkoutBitmap(this.getActivity(), bitmap, this.workoutItem.getCreationDate(), storage);
    }

    /**
     * Leaves the error text as the layout sets it, since on this path the messages have not yet
     * been read from resources.
     */
    private void showLoadError() {
        this.progressBar.setVisibility(View.GONE);
        this.errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Raising the flag makes later successful view updates show the crouton again, including
     * updates after recreation, since the flag is saved with the state.
     */
    @Override
    public void onDisplayed() {
        this.croutonPending = true;
    }

    /**
     * Picks one state in priority order: the unavailable message, then the load error when no load
     * has succeeded, then the list with the crouton if one is pending. It only makes views visible
     * and never hides the list or the error text.
     */
    private void updateViewState() {
        this.progressBar.setVisibility(View.GONE);
        if (this.splitsUnavailable) {
            this.errorText.setText(this.unavailableMessage);
            this.errorText.setVisibility(View.VISIBLE);
        } else if (!this.dataLoaded) {
            this.errorText.setText(this.loadErrorMessage);
            this.errorText.setVisibility(View.VISIBLE);
        } else {

            this.listView.setVisibility(View.VISIBLE);
            if (this.croutonPending) {
                this.showSplitsComputedCrouton();
            }
        }

    }

    /**
     * Clears croutons already on the activity so repeated calls do not stack them. The crouton has
     * infinite duration and reports its lifecycle back to this fragment. Toaster may return null,
     * in which case nothing is shown.
     */
    private void showSplitsComputedCrouton() {
        FragmentActivity activity = this.getActivity();
        Crouton.clearCroutonsForActivity(activity);
        Crouton crouton = Toaster.makeAlertToast(R.string.history_splits_computed_pause_error, R.id.linLayoutCroutonAnchor, Toaster.ToastDuration.INFINITE_DURATION, activity);
        if (crouton != null) {
            crouton.setLifecycleCallback(this);
            crouton.show();
        }

    }

    /**
     * Removes whatever buttons are already on the activity header and adds one share button, which
     * shares through shareTarget.
     */
    private void setupHeader() {
        Activity activity = this.getActivity();
        HeaderBasic header = activity.findViewById(R.id.header);
        header.removeAllButtons();
        header.addImageButton(activity, R.drawable.header_share, view -> {
            this.shareSplits(this.shareTarget);
        });
    }

    /**
     * ArrayAdapter over a SplitDetailsList. When a non-null list is passed, the same object goes
     * to the superclass and into splits, so edits to splits change what the adapter shows once
     * notifyDataSetChanged is called.
     */
    private class SplitDetailsAdapter extends ArrayAdapter<SplitDetails> {
        private Context context;
        private int layoutResId;
        private SplitDetailsList splits;

        public SplitDetailsAdapter(Context context, int layoutResId, SplitDetailsList splits) {
            super(context, layoutResId, splits);
            this.layoutResId = layoutResId;
            this.splits = splits != null ? splits : new SplitDetailsList();
            this.context = context;
        }

        /**
         * Copies the new splits into the shared list instead of swapping the reference, because
         * the superclass would not see a new reference. Callers must call notifyDataSetChanged
         * afterwards.
         */
        public void replaceSplits(SplitDetailsList newSplits) {
            this.splits.clear();

            for (SplitDetails split : newSplits) {
                this.splits.add(split);
            }

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            WorkoutSplitsFragment.SplitRowViews rowViews;
            // Each row is built once and its child views are cached in the tag as SplitRowViews,
            // so recycled rows skip the lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(this.layoutResId, null, false);
                rowViews = new WorkoutSplitsFragment.SplitRowViews();
                rowViews.numberView = convertView.findViewById(R.id.tvNumber);
                rowViews.distanceView = convertView.findViewById(R.id.tvDistance);
                rowViews.distanceHeaderView = convertView.findViewById(R.id.tvDistanceHeader);
                rowViews.timeView = convertView.findViewById(R.id.tvTime);
                rowViews.speedView = convertView.findViewById(R.id.tvSpeed);
                rowViews.speedHeaderView = convertView.findViewById(R.id.tvSpeedHeader);
                convertView.setTag(rowViews);
            } else {
                rowViews = (WorkoutSplitsFragment.SplitRowViews) convertView.getTag();
            }

            SplitDetails split = (SplitDetails) this.getItem(position);
            rowViews.numberView.setText(String.valueOf(position + 1));
            rowViews.distanceHeaderView.setText(WorkoutSplitsFragment.this.distanceHeader);
            double distance = split.getDistance();
            // A zero distance or a non-positive time shows a dash instead of a formatted value.
            if (distance != 0.0D) {
                rowViews.distanceView.setText(UnitFormatter.formatDistance(distance, this.context));
            } else {
                rowViews.distanceView.setText("-");
            }

            long time = split.getTime();
            if (time > 0L) {
                rowViews.timeView.setText(app.units.UnitFormatter.formatElapsed(time, "hh:mm:ss"));
            } else {
                rowViews.timeView.setText("-");
            }

            rowViews.speedHeaderView.setText(WorkoutSplitsFragment.this.speedHeader);
            distance = split.getDistance();
            // Seconds come from whole milliseconds divided by 1000 in long arithmetic, so
            // fractions are dropped. A zero result makes speed infinite or NaN; both fail the
            // check below and show "-". The factor 3.6 turns m/s into km/h, e.g. 1000 m in 300 s
            // gives 12 km/h.
            double sec = (app.units.UnitFormatter.roundToSecond(split.getTime()) / 1000L);
            double speed = (distance / sec) * 3.6D;
            if (speed > 0.0D && !Double.isInfinite(speed)) {
                rowViews.speedView.setText(UnitFormatter.formatPace(speed, "0.00", null, WorkoutSplitsFragment.this.getActivity(), 1));
            } else {
                rowViews.speedView.setText("-");
            }

            return convertView;
        }
    }

    /**
     * Computes splits with RaceSplitTracker off the main thread. The workout, item and
     * shortWorkout values are captured when the task is created, so later reassignments of the
     * fragment fields do not reach a running task.
     */
    private class SplitsLoadTask extends AsyncTask<Void, Void, Boolean> {
        private RaceSplitTracker splitsCalculator;

        public SplitsLoadTask(Workout workout, WorkoutItem workoutItem, boolean shortWorkout) {
            this.splitsCalculator = new RaceSplitTracker(workout, workoutItem, shortWorkout);
        }

        protected Boolean doInBackground(Void... params) {
            return this.splitsCalculator.loadSplits();
        }

        /**
         * Runs on the main thread after cancel and passes the cancellation on to the calculator.
         */
        protected void onCancelled() {
            super.onCancelled();
            this.splitsCalculator.setCancelled(true);
        }

        /**
         * Runs on the main thread only when the task was not cancelled, and dataLoaded records the
         * result either way. On success the list is shown and filled from stopTimer without going
         * through updateViewState, so no crouton is shown on this path. On failure,
         * updateViewState shows the matching error.
         */
        protected void onPostExecute(Boolean success) {
            WorkoutSplitsFragment.this.progressBar.setVisibility(View.GONE);
            WorkoutSplitsFragment.this.dataLoaded = success;
            if (success) {
                WorkoutSplitsFragment.this.listView.setVisibility(View.VISIBLE);
                if (WorkoutSplitsFragment.this.adapter != null) {
                    WorkoutSplitsFragment.this.splitDetails = this.splitsCalculator.stopTimer();
                    WorkoutSplitsFragment.this.adapter.replaceSplits(WorkoutSplitsFragment.this.splitDetails);
                    WorkoutSplitsFragment.this.adapter.notifyDataSetChanged();
                }
            } else {
                WorkoutSplitsFragment.this.updateViewState();
            }

        }
    }

    private class SplitRowViews {
        private TextView numberView;
        private TextView distanceView;
        private TextView distanceHeaderView;
        private TextView timeView;
        private TextView speedView;
        private TextView speedHeaderView;

        private SplitRowViews() {
        }
    }
}
