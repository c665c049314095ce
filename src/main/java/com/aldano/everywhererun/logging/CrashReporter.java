package com.aldano.everywhererun.logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.profile.login.LoginUtils;

import org.koin.java.KoinJavaComponent;

public final class CrashReporter {

	public static void logError(String message, Exception e) {
		try {
			FirebaseCrashlytics crashReportsClient = KoinJavaComponent.get(FirebaseCrashlytics.class);
			MainApplication mainApplication = KoinJavaComponent.get(MainApplication.class);
			// Used as the crash key when the user has no email, so reports are still tagged.
			String keyId = "NOT_AVAILABLE";
			String userEmail = mainApplication.getCurrentUser() == null ? null : mainApplication.getCurrentUser().getUser_email();
			if (null != userEmail) {
				// Only a SHA-1 hex digest of the email is attached to reports, never the address
				// itself.
				keyId = LoginUtils.sha1Hex(userEmail);
			}
			// A placeholder exception is reported when none is given, so the custom keys set before
			// it are always sent with something.
			Exception exception = null != e ? e : new Exception("NOT_AVAILABLE");
			crashReportsClient.setCustomKey("KEY_USER_EMAIL_HASH", keyId);
			crashReportsClient.setCustomKey("KEY_CUSTOM_MESSAGE", message);
			crashReportsClient.setUserId(keyId);
			crashReportsClient.recordException(exception);
		} catch (Exception nestedException) {
			// report to console
			nestedException.printStackTrace();
		}
	}

}
