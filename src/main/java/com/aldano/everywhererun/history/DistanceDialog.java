/*
 * Lets the user edit a workout's distance in the unit chosen in Settings, while the caller and the
 * listener always deal in kilometres. newInstance stores the km distance and the workout id.
 * setupViews sets the header title, converts the km value into the display unit for the number
 * widget and binds the host activity as DistanceListener. On OK, getDistanceInKm converts the
 * widget value back to km before onDistanceSet is called and the dialog is dismissed.
 */
package com.aldano.everywhererun.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.numberwidgets.NumberWidget;

import app.units.UnitFormatter;

import java.security.InvalidParameterException;

public class DistanceDialog extends DialogFragment {

	private Activity activity;
	private DistanceListener listener;
	private int workoutId;
	private NumberWidget distanceWidget;

	public interface DistanceListener {
		void onDistanceSet(final int id, double distanceInKm);
	}

	/**
	 * The history_distance string is used as a format pattern whose placeholder receives the unit
	 * name; for any unit other than "KM" or "MILES" the pattern is returned unformatted.
	 */
	private String getDistanceTitle() {
		String distanceTitle = getString(R.string.history_distance);
		if (Settings.getDistanceUnit(activity).equals("KM")) {
			distanceTitle = String.format(distanceTitle, getString(R.string.distance_unit_kms));
		} else if (Settings.getDistanceUnit(activity).equals("MILES")) {
			distanceTitle = String.format(distanceTitle, getString(R.string.distance_unit_miles));
		}
		return distanceTitle;
	}

	private Double getDistanceInKm() {
		// The entered distance is whatever stopRepeat returns from the widget, in the display
		// unit.
		double distanceDouble = distanceWidget.stopRepeat();
		System.out.println("getDistance=" + distanceDouble);
		// always store the distance in Km
		if (Settings.getDistanceUnit(activity).equals("KM")) {
			// if the distance unit is KM, there is no need to do any conversion
		} else if (Settings.getDistanceUnit(activity).equals("MILES")) {
			// convert miles to Km
			distanceDouble = UnitFormatter.milesToMeters(distanceDouble) / 1000;
		} else {
			// An unrecognised unit fails on OK with InvalidParameterException instead of passing
			// on a value in an unknown unit. The miles branch converts to metres and divides by
			// 1000, so what reaches the listener is km.
			throw new InvalidParameterException();
		}
		return distanceDouble;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_history_distance);
		setCancelable(false);
		// swallow the menu and search keys
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
					return true; // Pretend we processed it
				}
				return false; // Any other keys are still processed as normal
			}
		});
		setupViews(dialog);
		return dialog;
	}

	public static DistanceDialog newInstance(double distanceInKm, final int id) {
		DistanceDialog dialog = new DistanceDialog();
		Bundle args = new Bundle();
		args.putDouble("KEY_PARAM_DISTANCE_IN_KM", distanceInKm);
		args.putInt("KEY_PARAM_ID", id);
		dialog.setArguments(args);
		return dialog;
	}

	private void setupViews(Dialog dialog) {
		final Button ok = dialog.findViewById(R.id.ButtonOk);
		ok.setOnClickListener(okClickListener);
		distanceWidget = dialog.findViewById(R.id.historyNumberWidgetDistance);
		workoutId = getArguments().getInt("KEY_PARAM_ID");
		double distanceInKms = getArguments().getDouble("KEY_PARAM_DISTANCE_IN_KM");
		String distanceTitle = getDistanceTitle();
		final TextView distanceUnitTextView = dialog.findViewById(R.id.historyDistanceWorkoutHeader);
		distanceUnitTextView.setText(distanceTitle);
		setDistance(distanceInKms);
		// Throws ClassCastException if the host activity does not implement DistanceListener.
		listener = (DistanceListener) activity;
	}

	private void setDistance(double distanceInKms) {
		// if we're in different distance units, convert the value from Km
		if (Settings.getDistanceUnit(activity).equals("KM")) {
			// if the distance unit is KM, there is no need to do any conversion
		} else if (Settings.getDistanceUnit(activity).equals("MILES")) {
			// convert meters to miles
			System.out.println("setDistance with DISTANCE_UNIT_MILES");
			// Km are multiplied by 1000 first because the formatter converts from metres; for
			// example, 5 km becomes 5000 m before the conversion to miles.
			distanceInKms = UnitFormatter.metersToMiles(distanceInKms * 1000);
		} else {
			// For an unrecognised unit the widget starts at 0, and pressing OK then throws in
			// getDistanceInKm.
			distanceInKms = 0;
		}
		distanceWidget.setValue(distanceInKms);
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// always store the distance in Km
			double distanceInKms = getDistanceInKm();
			listener.onDistanceSet(workoutId, distanceInKms);
			dismiss();
		}
	};
}
