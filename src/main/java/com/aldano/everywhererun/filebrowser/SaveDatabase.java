/*
 * Shows a dialog with a single text field as soon as the activity is created. On OK, it passes the
 * trimmed text, the ExternalStorage instance looked up through Koin and this activity to
 * Settings.exportDatabase, then reports success or failure in a long toast. Every way out of the
 * dialog ends the activity: OK, Cancel, or dismissing it by back or an outside touch. The activity
 * sets no layout of its own, so the dialog is all the user sees.
 */
package com.aldano.everywhererun.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.storage.ExternalStorage;

import org.koin.java.KoinJavaComponent;

/**
 * Saves a copy of the workout database to the app's external files folder, under the name the
 * user types (empty: the current date and time).
 */
public class SaveDatabase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is created in code and read only when OK is clicked, so the text taken is
        // whatever is in it at that moment.
        final EditText name = new EditText(this);
        name.setInputType(InputType.TYPE_CLASS_TEXT);
        name.setHint(R.string.history_backup_name_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.history_backup_title)
                .setView(name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming turns a name of only spaces into an empty string. The export
                        // runs inside the click handler on the main thread, so the toast and
                        // finish follow only after it returns.
                        boolean saved = Settings.exportDatabase(name.getText().toString().trim(),
                                KoinJavaComponent.get(ExternalStorage.class), SaveDatabase.this);
                        Toast.makeText(SaveDatabase.this, saved ? R.string.history_backup_saved : R.string.error,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
