/*
 * Shows a modal dialog for editing a weight that is stored in kilograms and typed in kilograms or
 * pounds. newInstance puts the id, the weight and the unit into the arguments. onCreateDialog
 * fills the field through UnitFormatter, and the OK button parses the text back through
 * getWeightInKg. The result goes, with the id, to the activity or target fragment that implements
 * WeightDialogListener, and the dialog then closes. The prefill follows the saved distance setting
 * while parsing follows the unit argument, so a value only round-trips when the two agree.
 */
package com.aldano.everywhererun.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

public class WeightDialogFragment extends DialogFragment {
	private static final String TAG = WeightDialogFragment.class
			.getSimpleName();

	/**
	 * onHeightSet here carries a weight in kilograms, together with the id given to newInstance.
	 */
	public interface WeightDialogListener {
		void onHeightSet(final int id, final double weightInKg);
	}

	private EditText weightEdit;

	private String unit;

	/**
	 * Parses the field, so "165,3" with MILES becomes 165.3 lbs and then 74.98 kg. Empty or
	 * non-numeric text throws NumberFormatException, and a unit other than KM or MILES gives 0.
	 */
	private double getWeightInKg() {
		String input = weightEdit.getText().toString();
		if (input.contains(",")) {
			// accept a comma as decimal separator
			input = input.replace(",", ".");
		}

		double weight = Double.parseDouble(input);

		if (unit.equals("KM")) {
			return weight;
		} else if (unit.equals("MILES")) {
			return UnitConverter.lbsToKg(weight);
		}

		return 0;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		final Dialog d = new Dialog(getActivity(), R.style.MyDialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_user_profile_weight);

		final int id = getArguments()
				.getInt(WeightDialogFragment.KEY_PARAM_ID);
		final double weight = getArguments().getDouble(
				WeightDialogFragment.KEY_PARAM_WEIGHT);
		// unit must be non-null and must be set before getWeightInKg runs, because both compare it
		// with equals.
		unit = getArguments().getString(
				WeightDialogFragment.KEY_PARAM_UNIT);

		TextView header = (TextView) d
				.findViewById(R.id.weightDialogHeader);
		String title = getString(R.string.my_profile_weight_header);
		String formattedTitle = UnitFormatter.formatWeightTitle(getActivity(),
				title);
		header.setText(formattedTitle);

		weightEdit = (EditText) d
				.findViewById(R.id.profileWeightEdt);
		
		// The field shows at most one decimal, in the unit from Settings rather than the unit
		// argument, so 72.46 kg in KM shows as 72.5.
		String formattedWeight = UnitFormatter.formatWeightValue(getActivity(), weight);
		weightEdit.setText(formattedWeight);

		// The back key and touches outside no longer close the dialog, which leaves the two
		// buttons as the only way to close it.
		setCancelable(false);

		d.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dlg, int keyCode,
					KeyEvent keyEvent) {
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

	private final static String KEY_PARAM_WEIGHT = "KEY_PARAM_WEIGHT";
	private final static String KEY_PARAM_UNIT = "KEY_PARAM_UNIT";

	public static WeightDialogFragment newInstance(int id, double weight,
			String unit) {

		final WeightDialogFragment f = new WeightDialogFragment();

		final Bundle args = new Bundle();
		args.putInt(KEY_PARAM_ID, id);
		args.putDouble(KEY_PARAM_WEIGHT, weight);
		args.putString(KEY_PARAM_UNIT, unit);

		f.setArguments(args);

		return f;
	}

	private void setupButtons(final int id, Dialog d) {
		
		
		Button okButton = d.findViewById(R.id.Button01);
		Button cancelButton = d.findViewById(R.id.Button02);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// return it to either activity or parent fragment
				WeightDialogListener dialogListener = null;
				// The hosting activity is checked before the target fragment. If neither
				// implements the interface, the dialog closes and nothing is reported.
				if (getActivity() instanceof WeightDialogListener) {
					dialogListener = (WeightDialogListener) getActivity();
				} else if (getTargetFragment() instanceof WeightDialogListener) {
					dialogListener = (WeightDialogListener) getTargetFragment();
				} else {
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}

				// If parsing fails, the exception is printed, the listener is not called and the
				// dialog still closes.
				try {
					double weight = getWeightInKg();
					dialogListener.onHeightSet(id, weight);

				} catch (Exception e) {
					e.printStackTrace();

					getActivity();
				}

				dismiss();
			}
		});
	}
}
