/*
 * Shows a modal dialog for editing a height that is stored in centimetres, letting the user type
 * it either in centimetres or in feet and inches, depending on the unit string passed in.
 * newInstance puts the id, the height and the unit into the fragment arguments. onCreateDialog
 * reads them, shows one of the two input layouts, fills it through setHeightFields and wires the
 * buttons. On OK the text is converted back to centimetres and handed, with the id, to the
 * activity or target fragment that implements HeightDialogListener. The unit field is read first
 * and then shared by setHeightFields and getHeightInCm.
 */
package com.aldano.everywhererun.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

public class HeightDialogFragment extends DialogFragment {
	private static final String TAG = HeightDialogFragment.class
			.getSimpleName();

	/**
	 * Receives the id given to newInstance, returned unchanged, and the entered height in
	 * centimetres.
	 */
	public interface HeightDialogListener {
		void onHeightSet(final int id, final double heightInCm);
	}

	private EditText cmEdit;
	private EditText feetEdit;
	private EditText inchEdit;
	String unit;
	/**
	 * Only one of the two input layouts is shown, chosen by unit.
	 */
	private LinearLayout feetLayout;
	private LinearLayout cmLayout;

	/**
	 * Returns centimetres: "KM" parses the centimetre field as is, and "MILES"
	 * converts, e.g. 5 ft 10 in gives 70 in, or 177.8 cm. Empty or non-numeric fields throw
	 * NumberFormatException, and any other unit gives 0.
	 */
	private double getHeightInCm() {
		if (unit.equals("KM")) {
			return Double.parseDouble(cmEdit.getText().toString());
		} else if (unit.equals("MILES")) {
			int feet = Integer.parseInt(feetEdit.getText().toString());
			int inches = Integer.parseInt(inchEdit.getText().toString());
			return UnitConverter.feetInchesToCm(feet, inches);
		}

		return 0;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		final Dialog d = new Dialog(getActivity(), R.style.MyDialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_user_profile_height);

		// These arguments come from newInstance, and the height is in centimetres.
		final int id = getArguments().getInt(HeightDialogFragment.KEY_PARAM_ID);
		final double height = getArguments().getDouble(
				HeightDialogFragment.KEY_PARAM_HEIGHT);

		TextView header = (TextView) d
				.findViewById(R.id.heightDialogHeader);
		String title = getString(R.string.my_profile_height_header);
		String formattedTitle = UnitFormatter.formatHeightTitle(getActivity(),
				title);
		header.setText(formattedTitle);

		cmEdit = (EditText) d
				.findViewById(R.id.profileHeightCmEdt);
		
		feetEdit = (EditText) d
				.findViewById(R.id.profileHeightFeetEdt);
		// A keystroke is rejected if the field's whole resulting text would fall outside 1 to 8
		// feet or 0 to 11 inches, and that includes clearing the field.
		feetEdit.setFilters(new InputFilter[] { new IntRangeFilter("1","8") });
		
		inchEdit = (EditText) d
				.findViewById(R.id.profileHeightInchEdt);
		inchEdit.setFilters(new InputFilter[] { new IntRangeFilter("0","11") });
		
		feetLayout = d.findViewById(R.id.heightFeetLayout);
		cmLayout = d.findViewById(R.id.heightCmLayout);

		unit = getArguments().getString(HeightDialogFragment.KEY_PARAM_UNIT);
		// unit must be non-null because equals is called on it. For a unit other than KM or MILES,
		// the layouts keep their defaults and OK yields 0 cm.
		if (unit.equals("KM")) {
			feetLayout.setVisibility(View.GONE);
			cmLayout.setVisibility(View.VISIBLE);
			cmEdit.requestFocus();

		} else if (unit.equals("MILES")) {
			feetLayout.setVisibility(View.VISIBLE);
			cmLayout.setVisibility(View.GONE);
			feetEdit.requestFocus();
		}
		
		// This call must come after unit is assigned, because setHeightFields branches on it.
		setHeightFields(height);

		// The back key and touches outside no longer close the dialog, which leaves the two
		// buttons as the only way to close it.
		setCancelable(false);
		d.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent keyEvent) {
				// Returning true consumes the search and menu keys, and every other key goes on to
				// the default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}

				return false;
			}
		});

		setupButtons(id, d);

		return d;
	}

	private final static String KEY_PARAM_ID = "KEY_PARAM_ID";

	private final static String KEY_PARAM_HEIGHT = "KEY_PARAM_HEIGHT";
	private final static String KEY_PARAM_UNIT = "KEY_PARAM_UNIT";

	public static HeightDialogFragment newInstance(int id, double height,
			String unit) {

		final HeightDialogFragment f = new HeightDialogFragment();

		final Bundle args = new Bundle();
		args.putInt(KEY_PARAM_ID, id);
		args.putDouble(KEY_PARAM_HEIGHT, height);
		args.putString(KEY_PARAM_UNIT, unit);
		f.setArguments(args);

		return f;
	}

	private void setHeightFields(double height) {

		if (unit.equals("KM")) {
			// The value is truncated, so 177.8 cm shows as 177.
			cmEdit.setText(String.valueOf((int) height));

		} else if (unit.equals("MILES")) {
			// For example, 180 cm gives 70.87 in, which gives 5 ft and 10 in, both truncated.
			double inches = UnitConverter.cmToInches(height);
			int feet = UnitConverter.inchesToFeet(inches);
			int inchesLeft = UnitConverter.remainingInches(inches);

			feetEdit.setText(String.valueOf(feet));
			inchEdit.setText(String.valueOf(inchesLeft));

		}
	}

	private void setupButtons(final int id, Dialog d) {
		Button okButton = d.findViewById(R.id.Button01);
		Button cancelButton = d.findViewById(R.id.Button02);

		// Both buttons get a listener here.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// return it to either activity or parent fragment
				HeightDialogListener dialogListener = null;
				// The hosting activity is checked before the target fragment. If neither
				// implements the interface, the dialog closes and nothing is reported.
				if (getActivity() instanceof HeightDialogListener) {
					dialogListener = (HeightDialogListener) getActivity();
				} else if (getTargetFragment() instanceof HeightDialogListener) {
					dialogListener = (HeightDialogListener) getTargetFragment();
				} else {
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}

				// If a field is empty or not a number, parsing throws. The exception is printed,
				// the listener is not called and the dialog still closes.
				try {
					double height = getHeightInCm();
					dialogListener.onHeightSet(id, height);

				} catch (Exception e) {
					e.printStackTrace();

					getActivity();
				}

				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
