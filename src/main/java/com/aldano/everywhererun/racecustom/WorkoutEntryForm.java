/*
 * Drives an Android form where the user defines one workout segment by distance, time, speed or
 * pace, and saves it as a WorkoutActivity row. The visible type spinner sets three hidden toggle
 * buttons. Each toggle change sends an event to a WorkoutStateMachine, and state changes come back
 * through stateListener to show or hide the number widgets, reset their values and enable or
 * disable the enter button. In states with two inputs, a value-change listener on the input
 * widgets recomputes the third quantity whenever one is edited. Values are handled internally in
 * kilometres, km/h, milliseconds and seconds per kilometre; the read and set helpers convert from
 * and to miles when that distance unit is chosen. buildActivity checks the values for the current
 * state, then either inserts a new activity under a new repetition or updates the existing one,
 * depending on the action string.
 */
package com.aldano.everywhererun.racecustom;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.StateMachine;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutActivity.WorkoutActivityLabels;
import com.aldano.everywhererun.db.WorkoutActivity.WorkoutActivityTypes;
import com.aldano.everywhererun.db.WorkoutRepetition;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.numberwidgets.AbstractNumberWidget;
import com.aldano.numberwidgets.NumberWidget;
import com.aldano.numberwidgets.PaceWidget;
import com.aldano.numberwidgets.TimeWidget;

import java.security.InvalidParameterException;
import java.util.List;


/**
 * Callers build it on the inflated form layout and set the action before buildActivity. For the
 * new action they also set the session, and for the edit action the activity to overwrite.
 * populateFromActivity fills the form from an existing activity.
 */
public class WorkoutEntryForm {
    private static final String logTag = WorkoutEntryForm.class.getSimpleName();

    /**
     * Taken from the root view in the constructor, and used for resources, toasts and every
     * Settings lookup of the distance and speed units.
     */
    private Context context;

    /**
     * Distance and speed widgets hold values in the user's display unit. Conversion to kilometres
     * and km/h happens only in the read and set helpers.
     */
    private NumberWidget distanceWidget;
    private NumberWidget speedWidget;
    /**
     * Pace is exchanged as whole seconds and is shown in place of speed when the speed unit
     * setting is PACE.
     */
    private PaceWidget paceWidget;
    /**
     * Time is handled as a long in milliseconds throughout, with no unit conversion.
     */
    private TimeWidget timeWidget;

    private TextView helpText;
    private TextView speedHeader;
    private TextView distanceHeader;
    /**
     * Hidden by hideToggles and set only from code, mostly by the spinner listener. Apart from the
     * initial RESET, their changes are the only source of state machine events.
     */
    private ToggleButton distanceToggle;
    private ToggleButton speedToggle;
    private ToggleButton timeToggle;
    /**
     * Spinner positions are turned into WorkoutActivityTypes by
     * getWorkoutActivityTypesFromPosition.
     */
    private Spinner typeSpinner;
    private RadioButton restRadio;
    private RadioButton walkingRadio;
    private RadioButton runningRadio;
    /**
     * Enabled only in states where buildActivity can go on to save; see updateEnterButton.
     */
    private final Button enterButton;

    private ImageView addCommentButton;
    private ImageView minusCommentButton;
    private EditText commentEdit;
    private boolean commentAdded = false;

    private CheckBox confirmCheckBox;
    /**
     * True until the first spinner selection. That first selection leaves the label radios
     * untouched, while every later one resets the label to running.
     */
    private Boolean firstSelection = true;

    /**
     * The plain fields are the starting values written into the widgets when a state is applied.
     * Only the constructor and populateFromActivity set them; user edits never do. The saved
     * fields are a separate snapshot, filled by saveState and written back by restoreState.
     */
    private double speedValue, savedSpeed;
    private double distanceValue, savedDistance;
    private long timeValue, savedTime;
    private int paceValue, savedPace;
    /**
     * Its listener is registered in the constructor before the first event, so no transition is
     * missed.
     */
    private WorkoutStateMachine modeMachine;

    /**
     * For the edit action, this is the activity that saveActivity overwrites and writes back. For
     * the new action, buildActivity replaces it with the newly created one.
     */
    private WorkoutActivity activity = null;
    private WorkoutSession session = null;
    /**
     * buildActivity compares this against ACTION_ACTIVITY_NEWFORM and ACTION_ACTIVITY_EDITFORM.
     * The empty default matches neither, so nothing is written to the database.
     */
    private String action = "";

