package com.aldano.everywhererun.history;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {

	public enum PlayServicesStatus {
		DEVICE_NOT_SUPPORTED, NOT_AVAILABLE, AVAILABLE
	}

	private final static String TAG = "o";

	/**
	 * Maps the Play Services check to three states: available, fixable by the user by installing
	 * or updating, or not supported on this device.
	 */
	public static PlayServicesStatus getAvailability(final Context context) {
		GoogleApiAvailability gooleApiAvailability = GoogleApiAvailability.getInstance();

		// check if Google Play Services is available
		int status = gooleApiAvailability.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS) {
			// A user-resolvable error means the user can install or update Play Services.
			if (gooleApiAvailability.isUserResolvableError(status)) {
				// device is supported by google play services but google play
				// services is not installed or needs an update
				return PlayServicesStatus.NOT_AVAILABLE;
			} else {
				Log.i(TAG, "This device is not supported.");
				return PlayServicesStatus.DEVICE_NOT_SUPPORTED;
			}
		} else {
			return PlayServicesStatus.AVAILABLE;
		}
	}
}
