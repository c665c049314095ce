package com.aldano.everywhererun.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldano.everywhererun.R;

/**
 * Progress dialog that downloads a workout's points on a background thread and reports to the
 * hosting activity when the download loop ends.
 */
public class LoadingPointsDialog extends DialogFragment {

	static final String TAG = LoadingPointsDialog.class.getSimpleName();
	
	public interface LoadFinishedListener {
		void onLoadFinished();
	}
	
	
	private LoadFinishedListener listener;
	Activity activity;
	private boolean downloadStarted;
	

	/**
	 * Called from the download thread; the listener fires before dismissal, and a failing dismiss
	 * is only logged so the listener call is never lost. The dismissal is allowed after the
	 * activity saved its state, so a download ending in the background still closes the dialog.
	 */
	final void notifyAndDismiss() {

		if (listener != null) {
			listener.onLoadFinished();
		}

		try {
			dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);

		TextView tvMessage = dialog.findViewById(R.id.tvMessage);
		tvMessage.setText(getString(R.string.loading_data));

		activity = getActivity();

		// swallow the menu and search keys
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
					return true; // Pretend we processed it
				}
				return false; // Any other keys are still processed as normal
			}
		});

		// The hosting activity must implement LoadFinishedListener or this cast throws
		// ClassCastException.
		listener = (LoadFinishedListener) activity;
		// Not cancelable, so the dialog stays up until the download thread calls notifyAndDismiss.
		setCancelable(false);
		// Kept across a recreation, so the one download thread reports to this instance and its
		// new activity, and no second download starts.
		setRetainInstance(true);
		// Requires the arguments set by newInstance; without them getArguments() is null and this
		// throws.
		if (!downloadStarted) {
			downloadStarted = true;
			startDownload(getArguments().getLong("KEY_WORKOUT_ITEM_ID"), getArguments().getLong("KEY_WORKOUT_ITEM_EXTERNAL_ID"), getArguments().getString("KEY_SESSION_ID"));
		}
		return dialog;
	}

	private void startDownload(long workoutItemId, final long externalId, final String sessionId) {
		PointsDownloader downloader = new PointsDownloader(this, workoutItemId, sessionId, externalId);
		Thread t = new Thread(downloader);
		t.start();
	}

	public static LoadingPointsDialog newInstance(long workoutItemId, final long externalId, final String sessionId) {
		LoadingPointsDialog dialog = new LoadingPointsDialog();
		Bundle args = new Bundle();
		args.putLong("KEY_WORKOUT_ITEM_ID", workoutItemId);
		args.putLong("KEY_WORKOUT_ITEM_EXTERNAL_ID", externalId);
		args.putString("KEY_SESSION_ID", sessionId);
		dialog.setArguments(args);
		return dialog;
	}
}
