package com.aldano.everywhererun.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

import java.util.Calendar;

/**
 * {@link TimePickerDialog} used to pick up the time of the day ..
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * KEY_PARAM_MINUTE holds the minute value, under the key string "KEY_PARAM_MONTH".
     */
    private static final String KEY_PARAM_HOUR = "KEY_PARAM_HOUR";
    private static final String KEY_PARAM_MINUTE = "KEY_PARAM_MONTH";
    private static final String KEY_PARAM_ID = "KEY_PARAM_ID";


    /**
     * Creates a new instance of the TimePickerDialog.
     *
     * @param hour  Selected hour
     * @param minute Selected minute
     * @param id    used to distinguish the caller of the dialog
     */
    public static TimePickerFragment newInstance(int hour, int minute, int id) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_PARAM_HOUR, hour);
        args.putInt(KEY_PARAM_MINUTE, minute);
        args.putInt(KEY_PARAM_ID, id);

        timePickerFragment.setArguments(args);

        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();

        // This Dialog, with the date picker layout, is configured but never returned; the
        // TimePickerDialog below is what gets shown.
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        // Removes the Dialog's Title Bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the Dialog's content view.
        dialog.setContentView(R.layout.dialog_date_picker);


        // Disable Tap to Cancel
        setCancelable(false);

        // Consume the menu and search key presses
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true; // Pretend we processed it
                }
                //Dim the search keys
                else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true; // Pretend we processed it
                }

                return false; // Any other keys are still processed as normal
            }
        });

        // Use the time passed in the arguments as the default time in the picker
        Bundle arguments = getArguments();
        int hour = arguments.getInt(KEY_PARAM_HOUR);
        int minute = arguments.getInt(KEY_PARAM_MINUTE);


        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(context, R.style.MyAlertDialog, this, hour, minute, DateFormat.is24HourFormat(context));
    }

    public interface OnTimeSelectedListener {
        /**
         * Method called when the time is selected on the TimePickerDialog
         *
         * @param id   of the caller of the TimePickerDialog
         * @param date the time in milliseconds
         */
        void onTimeSelected(int id, long date);
    }

    /**
     * The result is today's date with the chosen hour and minute, as epoch milliseconds in the
     * default time zone.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Seconds and milliseconds keep their current values, so the same pick made twice can give
        // different results.
        calendar.set(Calendar.MINUTE, minute);
        OnTimeSelectedListener activity;
        // The hosting activity must implement OnTimeSelectedListener or this cast throws
        // ClassCastException; a target fragment is not consulted.
        activity = (OnTimeSelectedListener) getActivity();
        activity.onTimeSelected(getArguments().getInt(KEY_PARAM_ID), calendar.getTimeInMillis());
    }
}
