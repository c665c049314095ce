/*
 * Runs one background synchronization pass for a WorkManager worker, uploading pending workout
 * plans and workout results through SynchUtils. syncData first gives up if a workout is ongoing,
 * the worker is stopped or no session id is set; otherwise it sends plans, then results, then
 * plans again. Each send method reads its pending list from the database adapter opened in the
 * constructor, and checks the worker's stop flag before every item. Temporary file names built
 * from one random UUID per pass are handed to SynchUtils and deleted both by the send methods and
 * by syncData.
 */
package com.aldano.everywhererun.db.synchronization;

import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.db.ITracksDbAdapter;
import com.aldano.everywhererun.logging.CrashReporter;

import java.util.List;
import java.util.UUID;

public class WorkManagerSyncLogic implements SyncLogic {

    private static final String LOG_TAG = WorkManagerSyncLogic.class.getSimpleName();

    /**
     * Prefixes for per-pass temporary file names; syncData appends a fresh UUID to each.
     */
    private final static String WORKER_TEMP_PLAN_FILE_PREFIX_ = "worker_temp_plan_";
    private final static String WORKER_TEMP_RESULT_FILE_PREFIX_ = "worker_temp_plan_";

    private final ITracksDbAdapter tracksDbAdapter;
    private final MainApplication mainApplication;
    private final ObjectMapper objectMapper;
    /**
     * Polled through isStopped() between items so a cancelled worker leaves the remaining items
     * for a later pass.
     */
    private final Worker workerOwner;

    public WorkManagerSyncLogic(Worker workerOwner, ITracksDbAdapter tracksDbAdapter, MainApplication mainApplication, ObjectMapper objectMapper) {
        this.tracksDbAdapter = tracksDbAdapter;
        // The adapter is opened here, so the queries in the send methods rely on the object having
        // been constructed first.
        this.tracksDbAdapter.open();
        this.mainApplication = mainApplication;
        this.objectMapper = objectMapper;
        this.workerOwner = workerOwner;
    }

    private void sendWorkoutPlans(String tempFile) {
        CrashReporter.logError("---> sendWorkoutPlans()", null);
        // This return sits before the try, so its finally does not delete the temp file; the
        // finally in syncData still does.
        if(MainApplication.isInitialized()){
            Log.i(LOG_TAG, "---> The app is in foreground. Stopping workout plan synchronization before the workout loop...");
            CrashReporter.logError("---> The app is in foreground. Stopping workout plan synchronization before the workout loop...", null);
            return;
        }
        try {
            String vAuthToken = MainApplication.getInstance().getSessionId();

            if (vAuthToken == null) {
                Log.i(LOG_TAG, "Not logged in user. Stopping sendWorkoutPlans()...");
                CrashReporter.logError("Not logged in user. Stopping sendWorkoutPlans()...", null);
                return;
            }

            // three hours
            List<Long> workoutPlanIdsList = tracksDbAdapter.getWorkoutPlanIdListToBeSync(10800000L);
            Log.i(LOG_TAG, "workoutPlanIdsList.size() " + workoutPlanIdsList.size());
            for (Long wplanId : workoutPlanIdsList) {
                // Stopping is checked before each plan rather than inside SynchUtils, so a plan
                // already being sent is finished first.
                if(workerOwner.isStopped()){
                    break;
                }
                SynchUtils.SyncResult syncResult = SynchUtils.syncWorkoutPlan(wplanId, vAuthToken, tracksDbAdapter, tempFile, objectMapper, LOG_TAG, mainApplication);
                // A BREAK result ends the whole plan pass; any other result moves on to the next
                // id.
                if (SynchUtils.SyncResult.BREAK == syncResult) {
                    break;
                }
            }
            Log.i(LOG_TAG, "Workout plan sending has terminated");

        } catch (Exception e) {
            // Any exception ends the remaining plans of this pass but is swallowed, so syncData
            // still goes on to send results.
            e.printStackTrace();
            Log.i(LOG_TAG, "Captured exception!!");
            CrashReporter.logError("---> workout plan: position 0: ", e);
        } catch (OutOfMemoryError e) {
            // Catch OOM and log
            CrashReporter.logError("WorkManagerSyncLogic: sending plans", new Exception("OutOfMemoryError when trying to send a workout plan. Device's maximum heap size (bytes): " + SynchUtils.getMaxHeapSize()));
        } finally {
            // Runs after a normal end, a break, an exception or the no-session return, since that
            // return is inside the try.
            boolean fileRemoved = SynchUtils.deleteFile(tempFile, mainApplication);
            Log.i(LOG_TAG, tempFile + " removed: " + fileRemoved);
        }
    }

