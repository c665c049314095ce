package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.telnonor.trainerws.json.pojos.ResultResponseIdMapping;
import com.telnonor.trainerws.json.pojos.ResultsResponse;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponse;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseActivityIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseGroupIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseRepetitionIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseSessionIdMapping;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.db.synchronization.UnsyncResultReference;
import com.aldano.everywhererun.db.synchronization.WorkoutItemSerializationMixIn;
import com.aldano.everywhererun.logging.CrashReporter;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * This is the adapter class for the database related operations.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

    private static final String LOG_TAG;

    /**
     * SQL database the one which is being used in the app
     */
    private SQLiteDatabase db;


    /**
     * Reads and writes inside a single transaction so the increment of wsession_done cannot be
     * lost between the read and the update. An exception propagates after endTransaction rolls
     * back.
     */
    private boolean incrementWorkoutSessionDoneCounterByOne(long sessionId, SQLiteDatabase db){
        boolean isRowUpdated = false;

        try {
            db.beginTransaction();
            WorkoutSession workoutSession = getWorkoutSessionById(sessionId, db);
            workoutSession.setWsession_done(workoutSession.getWsession_done() + 1);
            isRowUpdated = updateWorkoutSession(workoutSession);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        return isRowUpdated;
    }

    /**
     * Walks session, then group, then plan, and compares the plan type to FREE ignoring case. Any
     * exception, such as a missing row along the chain, is printed and the method returns false.
     */
    private boolean isFreeWorkout(long sessionId, SQLiteDatabase db){
        boolean isFreeType = false;
        try {
            db.beginTransaction();
            WorkoutSession session = getWorkoutSessionById(sessionId);
            WorkoutGroup group = getWorkoutGroupById(session.getWsession_wgroup_id());
            WorkoutPlan workoutPlan = getWorkoutPlanById(group.getWgroup_wplan_id());
            isFreeType = WorkoutPlan.Type.FREE.getType().equalsIgnoreCase(workoutPlan.getWplan_type().getType().toString());
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        return isFreeType;
    }

    /**
     * Applies the server's reply to a sent result inside one transaction on this.db. The local
     * item is marked synced with the server id, and the dashboard is set to the server totals plus
     * whatever local workouts are still unsynced and not deleted. On any early return,
     * setTransactionSuccessful is never reached, so endTransaction rolls back the work already
     * done.
     */
    private void manageSentResultResponse(long localResultId, ResultsResponse resultResponse, SQLiteDatabase db){
        try {
            this.db.beginTransaction();
            List<ResultResponseIdMapping> idList = resultResponse.getIdList();
            ResultResponseIdMapping mapping = null;

            if (idList != null && !idList.isEmpty()) {
                // Only the first mapping is used, and it must carry the same local id that was
                // sent. Otherwise nothing is changed.
                mapping = idList.get(0);
            }

            if (mapping == null) {
                Log.e(LOG_TAG, "No mapping between local and external workoutItem identifiers found = " + localResultId);
                return;
            } else if (mapping.getClientLocalId() != localResultId) {
                Log.e(LOG_TAG, "Local and external workoutItem identifier mismatch for: " + localResultId);
                return;
            }

            int updatedItems = updateWorkoutItemSyncStatus(localResultId, mapping.getServerLocalId(), true, db);
            if (updatedItems == 0) {
                Log.e(LOG_TAG, "It has not been possible to update the WorkoutItem with external workout session identifier = " + localResultId);
                return;
            }

            Log.i(LOG_TAG, "refreshDashboard - updateWorkoutItemSyncStatus: " + updatedItems);

            AggregatedStatistics localAggregatedStats = getAggregatedStatsNotDeletedNotSyncWorkouts(db);

            Log.i(LOG_TAG, "refreshDashboard - localAggregatedStats: " + localAggregatedStats);

            // The new totals are the server totals plus the local unsynced totals. For example, 10
            // workouts on the server plus 2 unsynced local ones gives 12.
            long newTotalWorkouts = localAggregatedStats.getTotalWorkouts() + resultResponse.getTotalWorkouts();
            long newTotalTime = localAggregatedStats.getTotalTime() + resultResponse.getTotalTime();
            int newTotalCalories = localAggregatedStats.getTotalBurnedKcalories() + resultResponse.getTotalCalories();
            double newTotalDistance = localAggregatedStats.getTotalDistance() + resultResponse.getTotalDistance();

            //Retrieve the DashBoardItem
            DashBoard dashBoard = getDashBoardItem(db);
            //Set new values
            dashBoard.setTotalWorkouts(newTotalWorkouts);
            dashBoard.setTotalTime(newTotalTime);
            dashBoard.setTotalCalories(newTotalCalories);
            dashBoard.setTotalDistance(newTotalDistance);

            boolean isSuccessful = updateDashBoardItem(dashBoard, db);
            Log.i(LOG_TAG, "refreshDashboard - updateDashBoardItem: " + isSuccessful);

            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Copies the server ids from a sent workout plan down the whole tree: plan, then groups,
     * sessions, repetitions and activities. It also points the dependent workout items, point
     * items and activity results from the client ids to the server ids. Everything runs in one
     * transaction on this.db, and every early return rolls the whole tree back.
     */
    private void manageSentWorkoutPlanResponse(WorkoutPlan workoutPlan, WorkoutSendResponse workoutSendResponse, SQLiteDatabase db) {
        try
        {
            this.db.beginTransaction();

            long localWorkoutPlanExternalId = workoutPlan.getWplan_external_id();
            long remoteWorkoutPlanExternalId = workoutSendResponse.getWplanId();
            // An external id of 0 means the plan has never been synced. Any other id must match
            // the one the server returned, otherwise the plan is left untouched.
            if (localWorkoutPlanExternalId != 0 && localWorkoutPlanExternalId != remoteWorkoutPlanExternalId) {
                Log.e(LOG_TAG, "A conflict has been detected! Do not update.");
                CrashReporter.logError("A conflict has been detected! Do not update." +
                        localWorkoutPlanExternalId + " ", null);
                return;
            }
            Log.d(LOG_TAG, "Update allowed - localWorkoutPlanExternalId " + localWorkoutPlanExternalId +
                    " remoteWorkoutPlanExternalId " + remoteWorkoutPlanExternalId);
            workoutPlan.setWplan_external_id(remoteWorkoutPlanExternalId);
            workoutPlan.setWplan_sync_timestamp(workoutSendResponse.getWplanSyncTimestamp());
            workoutPlan.setWplan_sync(true);
            if (!updateWorkoutPlan(workoutPlan, db)) {
                Log.e(LOG_TAG, "Error updating the workout plan");
                return;
            }

            List<WorkoutSendResponseGroupIdMapping> groupIdList = workoutSendResponse.getGroupsIdList();
            for (WorkoutSendResponseGroupIdMapping groupIdMapping : groupIdList) {
                long group_client_id = groupIdMapping.getClientGroupId();
                long group_server_id = groupIdMapping.getServerGroupId();

                int updatedGroupExtIds = updateWorkoutGroupExternalIds(group_client_id, group_server_id, remoteWorkoutPlanExternalId, db);

                // Each client id should match at most one row. More than one aborts and rolls
                // back. Zero updated rows is accepted and processing continues.
                if (updatedGroupExtIds > 1) {
                    Log.e(LOG_TAG, "More than one group updated. Updated groups: " + updatedGroupExtIds);
                    return;
                }

                List<WorkoutSendResponseSessionIdMapping> sessionIdList = groupIdMapping.getSessionsIdList();
                for (WorkoutSendResponseSessionIdMapping sessionIdMapping : sessionIdList) {
                    long session_client_id = sessionIdMapping.getClientSessionId();
                    long session_server_id = sessionIdMapping.getServerSessionId();

                    // A session records its group's server id, and each child below it is linked
                    // the same way by its parent's server id, so parents have to be mapped before
                    // their children.
                    int updatedSessionExtIds = updateWorkoutSessionExternalIds(session_client_id, session_server_id, groupIdMapping.getServerGroupId(), db);
                    if (updatedSessionExtIds > 1) {
                        Log.e(LOG_TAG, "More than one session updated. Updated sessions: " + updatedSessionExtIds);
                        return;
                    }

                    //Now all the workout items who are yet pointing to "session_client_id" in their wsession_externalID have to be updated with "session_server_id"
                    updateWorkoutItemWorkoutSessionExternalId(session_client_id, session_server_id, db);

                    List<WorkoutSendResponseRepetitionIdMapping> repetitionIdList = sessionIdMapping.getRepetitionsIdList();
                    for (WorkoutSendResponseRepetitionIdMapping repetitionIdMapping : repetitionIdList) {
                        int updatedRepetitionExtIds = updateWorkoutRepetitionExternalIds(repetitionIdMapping.getClientRepetitionId(), repetitionIdMapping.getServerRepetitionId(), sessionIdMapping.getServerSessionId(), db);

                        if (updatedRepetitionExtIds > 1) {
                            Log.e(LOG_TAG, "More than one repetition updated. Updated repetitions: " + updatedRepetitionExtIds);
                            return;
                        }

                        List<WorkoutSendResponseActivityIdMapping> activityIdList = repetitionIdMapping.getActivityIdList();
                        for (WorkoutSendResponseActivityIdMapping activityIdMapping : activityIdList) {
                            long activity_client_id = activityIdMapping.getClientActivityId();
                            long activity_server_id = activityIdMapping.getServerActivityId();

                            int updatedActivityExtIds = updateWorkoutActivityExternalIds(activity_client_id, activity_server_id, repetitionIdMapping.getServerRepetitionId(), db);

                            if (updatedActivityExtIds > 1) {
                                Log.e(LOG_TAG, "More than one activity updated. Updated activities: " + updatedActivityExtIds);
                                return;
                            }

                            //Now all the point items who are yet pointing to "activity_client_id" in their wactivity_external_id have to be updated with "activity_server_id"
                            updatePointItemWorkoutActivityExternalId(activity_client_id, activity_server_id, db);

                            //Now all the WorkoutActivityResult objects who are yet pointing to "activity_client_id" in their wactivity_external_id have to be updated with "activity_server_id"
                            updateWorkoutActivityResultActivityExternalId(activity_client_id, activity_server_id, db);
                            //End of the activity loop
                        }
                        //End of the repetition loop
                    }
                    //End of the session loop
                }
                //End of the group loop
            }
            this.db.setTransactionSuccessful();
        }
        finally {
            this.db.endTransaction();
        }
    }

    private boolean updateDashBoardItem(DashBoard db_values, SQLiteDatabase db) {
        // The row is matched by the dashboard id. The method returns true when at least one row
        // changed.
        String[] args = {String.valueOf(db_values.getId())};

        ContentValues values = new ContentValues();
        values.put("total_workouts", db_values.getTotalWorkouts());
        values.put("total_time", db_values.getTotalTime());
        values.put("total_calories", db_values.getTotalCalories());
        values.put("total_distance", db_values.getTotalDistance());

        int updatedRows = db.update("dashboard", values, "_id = ?", args);

        return updatedRows > 0;
    }

    @Deprecated
    private boolean updateDoneVsPlannedResultItem(DoneVsPlannedResultItem item, SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put("distanceplanned",  item.getDistancePlanned());
        cv.put("distancedone",     item.getDistanceDone());
        cv.put("speedplanned",     item.getSpeedPlanned());
        cv.put("speeddone",        item.getSpeedDone());
        cv.put("timeplanned",      item.getTimePlanned());
        cv.put("timedone",         item.getTimeDone());
        cv.put("wactivity_id",     item.getWactivityId());
        cv.put("deleted",          item.isDeleted());
        cv.put("sync",             item.isSync());
        cv.put("external_id",      item.getExternalId());
        cv.put("wactivity_ext_id", item.getWactivity_ext_id());
        cv.put("witem_ext_id",     item.getWitem_ext_id());

        // Matches the row by its id placed straight into the where clause, with no bound
        // arguments.
        int rowNum = db.update("doneVsPlannedResultItem", cv, "_id=" + item.getId(), null);

        return (rowNum > 0);
    }

    private int updateWorkoutActivityExternalIds(long activityId, long activityExternalId, long repetitionExtId, SQLiteDatabase db) {
        String[] args = {String.valueOf(activityId)};

        ContentValues values = new ContentValues();
        values.put("wactivity_external_id", activityExternalId);
        values.put("wactivity_repetition_ext_id", repetitionExtId);
        return db.update("workout_activity", values, "wactivity_id = ?", args);
    }

    private int updateWorkoutGroupExternalIds(long wgroup_id, long wgroup_external_id, long wplan_external_id, SQLiteDatabase db) {
        String[] args = {String.valueOf(wgroup_id)};

        ContentValues values = new ContentValues();
        values.put("wgroup_external_id", wgroup_external_id);
        values.put("wgroup_wplan_ext_id", wplan_external_id);
        return db.update("workout_group", values, "wgroup_id = ?", args);
    }

    /**
     * Returns the number of rows updated. The caller treats 0 as failure.
     */
    private int updateWorkoutItemSyncStatus(long workoutItemId, long externalId, boolean syncStatus, SQLiteDatabase db) {
        String[] args = {String.valueOf(workoutItemId)};

        ContentValues values = new ContentValues();
        values.put("sync", syncStatus);
        values.put("external_id", externalId);
        return db.update("workoutItem", values, "_id = ?", args);
    }

    private boolean updateWorkoutPlan(WorkoutPlan workoutPlan, SQLiteDatabase db) {
        String[] args = {String.valueOf(workoutPlan.getWplan_id())};

        ContentValues values = new ContentValues();
        values.put("wplan_external_id",          workoutPlan.getWplan_external_id());
        // The date, last-modified and training-start date fields are stored as epoch milliseconds,
        // and all three must be non-null. The type and category are stored as their code values.
        values.put("wplan_date",                 workoutPlan.getWplan_date().getTime());
        values.put("wplan_name",                 workoutPlan.getWplan_name());
        values.put("wplan_scheduled_dur",        workoutPlan.getWplan_scheduled_dur());
        values.put("wplan_type",                 workoutPlan.getWplan_type().getType());
        values.put("wplan_readonly",             workoutPlan.isWplan_readonly());
        values.put("wplan_reference_pace",       workoutPlan.getWplan_reference_pace());
        values.put("wplan_race_time",            workoutPlan.getWplan_race_time());
        values.put("wplan_distance",             workoutPlan.getWplan_distance());
        values.put("wplan_description",          workoutPlan.getWplan_description());
        values.put("wplan_category",             workoutPlan.getWplan_category().getCategory());
        values.put("wplan_deleted",              workoutPlan.isWplan_deleted());
        values.put("wplan_sync",                 workoutPlan.isWplan_sync());
        values.put("wplan_next_session",         workoutPlan.getWplan_next_session());
        values.put("wplan_lastmodified",         workoutPlan.getWplan_lastmodified().getTime());
        values.put("wplan_trainer_id",           workoutPlan.getWplan_trainer_id());
        values.put("wplan_request_id",           workoutPlan.getWplan_request_id());

        values.put("wplan_training_start_date",  workoutPlan.getWplan_training_start_date().getTime());
        values.put("wplan_sync_timestamp",       workoutPlan.getWplan_sync_timestamp());

        int updatedRows = db.update("workout_plan", values, "wplan_id = ?", args);

        return updatedRows > 0;
    }

    private int updateWorkoutRepetitionExternalIds(long repetitionId, long external_id, long workoutSessionExternalId, SQLiteDatabase db) {
        String[] args = {String.valueOf(repetitionId)};

        ContentValues values = new ContentValues();
        values.put("wrepetition_external_id", external_id);
        values.put("wrepetition_wsession_ext_id", workoutSessionExternalId);
        return db.update("workout_repetition", values, "wrepetition_id = ?", args);
    }

    private int updateWorkoutSessionExternalIds(long wsession_id, long wsession_external_id, long wgroup_external_id, SQLiteDatabase db) {
        String[] args = {String.valueOf(wsession_id)};

        ContentValues values = new ContentValues();
        values.put("wsession_external_id", wsession_external_id);
        values.put("wsession_wgroup_ext_id", wgroup_external_id);
        return db.update("workout_session", values, "wsession_id = ?", args);
    }

    /**
     * Writes one workout item and everything under it as a single JSON document into a private app
     * file, streamed piece by piece so the point and heart-rate rows never have to be held in
     * memory at once. Every fragment goes through URLEncoder before it is written, so the file
     * holds the URL-encoded form of the JSON, not raw JSON. The output stream is always flushed
     * and closed in the finally block, even when a write or a query throws.
     */
    private void writeWorkoutItemWithHierarchyToFile(UnsyncResultReference response, String fileName, SQLiteDatabase db) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        String UTF8_ENCODING = Charset.forName("UTF-8").name();
        BufferedOutputStream fosMain = null;
        try{
            fosMain = new BufferedOutputStream(MainApplication.getContext().openFileOutput(fileName,
                    Context.MODE_PRIVATE));

            long workoutItemId = response.getWorkoutItemId();
            WorkoutItem workoutItemDb = getWorkoutItem(workoutItemId, db);

            //Write the header of the JSON object and open the workoutItemList array
            String jsonString = "{\"sessionId\":" + workoutItemDb.getWsessionExtId() + ",\"wplanId\":" + response.getWorkoutPlanExtId() + ",\"wplanSyncTimestamp\":" + response.getWorkoutPlanSyncTimestamp() + ",\"workoutItemList\":[";
            // The header starts the outer object and opens workoutItemList. The matching "]}" is
            // written at the very end of the method.
            fosMain.write(URLEncoder.encode(jsonString, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            String separator = ",";
            byte[] separatorBytes = URLEncoder.encode(separator, UTF8_ENCODING).getBytes(UTF8_ENCODING);

            //Retrieve the activity results of the workout item
            List<WorkoutActivityResult> workoutActivityResults = getWorkoutActivityResultByWorkoutItemId(workoutItemId, db);
            int totalActivityResultsNumber = workoutActivityResults.size();

            //Write the workout item without its last curly brace, so that more keys can be added
            mapper.addMixInAnnotations(WorkoutItem.class, WorkoutItemSerializationMixIn.class);
            String workoutItemJson = mapper.writeValueAsString(workoutItemDb);
            // Cutting the last character removes the closing brace of the serialized workout item,
            // so the keys written after it (activityResults, listOfPoints, listOfCardiosFree) land
            // inside the same object. This relies on the mapper output ending exactly with "}" and
            // no trailing whitespace.
            fosMain.write(URLEncoder.encode(workoutItemJson.substring(0, workoutItemJson.length() - 1), UTF8_ENCODING)
                            .getBytes(UTF8_ENCODING)
            );

            // When there are no activity results, the empty activityResults key is written here,
            // right after the item fields. When there are results, the key is written later, after
            // listOfPoints, so either way the key appears exactly once.
            if(totalActivityResultsNumber == 0){
                // We have not found any activity results -> write [] in the activityResults key
                String activityResultsStr = ",\"activityResults\":[]";

                //Write to the file
                fosMain.write(URLEncoder.encode(activityResultsStr, UTF8_ENCODING)
                        .getBytes(UTF8_ENCODING));
            }

            fosMain.write(separatorBytes);


            //Now the list of points
            String listOfPoints = "\"listOfPoints\":";
            fosMain.write(URLEncoder.encode(listOfPoints, UTF8_ENCODING).getBytes(UTF8_ENCODING));

            int pointItemCount = getPointItemCount(workoutItemId, db);
            if(pointItemCount == 0) {
                String emptyJson = "[]";
                fosMain.write(URLEncoder.encode(emptyJson, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            }
            else {
                String jsonArrayOpen = "[";
                fosMain.write(URLEncoder.encode(jsonArrayOpen, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                // Points are read 2300 rows at a time. With 5000 points the pages hold 2300, 2300
                // and 400 rows, with a separator after the first two only. If a page comes back
                // short of the counted total, the loop keeps paging until writtenItems reaches the
                // count, so the count and the paged query must agree on the same rows.
                int limit = 2300;
                int offset = 0;
                int writtenItems = 0;
                do{
                    List<PointItem> pointItemList;
                    pointItemList = getPointItemByWorkoutItemId(workoutItemId, limit, offset, db);
                    int pointItemListSize = pointItemList.size();
                    writtenItems += pointItemListSize;

                    //Write list now
                    String jsonList = mapper.writeValueAsString(pointItemList);
                    // The substring drops the "[" and "]" that Jackson puts around each page, so
                    // successive pages join into one array that is opened and closed once outside
                    // the loop. An empty page yields an empty substring, and nothing is written
                    // for it.
                    fosMain.write(URLEncoder.encode(jsonList.substring(1, jsonList.length() - 1), UTF8_ENCODING)
                            .getBytes(UTF8_ENCODING)
                    );

                    // The separator goes only between pages, never after the last one, so the
                    // array stays valid JSON.
                    if(writtenItems < pointItemCount){
                        fosMain.write(separatorBytes);
                    }

                    offset += limit;
                }while(writtenItems < pointItemCount);

                String jsonArrayClose = "]";
                fosMain.write(URLEncoder.encode(jsonArrayClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            }


            // Which heart-rate key is written depends on whether there are results. With no
            // results, all of the item's heart-rate rows go under listOfCardiosFree. With results,
            // each result gets its own listOfCardios.
            if(totalActivityResultsNumber == 0){
                //We do not have results -> use listOfCardiosFree as key
                fosMain.write(separatorBytes);

                String listOfCardiosFreeStr = "\"listOfCardiosFree\":";
                fosMain.write(URLEncoder.encode(listOfCardiosFreeStr, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                int heartRateItemCount = getHeartRateItemCount(workoutItemId, db);
                if(heartRateItemCount == 0) {
                    String emptyJson = "[]";
                    fosMain.write(URLEncoder.encode(emptyJson, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                }
                else {
                    String jsonArrayOpen = "[";
                    fosMain.write(URLEncoder.encode(jsonArrayOpen, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                    int limit = 2300;
                    int offset = 0;
                    int writtenItems = 0;
                    do{
                        List<HeartRateItem> heartRateItemList;
                        heartRateItemList = getHeartRateItemListByWorkoutItemId(workoutItemId, limit, offset, db);
                        int heartRateItemListSize = heartRateItemList.size();
                        writtenItems += heartRateItemListSize;

                        //Write list now
                        String jsonList = mapper.writeValueAsString(heartRateItemList);
                        fosMain.write(URLEncoder.encode(jsonList.substring(1, jsonList.length() - 1), UTF8_ENCODING)
                                .getBytes(UTF8_ENCODING)
                        );

                        if(writtenItems < heartRateItemCount){
                            fosMain.write(separatorBytes);
                        }

                        offset += limit;
                    }while(writtenItems < heartRateItemCount);

                    String jsonArrayClose = "]";
                    fosMain.write(URLEncoder.encode(jsonArrayClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                }

            }
            else{
                //We have results start writing the list of results
                String activityResultStr = ",\"activityResults\":[";
                fosMain.write(URLEncoder.encode(activityResultStr, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                //Iterate over the list to retrieve the heart rate items and write the results
                int actualResultItem = 0;
                while(actualResultItem < totalActivityResultsNumber){
                    WorkoutActivityResult workoutActivityResult = workoutActivityResults.get(actualResultItem);
                    //Write the workoutActivityResult as a JSON object except once again the last curly brace and add the key
                    String workoutResultJson = mapper.writeValueAsString(workoutActivityResult);
                    fosMain.write(URLEncoder.encode(workoutResultJson.substring(0, workoutResultJson.length() - 1), UTF8_ENCODING)
                                    .getBytes(UTF8_ENCODING));

                    fosMain.write(separatorBytes);

                    String listOfCardiosStr = "\"listOfCardios\":";
                    fosMain.write(URLEncoder.encode(listOfCardiosStr, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                    int heartRateItemListCount = getHeartRateItemCountByWorkoutActivityResult(workoutActivityResult.getId());
                    if(heartRateItemListCount == 0) {
                        String emptyJson = "[]";
                        fosMain.write(URLEncoder.encode(emptyJson, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                    }
                    else {
                        String jsonArrayOpen = "[";
                        fosMain.write(URLEncoder.encode(jsonArrayOpen, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                        int limit = 2300;
                        int offset = 0;
                        int writtenItems = 0;
                        do{
                            List<HeartRateItem> heartRateItemList;
                            heartRateItemList = getHeartRateItemListByWorkoutActivityResultId(workoutActivityResult.getId(), limit, offset, db);
                            int heartRateItemListSize = heartRateItemList.size();
                            writtenItems += heartRateItemListSize;

                            //Write list now
                            String jsonList = mapper.writeValueAsString(heartRateItemList);
                            fosMain.write(URLEncoder.encode(jsonList.substring(1, jsonList.length() - 1), UTF8_ENCODING)
                                    .getBytes(UTF8_ENCODING)
                            );

                            if(writtenItems < heartRateItemListCount){
                                fosMain.write(separatorBytes);
                            }

                            offset += limit;
                        }while(writtenItems < heartRateItemListCount);

                        String jsonArrayClose = "]";
                        fosMain.write(URLEncoder.encode(jsonArrayClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                    }

                    //The last curly brace
                    String jsonClose = "}";
                    fosMain.write(URLEncoder.encode(jsonClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                    //If this is the result not the last one, then write the separator
                    if(actualResultItem < totalActivityResultsNumber - 1){
                        fosMain.write(separatorBytes);
                    }

                    //Increase one
                    actualResultItem++;
                }

                //The end of the activityResults array
                String listOfCardiosStrClose = "]";
                fosMain.write(URLEncoder.encode(listOfCardiosStrClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            }

            //The last curly brace
            String jsonClose = "}";
            // Closes the workout item object opened by the truncated mapper output, then the
            // workoutItemList array and the outer header object.
            fosMain.write(URLEncoder.encode(jsonClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));

            //The closing curly brace for the list of workoutItems
            String workoutItemClose = "]}";
            fosMain.write(URLEncoder.encode(workoutItemClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));


        }
        finally {
            if (fosMain != null) {
                try {
                    fosMain.flush();
                    fosMain.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

}
