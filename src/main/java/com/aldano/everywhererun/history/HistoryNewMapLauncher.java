/*
 * Checks the launch extras and the Google Play Services state before opening HistoryMapNew for a
 * workout, and finishes itself once it has done so or has shown an error. onCreate requires both
 * WORKOUT_ID and KEY_IS_THERE_AN_ERROR; a true error flag, missing extras or an unsupported device
 * end with a toast. A services problem the user can fix shows a dialog whose button opens the
 * store listing, and onActivityResult checks again when the user returns.
 */
package com.aldano.everywhererun.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.dialog.SimpleInfoDialogFragment;

public class HistoryNewMapLauncher extends U4fitActivity implements SimpleInfoDialogFragment.OnButtonClickListener, SimpleInfoDialogFragment.DismissListener {

	private long workoutId;
	/**
	 * Set once the store is opened, so dismissing the dialog does not close this screen.
	 */
	private boolean playServicesRedirected;

	private void handleInitResult(boolean error) {
		if (error) {
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			finish();
		} else if (isPlayServicesAvailable()) {
			openMapActivity();
		}
	}

	private boolean isPlayServicesAvailable() {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int resp = availability.isGooglePlayServicesAvailable(this);
		// Both failure paths return false; only the user-fixable one keeps the activity open,
		// waiting on the dialog.
		if (resp != ConnectionResult.SUCCESS) {
			if (availability.isUserResolvableError(resp)) {
				//Should update or enable Play Services
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment prev = fragmentManager.findFragmentByTag("FRAGMENT_INFO_TAG");
				// The tag check keeps a second dialog from being added while one is already shown.
				if (prev == null) {
					SimpleInfoDialogFragment info = SimpleInfoDialogFragment
							.newInstance(
									10,
									getString(R.string.update_play_services_title),
									getString(R.string.update_play_services),
									getString(R.string.rt_refresh_request),
									null,
									true
							);
					info.show(fragmentManager, "FRAGMENT_INFO_TAG");
				}

			} else {//Not compatible device
				Toast.makeText(this, getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
				finish();
			}
			return false;
		} else {//Google Play Services available
			return true;
		}
	}

	private void openMapActivity() {
		//We have Google Play Services available
		Intent mapIntent = new Intent(this, HistoryMapNew.class);
		mapIntent.putExtra("WORKOUT_ID", workoutId);
		startActivity(mapIntent);
		finish();
	}

	@Override
	public void onButtonClicked(int buttonCode, Bundle settings) {
		playServicesRedirected = true;
		Intent mPlayStoreIntent = null;
		try {
			mPlayStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
			startActivityForResult(mPlayStoreIntent, 400);
		} catch (ActivityNotFoundException mActivityNotFoundException) {
			mPlayStoreIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
			startActivityForResult(mPlayStoreIntent,
					400);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 400: {
				// Availability is checked again without regard to resultCode, because only the
				// services state decides whether the map can open.
				int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
				if (availabilityCode == ConnectionResult.SUCCESS) {
					openMapActivity();
				} else {
					Toast.makeText(this, getString(R.string.update_play_services_failed), Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean error = false;
		Bundle params = getIntent().getExtras();
		boolean allRequestedDataAvailable = true;
		// Both keys must be present; for example, extras with WORKOUT_ID but no error key end with
		// the error toast.
		if (params != null) {
			if (params.containsKey("WORKOUT_ID")) {
				workoutId = params.getLong("WORKOUT_ID");
			} else {
				allRequestedDataAvailable = false;
			}
			if (params.containsKey("KEY_IS_THERE_AN_ERROR")) {
				error = params.getBoolean("KEY_IS_THERE_AN_ERROR");
			} else {
				allRequestedDataAvailable = false;
			}
		}
		if (params != null && allRequestedDataAvailable) {
			handleInitResult(error);
		} else {
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onDismissed() {
		// A dismissal without pressing the button closes the screen, because nothing else would
		// move it on.
		if (!playServicesRedirected) {
			finish();
		}
	}

}