    /**
     * Works like sendWorkoutPlans over result references, but without the foreground check, so
     * results are sent even when MainApplication is initialized.
     */
    private void sendWorkoutResults(String tempFile) {
        CrashReporter.logError("---> sendWorkoutResults()", null);
        try {
            String vAuthToken = MainApplication.getInstance().getSessionId();

            if (vAuthToken == null) {
                Log.i(LOG_TAG, "Not logged in user. Stopping sendWorkoutResults()...");
                CrashReporter.logError("Not logged in user. Stopping sendWorkoutResults()...", null);
                return;
            }
                // three hours
                List<UnsyncResultReference> rows = tracksDbAdapter.getWorkoutItemIdListToBeSync(10800000L);

                int rowsCount = rows.size();
                Log.i(LOG_TAG, "Total results to be synced: " + rowsCount);
                //Loop workout results
                for (int i = 0; i < rowsCount; i++) {
                    //Keep sending the list of workouts
                    if(workerOwner.isStopped()){
                        break;
                    }
                    // Each row carries the reference needed by SynchUtils; a BREAK result ends the
                    // loop early, just as in the plan loop.
                    SynchUtils.SyncResult result = SynchUtils.syncResultItem(rows.get(i), vAuthToken, tracksDbAdapter, tempFile, objectMapper, LOG_TAG, mainApplication);
                    if(SynchUtils.SyncResult.BREAK == result){
                        break;
                    }
                }
                Log.i(LOG_TAG, "Result sending has terminated");

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "Captured exception!!");
            // Exceptions are logged and swallowed, so the second plan pass in syncData still runs.
            CrashReporter.logError("---> position 0: ", e);
        } catch (OutOfMemoryError e) {
            // Catch OOM and log
            CrashReporter.logError("WorkManagerSyncLogic: sending results", new Exception("OutOfMemoryError when trying sync a result. Device's maximum heap size (bytes): " + SynchUtils.getMaxHeapSize()));
        } finally {
            boolean fileRemoved = SynchUtils.deleteFile(tempFile, mainApplication);
            Log.i(LOG_TAG, tempFile + " removed: " + fileRemoved);
        }
    }

    @Override
    public void syncData() {
        // One UUID per pass keeps temp file names apart from those of other passes.
        String workoutUUID = UUID.randomUUID().toString();
        String planTempFile = WORKER_TEMP_PLAN_FILE_PREFIX_ + workoutUUID;
        String resultTempFile = WORKER_TEMP_RESULT_FILE_PREFIX_ + workoutUUID;
        try{
            if (SynchUtils.isWorkoutOngoing()) {
                Log.d(LOG_TAG, "There is an ongoing workout. Stopping the work manager...");
                return;
            }

            if(workerOwner.isStopped()){return;}

            // TextUtils.isEmpty also rejects an empty session id, while the send methods check
            // only for null.
            if(TextUtils.isEmpty(mainApplication.getSessionId())){
                Log.d(LOG_TAG, "Not logged in user. Stopping the work manager...");
                CrashReporter.logError("Not logged in user. Stopping the work manager...", null);
                return;
            }

            // Plans are sent a second time after results; the same temp file name can be reused
            // because each call deletes it when done.
            sendWorkoutPlans(planTempFile);
            sendWorkoutResults(resultTempFile);
            sendWorkoutPlans(planTempFile);
        }finally {
            // Deletes both files even when the pass ended at one of the early returns above.
            SynchUtils.deleteFile(planTempFile, mainApplication);
            SynchUtils.deleteFile(resultTempFile, mainApplication);
        }
    }
}
