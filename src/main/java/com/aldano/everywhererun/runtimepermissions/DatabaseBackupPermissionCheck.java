package com.aldano.everywhererun.runtimepermissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.settings.Settings;

/**
 * Stands between a caller and the target screen until WRITE_EXTERNAL_STORAGE is decided; every
 * exit path goes through launchOriginalIntent, which finishes this screen first.
 */
public class DatabaseBackupPermissionCheck extends U4fitActivity {

    /* Constants */
    private static final String TAG = DatabaseBackupPermissionCheck.class.getSimpleName();

    /* Parameters */
    private Intent originalIntent = null;

    /* Views */
    private View notGrantedLayout = null;
    private View openSettingsButton = null;
    private Button notGrantedButton = null;


    // ------------------------------< Private >

    private void markPermissionAdviseShown() {
        // Mark the permission advise as shown for the current Db version
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("DB_VERSION_SHOWN_PERMISSION_ADVISE", 11).commit();
        Log.i(TAG, "---> Preference update");
    }

    private void setHeader() {
        HeaderBasic header = findViewById(R.id.header);
        header.setTitle(getString(R.string.share_result_runtime_permission_header_title));
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchOriginalIntent(originalIntent);
            }
        });
    }

    // Returning from another screen: continue if the permission is granted now
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 333 is handled here, but this class never starts an activity with it; the
        // permission is re-checked because a result code does not say whether it was granted.
        if (requestCode == 333) {
            boolean grantedPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            Log.i(TAG, "grantedPermission: " + grantedPermission);
            if (grantedPermission) {
                launchOriginalIntent(originalIntent);
            }
        }
    }


    // ------------------------------< Life cycle >

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.database_backup_permission_check);

        // Header
        setHeader();

        // Retrieve parameters
        try {
            // Any failure here (no extras, missing key) lands in the catch, and the null
            // originalIntent then falls back to Main.launchMain.
            originalIntent = (Intent) getIntent().getExtras().getParcelable("PARCELABLE_INTENT_EXTRA_KEY");
            Log.i(TAG, "-------------> ORIGINAL INTENT DATA: " + originalIntent.getData());
        } catch (Exception e) {
            // This should not happen! In any case no way to react correctly in this state
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            launchOriginalIntent(null);
            return;
        }

        // If permission has been revoked by a device policy, inform the user also
        if (RuntimePermissionUtils.isRevokedByPolicy(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, R.string.runtime_permissions_revoked_by_policy, Toast.LENGTH_LONG).show();
        }

        // Not Granted components
        notGrantedLayout = findViewById(R.id.linLayoutNotGrantedPermissions);
        notGrantedButton = findViewById(R.id.btnNotGrantedPermission);
        notGrantedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchOriginalIntent(originalIntent);
            }
        });

        openSettingsButton = findViewById(R.id.btnOpenAppSettings);

        // Check if already granted: if not, ask to the user to grant the permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 must match the case in onRequestPermissionsResult, or the result
            // goes to super and the screen stays blank.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            // Storage is initialised only once the permission is held, on both the immediate path
            // and the granted-result path.
            Settings.initStorage(this);
            launchOriginalIntent(originalIntent);
        }

        Log.i(TAG, "---> onCreate() end");

        // Runs even when onCreate has already called finish(), so the advise is recorded as shown
        // whether or not the request was needed.
        markPermissionAdviseShown();
    }


    // ------------------------------< Back button >

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply close this screen; it always forwards to the original target,
        // granted or not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            launchOriginalIntent(originalIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    // ------------------------------< Buttons >

    public void onOpenAppSettings(View view) {
        RuntimePermissionUtils.openAppSettings(this, R.string.database_backup_settings_toast_hint);
    }


    // ------------------------------< Permission >

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // An empty grantResults array, as with an interrupted request, is passed straight
                // to allGranted, so its handling decides which branch runs.
                if (RuntimePermissionUtils.allGranted(grantResults)) {
                    Settings.initStorage(this);
                    launchOriginalIntent(originalIntent);
                } else {
                    // Not granted
                    notGrantedLayout.setVisibility(View.VISIBLE);

                    // Hide the settings button below API level 9
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        openSettingsButton.setVisibility(View.GONE);
                    }
                    notGrantedButton.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    // ------------------------------< Utils >

    private void launchOriginalIntent(Intent intent) {
        // finish() comes first so that this screen is not left on the back stack under the
        // launched one.
        finish();
        if (intent == null) {
            // This should not happen! In any case no way to react correctly in this state
            Log.e(TAG, "Cannot retrieve the original intent. Create the default one!");
            // Fallback when no target was passed in; the user lands on the main screen rather than
            // nowhere.
            Main.launchMain(this);
        } else {
            startActivity(intent);
        }
    }

}
