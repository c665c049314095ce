/*
 * Uploads locally stored workout results and workout plans to the remote web service, one item per
 * call. Each sync method deletes the shared app-private file named by src_filename, has the
 * database adapter serialize the item's hierarchy into it, then calls a post method that streams
 * that file as the inputAsJson form field over a chunked POST and parses the JSON envelope.
 * Failures become a SyncResult: BREAK for conditions that stop the whole run, CONTINUE to move to
 * the next item. An invalid-session reply clears the stored session id and posts a login
 * notification.
 */
package com.aldano.everywhererun.db.synchronization;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnonor.trainerws.json.pojos.ResultsResponse;
import com.telnonor.trainerws.json.pojos.TrainerWSResponse;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponse;
import com.telnonor.trainerws.volley.customexeptions.TrainerWsError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.NotificationHelper;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.ITracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.service.RaceLocationService;

import app.model.ErrorCode;
import app.api.client.RequestFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Only static helpers with no fields, so every call depends only on its arguments, the request
 * settings read from RequestFactory and the database adapter passed in.
 */
class SynchUtils {

    /**
     * Returned by the sync methods: BREAK when a workout is running, the app is in the foreground,
     * the session is invalid or the server is busy; CONTINUE in every other case, including when
     * this item failed.
     */
    enum SyncResult {
        BREAK, CONTINUE;
    }

