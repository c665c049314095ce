/*
 * Exports one workout's GPS track to a GPX file in a given directory on a background task, shows a
 * progress dialog, then toasts the result and finishes. onCreate reads the workout ids and export
 * directory from the intent and opens the database; onPostCreate either starts a new ExportTask or
 * reattaches a task kept across a configuration change. The task owns closing the database
 * connection it was given, and it delivers its result to whichever activity instance is attached,
 * holding it while none is.
 */
package com.aldano.everywhererun.xml;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitLegacyActivity;
import com.aldano.everywhererun.db.GpsTrack;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.xml.ExportDispatcher.ExportFormat;
import com.aldano.everywhererun.xml.ExportDispatcher.ExportResult;

/**
 * GPX track file exporter activity.
 */

public class ExportActivity extends U4fitLegacyActivity {

    /**
     * Opened in onCreate; the task closes it after loading the track, and a recreated activity
     * closes its own fresh copy in onPostCreate because the kept task still uses the old one.
     */
    private TracksDbAdapter tracksDb;
    private long workoutId;
    private String exportDirPath;
    private ExportTask exportTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Missing or empty ids end the activity quietly, but a missing export directory below
        // throws, so callers must always supply that extra.
        if (! intent.hasExtra("WORKOUT_IDS")) {
            Log.w("ExportActivity", "No workout ids in the intent!");
            finish();
            return;
        }

        long[] workoutIds = intent.getLongArrayExtra("WORKOUT_IDS");

        if  (workoutIds == null || workoutIds.length == 0) {
            Log.w("ExportActivity", "No workout ids in the intent! workoutIds: " + workoutIds);
            finish();
            return;
        }

        if (! intent.hasExtra("com.aldano.everywhererun.xml.EXPORT_DIR_PATH")) {
            throw new IllegalStateException("Export directory path required");
        }

        exportDirPath = intent.getStringExtra("com.aldano.everywhererun.xml.EXPORT_DIR_PATH");
        // Only the first id is exported: ids {5, 9} export workout 5 alone.
        workoutId = workoutIds[0];
        tracksDb = new TracksDbAdapter();
        tracksDb.open();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog id 0 is the single progress dialog; any other id returns null.
        switch (id) {
            case 0:

                ProgressDialog progDialog = new ProgressDialog(ExportActivity.this);
                progDialog.setMessage(getText(R.string.loading_data));
                progDialog.setIndeterminate(true);
                // Non-cancelable, so the spinner stays until showResult() dismisses it.
                progDialog.setCancelable(false);
                progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {

                    }
                });

                dialog = progDialog;
                break;
            default:
                break;
        }

        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Search and menu keys are consumed while the dialog is up.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH)
                        return true;

                    if (keyCode == KeyEvent.KEYCODE_MENU)
                        return true;

                    return false;
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Non-null only when this instance replaces one destroyed by a configuration change that
        // returned its task from onRetainNonConfigurationInstance().
        exportTask = (ExportTask) getLastNonConfigurationInstance();

        if(exportTask == null){

            // The task copies tracksDb, workoutId and exportDirPath when constructed, so it must
            // be created after onCreate has set them.
            exportTask = new ExportTask(this);

            exportTask.execute();
        }
        else{
            //the retained task uses the connection of the previous activity instance
            tracksDb.close();

            exportTask.attach(this);
        }
    }

    /**
     * We make sure to hold a reference to the ExportTask when
     * an orientation change occurs.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        super.onRetainNonConfigurationInstance();

        // Detaching keeps the task from calling into the instance being destroyed; a result that
        // arrives meanwhile waits until attach() on the new instance.
        exportTask.attach(null);

        return exportTask;
    }

    private void showResult(ExportResult result) {
        try {
            // Wrapped because dismissDialog throws when this instance never showed dialog 0, as
            // can happen after the task was reattached.
            dismissDialog(0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        switch (result) {
            case OK:
                Toast.makeText(ExportActivity.this, getString(R.string.export_data_succeeds),
                        Toast.LENGTH_LONG).show();
                break;
            case NOT_OK:
                Toast.makeText(ExportActivity.this, getString(R.string.export_data_not_succeeds),
                        Toast.LENGTH_LONG).show();
                break;
            case ALREADY:
                Toast.makeText(ExportActivity.this, getString(R.string.export_data_already_exists),
                        Toast.LENGTH_LONG).show();
                break;
        }

        // The activity finishes after every outcome, including an export that found the file
        // already present.
        finish();
    }

    /**
     * Static, so it holds no hidden reference to an activity; it only reaches one through the
     * swappable activity field.
     */
    private static class ExportTask extends AsyncTask<Void, Void, Void> {

        private ExportResult result;

        /**
         * Set in onPostExecute so that attach() knows to hand over a result that was produced
         * while no activity was attached.
         */
        private boolean finished;
        private ExportActivity activity;

        private GpsTrack track;
        private final TracksDbAdapter tracksDb;
        private final long workoutId;
        private final String exportDirPath;

        public ExportTask(ExportActivity activity){
            this.activity = activity;
            this.tracksDb = activity.tracksDb;
            this.workoutId = activity.workoutId;
            this.exportDirPath = activity.exportDirPath;
            finished = false;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, using the activity the task was
            // created with.
            activity.showDialog(0);

        }

        @Override
        protected Void doInBackground(Void... v) {

            try {

                // The track is fully loaded here, so the connection can be closed before the file
                // is written.
                track = tracksDb.getGpsTrack(workoutId);

            }
            catch (Exception e) {
                e.printStackTrace();
                result = ExportResult.NOT_OK;
                return null;
            }
            finally {
                // Closes the connection whether the load succeeded or threw; on failure the result
                // is NOT_OK and no export is tried.
                tracksDb.close();
            }

            ExportDispatcher dispatcher = new ExportDispatcher(track, exportDirPath);
            // Export data to the default GPX format.
            result = dispatcher.export(ExportFormat.GPX);

            return null;
        }

        @Override
        protected void onPostExecute(Void v){

            super.onPostExecute(v);

            finished = true;
            notifyActivity();

        }

        /**
         * Called with null on detach and with the new instance on reattach; a finished task
         * reports straight away to the new instance.
         */
        private void attach(ExportActivity activity){
            this.activity = activity;

            if(finished){
                notifyActivity();
            }
        }

        private void notifyActivity(){

            // With no attached activity the result stays stored until attach() delivers it.
            if(activity != null){

                activity.showResult(result);
            }
        }

    }
}
