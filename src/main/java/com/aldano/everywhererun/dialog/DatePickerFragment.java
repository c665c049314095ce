package com.aldano.everywhererun.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

import java.util.Calendar;

/**
 * {@link DatePickerDialog} used to pick up the date of the day ..
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private static final String KEY_PARAM_YEAR = "KEY_PARAM_YEAR";
	private static final String KEY_PARAM_MONTH = "KEY_PARAM_MONTH";
	private static final String KEY_PARAM_DAY = "KEY_PARAM_DAY";
	private static final String KEY_PARAM_ID = "KEY_PARAM_ID";


	/**
	 * Creates a new instance of the DatePickerDialog.
	 *
	 * @param year Selected year
	 * @param month Selected month
	 * @param day Selected day
	 * @param id used to distinguish the caller of the dialog
	 */
	public static DatePickerFragment newInstance(int year, int month, int day, int id) {
		// Month is stored as given and passed straight to DatePickerDialog and Calendar, so it is
		// zero-based: 0 is January, 11 is December.
		DatePickerFragment datePickerFragment = new DatePickerFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_PARAM_YEAR, year);
		args.putInt(KEY_PARAM_MONTH, month);
		args.putInt(KEY_PARAM_DAY, day);
		args.putInt(KEY_PARAM_ID, id);

		datePickerFragment.setArguments(args);

		return datePickerFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context context = getContext();
		// This Dialog is configured but never returned; the DatePickerDialog built below is what
		// gets shown.
		Dialog dialog = new Dialog(context, R.style.MyDialog );
		// Removes the Dialog's Title Bar
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Sets the Dialog's content view.
		dialog.setContentView( R.layout.dialog_date_picker );


		// Disable Tap to Cancel
		setCancelable(false);

		// Consume the menu and search key presses
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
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

		// Use the date passed in the arguments as the default date in the picker
		Bundle arguments = getArguments();
		int year = arguments.getInt(KEY_PARAM_YEAR);
		int month = arguments.getInt(KEY_PARAM_MONTH);
		int day = arguments.getInt(KEY_PARAM_DAY);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(context, R.style.MyAlertDialog, this, year, month, day);
	}

	public interface OnDateSelectedListener {
		/**
		 * Method called when the date is selected on the DatePickerDialog
		 *
		 * @param id of the caller of the DatePickerDialog
		 * @param date the date in milliseconds
		 */
		void onDateSelected(int id, long date);
	}

	/**
	 * Reports the picked date as epoch milliseconds in the device's default time zone.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

		final Calendar calendar = Calendar.getInstance();
		// Only year, month and day are set, so hour, minute and second keep the current time of
		// day; callers comparing dates should not expect midnight.
		calendar.set(year, month, day);

		OnDateSelectedListener activity;
		// The hosting activity must implement OnDateSelectedListener, otherwise this cast throws
		// ClassCastException; a target fragment is not consulted.
		activity = (OnDateSelectedListener) getActivity();
		activity.onDateSelected(getArguments().getInt(KEY_PARAM_ID), calendar.getTimeInMillis());
	}
}
