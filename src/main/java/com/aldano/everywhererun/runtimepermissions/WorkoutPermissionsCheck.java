/*
 * Stands in front of a race. It takes the race's Intent from its own extras, asks for fine and
 * coarse location when either is missing, and starts that Intent only once both are granted. Every
 * onCreate reads the Intent again, so a recreated instance still has it when the answer reaches
 * onRequestPermissionsResult.
 */
package com.aldano.everywhererun.runtimepermissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;

/**
 * Asks for the location permissions a run needs, then starts the race intent it was handed under
 * "PARCELABLE_INTENT_EXTRA_KEY". Refused: the race is not started.
 */
public class WorkoutPermissionsCheck extends U4fitActivity {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Intent originalIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originalIntent = getIntent().getParcelableExtra("PARCELABLE_INTENT_EXTRA_KEY");
        // Without the Intent there is nothing to start, so no permission is asked and the screen
        // closes with an error toast.
        if (originalIntent == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (hasLocationPermissions()) {
            launchOriginalIntent();
        } else if (savedInstanceState == null) {
            // Skipped after recreation, since the first instance already asked.
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 102);
        }
    }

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
        if (requestCode != 102) {
            return;
        }
        // The live check decides, not grantResults, so both permissions must be granted.
        if (hasLocationPermissions()) {
            launchOriginalIntent();
        } else {
            Toast.makeText(this, R.string.race_location_permission_denied, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void launchOriginalIntent() {
        // Finishing first keeps this screen off the back stack, so leaving the race does not
        // return to it.
        finish();
        startActivity(originalIntent);
    }
}
