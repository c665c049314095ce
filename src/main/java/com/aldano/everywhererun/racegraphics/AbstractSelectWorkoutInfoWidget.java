/*
 * Shows one chosen workout figure (a time, distance, pace, speed, calories or heart rate) read
 * from a RaceTracker, and lets the user pick a different figure. The constructor inflates the
 * layout and applies XML attributes; attach then supplies the tracker, activity and handler and
 * restores the saved choice; startListening registers the listeners and posts the first refresh.
 * Time figures run on a Chronometer whose base is recomputed from the tracker's elapsed values,
 * while the other figures are written to the value TextView by infoUpdater on the handler. A tap
 * opens SelectWorkoutInfoFragment, and its callback feeds setInfoType, which also persists the
 * choice.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.AttrIds;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.sensors.heartrate.HeartRateStatistics;

public class AbstractSelectWorkoutInfoWidget extends LinearLayout {

    private static final String TAG = AbstractSelectWorkoutInfoWidget.class.getSimpleName();
    /**
     * Key under which the chosen type is stored in the activity's preferences; when it is null,
     * saving and loading are skipped and the XML type stays in effect.
     */
    protected String prefName;
    protected TextView titleView;
    protected TextView valueView;
    protected TextView unitView;
    protected Chronometer chronometer;
    /**
     * Ordinal of the WorkoutInfoType on display, read by infoUpdater, updateChronometer and
     * savePreference.
     */
    protected int infoType;
    /**
     * Assigned only in attach, so startListening, setInfoType and the update runnables must not
     * run before it.
     */
    private com.aldano.everywhererun.racegraphics.RaceTracker raceTimer;
    private UnitFormatter formatter;
    private Context context;
    private FragmentActivity activity;
    /**
     * The four listeners are created in bindViews, added by startListening and removed by
     * stopListening, so the same instances must be passed to both.
     */
    protected ChronoStateMachine.StateListener stateListener;
    protected RaceTracker.LapListener modeListener;
    protected RaceTracker.TimeListener startListener;
    protected RaceTracker.DistanceListener stopListener;

    /**
     * Supplied by attach; the posted runnables touch views, so it is expected to run on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Display density used by toDp; it is set in the constructor before any size is converted.
     */
    private float density = 0;
    private View mainLayout;

    /**
     * Called by the selection fragment with the ordinal of the picked entry, which goes through
     * the same path as a programmatic setInfoType.
     */
    private com.aldano.everywhererun.racegraphics.SelectWorkoutInfoFragment.OnInfoSelectedListener selectionListener = new com.aldano.everywhererun.racegraphics.SelectWorkoutInfoFragment.OnInfoSelectedListener() {

        public void onInfoSelected(int index) {
            setInfoType(index);
        }
    };

    /**
     * The ordinals of these constants are what the XML attribute and the preferences store, so
     * reordering or inserting constants changes the meaning of saved values.
     */
    public enum WorkoutInfoType {
        CURRENT_KM_TIME, CURRENT_KM_DISTANCE, CURRENT_KM_AVG_PACE, CURRENT_KM_AVG_SPEED, INSTANT_PACE, INSTANT_SPEED, TOTAL_TIME, TOTAL_DISTANCE, TOTAL_AVG_PACE, TOTAL_AVG_SPEED, TRAIT_TIME, TRAIT_DISTANCE, TRAIT_AVG_PACE, TRAIT_AVG_SPEED, TOTAL_CALORIES, INSTANT_HEART_RATE;

        /**
         * The index must lie between 0 and 15; any other value makes the array lookup throw.
         */
        public static WorkoutInfoType fromOrdinal(int index) {
            return WorkoutInfoType.values()[index];

        }

        /**
         * Classified by constant name, so CURRENT_KM_DISTANCE, TRAIT_DISTANCE and TOTAL_DISTANCE
         * match, and any new constant is classified by its name alone.
         */
        public static boolean isDistance(int index) {
            if (fromOrdinal(index).toString().contains("DISTANCE")) {
                return true;
            } else return false;
        }

        /**
         * Only INSTANT_HEART_RATE contains this text.
         */
        public static boolean isHeartRate(int index) {
            if (fromOrdinal(index).toString().contains("HEART_RATE")) {
                return true;
            } else return false;
        }

        /**
         * Matches CURRENT_KM_AVG_PACE, INSTANT_PACE, TRAIT_AVG_PACE and TOTAL_AVG_PACE.
         */
        public static boolean isPace(int index) {
            if (fromOrdinal(index).toString().contains("PACE")) {
                return true;
            } else return false;
        }

        /**
         * Matches the four SPEED constants; no name contains both SPEED and PACE, so at most one
         * of isSpeed and isPace is true.
         */
        public static boolean isSpeed(int index) {
            if (fromOrdinal(index).toString().contains("SPEED")) {
                return true;
            } else return false;
        }

        /**
         * Matches CURRENT_KM_TIME, TRAIT_TIME and TOTAL_TIME, the types shown by the chronometer
         * instead of the value view.
         */
        public static boolean isTime(int index) {
            if (fromOrdinal(index).toString().contains("TIME")) {
                return true;
            } else return false;
        }

        /**
         * Gives the same result as ordinal() for any constant; a null argument matches nothing and
         * falls back to 0.
         */
        public static int indexOf(WorkoutInfoType type) {
            for (int i = 0; i < WorkoutInfoType.values().length; i++) {
                if (WorkoutInfoType.values()[i].equals(type)) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Fields live across runs, so a value that is not refreshed in a given run, such as heartRate,
     * keeps its previous value.
     */
    private Runnable infoUpdater = new Runnable() {
        double distance = 0;
        double avgValue = 0;
        double kmRemainder = 0;
        double fractionDistance = 0;
        double currentSpeed = 0;
        double fractionSpeed = 0;
        // -1 means no recent reading; formatHeartRate renders it as a dash.
        int heartRate = -1;

        public void run() {
            // Reads the field on each run, so a type changed by setInfoType takes effect on the
            // next posted update.
            WorkoutInfoType infoType = WorkoutInfoType.fromOrdinal(AbstractSelectWorkoutInfoWidget.this.infoType);

            switch (infoType) {

                // The formatter receives both the remainder of the current kilometre and the
                // fractional distance and chooses how to present them.
                case CURRENT_KM_DISTANCE:
                    kmRemainder = raceTimer.getKmRemainder();
                    fractionDistance = raceTimer.getFractionalDistance();
                    valueView.setText(formatter.formatDistanceInUnit(kmRemainder, fractionDistance));
                    break;
                case TRAIT_DISTANCE:
                    distance = raceTimer.getDistance();
                    valueView.setText(formatter.formatDistance(distance));
                    break;
                case TOTAL_DISTANCE:
                    distance = raceTimer.getTotalDistance();
                    valueView.setText(formatter.formatDistance(distance));
                    break;
                case TOTAL_CALORIES:
                    valueView.setText(String.valueOf(raceTimer.getCalories()));
                    break;
                // Heart rate is recomputed only while the race is STARTED; when paused or
                // finished, the last value computed is shown again.
                case INSTANT_HEART_RATE: {
                    long now = System.currentTimeMillis();
                    HeartRateStatistics statistics = raceTimer.getHeartRateMonitor();
                    if (raceTimer.getState() == ChronoStateMachine.State.STARTED) {
                        // readings older than ten seconds are shown as missing
                        long interval = now - statistics.getTimestamp();
                        // For example, a reading taken 8000 ms ago is shown, while one taken 12000
                        // ms ago yields -1 and a dash.
                        if (interval <= 10000) {
                            heartRate = statistics.getLast();
                        } else {
                            heartRate = -1;
                        }
                    }

                    valueView.setText(formatHeartRate(heartRate));

                }
                break;
                // The time types need nothing here because the chronometer ticks on its own; speed
                // and pace types are handled by the checks below.
                default:
            }
            boolean isSpeed = WorkoutInfoType.isSpeed(infoType.ordinal());
            boolean isPace = WorkoutInfoType.isPace(infoType.ordinal());
            // The mode string tells UnitFormatter whether to render a speed or a pace; it stays
            // empty only for types that none of the following branches handle.
            String mode = "";
            if (isSpeed) {
                mode = "SPEED";
            } else if (isPace) {
                mode = "PACE";
            }
            if (infoType == WorkoutInfoType.CURRENT_KM_AVG_SPEED || infoType == WorkoutInfoType.CURRENT_KM_AVG_PACE) {
                currentSpeed = raceTimer.getCurrentSpeed();
                fractionSpeed = raceTimer.getFractionSpeed();
                // The text is only replaced when both speeds are finite, so a non-finite result
                // leaves the previous text on screen.
                if ((!Double.isInfinite(currentSpeed) && !Double.isNaN(currentSpeed)) && (!Double.isInfinite(fractionSpeed) && !Double.isNaN(fractionSpeed))) {

                    String formattedValue = UnitFormatter.formatPace(currentSpeed, fractionSpeed, mode, "0.00", context);
                    valueView.setText(formattedValue);
                }
            }

            // Instant figures use the tracker's recent average speed rather than a single sample.
            if (infoType == WorkoutInfoType.INSTANT_PACE || infoType == WorkoutInfoType.INSTANT_SPEED) {
                double recentSpeed = raceTimer.getRecentAverageSpeed();
                if (!Double.isInfinite(recentSpeed) && !Double.isNaN(recentSpeed)) {
                    String formattedValue = UnitFormatter.formatPace(recentSpeed, mode, "0.00", null, context);

                    valueView.setText(formattedValue);
                }
            }

            if (infoType == WorkoutInfoType.TRAIT_AVG_PACE || infoType == WorkoutInfoType.TRAIT_AVG_SPEED) {
                avgValue = raceTimer.getTraitAverageSpeed();
                if (!Double.isInfinite(avgValue) && !Double.isNaN(avgValue)) {
                    String formattedValue = UnitFormatter.formatPace(avgValue, mode, "0.00", null, context);
                    valueView.setText(formattedValue);

                }
            }
            if (infoType == WorkoutInfoType.TOTAL_AVG_PACE || infoType == WorkoutInfoType.TOTAL_AVG_SPEED) {
                avgValue = raceTimer.getAverageSpeed();
                if (!Double.isInfinite(avgValue) && !Double.isNaN(avgValue)) {
                    String formattedValue = UnitFormatter.formatPace(avgValue, mode, "0.00", null, context);

                    valueView.setText(formattedValue);
                }
            }
        }


    };

    /**
     * Used when inflating from XML; attributes are read from the AttrIds.attrsGroupC set by
     * position 0 (size), 1 (type) and 2 (preference key).
     */
    public AbstractSelectWorkoutInfoWidget(Context context,
                                           AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the views bound next are children of the widget.
        li.inflate(R.layout.workout_select_info_widget, this);
        // Must precede updateLabels at the end of the constructor, which needs formatter, context
        // and the bound views.
        bindViews(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                AttrIds.attrsGroupC, 0, 0);
        // Needed before toDp; the default big sizes are computed first and replaced only when the
        // attribute asks for the small ones.
        density = getResources().getDisplayMetrics().density;
        float[] textSize = getTextSizes(context, 1);
        int titleSize = toDp(textSize[0]);
        int valueSize = toDp(textSize[1]);
        int unitSize = toDp(textSize[2]);
        try {
            prefName = a.getString(2);
            // Without the attribute the widget starts on CURRENT_KM_TIME.
            infoType = a.getInt(1, WorkoutInfoType.CURRENT_KM_TIME.ordinal());
            // Value 2 selects the small text sizes; anything else, including a missing attribute,
            // keeps the big ones.
            int fontSize = a.getInt(0, 1);
            if (fontSize == 2) {
                textSize = getTextSizes(context, 2);
                titleSize = toDp(textSize[0]);
                valueSize = toDp(textSize[1]);
                unitSize = toDp(textSize[2]);
            }
            if (prefName == null) {
                Log.i(TAG, "must to declare the attribute 'sharedPreferencesWidgetName' into widget xml file");
            }
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            a.recycle();
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);

        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueSize);
        chronometer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueSize);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unitSize);
        // Shows the XML type for now; attach may replace it with the saved preference and refresh
        // again.
        updateLabels(infoType);
    }

    /**
     * Both post methods rely on the handler set in attach.
     */
    protected void postStateUpdate() {
        handler.post(stateUpdater);

    }

    protected void postInfoUpdate() {
        handler.post(infoUpdater);
    }

    /**
     * Takes the type as a parameter rather than reading the field, so setInfoType can relabel
     * before the field changes.
     */
    protected void updateLabels(int infoType) {
        WorkoutInfoType type = WorkoutInfoType.fromOrdinal(infoType);
        String labelText = "";
        // The upper-cased distance unit is inserted into the four current-km labels only.
        String unit = formatter.getDistanceUnit().toUpperCase();
        switch (type) {
            case CURRENT_KM_TIME: {
                labelText = String.format(context.getString(R.string.current_km_time_list_item), unit);
            }
            break;
            case CURRENT_KM_DISTANCE: {
                labelText = String.format(context.getString(R.string.current_km_distance_list_item), unit);
            }
            break;
            case CURRENT_KM_AVG_PACE: {
                labelText = String.format(context.getString(R.string.current_km_avg_pace_list_item), unit);
            }
            break;
            case CURRENT_KM_AVG_SPEED: {
                labelText = String.format(context.getString(R.string.current_km_avg_speed_list_item), unit);
            }
            break;
            case INSTANT_PACE:
                labelText = context.getString(R.string.instant_pace_list_item);
                break;
            case INSTANT_SPEED:
                labelText = context.getString(R.string.instant_speed_list_item);
                break;
            case TRAIT_TIME:
                labelText = context.getString(R.string.trait_time_list_item);
                break;
            case TRAIT_DISTANCE:
                labelText = context.getString(R.string.trait_distance_list_item);
                break;
            case TRAIT_AVG_SPEED:
                labelText = context.getString(R.string.trait_speed_list_item);
                break;
            case TRAIT_AVG_PACE:
                labelText = context.getString(R.string.trait_pace_list_item);

                break;
            case TOTAL_TIME:
                labelText = context.getString(R.string.total_workout_time_list_item);
                break;
            case TOTAL_DISTANCE:
                labelText = context.getString(R.string.total_workout_distance_list_item);
                break;
            case TOTAL_AVG_PACE:
                labelText = context.getString(R.string.total_workout_pace_list_item);
                break;
            case TOTAL_AVG_SPEED:
                labelText = context.getString(R.string.total_workout_speed_list_item);
                break;
            case TOTAL_CALORIES:
                labelText = context.getString(R.string.total_calories_list_item);
                break;
            case INSTANT_HEART_RATE:
                labelText = context.getString(R.string.instant_heart_rate_list_item);
                break;
            default:
        }
        // Time types show only the chronometer; INVISIBLE rather than GONE keeps the layout size
        // stable when switching.
        if (WorkoutInfoType.isTime(infoType)) {
            chronometer.setVisibility(LinearLayout.VISIBLE);
            valueView.setVisibility(LinearLayout.INVISIBLE);
            unitView.setVisibility(LinearLayout.INVISIBLE);
        } else {
            unitView.setVisibility(LinearLayout.VISIBLE);
            valueView.setVisibility(LinearLayout.VISIBLE);
            chronometer.setVisibility(LinearLayout.INVISIBLE);
        }
        titleView.setText(labelText);
    }

    /**
     * Writes a zero placeholder and the unit suffix for the type; real values arrive with the next
     * infoUpdater run or chronometer tick.
     */
    protected void updateValues(int infoType) {
        boolean isSpeed = WorkoutInfoType.isSpeed(infoType);
        boolean isDistance = WorkoutInfoType.isDistance(infoType);
        boolean isPace = WorkoutInfoType.isPace(infoType);
        boolean isHeartRate = WorkoutInfoType.isHeartRate(infoType);
        if (isSpeed) {
            valueView.setText(UnitFormatter.formatPace(0.0, "SPEED", "0.00", null, context));
            unitView.setText(UnitFormatter.getUnitSuffix("SPEED", context).toUpperCase());
        } else if (isPace) {
            valueView.setText(UnitFormatter.formatPace(0.0, "PACE", "0.00", null, context));
            unitView.setText(UnitFormatter.getUnitSuffix("PACE", context).toUpperCase());
        } else if (isDistance) {
            valueView.setText(formatter.formatDistance(0.0));
            unitView.setText(formatter.getDistanceUnit().toUpperCase());
        } else if (isHeartRate) {
            valueView.setText(formatHeartRate(-1));
            unitView.setText(context.getString(R.string.bpm).toUpperCase());
        } else {
            valueView.setText("0");
            unitView.setText(context.getString(R.string.kcal).toUpperCase());
        }
    }

    /**
     * Labels first, then values, both for the current field value.
     */
    protected void refreshDisplay() {
        updateLabels(infoType);
        updateValues(infoType);

    }

    public void requestUpdate() {
        postInfoUpdate();
    }

    /**
     * Converts a pixel dimension back to dip, truncating: 45 px at density 2.0 gives 22.
     */
    private int toDp(float pixels) {
        return (int) (pixels / density);
    }

    private String formatHeartRate(int heartRate) {
        String value;
        if (heartRate == -1) {
            value = "-";
        } else {
            value = String.valueOf(heartRate);
        }
        return value;
    }

    /**
     * 1 selects the big dimensions and 2 the small ones; any other code returns three zeros.
     */
    private float[] getTextSizes(Context context, int attrId) {
        float[] textSize = new float[3];
        switch (attrId) {
            case 1:
                textSize[0] = getResources()
                        .getDimension(
                                R.dimen.workout_select_info_widget_big_type_title_text_size);
                textSize[1] = getResources()
                        .getDimension(
                                R.dimen.workout_select_info_widget_big_type_value_text_size);
                textSize[2] = getResources()
                        .getDimension(
                                R.dimen.workout_select_info_widget_big_type_unit_text_size);
                break;
            case 2:
                textSize[0] = getResources()
                        .getDimension(
                                R.dimen.workout_select_info_widget_small_type_title_text_size);
                textSize[1] = getResources()
                        .getDimension(
                                R.dimen.workout_select_info_widget_small_type_value_text_size);
                textSize[2] = getResources()
                        .getDimension(
                                R.dimen.workout_select_info_widget_small_type_unit_text_size);
                break;
            default:
        }
        return textSize;
    }
    /**
     * Also creates the formatter and stores the context, and builds the listener objects that
     * startListening registers.
     */
    protected void bindViews(Context context) {
        this.titleView = findViewById(R.id.tvTitle);
        this.valueView = findViewById(R.id.tvValue);
        this.unitView = findViewById(R.id.tvMeasurementUnit);
        this.chronometer = findViewById(R.id.ChronometerTime);
        this.formatter = new UnitFormatter(context);
        this.context = context;
        this.mainLayout = this.findViewById(R.id.mainLayout);
        // Opens the selection fragment over the activity content; it uses activity and raceTimer,
        // so it only works after attach.
        this.mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                com.aldano.everywhererun.racegraphics.SelectWorkoutInfoFragment fragment;
                try {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The workout's free flag is passed to the fragment, which decides which
                    // entries to offer.
                    fragment = SelectWorkoutInfoFragment.newInstance(raceTimer.getWorkout().isFree());
                    fragment.setListener(selectionListener);
                    transaction.add(android.R.id.content, fragment, SelectWorkoutInfoFragment.TAG);
                    // Adding to the back stack lets the back button remove the fragment.
                    transaction.addToBackStack((String) null);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // State changes are posted to the handler rather than handled inline, so the chronometer
        // is touched from the handler's thread.
        this.stateListener = new ChronoStateMachine.StateListener() {

            public void onStateChanged(ChronoStateMachine.State newState, ChronoStateMachine.State oldState) {
                postStateUpdate();
            }
        };

        // Lap, time and distance notifications all re-base the chronometer from the tracker's
        // elapsed values.
        this.modeListener = new RaceTracker.LapListener() {

            public void onLap(int meters) {
                ChronoStateMachine.State state = raceTimer.getState();
                updateChronometer(state);
            }
        };

        this.startListener = new RaceTracker.TimeListener() {

            public void onTime () {
                ChronoStateMachine.State state = raceTimer.getState();
                updateChronometer(state);
            }

        };

        this.stopListener = new RaceTracker.DistanceListener() {
            public void onDistance() {
                ChronoStateMachine.State state = raceTimer.getState();
                updateChronometer(state);
            }

        };
    }

    /**
     * Stores the ordinal under prefName in the activity's private preferences.
     */
    protected void savePreference() {
        if (prefName != null) {
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = preferences.edit();
            spEditor.putInt(prefName, infoType);
            // commit writes synchronously, so the value is on disk before setInfoType returns.
            spEditor.commit();
        } else {
            Log.i(TAG, "couldn't save data into shared preference because widget name is not valid, ex. null");
        }
    }

    /**
     * The views are updated from the argument, then the field is set, because savePreference and
     * updateChronometer both read the field.
     */
    public void setInfoType(int infoType) {
        updateLabels(infoType);
        updateValues(infoType);
        this.infoType = infoType;
        savePreference();
        updateChronometer(raceTimer.getState());

    }

    /**
     * The base is set before start, so a restarted chronometer resumes from the tracker's elapsed
     * time rather than from where it stopped.
     */
    private Runnable stateUpdater = new Runnable() {

        public void run() {
            ChronoStateMachine.State state = raceTimer.getState();
            updateChronometer(state);
            switch (state) {
                case STARTED:
                    chronometer.start();
                    break;
                case STOPPED:
                    chronometer.stop();
                    break;
                case FINISHED:
                    chronometer.stop();
                    break;
                default:
            }

        }
    };

    /**
     * Must be called before startListening; it restores the saved type and redraws labels and
     * placeholders for it.
     */
    public void attach(RaceTracker raceTimer, FragmentActivity activity, Handler handler) {
        this.raceTimer = raceTimer;
        this.activity = activity;
        this.handler = handler;
        restoreInfoType(activity);

        refreshDisplay();
    }

    /**
     * Removes the state listener and the lap, time and distance observers that startListening
     * added.
     */
    public void stopListening() {
        // Safe to call before attach, in which case nothing was registered.
        if (this.raceTimer != null) {
            this.raceTimer.removeStateListener(this.stateListener);
            this.raceTimer.removeLapObserver(modeListener);
            this.raceTimer.removeTimeObserver(startListener);
            this.raceTimer.removeDistanceObserver(stopListener);
        }
    }

    /**
     * -1 means no preference key or no saved value, so the type from XML is kept.
     */
    protected void restoreInfoType(FragmentActivity activity) {
        int infoType = loadInfoType(activity);
        if (infoType != -1) {
            this.infoType = infoType;
        }
    }

    /**
     * The state listener is guarded against double registration; the tracker's notifiers ignore an
     * observer they already hold.
     */
    public void startListening() {
        // Only the state listener is checked before adding; the lap, time and distance observers
        // are added on every call.
        if (!raceTimer.hasStateListener(stateListener)) {
            raceTimer.addStateListener(stateListener);
        }
        raceTimer.addLapObserver(modeListener);
        raceTimer.addTimeObserver(startListener);
        raceTimer.addDistanceObserver(stopListener);
        // Posting both updates fills the widget at once instead of waiting for the first tracker
        // event.
        postStateUpdate();
        postInfoUpdate();
    }

    /**
     * Sets the chronometer base to now minus the elapsed time so it displays that elapsed time;
     * for example now 100000 and elapsed 30000 give base 70000 and a display of 00:30.
     */
    private void updateChronometer(ChronoStateMachine.State state) {
        long time = 0;
        // In INIT the base is left untouched, and non-time types skip the switch body.
        if(state != ChronoStateMachine.State.INIT) {
            long now = SystemClock.elapsedRealtime();
            WorkoutInfoType type = WorkoutInfoType.fromOrdinal(infoType);
            switch (type) {
                case CURRENT_KM_TIME:
                    long kmElapsed = now - raceTimer.getKmElapsedMillis();
                    long fractionElapsed = now - raceTimer.getFractionElapsedMillis();
                    // The formatter picks between the current-km and fractional bases according to
                    // the distance unit in use.
                    time = formatter.selectLongByUnit(kmElapsed, fractionElapsed);
                    chronometer.setBase(time);
                    break;
                case TRAIT_TIME:
                    time = now - raceTimer.getTraitElapsedMillis();
                    chronometer.setBase(time);
                    break;
                case TOTAL_TIME:
                    time = now - raceTimer.getElapsedMillis();
                    chronometer.setBase(time);
                    break;
                default:
            }
        }
    }

    /**
     * Returns -1 when prefName is null or nothing has been saved yet.
     */
    protected int loadInfoType(FragmentActivity activity) {
        int infoType = -1;
        if (prefName != null) {
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            infoType = preferences.getInt(prefName, infoType);
        } else {
            Log.i(TAG, "couldn't load data from shared preference because widget name is not valid");
        }
        return infoType;
    }

}
