/*
 * Asks for fine and coarse location together and answers its caller with RESULT_OK or
 * RESULT_CANCELED. When both are already granted, onCreate answers at once. Otherwise the answer
 * comes to onRequestPermissionsResult, which is matched on request code 103, checks both
 * permissions again and finishes.
 */
package com.aldano.everywhererun.runtimepermissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.U4fitActivity;

/**
 * Asks for the location permissions and returns to its caller, which checks them again. When they
 * are refused the caller's reason ("KEY_PARAM_LOCATION_PERMISSION_MESSAGE") is shown.
 */
public class LocationPermissionsCheck extends U4fitActivity {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Already granted: no prompt is shown and the caller gets RESULT_OK straight away.
        if (hasLocationPermissions()) {
            setResult(RESULT_OK);
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 103);
        }
    }

    /**
     * Both permissions are needed, so one missing gives false even when the other is granted.
     */
    private boolean hasLocationPermissions() {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are left alone, without finishing.
        if (requestCode != 103) {
            return;
        }
        // The live state decides, not grantResults, so granting only coarse still counts as
        // refused.
        if (hasLocationPermissions()) {
            setResult(RESULT_OK);
        } else {
            String message = getIntent().getStringExtra("KEY_PARAM_LOCATION_PERMISSION_MESSAGE");
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
