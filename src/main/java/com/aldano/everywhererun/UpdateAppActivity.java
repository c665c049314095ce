package com.aldano.everywhererun;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Dialog forcing the user to update the app
 */
public class UpdateAppActivity extends U4fitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_activity_force_update);

        // The only way out is the store button; back, menu and search keys are blocked below.
        Button button = findViewById(R.id.Button01);
        button.setOnClickListener(this.storeClickListener);
    }

    private final View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AppUtils.openStorePage(UpdateAppActivity.this);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(UpdateAppActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Override existing onKeyDown listener to disable
        // all hardware buttons

        // Disable back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key stops the default handling, so back cannot close this dialog.
            return true;
        }
        // Disable menu button
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // Disable search button
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
