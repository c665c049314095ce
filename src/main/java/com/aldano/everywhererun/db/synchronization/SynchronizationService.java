/*
 * Queues and runs background synchronization jobs that upload unsynchronized workout plans and
 * workout results for the logged-in session. Static starters enqueue an intent whose action string
 * names a SyncAction. onHandleWork then checks its preconditions (no ongoing workout, job not
 * stopped, application instance present, non-empty session id) and sends the work to one or both
 * send handlers. Each handler opens a TracksDbAdapter, fetches the pending ids and passes them one
 * at a time to SynchUtils, together with a per-instance temporary file name. Those temp files are
 * deleted at the end of each handler and again when onHandleWork finishes.
 */
package com.aldano.everywhererun.db.synchronization;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.network.ConnectivityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public final class SynchronizationService extends JobIntentService {

    private static final String LOG_TAG = SynchronizationService.class.getSimpleName();

    /**
     * Both starters must pass this same id, because JobIntentService requires one fixed job id per
     * service class for its enqueued work.
     */
    private static final int JOB_ID = 33333;
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Not constant despite the naming: onCreate appends the instance hash code, so these become
     * per-instance scratch file names that are handed to SynchUtils and deleted after use.
     */
    private String TEMP_RESULTS_FILE_NAME = "results_as_json_";
    private String TEMP_PLAN_FILE_NAME = "plan_as_json_";

    @Override
    public boolean onStopCurrentWork() {
        return false;
    }

    /**
     * Starts this service to perform action Sync. If the service is already performing a task this
     * action will be queued.
     */
    public static void startActionFullSync(final Context context) {
        // The intent carries only an action string, which SyncAction.fromActionName maps back to a
        // constant in onHandleWork.
        Intent intent = new Intent();
        intent.setAction(SyncAction.ACTION_FULL_SYNC.getActionName());
        enqueueWork(context, SynchronizationService.class, JOB_ID, intent);
    }

    public static void startActionSyncAllResults(final Context context) {
        Intent intent = new Intent();
        intent.setAction(SyncAction.ACTION_SEND_ALL_RESULTS.getActionName());
        enqueueWork(context, SynchronizationService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "onCreate(): " + this);

        // With hash code 12345 the names become "results_as_json_12345" and "plan_as_json_12345".
        // This must run before any work is handled, because the handlers read these fields.
        int addToFileName = this.hashCode();
        TEMP_RESULTS_FILE_NAME += addToFileName;
        TEMP_PLAN_FILE_NAME += addToFileName;
        Log.i(LOG_TAG, "TEMP_RESULTS_FILE_NAME " + TEMP_RESULTS_FILE_NAME);
        Log.i(LOG_TAG, "TEMP_PLAN_FILE_NAME " + TEMP_PLAN_FILE_NAME);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(LOG_TAG, "Service is being destroyed: " + this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Runs on the JobIntentService background thread; every early return below still passes
        // through the finally block that deletes both temp files.
        try {
            // TODO: add flag that service is initialized and the workout cannot start
            // when the flag is true

            if (SynchUtils.isWorkoutOngoing()) {
                Log.d(LOG_TAG, "There is an ongoing workout. Stopping the synchronization...");
                return; // TODO: reschedule
            }
            if (isStopped()) {
                return; // TODO: reschedule
            }

            MainApplication application = MainApplication.getInstance();
            if (application == null) {
                Log.e(LOG_TAG, "Something weird has happened: cannot retrieve main Application instance");
                return; // TODO: reschedule
            }

            final String sessionId = application.getSessionId();
            // A null or an empty session id stops here, before any database access.
            if (TextUtils.isEmpty(sessionId)) {
                Log.i(LOG_TAG, "Not logged in user. Stopping the service...");
                CrashReporter.logError("Not logged in user. Stopping the service...", null);
                return; // TODO: reschedule
            }

            // fromActionName returns null for an unknown string and also for a null action, so
            // either case ends in the error log below.
            final SyncAction action = SyncAction.fromActionName(intent.getAction());
            if (action != null) {
                switch (action) {
                    case ACTION_SEND_ALL_RESULTS:
                        handleActionSendResults();
                        break;
                    case ACTION_SEND_ALL_WORKOUT_PLANS:
                        handleActionSendWorkouts();
                        break;
                    case ACTION_FULL_SYNC:
                        // Full sync runs plan upload, then result upload, then plan upload again.
                        // Each call reopens the database and fetches its pending list again, so
                        // the second plan pass sees the state the result pass left.
                        handleActionSendWorkouts();
                        handleActionSendResults();
                        handleActionSendWorkouts();
                        break;
                    default:
                        Log.e(LOG_TAG, "Error: unrecognized action: " + action);
                        break;
                }
            } else {
                Log.e(LOG_TAG, "Error: action cannot be null");
            }
        } finally {
            Log.d(LOG_TAG, "The Service is stopping..." + this);
            // Deletion is repeated here as well as in each handler's finally block, so the files
            // are cleared even when no handler was reached.
            final boolean resultFileDeleted = SynchUtils.deleteFile(TEMP_RESULTS_FILE_NAME, this);
            final boolean planFileDeleted = SynchUtils.deleteFile(TEMP_PLAN_FILE_NAME, this);
            Log.d(LOG_TAG, TEMP_RESULTS_FILE_NAME + " result file deleted " + resultFileDeleted);
            Log.d(LOG_TAG, TEMP_PLAN_FILE_NAME + " plan file deleted " + planFileDeleted);
        }
    }

    /**
     * Sends the unsynchronized workout results in the current thread.
     */

    private void handleActionSendResults() {
        CrashReporter.logError("---> handleActionSendResults()", null);
        try {
            // Reads the session id again; unlike onHandleWork, this check stops only on null and
            // not on an empty string.
            final String sessionId = MainApplication.getInstance().getSessionId();
            if (sessionId == null) {
                Log.i(LOG_TAG, "Not logged in user. Stopping handleActionSendResults...");
                CrashReporter.logError("Not logged in user. Stopping handleActionSendResults...", null);
                return;
            }

            TracksDbAdapter dbAdapter = new TracksDbAdapter();
            dbAdapter.open();
            // Each reference carries the plan and item ids that SynchUtils.syncResultItem receives
            // to upload one result.
            List<UnsyncResultReference> workoutItemIdListToBeSync = dbAdapter.getWorkoutItemIdListToBeSync(0L);

            boolean isNetworkConnected = ConnectivityUtils.isNetworkConnected(this);
            Log.i(LOG_TAG, "---> RESULTS: isNetworkConnected " + isNetworkConnected);
            // When the device is offline and items are pending, the user is warned and nothing is
            // sent. When it is offline with an empty list, execution continues and the loop below
            // runs zero times.
            if (!isNetworkConnected) {
                if (workoutItemIdListToBeSync.size() > 0) {
                    ConnectivityUtils.showOfflineWarning();
                    return;
                }
            }

            final int totalItemsToBeSent = workoutItemIdListToBeSync.size();
            Log.i(LOG_TAG, "Total results to be synced: " + totalItemsToBeSent);
            // Items are sent in list order. The loop stops early if the job is stopped or
            // SynchUtils reports BREAK, and the remaining items are not sent in this run.
            for (int i = 0; i < totalItemsToBeSent; i++) {
                if (isStopped()) {
                    break;  //TODO: rescheduleWork
                }
                final UnsyncResultReference unsyncResult = workoutItemIdListToBeSync.get(i);
                SynchUtils.SyncResult syncRes = SynchUtils.syncResultItem(unsyncResult, sessionId, dbAdapter, TEMP_RESULTS_FILE_NAME, objectMapper, LOG_TAG, this);
                if (SynchUtils.SyncResult.BREAK == syncRes) {
                    break; //TODO: rescheduleWork
                }
            }
            Log.i(LOG_TAG, "Result sending has terminated");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "Captured exception!!");
            CrashReporter.logError("---> position 0: ", e);
            //TODO: rescheduleWork() ?
        } catch (OutOfMemoryError e) {
            CrashReporter.logError("SynchronizationService: sending results",
                    new Exception("OutOfMemoryError when trying sync a result. Device's maximum heap size (bytes): " + SynchUtils.getMaxHeapSize()));
            //TODO: rescheduleWork() ?
        } finally {
            boolean resultFileDeleted = SynchUtils.deleteFile(TEMP_RESULTS_FILE_NAME, this);
            Log.i(LOG_TAG, TEMP_RESULTS_FILE_NAME + " removed: " + resultFileDeleted);
        }
    }

    private void handleActionSendWorkouts() {
        CrashReporter.logError("---> handleActionSendWorkouts()", null);

        // Plan upload is skipped entirely while MainApplication.isInitialized() returns true,
        // before any session or database check.
        if (MainApplication.isInitialized()) {
            Log.i(LOG_TAG, "---> The app is in foreground. Stopping workout plan synchronization before the workout loop...");
            CrashReporter.logError("---> The app is in foreground. Stopping workout plan synchronization before the workout loop...", null);
            return;
        }
        try {
            final String sessionId = MainApplication.getInstance().getSessionId();
            if (sessionId == null) {
                Log.i(LOG_TAG, "Not logged in user. Stopping handleActionSendWorkouts...");
                CrashReporter.logError("Not logged in user. Stopping handleActionSendWorkouts...", null);
                return;
            }

            TracksDbAdapter dbAdapter = new TracksDbAdapter();
            dbAdapter.open();
            List<Long> workoutPlanIdsList = dbAdapter.getWorkoutPlanIdListToBeSync(0L);
            Log.i(LOG_TAG, "workoutPlanIdsList.size() " + workoutPlanIdsList.size());

            // Follows the same early-exit rules as the result loop: it stops when the job is
            // stopped or SynchUtils returns BREAK.
            for (Long workoutPlanId : workoutPlanIdsList) {
                if (isStopped()) {
                    break;
                }
                SynchUtils.SyncResult syncRes = SynchUtils.syncWorkoutPlan(workoutPlanId, sessionId, dbAdapter, TEMP_PLAN_FILE_NAME, objectMapper, LOG_TAG, this);
                if (SynchUtils.SyncResult.BREAK == syncRes) {
                    break;
                }
            }
            Log.i(LOG_TAG, "Workout plan sending has terminated");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "Captured exception!!");
            CrashReporter.logError("---> workout plan: position 0: ", e);
        } catch (OutOfMemoryError oom) {
            CrashReporter.logError("SynchronizationService: sending plans",
                    new Exception("OutOfMemoryError when trying to send a workout plan. Device's maximum heap size (bytes): "
                            + SynchUtils.getMaxHeapSize()));
        } finally {
            boolean planFileDeleted = SynchUtils.deleteFile(TEMP_PLAN_FILE_NAME, this);
            Log.i(LOG_TAG, TEMP_PLAN_FILE_NAME + " removed: " + planFileDeleted);
        }
    }

    private enum SyncAction {
        ACTION_SEND_ALL_RESULTS("com.aldano.everywhererun.db.synchronization.action.SEND_ALL_RESULTS"),
        ACTION_SEND_ALL_WORKOUT_PLANS("com.aldano.everywhererun.db.synchronization.action.ACTION_SEND_ALL_WORKOUT_PLANS"),
        ACTION_FULL_SYNC("com.aldano.everywhererun.db.synchronization.action.ACTION_FULL_SYNC");

        /**
         * Filled once in the static block from values(), giving constant-time lookup from an
         * intent action string to its constant; the three names are distinct, so no entry
         * overwrites another.
         */
        private static final Map<String, SyncAction> actionsByName = new HashMap<>();

        static {
            for (final SyncAction action : SyncAction.values()) {
                actionsByName.put(action.getActionName(), action);
            }
        }

        private final String actionName;

        SyncAction(final String actionName) {
            this.actionName = actionName;
        }

        public String getActionName() {
            return this.actionName;
        }

        public static SyncAction fromActionName(final String actionName) {
            return actionsByName.get(actionName);
        }
    }
}
