package com.aldano.everywhererun.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

/**
 * {@link DialogFragment} showing a progress message.
 */
public class ProgressDialogFragment extends DialogFragment {
	private static final String KEY_EXTRA_PARAM_ID = "KEY_EXTRA_PARAM_ID";
	private static final String KEY_EXTRA_MESSAGE = "KEY_EXTRA_MESSAGE";
	private static final String KEY_EXTRA_CANCELABLE = "KEY_EXTRA_CANCELABLE";

	public ProgressDialogFragment() {
	}

	/**
	 * Creates a new instance of ProgressDialogFragment
	 *
	 * @param id used to distinguish the caller of the dialog
	 *
	 * @param message the message to be shown in the dialog. If the message is null or empty,
	 *                the layout's default message is kept
	 *
	 * @param isCancelable If the dialog can be cancelable or not.
	 *
	 * @return a new instance of the dialog
	 */
	public static ProgressDialogFragment newInstance(int id, String message, boolean isCancelable) {
		ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_EXTRA_PARAM_ID, id);
		args.putString(KEY_EXTRA_MESSAGE, message);
		args.putBoolean(KEY_EXTRA_CANCELABLE, isCancelable);

		progressDialogFragment.setArguments(args);

		return progressDialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base dialog is discarded in favour of a custom Dialog using the app style and
		// progress layout.
		super.onCreateDialog(savedInstanceState);

		// Overwritten the onCreateDialog() to use our own layout.
		Dialog dialog = new Dialog( getActivity(), R.style.MyDialog );
		// Removes the Dialog's Title Bar
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Sets the Dialog's content view. Our global progress dialog.
		dialog.setContentView( R.layout.dialog_progress );


		// Get the id of the caller
		int id = getArguments().getInt(KEY_EXTRA_PARAM_ID);

		boolean isCancelable = getArguments().getBoolean(KEY_EXTRA_CANCELABLE);
		// The framework applies this to the shown dialog; when false, back and outside taps do not
		// close it, so the caller must dismiss it.
		setCancelable(isCancelable);

		bindMessage(dialog);


		return dialog;
	}

	/**
	 * Modifies the dialog message. If the message is empty,a default message would be shown in
	 * the dialog.
	 *
	 * @param dialog the dialog who's message view will be adjusted.
	 *
	 */
	private void bindMessage(Dialog dialog) {
		TextView textMessage = dialog.findViewById(R.id.tvMessage);
		String message = getArguments().getString(KEY_EXTRA_MESSAGE);
		// A null or empty message leaves the text from the layout in place.
		if (!TextUtils.isEmpty(message)) {
			textMessage.setText(message);
		}

	}
}
