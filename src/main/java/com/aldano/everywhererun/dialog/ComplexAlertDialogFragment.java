package com.aldano.everywhererun.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.AppUtils;

/**
 * {@link DialogFragment} showing an alert with one or two buttons.
 */
public class ComplexAlertDialogFragment extends DialogFragment {
	private static final String TAG = ComplexAlertDialogFragment.class.getSimpleName();

	private static final String KEY_PARAM_TITLE = "KEY_PARAM_TITLE";
	private static final String KEY_PARAM_MESSAGE = "KEY_PARAM_MESSAGE";
	private static final String KEY_PARAM_ID = "KEY_PARAM_ID";
	private static final String KEY_EXTRA_BUNDLE_ID = "KEY_EXTRA_BUNDLE_ID";
	private static final String KEY_PARAM_DIALOG_TYPE = "KEY_PARAM_DIALOG_TYPE";
	private static final String KEY_EXTRA_CANCELABLE = "KEY_EXTRA_CANCELABLE";

	private Button firstButton;
	private Button secondButton;

	public ComplexAlertDialogFragment() {
	}

	/**
	 * All values go into the arguments Bundle so they survive the fragment being recreated by the
	 * framework; fields set here would be lost.
	 */
	public static ComplexAlertDialogFragment newInstance(String title, String message, int id, Bundle extra, ButtonType dialogType, boolean isCancelable) {
		ComplexAlertDialogFragment complexAlertDialogFragment = new ComplexAlertDialogFragment();

		Bundle args = new Bundle();
		args.putString(KEY_PARAM_TITLE, title);
		args.putString(KEY_PARAM_MESSAGE, message);
		args.putInt(KEY_PARAM_ID, id);
		args.putBundle(KEY_EXTRA_BUNDLE_ID, extra);
		args.putSerializable(KEY_PARAM_DIALOG_TYPE, dialogType);
		args.putBoolean(KEY_EXTRA_CANCELABLE, isCancelable);

		complexAlertDialogFragment.setArguments(args);

		return complexAlertDialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The returned base dialog is discarded; a custom Dialog with the app style replaces it.
		super.onCreateDialog(savedInstanceState);

		// Overwritten the onCreateDialog() to use our own layout.
		Dialog dialog = new Dialog( getActivity(), R.style.MyDialog );
		// Removes the Dialog's Title Bar
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Sets the Dialog's content view which should be a compound view (read: defined in an xml file)
		dialog.setContentView( R.layout.dialog_complex_alert );

		// Get Arguments passed in
		String title = getArguments().getString(KEY_PARAM_TITLE);
		String message = getArguments().getString(KEY_PARAM_MESSAGE);

		// Number of buttons to show
		ButtonType buttonType = (ButtonType) getArguments().getSerializable(KEY_PARAM_DIALOG_TYPE);

		// Useful this get the id of the caller
		final int id = getArguments().getInt(KEY_PARAM_ID);

		// The framework applies this flag to the dialog it shows, so it must be set here rather
		// than on the Dialog object directly.
		boolean isCancelable = getArguments().getBoolean(KEY_EXTRA_CANCELABLE);
		setCancelable(isCancelable);

		// Gets the view of the dialog
		TextView textview = dialog.findViewById( R.id.dialogText );
		textview.setText( message ); // Text to be displayed on the dialog box
		TextView titleView = dialog.findViewById(R.id.dialogTitle);
		// An empty or null title hides the title view and gives the message 24dp padding on all
		// sides so it does not sit flush with the dialog edge.
		if(!TextUtils.isEmpty(title))
			titleView.setText(title); // Text to be displayed on the title.
		else {
			titleView.setVisibility(View.GONE);
			int padding = AppUtils.dpToPx(24, getContext());
			textview.setPadding(padding,padding,padding,padding);

		}

		// Gets the buttons of the dialog
		firstButton = dialog.findViewById( R.id.Button01 );
		secondButton = dialog.findViewById( R.id.Button02 );

		// A null button type throws here, so newInstance must always be given ONE_BUTTON or
		// TWO_BUTTONS.
		switch (buttonType) {
			case ONE_BUTTON:
				firstButton.setVisibility(View.VISIBLE);
				secondButton.setVisibility(View.GONE);
				break;

			case TWO_BUTTONS:
				firstButton.setVisibility(View.VISIBLE);
				secondButton.setVisibility(View.VISIBLE);
				break;
		}

		// Consume the menu and search key presses
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Returning true swallows the menu and search keys; back and all other keys still
			// reach the dialog, so cancelable handling is unaffected.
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




		// let's bind them to the activity callbacks.
		bindButtons(id, dialog);

		return dialog;
	}

	public interface OnFirstButtonListener {
		void onFirstButtonClicked(int id, Bundle extra);
	}

	public interface OnSecondButtonListener {
		void onSecondButtonClicked(int id, Bundle extra);

	}

	/**
	 * Bind buttons first and second actions to Activity/Target method callbacks
	 *
	 * @param id used to distinguish the caller of the dialog
	 */
	private void bindButtons(final int id, final Dialog dialog) {
		// The extra Bundle may be null and is passed to the listener unchanged.
		final Bundle extra = getArguments().getBundle(KEY_EXTRA_BUNDLE_ID);
		firstButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				OnFirstButtonListener listener;

				// The hosting activity takes priority over the target fragment when both implement
				// the listener.
				if (getActivity() instanceof OnFirstButtonListener) {
					listener = (OnFirstButtonListener) getActivity();
				} else if (getTargetFragment() instanceof OnFirstButtonListener) {
					listener = (OnFirstButtonListener) getTargetFragment();
				} else {
					// With no listener the click still dismisses the dialog, so the user is never
					// stuck.
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}
				// An exception from the callback is only printed, so the dialog is dismissed even
				// if the caller fails.
				try {
					listener.onFirstButtonClicked(id, extra);
				} catch (Exception e) {
					e.printStackTrace();
					getActivity();
				}

				dismiss();
			}
		});


		secondButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				OnSecondButtonListener listener;

				// Same lookup order as the first button: activity, then target fragment, else just
				// dismiss.
				if (getActivity() instanceof OnSecondButtonListener) {
					listener = (OnSecondButtonListener) getActivity();
				} else if (getTargetFragment() instanceof OnSecondButtonListener) {
					listener = (OnSecondButtonListener) getTargetFragment();
				} else {
					Log.d(TAG, "The caller must register the listeners");
					getActivity();
					dismiss();
					return;
				}
				try {
					listener.onSecondButtonClicked(id, extra);
				} catch (Exception e) {
					e.printStackTrace();
					getActivity();
				}

				dismiss();
			}
		});


	}


}
