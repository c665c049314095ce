package com.aldano.everywhererun.rateus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

public class RateUsDialog extends DialogFragment {

	private static final String TAG = RateUsDialog.class.getSimpleName();

	/**
	 * Callback when the user clicks the first button (Rate Us)
	 */
	public interface RateUsConfirmListener {
		/**
		 * Called whenever the user clicked the first button. This is confirmation that we want
		 * to show a Market page.
		 *
		 * @param resultCode Any integer value we want to use to identify the dialog
		 * @param extraData  the extra Bundle data provided (if any)
		 */
		void onFirstButtonClicked(int resultCode, Bundle extraData);
	}

	/**
	 * Callback when the user wants to be reminded at a later date.
	 */
	public interface RemindLaterListener {
		/**
		 * Called whenever the user clicked the second button. This is confirmation that they want
		 * to be reminded some point later.
		 *
		 * @param resultCode Any integer value we want to use to identify the dialog
		 * @param extraData  the extra Bundle data provided (if any)
		 */
		void onRemindLater(int resultCode, Bundle extraData);
	}

	/**
	 * Callback when the user does not want to rate us.
	 */
	public interface RateUsDeclineListener {
		/**
		 * Called whenever the user clicked the third button. This is a permanent decline, they
		 * will never be asked to rate us with the same dialog.
		 *
		 * @param resultCode Any integer value we want to use to identify the dialog
		 * @param extraData  the extra Bundle data provided (if any)
		 */
		void onRateUsDeclined(int resultCode, Bundle extraData);
	}

	private static final String KEY_PARAM_TITLE = "KEY_PARAM_TITLE";
	private static final String KEY_PARAM_QUESTION = "KEY_PARAM_QUESTION";
	private static final String KEY_PARAM_ID = "KEY_PARAM_ID";
	private static final String KEY_EXTRA_BUNDLE_ID = "KEY_EXTRA_BUNDLE_ID";

	/**
	 * The extra bundle may be null; it is handed back unchanged to whichever listener receives a
	 * button click.
	 */
	public static RateUsDialog newInstance(String title, String content, int id,
	                                       Bundle extraBundle) {
		RateUsDialog f = new RateUsDialog();
		Bundle args = new Bundle();

		args.putString(KEY_PARAM_TITLE, title);
		args.putString(KEY_PARAM_QUESTION, content);
		args.putInt(KEY_PARAM_ID, id);
		args.putBundle(KEY_EXTRA_BUNDLE_ID, extraBundle);

		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rate_us);

		String title = getArguments().getString(KEY_PARAM_TITLE);
		((TextView) dialog.findViewById(R.id.dialog_path)).setText(title);

		String content = getArguments().getString(KEY_PARAM_QUESTION);
		((TextView) dialog.findViewById(R.id.dialog_question)).setText(content);

		final int id = getArguments().getInt(KEY_PARAM_ID);

		// Not cancelable, so the user must pick one of the three buttons to leave the dialog.
		setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Search and Menu keys are consumed so they cannot act on the dialog; all other
				// keys pass through.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				}
				return false;
			}
		});

		setupButtons(id, dialog);
		return dialog;
	}

	private void setupButtons(final int requestCode, Dialog dialog) {
		Button rateButton = dialog.findViewById(R.id.Button01);
		Button laterButton = dialog.findViewById(R.id.Button02);
		Button declineButton = dialog.findViewById(R.id.Button03);

		// Read once and captured by all three click handlers.
		final Bundle extraBundle = getArguments().getBundle(KEY_EXTRA_BUNDLE_ID);

		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RateUsConfirmListener cb;
				// The activity is checked before the target fragment, so an activity that
				// implements the listener takes the callback instead of the fragment.
				if (getActivity() instanceof RateUsConfirmListener) {
					cb = (RateUsConfirmListener) getActivity();
				} else if (getTargetFragment() instanceof RateUsConfirmListener) {
					cb = (RateUsConfirmListener) getTargetFragment();
				} else {
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}

				// A listener failure is printed and the dialog is still dismissed, so it never
				// stays stuck on screen.
				try {
					cb.onFirstButtonClicked(requestCode, extraBundle);
				} catch (Exception e) {
					e.printStackTrace();
					getActivity();
				}
				dismiss();
			}
		});

		laterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemindLaterListener cb;

				if (getActivity() instanceof RemindLaterListener) {
					cb = (RemindLaterListener) getActivity();
				} else if (getTargetFragment() instanceof RemindLaterListener) {
					cb = (RemindLaterListener) getTargetFragment();
				} else {
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}

				try {
					cb.onRemindLater(requestCode, extraBundle);
				} catch (Exception e) {
					e.printStackTrace();
					getActivity();
				}

				dismiss();
			}
		});

		declineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RateUsDeclineListener cb;
				if (getActivity() instanceof RateUsDeclineListener) {
					cb = (RateUsDeclineListener) getActivity();
				} else if (getTargetFragment() instanceof RateUsDeclineListener) {
					cb = (RateUsDeclineListener) getTargetFragment();
				} else {
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}

				try {
					cb.onRateUsDeclined(requestCode, extraBundle);
				} catch (Exception e) {
					e.printStackTrace();
					getActivity();
				}
				dismiss();
			}
		});
	}
}
