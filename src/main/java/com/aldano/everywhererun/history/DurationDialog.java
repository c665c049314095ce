/*
 * Shows a non-cancelable dialog where a time widget edits a workout's duration in milliseconds and
 * reports the result to the host activity, which must implement DurationListener. The duration and
 * workout id travel in the fragment arguments from newInstance to setupViews, which loads the
 * widget. OK reads the widget back and calls onDurationSet with the same id.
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

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;
import com.aldano.numberwidgets.TimeWidget;

public class DurationDialog extends DialogFragment {

	private Activity activity;
	private DurationListener listener;
	private int workoutId;
	private TimeWidget timeWidget;

	public interface DurationListener {
		void onDurationSet(final int id, final long durationInMillis);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_history_duration);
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

	public static DurationDialog newInstance(long durationInMillis, final int id) {
		DurationDialog dialog = new DurationDialog();
		Bundle args = new Bundle();
		args.putLong("KEY_PARAM_TIME_IN_MILLIS", durationInMillis);
		args.putInt("KEY_PARAM_ID", id);
		dialog.setArguments(args);
		return dialog;
	}

	private void setupViews(Dialog dialog) {
		final Button ok = dialog.findViewById(R.id.ButtonOk);
		ok.setOnClickListener(okClickListener);
		workoutId = getArguments().getInt("KEY_PARAM_ID");
		// getLong returns 0 when the key is missing, so a dialog created without newInstance
		// starts at zero duration.
		long durationInMillis = getArguments().getLong("KEY_PARAM_TIME_IN_MILLIS");
		System.out.println("received duration=" + durationInMillis);
		timeWidget = dialog.findViewById(R.id.historyDurationWidget);
		timeWidget.setTime(durationInMillis);
		// Throws ClassCastException if the host activity does not implement DurationListener.
		listener = (DurationListener) activity;
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The value passed on is whatever stopRepeat returns from the widget, in milliseconds
			// as onDurationSet expects.
			long durationInMillis = timeWidget.stopRepeat();
			listener.onDurationSet(workoutId, durationInMillis);
			dismiss();
		}
	};
}
