package com.aldano.everywhererun.runtimepermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.R;

/**
 * Asks for the storage permission a screenshot needs before it is saved to the gallery, and
 * answers its caller with RESULT_OK when the permission was granted.
 */
public class ShareResultLauncher extends Activity {

    private static final int REQUEST_WRITE_STORAGE = 102;

    private static boolean isGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the request for the fragment when the permission is missing; true when it did.
     */
    public static boolean requestPermissionIfNeeded(Fragment fragment, int requestCode) {
        // Already granted: no screen is started, and the caller goes ahead itself.
        if (isGranted(fragment.requireContext())) {
            return false;
        }
        // Started from the fragment so the answer reaches the fragment's onActivityResult with
        // requestCode.
        fragment.startActivityForResult(new Intent(fragment.requireContext(), ShareResultLauncher.class), requestCode);
        return true;
    }

    /**
     * Starts the request for the activity when the permission is missing; true when it did.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, int requestCode) {
        if (isGranted(activity)) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, ShareResultLauncher.class), requestCode);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission may have been granted since the caller checked, so answer at once.
        if (isGranted(this)) {
            setResult(RESULT_OK);
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_WRITE_STORAGE) {
            return;
        }
        // Unlike the location screens, this one reads grantResults; an empty array counts as
        // refused.
        if (RuntimePermissionUtils.allGranted(grantResults)) {
            setResult(RESULT_OK);
        } else {
            // Only a policy block is explained; a plain refusal ends without a message.
            if (RuntimePermissionUtils.isRevokedByPolicy(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, R.string.runtime_permissions_revoked_by_policy, Toast.LENGTH_LONG).show();
            }
            setResult(RESULT_CANCELED);
        }
        // Both outcomes finish, so the caller gets RESULT_OK or RESULT_CANCELED.
        finish();
    }
}
