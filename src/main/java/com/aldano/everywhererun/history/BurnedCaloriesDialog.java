/*
 * Shows a non-cancelable dialog with a text field prefilled with a workout's burned calories. When
 * OK is pressed, it reports the parsed number with the workout id to the host activity, which must
 * implement BurnedCaloriesListener. newInstance stores both values in the fragment arguments.
 * onCreateDialog builds the window, and setupViews reads the values back, fills the field and
 * binds the activity as listener before any click can arrive.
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
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

public class BurnedCaloriesDialog extends DialogFragment {

	private Activity activity;
	private BurnedCaloriesListener listener;
	private EditText caloriesEditText;
	private int workoutId;
	private int burnedCalories;

	public interface BurnedCaloriesListener {
		void onBurnedCaloriesSet(final int id, final int burnedCalories);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_history_burned_calories);
		// Because the dialog cannot be cancelled, back presses and outside taps do not close it,
		// so OK is the only way out and the listener is called each time it closes.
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

	/**
	 * The values go into the argument bundle rather than into fields so they survive the fragment
	 * being recreated.
	 */
	public static BurnedCaloriesDialog newInstance(final int burnedCalories, final int id) {
		BurnedCaloriesDialog dialog = new BurnedCaloriesDialog();
		Bundle args = new Bundle();
		args.putInt("KEY_PARAM_BURNED_CALORIES", burnedCalories);
		args.putInt("KEY_PARAM_ID", id);
		dialog.setArguments(args);
		return dialog;
	}

	private void setupViews(Dialog dialog) {
		final Button ok = dialog.findViewById(R.id.ButtonOk);
		ok.setOnClickListener(okClickListener);
		caloriesEditText = dialog.findViewById(R.id.historyEditTextBurnedCalories);
		workoutId = getArguments().getInt("KEY_PARAM_ID");
		burnedCalories = getArguments().getInt("KEY_PARAM_BURNED_CALORIES"); 
		caloriesEditText.setText(String.valueOf(burnedCalories));
		// Throws ClassCastException here if the host activity does not implement
		// BurnedCaloriesListener.
		listener = (BurnedCaloriesListener) activity;
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts from the original value, so bad input such as "12abc" or an empty field
			// reports the prefilled calories unchanged after the warning toast.
			int calories = burnedCalories;
			try {			
				calories = Integer.valueOf(caloriesEditText.getText().toString());
			} catch (NumberFormatException e) {
				// keep the previous value if the input is not a number
				e.printStackTrace();
				Toast.makeText(activity, getString(R.string.invalid_fields_warning), Toast.LENGTH_LONG).show();
			}
			
			listener.onBurnedCaloriesSet(workoutId, calories);
			dismiss();
		}
	};
}
