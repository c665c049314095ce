package com.aldano.everywhererun.whatsnew;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.NotificationHelper;
import com.aldano.everywhererun.R;

/**
 * This class is responsible to notify the user through a brief text frame
 * about the recent changes that where observed into application after an update.
 * <br><br>
 * A notification is appeared if and only the application is updated to a new release.
 */
public final class WhatsnewNotifier {

	private static final String TAG = "c";

	/**
     * This method checks for the version code of the application and notifies user if it is the first run.
     */
    public static void notifyIfNewVersion() {
        Context tempContext = MainApplication.getContext();

        PackageInfo pInfo = null;

        try {
            pInfo = tempContext.getPackageManager().getPackageInfo(tempContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return;
        }

        int appVersionCode = pInfo.versionCode;

        // Only version code 40 is announced, and only on the first run after the update.
        if (!isVersionToNotify(appVersionCode)) {
            return;
        }

        if (appVersionCode == 40) {
            String title = tempContext.getString(R.string.whatsnew_notification_title_v40);
            String text = tempContext.getString(R.string.whatsnew_notification_message_v40);

        	showNotification(title, text);
        	Log.d(TAG, "---> Notify the user. App version code 40");
        }

    }

    public static void cancelNotification() {
		Context tempContext = MainApplication.getContext();

		NotificationManager notificationManager = (NotificationManager)
				tempContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// This id must match the one the notification was posted with, or the cancel has no
		// effect.
		notificationManager.cancel(9000006);
	}

    private static void showNotification(String title, String text) {
    	Context tempContext = MainApplication.getContext();

    	Intent i = new Intent(tempContext, Main.class);
    	// FLAG_UPDATE_CURRENT reuses any pending intent with request code 3333 and replaces its
    	// extras.
    	PendingIntent pi = PendingIntent.getActivity(tempContext, 3333, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    	NotificationHelper.showNotification(title, text, pi,
				9000006, NotificationHelper.NotificationChannelType.MISCELLANEOUS);

		Log.d(TAG, "---> Notify the user");
    }

    /**
     * Returns false for every version but 40 before the version check runs, so the other checks
     * are skipped.
     */
    private static boolean isVersionToNotify(int versionCode) {
        if (versionCode != 40) {
           return false;
        }


        VersionCheckHolder vc = new VersionCheckHolder(new AppVersionChecker());

        return vc.isNewVersion();
    }

}