    /**
     * Posts the serialized results for one workout session to BASE_URL +
     * "workout-sessions/<id>/results", e.g. id 42 gives ".../workout-sessions/42/results". It
     * returns the envelope's pojo, throws a bare Exception for any HTTP status other than 200, and
     * throws TrainerWsError when the envelope carries a status.
     */
    static ResultsResponse postResults(long workoutSessionId, String src_filename, WorkoutPlan.Category workoutPlanCategory,
                                       String sessionId, String acceptHeader, ObjectMapper mapper,
                                       String TAG) throws Exception {
        Log.i(TAG, "---------> EXECUTING RESULTS POST ---------------------->");
        URLConnection conn = null;
        BufferedOutputStream wr;
        BufferedReader rd;
        // The casts below follow this flag, so DEFAULT_PROTOCOL must agree with the scheme of
        // BASE_URL for the connection object to have the cast type.
        boolean useHttps = RequestFactory.DEFAULT_PROTOCOL == RequestFactory.Protocol.HTTPS;
        try {
            URL url = new URL(RequestFactory.BASE_URL + "workout-sessions" + "/" + workoutSessionId + "/" + "results");
            conn = url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Chunked streaming sends the body without a known length and without buffering the
            // whole file in memory; it has to be set before getOutputStream opens the connection.
            if (useHttps) {
                ((HttpsURLConnection) conn).setRequestMethod("POST");
                ((HttpsURLConnection) conn).setChunkedStreamingMode(3072);
            } else {
                ((HttpURLConnection) conn).setRequestMethod("POST");
                ((HttpURLConnection) conn).setChunkedStreamingMode(3072);
            }

            // Both limits are in milliseconds, so 180000 allows three minutes to connect and three
            // more between reads.
            conn.setConnectTimeout(180000);
            conn.setReadTimeout(180000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The session id travels as a cookie; when the server rejects it, the reply comes back
            // as a TrainerWsError that syncResultItem checks with isInvalidSession.
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            conn.setRequestProperty("Accept", acceptHeader);
            conn.setRequestProperty("Client-flavor", AppFlavor.getCurrentFlavorName());
            conn.setRequestProperty("Business-client-code", BusinessUtils.getClientCode());

            // The load-control header is sent for every plan category except BOUGHT.
            if (WorkoutPlan.Category.BOUGHT != workoutPlanCategory) {
                conn.setRequestProperty("x-ews", "load-control");
                Log.i(TAG, "---> HEADER FOR LOAD CHECKING SET");
            } else {
                Log.i(TAG, "---> HEADER FOR LOAD CHECKING NOT SET");
            }

            conn.setRequestProperty("Transfer-Encoding", "chunked");

            // write the inputAsJson form field, streaming the file content as its value
            wr = new BufferedOutputStream(conn.getOutputStream());
            // openFileInput reads from the app's private files directory, the same directory
            // deleteFile clears and the adapter writes the serialized item into.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(MainApplication.getContext().openFileInput(src_filename));
            Log.i(TAG, "---> Starting the network request...");

            // The body is the key followed directly by the file's bytes, copied as they are.
            String key = "inputAsJson=";
            wr.write(key.getBytes());

            // The buffer matches the 3072-byte chunk size; a 7000-byte file is copied as reads of
            // 3072, 3072 and 856 bytes until read returns -1.
            byte[] buf = new byte[3072];
            int len = 0;
            try {
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    wr.write(buf, 0, len);
                }
            } finally {
                // Closing here runs even when copying fails, so the file handle is released;
                // closing the output stream ends the request body before the response is read.
                bufferedInputStream.close();
                wr.flush();
                wr.close();
                Log.i(TAG, "Request http ended...");
            }

            // For statuses of 400 and above, HttpURLConnection throws an IOException from
            // getInputStream, so those failures usually surface here rather than at the status
            // check.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;

            StringBuilder responseBuilder = new StringBuilder(90);
            try {
                // readLine drops line terminators, so a multi-line JSON reply is joined into one
                // string, which Jackson still parses.
                while ((line = rd.readLine()) != null) {
                    responseBuilder.append(line);
                }
            } finally {
                rd.close();
                Log.d(TAG, "Response http finished");
            }

            String responseAsString = responseBuilder.toString();
            Log.i(TAG, "responseAsString " + responseAsString);

            // Any status other than 200 throws a plain Exception, which the caller treats as an
            // ordinary failure and skips the item.
            int status = useHttps ? ((HttpsURLConnection) conn).getResponseCode() : ((HttpURLConnection) conn).getResponseCode();
            if ( 200 != status ) {
                throw new Exception();
            }

            // constructParametricType gives Jackson the generic envelope type, so getPojo returns
            // a ResultsResponse instead of a map.
            TrainerWSResponse<ResultsResponse> response = mapper.readValue(responseAsString,
                    mapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, ResultsResponse.class));

            // A non-null status marks a service-level error even when HTTP returned 200;
            // isInvalidSession and isServerBusy later read its key back through the exception's
            // getMessage.
            if (null != response.getStatus()) {
                Log.i(TAG, "TrainerWsError");
                throw new TrainerWsError(response.getCode(), response.getStatus());
            }

            return response.getPojo();

        } finally {
            // Disconnecting runs on success and failure alike; any error raised while closing is
            // logged and swallowed, so it never replaces the result or the exception from the try
            // block.
            Log.d(TAG, "Closing the connection...");

            // close the connection
            try {
                if (useHttps) {
                    ((HttpsURLConnection) conn).disconnect();
                } else {
                    ((HttpURLConnection) conn).disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CrashReporter.logError("---> Closing the connection... ", ex);
            }
        }
    }

