package com.aldano.everywhererun.whatsnew;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;

/**
 * This is an implementation of the {@link VersionCheck} interface that checks
 * if a new update in the application appeared that contains other release code.
 */

class AppVersionChecker implements VersionCheck {

    private static final String TAG = "d";

    /**
     * The application context is captured when the object is built, so this needs MainApplication
     * to be set up first.
     */
    private final Context context = MainApplication.getContext();

    @Override
    public boolean isNewVersion() {
        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return false;
        }

        int currentVersionCode = pInfo.versionCode;
        Log.i(TAG, "currentVersionCode " + currentVersionCode);

        // True only for version code 40 on the first run after an update; any other version, or a
        // later run, gives false.
        if ((currentVersionCode != 40)
                || !AppUtils.isFirstRunAfterUpdate()) {
            return false;
        }


        return true;
    }

}