    private View.OnClickListener commentButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onAddComment();
        }
    };

    /**
     * Only updateListeners registers this on a widget, and only on the input widgets of two-field
     * states, so each edit there recomputes the derived quantity.
     */
    private AbstractNumberWidget.ValueChangeListener widgetListener = new AbstractNumberWidget.ValueChangeListener() {
        @Override
        public void onValueChanged() {
            onValuesChanged();
        }
    };

    /**
     * The event sent depends only on which toggle changed; the new checked value b is not used. An
     * event the machine rejects surfaces as IllegalArgumentException and is reported with a short
     * toast.
     */
    private final CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.toggleButtonDistance:
                    try {
                        modeMachine.handleEvent(WorkoutStateMachine.Action.DISTANCE);
                    } catch (IllegalArgumentException ex) {
                        Toast.makeText(context, "Non permesso", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.toggleButtonSpeed:
                    try {
                        modeMachine.handleEvent(WorkoutStateMachine.Action.SPEED);
                    } catch (IllegalArgumentException ex) {
                        Toast.makeText(context, "Non permesso", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.toggleButtonTime:
                    try {
                        modeMachine.handleEvent(WorkoutStateMachine.Action.TIME);
                    } catch (IllegalArgumentException ex) {
                        Toast.makeText(context, "Non permesso", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * applyState and updateEnterButton are reached only from here, so each reported state change
     * relays out the widgets and refreshes the enter button.
     */
    private StateMachine.Listener stateListener = new StateMachine.Listener() {
        @Override
        public void onStateChanged(StateMachine.State newState, StateMachine.State prevState) {
            onStateTransition(newState, prevState);
        }
    };

    /**
     * Sets the three toggles to match the chosen type; for example, TIME_SPEED checks speed and
     * time and unchecks distance. Because setChecked calls the listener only when the checked
     * state actually changes, just the toggles that flip send events to the state machine.
     */
    private AdapterView.OnItemSelectedListener modeSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            WorkoutActivityTypes type = WorkoutActivityTypes.getWorkoutActivityTypesFromPosition(i);
            switch (type) {
                case DISTANCE:
                    distanceToggle.setChecked(true);
                    speedToggle.setChecked(false);
                    timeToggle.setChecked(false);
                    break;
                case DISTANCE_SPEED:
                    distanceToggle.setChecked(true);
                    speedToggle.setChecked(true);
                    timeToggle.setChecked(false);
                    break;
                case DISTANCE_TIME:
                    distanceToggle.setChecked(true);
                    speedToggle.setChecked(false);
                    timeToggle.setChecked(true);
                    break;
                case TIME_SPEED:
                    distanceToggle.setChecked(false);
                    speedToggle.setChecked(true);
                    timeToggle.setChecked(true);
                    break;
                case TIME:
                    distanceToggle.setChecked(false);
                    speedToggle.setChecked(false);
                    timeToggle.setChecked(true);
                    break;
            }
            // Runs after the toggles, so the rest radio matches the newly chosen type.
            applyTypeVisibility(type);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Milliseconds, taken from stopRepeat's return value with no unit conversion.
     */
    private long readTime() {
        return timeWidget.stopRepeat();
    }

    /**
     * Derives seconds per kilometre from kilometres and milliseconds, since milliseconds per metre
     * equals seconds per kilometre. For example, 6 km in 1,800,000 ms gives floor(1,800,000 /
     * 6000) = 300. A zero input or a failed read writes 0 instead.
     */
    private void updatePaceFromDistanceTime() {
        int pace = 0;

        double distance = 0;
        long time = 0;
        try {
            distance = this.readDistance();
            time = this.readTime();
        } catch (InvalidParameterException ex) {
            this.setPace(pace);
            return;
        }
        if (distance != 0 && time != 0) {
            pace = (int) Math.floor(time / (distance * 1000));
        }
        setPace(pace);
    }

    /**
     * Lays out the widgets for a state and writes their starting values. Single-field states write
     * one stored value and zero the others. Two-field states write both stored inputs and compute
     * the third. INIT and SPEED_DISTANCE_TIME hide everything and zero distance, speed and time.
     * Listeners are removed first so these writes cannot trigger onValuesChanged, and
     * updateListeners registers them again at the end.
     */
    private void applyState(StateMachine.State state) {
        this.attachWidgetListeners();

        Double speed = 0.0, distance = 0.0;
        long time = 0;

        switch ((WorkoutStateMachine.State) state) {
            case SPEED:
                distanceWidget.hide();
                speedWidget.show();
                paceWidget.show();
                timeWidget.hide();
                this.setSpeed(speedValue);
                this.setPace(paceValue);
                this.setDistance(distance);
                this.setTime(time);
                break;
            case DISTANCE:
                distanceWidget.show();
                speedWidget.hide();
                paceWidget.hide();
                timeWidget.hide();
                this.setSpeed(speed);
                this.setDistance(distanceValue);
                this.setTime(time);
                break;
            case TIME:
                distanceWidget.hide();
                speedWidget.hide();
                paceWidget.hide();
                timeWidget.show();
                this.setSpeed(speed);
                this.setDistance(distance);
                this.setTime(timeValue);
                break;
            case DISTANCE_TIME:
                distanceWidget.show();
                speedWidget.hide();
                paceWidget.hide();
                timeWidget.show();
                this.setDistance(distanceValue);
                this.setTime(timeValue);
                // The setters must run before the update calls, because those read the widgets
                // rather than the stored fields.
                updateSpeedFromDistanceTime();
                updatePaceFromDistanceTime();
                break;
            case SPEED_DISTANCE:
                distanceWidget.show();
                speedWidget.show();
                paceWidget.show();
                timeWidget.hide();
                this.setSpeed(speedValue);
                this.setPace(paceValue);
                this.setDistance(distanceValue);
                // Time is derived from the distance and the speed or pace just written, which it
                // reads back through the widgets.
                updateTimeFromSpeedDistance();
                break;
            case SPEED_TIME:
                distanceWidget.hide();
                speedWidget.show();
                paceWidget.show();
                timeWidget.show();
                this.setSpeed(speedValue);
                this.setPace(paceValue);
                this.setTime(timeValue);
                // Distance is derived from the speed and time just written, which it reads back
                // through the widgets.
                updateDistanceFromSpeedTime();
                break;
            case SPEED_DISTANCE_TIME:
                distanceWidget.hide();
                speedWidget.hide();
                paceWidget.hide();
                timeWidget.hide();
                this.setSpeed(speed);
                this.setDistance(distance);
                this.setTime(time);
                break;
            case INIT:
                distanceWidget.hide();
                speedWidget.hide();
                paceWidget.hide();
                timeWidget.hide();
                this.setSpeed(speed);
                this.setDistance(distance);
                this.setTime(time);
                break;
        }

        // Runs last, so none of the value writes above reaches onValuesChanged.
        updateListeners(state);
    }

    /**
     * Registers widgetListener only on the input widgets of the three two-field states and removes
     * it everywhere else. The derived widget never listens, so writing the computed value does not
     * call onValuesChanged again.
     */
    private void updateListeners(StateMachine.State state) {
        switch ((WorkoutStateMachine.State) state) {
            case INIT:
                distanceWidget.removeListener(widgetListener);
                speedWidget.removeListener(widgetListener);
                paceWidget.removeListener(widgetListener);
                timeWidget.removeListener(widgetListener);
                break;
            case SPEED:
                distanceWidget.removeListener(widgetListener);
                speedWidget.removeListener(widgetListener);
                paceWidget.removeListener(widgetListener);
                timeWidget.removeListener(widgetListener);
                break;
            case DISTANCE:
                distanceWidget.removeListener(widgetListener);
                speedWidget.removeListener(widgetListener);
                paceWidget.removeListener(widgetListener);
                timeWidget.removeListener(widgetListener);
                break;
            case TIME:
                distanceWidget.removeListener(widgetListener);
                speedWidget.removeListener(widgetListener);
                paceWidget.removeListener(widgetListener);
                timeWidget.removeListener(widgetListener);
                break;
            case DISTANCE_TIME:
                // Distance and time are the inputs here. Speed and pace are outputs, without a
                // listener.
                distanceWidget.addListener(widgetListener);
                speedWidget.removeListener(widgetListener);
                paceWidget.removeListener(widgetListener);
                timeWidget.addListener(widgetListener);
                break;
            case SPEED_DISTANCE:
                // Both speed and pace listen, so an edit in whichever one the speed unit setting
                // shows recomputes the time.
                distanceWidget.addListener(widgetListener);
                speedWidget.addListener(widgetListener);
                paceWidget.addListener(widgetListener);
                timeWidget.removeListener(widgetListener);
                break;
            case SPEED_TIME:
                distanceWidget.removeListener(widgetListener);
                // Speed and pace are the inputs alongside time; distance is the output.
                speedWidget.addListener(widgetListener);
                paceWidget.addListener(widgetListener);
                timeWidget.addListener(widgetListener);
                break;
            case SPEED_DISTANCE_TIME:
                distanceWidget.removeListener(widgetListener);
                speedWidget.removeListener(widgetListener);
                paceWidget.removeListener(widgetListener);
                timeWidget.removeListener(widgetListener);
                break;
        }
    }

    /**
     * Derives the time in ms from the distance plus either speed or pace, whichever the speed unit
     * setting selects. For example, 6 km at 12 km/h gives round(6 × 3,600,000 / 12) = 1,800,000.
     * At 300 s/km it gives round(6 × 1000 × 300), the same 1,800,000. A failed read, a zero
     * distance or an unknown speed unit leaves the time at 0.
     */
    private void updateTimeFromSpeedDistance() {
        Double distance = 0.0, speed = 0.0;
        long time = 0;
        int pace = 0;
        try {
            distance = this.readDistance();
            speed = this.readSpeed();
            pace = this.readPace();
        } catch (InvalidParameterException ex) {
            this.setTime(0);
            return;
        }

        // Distance and the field used by the current speed unit must be non-zero; the unused
        // field is ignored.
        if (distance != 0) {
            String speedUnit = Settings.getSpeedUnit(context);
            if (speedUnit.equals("SPEED") && speed != 0) {
                time = Math.round(distance * 3600000 / speed);
            } else if (speedUnit.equals("PACE") && pace != 0) {
                time = Math.round(distance * 1000 * pace);
            }
        }
        this.setTime(time);
    }

    /**
     * Derives km/h from kilometres and milliseconds. For example, 6 km over 1,800,000 ms gives 6 ×
     * 3,600,000 / 1,800,000 = 12. A zero input or a failed read writes 0.
     */
    private void updateSpeedFromDistanceTime() {
        Double speed = 0.0;
        double distance = 0;
        long time = 0;
        try {
            distance = this.readDistance();
            time = this.readTime();
        } catch (InvalidParameterException ex) {
            this.setSpeed(speed);
            return;
        }
        if (distance != 0 && time != 0) {
            speed = distance * 3600000 / time;
        }
        setSpeed(speed);
    }

    /**
     * Derives kilometres from km/h and milliseconds. For example, 12 km/h for 1,800,000 ms gives
     * 12 / 3,600,000 × 1,800,000 = 6. A zero input or a failed read writes 0.
     */
    private void updateDistanceFromSpeedTime() {
        double distance = 0;
        double speed = 0;
        long time = 0;

        try {
            speed = this.readSpeed();
            time = this.readTime();
        } catch (InvalidParameterException ex) {
            this.setDistance(distance);
            return;
        }

        if (speed != 0 && time != 0) {
            distance = speed / 3600000.0 * time; // km
        }
        setDistance(distance);
    }

    /**
     * Called by widgetListener on each edit of an input widget. It recomputes only the quantity
     * that the current two-field state derives. Other states have no registered listener, so they
     * never reach it.
     */
    private void onValuesChanged() {
        switch ((WorkoutStateMachine.State) modeMachine.getState()) {
            case DISTANCE_TIME:
                updateSpeedFromDistanceTime();
                updatePaceFromDistanceTime();
                break;
            case SPEED_TIME:
                updateDistanceFromSpeedTime();
                break;
            case SPEED_DISTANCE:
                updateTimeFromSpeedDistance();
                break;
        }
    }

    /**
     * Disables the button in INIT, SPEED and SPEED_DISTANCE_TIME, the states for which
     * buildActivity returns null at once. It enables the button in the other five states.
     */
    private void updateEnterButton() {
        switch ((WorkoutStateMachine.State) modeMachine.getState()) {
            case INIT:
            case SPEED:
                enterButton.setEnabled(false);
                break;
            case DISTANCE:
            case TIME:
            case DISTANCE_TIME:
            case SPEED_TIME:
            case SPEED_DISTANCE:
                enterButton.setEnabled(true);
                break;
            case SPEED_DISTANCE_TIME:
                enterButton.setEnabled(false);
                break;
        }
    }

    private void onAddComment() {
    }

    /**
     * Removes widgetListener from all four widgets so the value writes that follow cannot reach
     * onValuesChanged. Each caller then ends with updateListeners, which registers it again for
     * the current state.
     */
    private void attachWidgetListeners() {
        distanceWidget.removeListener(widgetListener);
        speedWidget.removeListener(widgetListener);
        paceWidget.removeListener(widgetListener);
        timeWidget.removeListener(widgetListener);
    }

    /**
     * Spinner labels. Their order must match getWorkoutActivityTypesFromPosition and the enum
     * ordinal that populateFromActivity uses as a position.
     */
    private String[] loadActivityTypes() {
        final String[] values = this.context.getResources().getStringArray(R.array.workout_activity_types);
        return values;
    }

    /**
     * Fills the form from a stored activity. The distance is stored in metres and becomes
     * kilometres here, so 6000 becomes 6.0. The stored fields receive only the quantities the
     * activity type uses, and checking the matching toggles sends events that apply them to the
     * widgets. The comment, confirm box, spinner position and label radios are filled after that.
     */
    public void populateFromActivity(WorkoutActivity activity) {
        // load activity data
        double wactivityDistance = (double)activity.getWactivity_distance() / 1000;
        double wactivitySpeed = activity.getWactivity_speed();
        long wactivityTime = activity.getWactivity_time();
        String wactivityComment = activity.getWactivity_comment();
        int wactivityPace = activity.getWactivity_pace();
        int wactivityType = activity.getWactivity_type().ordinal();

        switch (activity.getWactivity_type()) {
            case DISTANCE:
                // Each value is assigned before its toggle is checked, because the check can start
                // a state transition whose applyState reads these fields.
                this.distanceValue = wactivityDistance;
                this.distanceToggle.setChecked(true);
                break;
            case DISTANCE_SPEED:
                this.distanceValue = wactivityDistance;
                this.distanceToggle.setChecked(true);
                this.speedValue = wactivitySpeed;
                this.paceValue = wactivityPace;
                this.speedToggle.setChecked(true);
                break;
            case DISTANCE_TIME:
                this.distanceValue = wactivityDistance;
                this.distanceToggle.setChecked(true);
                this.timeValue = wactivityTime;
                this.timeToggle.setChecked(true);
                break;
            case TIME_SPEED:
                this.timeValue = wactivityTime;
                this.timeToggle.setChecked(true);
                this.speedValue = wactivitySpeed;
                this.paceValue = wactivityPace;
                this.speedToggle.setChecked(true);
                break;
            case TIME:
                this.timeValue = wactivityTime;
                this.timeToggle.setChecked(true);
                break;
        }

        this.commentEdit.setText(wactivityComment);
        this.confirmCheckBox.setChecked(true);

        // An empty or null comment skips onAddComment, as does a comment section already marked as
        // added.
        if (wactivityComment != null && wactivityComment.length() != 0 && !this.commentAdded) {
            onAddComment();
        }

        // The type's ordinal is used as the spinner position. The spinner listener also sets the
        // toggles for the type it receives.
        typeSpinner.setSelection(wactivityType);

        activity.setWactivity_label(activity.getWactivity_label());

        // Shows the rest radio only for TIME activities and checks the radio for the stored label.
        applyLabelVisibility(activity.getWactivity_type(), activity.getWactivity_label());
    }

    /**
     * Writes the snapshot from saveState back into the widgets, converting it to the display unit,
     * with listeners removed during the writes. It then registers the listeners for the current
     * state. Only widget values are restored, not the state or the starting values. Before any
     * saveState call, the saved fields are all 0.
     */
    public void restoreState() {
        this.attachWidgetListeners();
        this.setSpeed(savedSpeed);
        this.setDistance(savedDistance);
        this.setTime(savedTime);
        this.setPace(savedPace);

        updateListeners(modeMachine.getState());
    }

    /**
     * Reads all four widgets in metric units, whether they are shown or not. With an unsupported
     * distance unit, the read helpers throw InvalidParameterException, which is not caught here.
     */
    public void saveState() {
        this.savedSpeed = readSpeed();
        this.savedDistance = readDistance();
        this.savedTime = readTime();
        this.savedPace = readPace();
    }

    /**
     * Applies the new state's layout and values, refreshes the enter button, and shows a hint for
     * the three states that cannot be saved. prevState is not used.
     */
    private void onStateTransition(StateMachine.State newState, StateMachine.State prevState) {
        applyState(newState);
        updateEnterButton();
        switch ((WorkoutStateMachine.State) newState) {
            case INIT:
                helpText.setVisibility(View.VISIBLE);
                helpText.setText("Abilita almeno un widget");
                break;
            case SPEED:
                helpText.setVisibility(View.VISIBLE);
                helpText.setText("Non e' possibile creare un tratto indicando solo la velocita'");
                break;
            case SPEED_DISTANCE_TIME:
                helpText.setVisibility(View.VISIBLE);
                helpText.setText("Non e' possibile selezionare tutti e 3 i widget!");
                break;
            case DISTANCE:
            case TIME:
            case DISTANCE_TIME:
            case SPEED_DISTANCE:
            case SPEED_TIME:
                // INVISIBLE rather than GONE keeps the hint's space in the layout, so the form
                // does not shift when a hint appears.
                helpText.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * REST takes precedence over RUNNING, and WALKING is returned whenever neither is checked,
     * even when no radio is checked at all.
     */
    private WorkoutActivityLabels readLabel() {
        if (restRadio.isChecked()) return WorkoutActivityLabels.REST;
        else if (runningRadio.isChecked()) return WorkoutActivityLabels.RUNNING;
        else return WorkoutActivityLabels.WALKING;
    }

    /**
     * Offers the rest option only for TIME activities. The running and walking radios are always
     * made visible, and then the radio for the given label is checked.
     */
    private void applyLabelVisibility(WorkoutActivityTypes type, WorkoutActivityLabels defaultLabel) {
        if (type != WorkoutActivityTypes.TIME) {
            restRadio.setVisibility(View.GONE);
        } else {
            restRadio.setVisibility(View.VISIBLE);
        }
        runningRadio.setVisibility(View.VISIBLE);
        walkingRadio.setVisibility(View.VISIBLE);

        switch (defaultLabel) {
            case REST:
                restRadio.setChecked(true);
                break;
            case RUNNING:
                runningRadio.setChecked(true);
                break;
            case WALKING:
                walkingRadio.setChecked(true);
                break;
        }
    }

    /**
     * Shows the rest radio only for the TIME type. Every spinner selection after the first resets
     * the label to running, while the first one keeps the label set in the constructor.
     */
    private void applyTypeVisibility(WorkoutActivityTypes type) {
        if (type != WorkoutActivityTypes.TIME) {
            restRadio.setVisibility(View.GONE);
        } else {
            restRadio.setVisibility(View.VISIBLE);
        }

        if (firstSelection) {
            firstSelection = false;
        } else {
            runningRadio.setChecked(true);
        }
    }

    /**
     * Returns km/h. A KM setting passes the widget value through, and MILES goes through
     * milesToMeters divided by 1000. Any other unit throws InvalidParameterException, which the
     * update helpers catch and turn into a written 0.
     */
    private Double readSpeed() {
        Double speed = 0.0;
        speed = speedWidget.stopRepeat();

        if (!Settings.getDistanceUnit(context).equals("KM")) {
            if (Settings.getDistanceUnit(context).equals("MILES")) {
                speed = app.units.UnitFormatter.milesToMeters(speed) / 1000;
            } else {
                throw new InvalidParameterException();
            }
        }
        return speed;
    }

    /**
     * Returns kilometres, converting the same way as readSpeed. It throws
     * InvalidParameterException for a distance unit that is neither KM nor MILES.
     */
    private Double readDistance() {
        Double distance = distanceWidget.stopRepeat();

        if (!Settings.getDistanceUnit(context).equals("KM")) {
            if (Settings.getDistanceUnit(context).equals("MILES")) {
                distance = app.units.UnitFormatter.milesToMeters(distance) / 1000;
            } else {
                throw new InvalidParameterException();
            }
        }

        return distance;
    }

    /**
     * Returns seconds per kilometre. Under MILES, the widget's seconds are taken as per mile and
     * divided by 1.609344 kilometres per mile; for example, 483 s/mile gives round(300.1) = 300
     * s/km. Any other unit throws InvalidParameterException.
     */
    private int readPace() {
        // try to read the value into default metric unit
        int pace = paceWidget.getPaceSeconds();

        if (!Settings.getDistanceUnit(context).equals("KM")) {
            if (Settings.getDistanceUnit(context).equals("MILES")) {
                pace = (int) Math.round((double) pace / 1.609344);
            } else {
                throw new InvalidParameterException();
            }
        }
        return pace;
    }

    /**
     * Shows the pace widget for the PACE speed unit and the speed widget for SPEED, hiding the
     * other one. Any other value leaves both widgets and the speed header as they were. The
     * distance header is always rewritten with the current distance unit.
     */
    public void updateHeaders() {
        if (Settings.getSpeedUnit(this.context).equals("PACE")) {
            this.speedWidget.setVisibility(View.GONE);
            this.paceWidget.setVisibility(View.VISIBLE);
        } else if (Settings.getSpeedUnit(this.context).equals("SPEED")) {
            this.speedWidget.setVisibility(View.VISIBLE);
            this.paceWidget.setVisibility(View.GONE);
        }
        distanceHeader.setText(context.getString(R.string.header_distance, UnitFormatter.getDistanceUnit(context)));
        if (Settings.getSpeedUnit(this.context).equals("PACE")) {
            // load right header
            this.speedHeader.setText(context.getString(R.string.header_pace, UnitFormatter.getDistanceUnit(context)));
        } else if (Settings.getSpeedUnit(this.context).equals("SPEED")) {
            // load right header
            this.speedHeader.setText(context.getString(R.string.header_speed, UnitFormatter.getPaceOrSpeedPattern(context)));
        }
    }

    /**
     * Turns the current state into a saved activity. It returns null for states that cannot be
     * saved or when a required input is 0. States map to types, with SPEED_DISTANCE becoming
     * DISTANCE_SPEED and SPEED_TIME becoming TIME_SPEED. Distance is converted to metres and speed
     * and pace are filled according to the speed unit. The new action returns the created
     * activity, the edit action returns the updated field, and any other action returns the field
     * unchanged.
     */
    public WorkoutActivity buildActivity() {
        double distance = 0;
        double speed = 0;
        int pace = 0;
        long time = 0;
        WorkoutActivityLabels label = WorkoutActivityLabels.WALKING;
        WorkoutActivityTypes type = WorkoutActivityTypes.DISTANCE;

        switch ((WorkoutStateMachine.State) modeMachine.getState()) {
            case INIT:
            case SPEED:
            case SPEED_DISTANCE_TIME:
                return null;
            case DISTANCE:
                // Distance comes back in kilometres and is passed to roundTo in metres, so 6.0 km
                // goes in as 6000.
                if (readDistance() == 0) return null;
                type = WorkoutActivityTypes.DISTANCE;
                distance = (double) app.units.UnitFormatter.roundTo(readDistance() * 1000, 3);
                label = this.readLabel();
                break;
            case TIME:
                if (readTime() == 0) return null;
                type = WorkoutActivityTypes.TIME;
                time = readTime();
                label = this.readLabel();
                break;
            case DISTANCE_TIME:
                if (readDistance() == 0 || readTime() == 0) return null;
                type = WorkoutActivityTypes.DISTANCE_TIME;
                distance = (double) app.units.UnitFormatter.roundTo(readDistance() * 1000, 3);
                time = readTime();

                label = this.readLabel();

                // distance is already in metres at this point, so speedFromDistanceTime receives
                // metres and milliseconds.
                speed = app.units.UnitFormatter.speedFromDistanceTime(distance, time);
                if (Settings.getSpeedUnit(context).equals("SPEED")) {
                    pace = (int) app.units.UnitFormatter.paceFromSpeed(speed);
                } else if (Settings.getSpeedUnit(context).equals("PACE")) {
                    // The pace widget is hidden in this state but holds the value that
                    // updatePaceFromDistanceTime derived from distance and time.
                    pace = (int) this.readPace();
                }
                break;
            case SPEED_DISTANCE:
                // Only the field that the speed unit setting shows must be non-zero; the other one
                // is not checked.
                if (readDistance() == 0 || (Settings.getSpeedUnit(context).equals("PACE") ? readPace() == 0 : readSpeed() == 0)) return null;
                type = WorkoutActivityTypes.DISTANCE_SPEED;
                distance = (double) app.units.UnitFormatter.roundTo(readDistance() * 1000, 3);
                // The time widget is hidden here but holds the time that
                // updateTimeFromSpeedDistance derived.
                time = readTime();

                label = this.readLabel();

                // In SPEED mode, speed is the input and pace is derived from it. In PACE mode,
                // pace is the input and speed is derived from the distance and the computed time.
                if (Settings.getSpeedUnit(context).equals("SPEED")) {
                    speed = app.units.UnitFormatter.roundTo(readSpeed(), 3);
                    pace = (int) app.units.UnitFormatter.paceFromSpeed(speed);
                } else if (Settings.getSpeedUnit(context).equals("PACE")) {
                    pace = (int) this.readPace();
                    speed = app.units.UnitFormatter.speedFromDistanceTime(distance, time);
                }
                break;
            case SPEED_TIME:
                if (readTime() == 0 || (Settings.getSpeedUnit(context).equals("PACE") ? readPace() == 0 : readSpeed() == 0)) return null;
                type = WorkoutActivityTypes.TIME_SPEED;
                time = readTime();
                label = this.readLabel();
                // Speed is rounded before pace is derived from it, so the stored pace matches the
                // stored speed.
                if (Settings.getSpeedUnit(context).equals("SPEED")) {
                    speed = app.units.UnitFormatter.roundTo(readSpeed(), 3);
                    pace = (int) app.units.UnitFormatter.paceFromSpeed(speed);
                } else if (Settings.getSpeedUnit(context).equals("PACE")) {
                    pace = (int) this.readPace();
                    // ms divided by seconds per km gives metres. Example: 1,800,000 ms at 300 s/km
                    // gives 6000 m. It uses the unit-converted pace.
                    distance = (double) app.units.UnitFormatter.roundTo((double) time / pace, 3);
                    speed = app.units.UnitFormatter.speedFromDistanceTime(distance, time);
                }
                break;
        }

        // if NEWFORM -> create a new workout_activity, if EDITFORM -> update existing workout_activity
        if (this.action.equals("ACTION_ACTIVITY_NEWFORM")) {
            // Only the new action reads the confirm box. The edit path leaves the activity's
            // stored confirmation untouched.
            activity = createActivity(type, distance, speed, pace, time, commentEdit.getText().toString(), confirmCheckBox.isChecked(), label);
        } else if (this.action.equals("ACTION_ACTIVITY_EDITFORM")) {
            saveActivity(type, distance, speed, pace, time, commentEdit.getText().toString(), label);
        } else {
            Log.i(logTag, "shouldn't happen");
        }

        return activity;
    }

    /**
     * Overwrites the fields of the activity set through setActivity and writes it back. Exceptions
     * are printed and swallowed, including the one raised when no activity was set, and the
     * adapter is closed in every case.
     */
    private void saveActivity(WorkoutActivityTypes type, double distance, double speed, int pace, long time, String comment, WorkoutActivityLabels label) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        try {
            dbAdapter.open();

            activity.setWactivity_type(type);
            activity.setWactivity_distance(distance);
            activity.setWactivity_speed(speed);
            activity.setWactivity_time(time);
            activity.setWactivity_pace(pace);
            activity.setWactivity_comment(comment);
            activity.setWactivity_label(label);

            dbAdapter.updateWorkoutActivity(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.close();
        }
    }

    /**
     * Each new activity gets its own new repetition in the session. The method counts the
     * session's existing repetitions and passes that count to the new WorkoutRepetition, so 3
     * existing ones give 3. It inserts the repetition, inserts the activity under the returned
     * repetition id, and copies the new activity id onto the object.
     */
    private WorkoutActivity createActivity(WorkoutActivityTypes type, double distance, double speed, int pace, long time, String comment, boolean confirmed, WorkoutActivityLabels label) {
        TracksDbAdapter dbAdapter = new TracksDbAdapter();
        WorkoutActivity workoutActivity = null;
        long workout_activity_id = 0;
        // Errors, including a null session, are printed and swallowed. The result is null if the
        // failure comes before the activity object is built.
        try {
            // create necessary objects
            dbAdapter.open();

            List<WorkoutRepetition> repetitions = dbAdapter.getWorkoutRepetitionListBySessionId(session.getWsession_id(), false);

            long workout_repetition_id = dbAdapter.createWorkoutRepetition(new WorkoutRepetition(0, session.getWsession_id(), 0, 0, "", repetitions.size(), false, false, 0));

            workoutActivity = new WorkoutActivity(0, workout_repetition_id, 0, type, time, distance, speed, pace, label, comment, confirmed, 1, false, false, 0);
            workout_activity_id = dbAdapter.createWorkoutActivity(workoutActivity);

            workoutActivity.setWactivity_id(workout_activity_id);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.close();
        }

        return workoutActivity;
    }

    /**
     * Finds and wires every view of the inflated layout and checks running as the default label.
     * It then takes the widgets' initial values as the starting values, starts the state machine
     * and hides the toggles.
     */
    public WorkoutEntryForm(ViewGroup rootView) {

        this.context = rootView.getContext();

        // STATE
        // state widgets
        distanceWidget = rootView.findViewById(R.id.numberWidgetDistance);
        speedWidget = rootView.findViewById(R.id.numberWidgetSpeed);
        paceWidget = rootView.findViewById(R.id.paceWidget);
        timeWidget = rootView.findViewById(R.id.timeWidget);

        // help text
        helpText = rootView.findViewById(R.id.textViewHelp);

        // header
        speedHeader = rootView.findViewById(R.id.speedHeader);
        distanceHeader = rootView.findViewById(R.id.distanceHeader);

        // widget state switch
        distanceToggle = rootView.findViewById(R.id.toggleButtonDistance);
        speedToggle = rootView.findViewById(R.id.toggleButtonSpeed);
        timeToggle = rootView.findViewById(R.id.toggleButtonTime);

        distanceToggle.setOnCheckedChangeListener(toggleListener);
        speedToggle.setOnCheckedChangeListener(toggleListener);
        timeToggle.setOnCheckedChangeListener(toggleListener);

        // widget types
        typeSpinner = rootView.findViewById(R.id.spinner);
        ArrayAdapter<String> workoutTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, this.loadActivityTypes());
        workoutTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(workoutTypeAdapter);
        typeSpinner.setOnItemSelectedListener(modeSpinnerListener);

        // activity run/walk labels
        restRadio = rootView.findViewById(R.id.rest_label);
        walkingRadio = rootView.findViewById(R.id.walking_label);
        runningRadio = rootView.findViewById(R.id.running_label);
        // Running is the default label until populateFromActivity or a later spinner selection
        // changes it.
        runningRadio.setChecked(true);

        // enter button
        enterButton = rootView.findViewById(R.id.enter);

        // comment section
        addCommentButton = rootView.findViewById(R.id.btnAddComment);
        minusCommentButton = rootView.findViewById(R.id.btnMinusComment);

        commentEdit = rootView.findViewById(R.id.editTextComment);
        confirmCheckBox = rootView.findViewById(R.id.checkBox);

        ScrollView sv = rootView.findViewById(R.id.scrollViewContainer);

        addCommentButton.setOnClickListener(commentButtonListener);
        minusCommentButton.setOnClickListener(commentButtonListener);

        /// init state
        speedValue = readSpeed();
        distanceValue = readDistance();
        timeValue = readTime();
        paceValue = readPace();

        modeMachine = new WorkoutStateMachine();
        // The listener is added before RESET, so any state change that RESET produces reaches
        // onStateTransition and lays out the form.
        modeMachine.addListener(stateListener);
        modeMachine.handleEvent(WorkoutStateMachine.Action.RESET);

        // hide all state toggles
        this.hideToggles();
    }

    private void hideToggles() {
        distanceToggle.setVisibility(View.GONE);
        speedToggle.setVisibility(View.GONE);
        timeToggle.setVisibility(View.GONE);
    }

    private void setTime(long time) {
        timeWidget.setTime(time);
    }

    /**
     * Takes km/h and writes the value in the display unit. MILES converts through metersToMiles of
     * the value times 1000. An unsupported unit writes 0 instead of throwing.
     */
    private void setSpeed(Double speed) {
        if (!Settings.getDistanceUnit(context).equals("KM")) {
            if (Settings.getDistanceUnit(context).equals("MILES")) {
                speed = app.units.UnitFormatter.metersToMiles(speed * 1000);
            } else {
                speed = 0.0;
            }
        }

        speedWidget.setValue(speed);
    }

    /**
     * Takes kilometres and writes them in the display unit, converting as setSpeed does. An
     * unsupported unit writes 0.
     */
    private void setDistance(Double distance) {

        if (!Settings.getDistanceUnit(context).equals("KM")) {
            if (Settings.getDistanceUnit(context).equals("MILES")) {
                distance = app.units.UnitFormatter.metersToMiles(distance * 1000);
            } else {
                distance = 0.0;
            }
        }
        distanceWidget.setValue(distance);
    }

    /**
     * Takes seconds per kilometre and writes a formatted time string. For MILES, it first scales
     * to seconds per mile: 300 s/km gives round(482.8) = 483 s/mile. An unsupported unit leaves
     * the 0:00 default.
     */
    private void setPace(int secondsPerKilometer) {
        String pace = "0:00";

        if (Settings.getDistanceUnit(context).equals("KM")) {
            // seconds per km
            pace = app.units.UnitFormatter.formatTimeFloor(1000.0, secondsPerKilometer * 1000L);
        } else if (Settings.getDistanceUnit(context).equals("MILES")) {
            // seconds per km -> seconds per mile
            pace = app.units.UnitFormatter.formatTimeFloor(1000.0, (int) Math.round(secondsPerKilometer * 1.609344) * 1000L);
        }
        this.paceWidget.setTime(pace);
    }

    /**
     * Required before buildActivity for the edit action, since saveActivity overwrites this
     * object.
     */
    public void setActivity(WorkoutActivity activity) {
        this.activity = activity;
    }

    /**
     * Required before buildActivity for the new action, which reads the session id to attach the
     * new repetition.
     */
    public void setSession(WorkoutSession session) {
        this.session = session;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