    /**
     * A non-null service instance is taken to mean a workout is being recorded; syncing stops
     * then.
     */
    static boolean isWorkoutOngoing() {
        if (RaceLocationService.getInstance() != null) {
            // the race service is active so there is a workout running
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for a TrainerWsError whose message equals the INVALID_SESSION key, ignoring case;
     * any other exception type gives false.
     */
    private static boolean isInvalidSession(final Exception ex) {
        if (ex instanceof TrainerWsError) {
            String message = ex.getMessage();
            if (ErrorCode.INVALID_SESSION.getKey().equalsIgnoreCase(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same request flow as postResults, but sends the plan file to "user-workout-plans/", never
     * adds the load-control header, does not log the body and parses a WorkoutSendResponse
     * envelope.
     */
    static WorkoutSendResponse postWorkoutPlan(String src_filename, String sessionId, String acceptHeader, ObjectMapper mapper,
                                               String TAG) throws Exception {
        Log.i(TAG, "---------> EXECUTING WORKOUT PLAN POST ----------------->");
        boolean useHttps = RequestFactory.DEFAULT_PROTOCOL == RequestFactory.Protocol.HTTPS;

        URLConnection conn = null;
        BufferedOutputStream wr;
        BufferedReader rd;

        try {
            URL url = new URL(RequestFactory.BASE_URL + "user-workout-plans/");
            conn = url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);

            if (useHttps) {
                ((HttpsURLConnection) conn).setRequestMethod("POST");
                ((HttpsURLConnection) conn).setChunkedStreamingMode(3072);
            } else {
                ((HttpURLConnection) conn).setRequestMethod("POST");
                ((HttpURLConnection) conn).setChunkedStreamingMode(3072);
            }

            conn.setConnectTimeout(180000);
            conn.setReadTimeout(180000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            conn.setRequestProperty("Accept", acceptHeader);
            conn.setRequestProperty("Client-flavor", AppFlavor.getCurrentFlavorName());
            conn.setRequestProperty("Business-client-code", BusinessUtils.getClientCode());
            conn.setRequestProperty("Transfer-Encoding", "chunked");
            // write the inputAsJson form field, streaming the file content as its value
            wr = new BufferedOutputStream(conn.getOutputStream());
            BufferedInputStream bufferedInputStream = new BufferedInputStream(MainApplication.getContext().openFileInput(src_filename));

            Log.i(TAG, "---> Starting network request...");

            String key = "inputAsJson=";
            wr.write(key.getBytes());

            byte[] buf = new byte[3072];
            int len = 0;

            try {
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    wr.write(buf, 0, len);
                }
            } finally {
                bufferedInputStream.close();
                wr.flush();
                wr.close();
                Log.i(TAG, "Network request ended...");
            }

            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line;

            StringBuilder responseBuilder = new StringBuilder(90);
            try {
                while ((line = rd.readLine()) != null) {
                    responseBuilder.append(line);
                }
            } finally {
                rd.close();
                Log.d(TAG, "Response http finished");
            }

            String responseAsString = responseBuilder.toString();
            // As for results, any status other than 200 becomes a plain Exception and the plan is
            // skipped.
            int status = useHttps ? ((HttpsURLConnection) conn).getResponseCode() : ((HttpURLConnection) conn).getResponseCode();
            if ( 200 != status ) {
                throw new Exception();
            }

            TrainerWSResponse<WorkoutSendResponse> response = mapper.readValue(responseAsString,
                    mapper.getTypeFactory().constructParametricType(TrainerWSResponse.class, WorkoutSendResponse.class));
            // A non-null envelope status is raised as TrainerWsError so the invalid-session and
            // server-busy checks can recognize it.
            if (null != response.getStatus()) {
                Log.i(TAG, "TrainerWsError");
                throw new TrainerWsError(response.getCode(), response.getStatus());
            }

            return response.getPojo();

        } finally {
            // Disconnect errors are only logged, matching postResults.
            Log.d(TAG, "Closing the connection...");

            // close the connection
            try {
                if (useHttps) {
                    ((HttpsURLConnection) conn).disconnect();
                } else {
                    ((HttpURLConnection) conn).disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CrashReporter.logError("---> Workout plan send: closing the connection... ", ex);
            }
        }
    }

    /**
     * Removes the named file from the private files directory and returns whether it was deleted;
     * false also covers the case where no file existed, so callers only log the result.
     */
    static boolean deleteFile(String src_filename, Context context) {
        File dir = context.getFilesDir();
        File file = new File(dir, src_filename);
        return file.delete();
    }

    /**
     * @return the maximum amount of memory (in bytes) that the virtual machine will attempt to use
     */
    static long getMaxHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * True only for a TrainerWsError whose message equals the MAXIMUM_REQUESTS_NUMBER_REACHED key,
     * ignoring case.
     */
    private static boolean isServerBusy(final Exception ex) {
        if (ex instanceof TrainerWsError) {
            String errorcode = ex.getMessage();
            if (ErrorCode.MAXIMUM_REQUESTS_NUMBER_REACHED.getKey().equalsIgnoreCase(errorcode

            )) {
                return true;
            }
        }
        return false;
    }

    private static void resetUserSession(final ITracksDbAdapter ITracksDbAdapter, final Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the login screen is launched from a
        // notification, outside any activity task.
        Intent loginIntent = new Intent(context, LoginUtils.getLoginActivityClass());
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with the fixed request code 3333 reuses one pending intent for every
        // reset; FLAG_IMMUTABLE keeps the intent from being altered by the receiver.
        PendingIntent pi = PendingIntent.getActivity(context, 3333, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper.showNotification(context.getString(R.string.synchronization_notification_title),
                context.getString(R.string.synchronization_notification_message), pi, 9000004,
                NotificationHelper.NotificationChannelType.MISCELLANEOUS);

        // Clearing the stored session id makes later runs start without a session, so the user has
        // to log in again before syncing can succeed.
        User user = ITracksDbAdapter.getUser();
        user.setUser_sessionid(null);// invalidate the session
        ITracksDbAdapter.updateUser(user);// force user to login again
    }

    /**
     * Writes and sends to the server, all data related to one UnsyncResultReference, that is read out of db
     */
    static SyncResult syncResultItem(final UnsyncResultReference workoutResultReference, final String sessionId,
                                     final ITracksDbAdapter ITracksDbAdapter, final String src_filename, final ObjectMapper mapper,
                                     final String TAG, final Context context) {

        // Checked before anything else, so a running workout stops the loop before any file or
        // network work.
        if (isWorkoutOngoing()) {
            Log.d(TAG, "There is an ongoing workout. Stopping the synchronization...");
            CrashReporter.logError("There is an ongoing workout. Stopping the synchronization inside the results loop...", null);
            return SyncResult.BREAK;
        }

        // The shared file is removed first so the adapter starts without content left from the
        // previous item.
        Log.i(TAG, src_filename + " removed: " + deleteFile(src_filename, context));

        Log.i(TAG, "Synchronizing workoutItem with the following references: " + workoutResultReference);
        // The item id keys the database calls and the OOM report, while the session's external id
        // forms the results URL.
        long workoutItemId = workoutResultReference.getWorkoutItemId();
        long exstid = workoutResultReference.getWorkoutItemWorkoutSessionExtId();

        ResultsResponse response = null;
        try {
            // A failure to serialize skips only this item; the loop goes on with the next one.
            ITracksDbAdapter.writeWorkoutItemWithHierarchyToFile(workoutResultReference, src_filename);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("---> position 1: ", e);
            return SyncResult.CONTINUE;
        }
        // OutOfMemoryError is not an Exception, so it is caught separately
        catch (OutOfMemoryError e) {
            // Logs the item's point and heart-rate counts with the heap limit, then skips the
            // item.
            reportOutOfMemory(ITracksDbAdapter, workoutItemId);
            return SyncResult.CONTINUE;
        }

        try {
            // Both the first attempt and the retry ask for the v1.5 media type in the Accept
            // header.
            response = SynchUtils.postResults(exstid, src_filename, workoutResultReference.getWorkoutPlanCategory(), sessionId,
                    "application/vnd.ews.v1.5+json", mapper, TAG);
        } catch (Exception ex) {
            CrashReporter.logError("---> position 2: ", ex);
            ex.printStackTrace();

            // Failures are classified in order: invalid session resets the login and stops, a busy
            // server stops, an EOFException gets one retry, and anything else skips the item.
            if (isInvalidSession(ex)) {
                resetUserSession(ITracksDbAdapter, context);
                Log.i(TAG, "Invalid session. Exit");
                return SyncResult.BREAK;
            }

            if (isServerBusy(ex)) {
                Log.i(TAG, "The Server is busy. Stopping results sending");
                CrashReporter.logError("---> send results - the server is busy: ", ex);
                return SyncResult.BREAK;
            }
            // Only an EOFException is retried, exactly once; if the retry throws, the error is
            // logged and response stays null.
            if (ex instanceof EOFException) {
                // retry once
                try {

                    response = SynchUtils.postResults(exstid, src_filename,
                            workoutResultReference.getWorkoutPlanCategory(), sessionId, "application/vnd.ews.v1.5+json", mapper, TAG);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    CrashReporter.logError("---> position 3: ", ex);
                }
            }

            // Null here means the failure was not retried or the retry failed, so the item is
            // skipped.
            if (response == null) {
                Log.i(TAG, "Sync the next result");
                return SyncResult.CONTINUE;
            }
        }
        // OutOfMemoryError is not an Exception, so it is caught separately
        catch (OutOfMemoryError e) {
            reportOutOfMemory(ITracksDbAdapter, workoutItemId);
            return SyncResult.CONTINUE;
        }

        // The adapter records the server's answer only when a pojo came back; a null pojo is only
        // logged and the loop still continues.
        if (response != null) {
            Log.i(TAG, "Handling results the response: " + response);
            ITracksDbAdapter.manageSentResultResponse(workoutItemId, response);
        } else {
            Log.i(TAG, "response is NULL");
        }
        Log.i(TAG, "Sync the next result");
        return SyncResult.CONTINUE;
    }

    /**
     * Builds the OOM report from the number of point and heart-rate rows stored for the item plus
     * the device's maximum heap size, wrapped in an Exception for CrashReporter.
     */
    private static void reportOutOfMemory(ITracksDbAdapter ITracksDbAdapter, long workoutItemId) {
        int pointCount = ITracksDbAdapter.getPointItemCount(workoutItemId);
        int hrCount = ITracksDbAdapter.getHeartRateItemCount(workoutItemId);

        CrashReporter.logError(
                "SynchUtils",
                new Exception("OutOfMemoryError when trying to send " + pointCount + " pointItems and " + hrCount
                        + " heartRateItems. Device's maximum heap size (bytes): " + getMaxHeapSize()));
    }

    /**
     * Sends one plan by id, checking in order: pending deleted items skip the plan, foreground or
     * a running workout stop the loop, then delete the file, load and verify the plan, serialize,
     * post, and store the reply.
     */
    static SyncResult syncWorkoutPlan(Long wplanId, String sessionId, ITracksDbAdapter ITracksDbAdapter,
                                      String src_filename, ObjectMapper mapper, String TAG, Context context) {
        // A plan is held back while any of its deleted workout items still await re-sync; a count
        // of 2, for example, returns CONTINUE with no network call.
        int deletedItemsCount = ITracksDbAdapter.getDeletedWorkoutItemCountToBeReSync(wplanId);

        if (deletedItemsCount > 0) {
            Log.i(TAG, "---> Pending deleted results to be re-synced. Count: " + deletedItemsCount + " .Continue to the next workout plan.");
            return SyncResult.CONTINUE;
        }
        Log.i(TAG, "NO PENDING DELETED RESULTS");

        // Per the log messages, an initialized MainApplication is read as the app being in the
        // foreground, which stops plan syncing for this run.
        if (MainApplication.isInitialized()) {
            Log.i(TAG, "---> The app is in foreground. Stopping the synchronization inside the workout send loop...");
            CrashReporter.logError("---> The app is in foreground. Stopping the synchronization inside the workout send loop...", null);
            return SyncResult.BREAK;
        } else {
            Log.i(TAG, "The app is not in foreground. Continue to synchronize the workout plans");
        }

        WorkoutSendResponse response = null;

        if (isWorkoutOngoing()) {
            Log.d(TAG, "There is an ongoing workout. Stopping the synchronization...");
            CrashReporter.logError("There is an ongoing workout. Stopping the synchronization inside the workout send loop...", null);
            return SyncResult.BREAK;
        }

        Log.i(TAG, src_filename + " removed: " + deleteFile(src_filename, context));

        Log.i(TAG, "Synchronizing workoutPlan with internal id: " + wplanId);

        WorkoutPlan workoutPlan;
        try {
            workoutPlan = ITracksDbAdapter.getWorkoutPlanById(wplanId);
            // The plan must exist and carry the requested id before it is serialized; otherwise it
            // is skipped.
            if (workoutPlan == null || wplanId != workoutPlan.getWplan_id()) {
                Log.i(TAG, "Something went wrong while retrieving the plan");
                CrashReporter.logError("Something went wrong while retrieving the plan", null);
                return SyncResult.CONTINUE;
            }

            ITracksDbAdapter.writeWorkoutPlanWithHierarchyToFile(wplanId, src_filename);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.logError("---> workout plan: position 1: ", e);
            return SyncResult.CONTINUE;
        }
        // OutOfMemoryError is not an Exception, so it is caught separately
        catch (OutOfMemoryError e) {
            // Serialization running out of memory is reported with the heap limit and the plan is
            // skipped.
            CrashReporter.logError("SynchUtils: writing a workout to a file", new Exception(
                    "OutOfMemoryError when trying to serialize a Workout Plan. Device's maximum heap size (bytes): " + getMaxHeapSize()));
            Log.i(TAG, "Sync the next plan");
            return SyncResult.CONTINUE;
        }

        try {
            response = SynchUtils.postWorkoutPlan(src_filename, sessionId, "application/vnd.ews.v1.5+json", mapper, TAG);
        } catch (Exception ex) {
            CrashReporter.logError("---> workout plan position 2: ", ex);
            ex.printStackTrace();

            // Same order of failure checks as syncResultItem: invalid session, busy server, one
            // retry on EOFException, then skip.
            if (isInvalidSession(ex)) {
                resetUserSession(ITracksDbAdapter, context);
                return SyncResult.BREAK;
            }

            if (isServerBusy(ex)) {
                Log.i(TAG, "The Server is busy. Stopping workout plans sending");
                CrashReporter.logError("---> send workout plans - the server is busy: ", ex);
                return SyncResult.BREAK;
            }
            // The retry reuses the file already written; its failure is only logged.
            if (ex instanceof EOFException) {
                // retry once
                try {
                    response = SynchUtils.postWorkoutPlan(src_filename, sessionId, "application/vnd.ews.v1.5+json", mapper, TAG);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                    CrashReporter.logError("--->workout plan: post plan position 3: ", ex);
                }
            }

            if (response == null) {
                Log.i(TAG, "Sync the next plan");
                return SyncResult.CONTINUE;
            }
        }
        // OutOfMemoryError is not an Exception, so it is caught separately
        catch (OutOfMemoryError e) {
            CrashReporter.logError("SynchUtils: sending a workout to the web service", new Exception(
                    "OutOfMemoryError when trying to send a workout plan. Device's maximum heap size (bytes): " + getMaxHeapSize()));
            Log.i(TAG, "Sync the next plan");
            return SyncResult.CONTINUE;
        }


        // The plan loaded before the post is passed with the reply, so the adapter works on the
        // same plan that was sent.
        if (response != null) {
            ITracksDbAdapter.manageSentWorkoutPlanResponse(workoutPlan, response);
        } else {
            Log.i(TAG, "response is NULL");
        }
        Log.i(TAG, "Sync the next plan");
        return SyncResult.CONTINUE;

    }

}
