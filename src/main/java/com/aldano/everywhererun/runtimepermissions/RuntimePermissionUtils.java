package com.aldano.everywhererun.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.aldano.everywhererun.MainApplication;

/**
 * Helpers for the runtime permission screens.
 */
public class RuntimePermissionUtils {

    /**
     * True when a device policy keeps the app from getting the permission (API 23 and later).
     */
    public static boolean isRevokedByPolicy(String permission) {
        // isPermissionRevokedByPolicy exists only from API 23 (M); older devices report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Context context = MainApplication.getContext();
        return context.getPackageManager().isPermissionRevokedByPolicy(permission, context.getPackageName());
    }

    /**
     * Opens this app's page in the system settings, with a hint of what to allow there.
     */
    public static void openAppSettings(Activity activity, int toastStringRes) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The settings page opens in a task of its own, apart from the app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        Toast.makeText(activity, toastStringRes, Toast.LENGTH_LONG).show();
    }

    /**
     * True only for a non-empty result where every permission was granted.
     */
    public static boolean allGranted(int[] grantResults) {
        // An empty array comes back when the request is interrupted, so it counts as refused, like
        // null.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
