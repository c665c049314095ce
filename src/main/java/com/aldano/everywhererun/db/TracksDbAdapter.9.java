package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnonor.trainerws.json.pojos.Result;
import com.aldano.everywhererun.db.synchronization.UnsyncResultReference;
import java.io.IOException;
import java.util.List;

public class TracksDbAdapter implements ITracksDbAdapter{

    private static final String LOG_TAG;

    private SQLiteDatabase db;

    @Override
    public boolean updateWorkoutActivityResult(WorkoutActivityResult result) {
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(result.getId())};

        ContentValues values = new ContentValues();
        values.put("distancedone", result.getDistanceDone());
        values.put("speeddone", result.getSpeedDone());
        values.put("timedone", result.getTimeDone());
        values.put("wactivity_id", result.getWactivityId());
        values.put("witem_id", result.getWitemId());
        values.put("deleted", result.isDeleted());
        values.put("sync", result.isSync());
        values.put("external_id", result.getExternalId());
        values.put("wactivity_ext_id", result.getWactivityExtId());
        values.put("witem_ext_id", result.getWitemExtId());

        // The update matches on the local _id; every column is overwritten, so the passed object
        // must be fully populated.
        int affectedRow = db.update("workout_activity_result", values, where, whereArgs);

        return affectedRow > 0;
    }

    @Override
    public boolean updateWorkoutActivityResultDeletedStatusByWorkoutItemId(long id, boolean deletedFlag) {
        String where = "witem_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};

        ContentValues values = new ContentValues();
        // Applies to every activity result of the item, so any number of rows may change; false
        // only when the item has none.
        values.put("deleted", deletedFlag);

        int affectedRow = db.update("workout_activity_result", values, where, whereArgs);

        return affectedRow > 0;
    }

    @Override
    public boolean updateWorkoutGroup(WorkoutGroup wgroup) {
        String table = "workout_group";
        String where = "wgroup_id = ?";
        String[] whereArgs = new String[]{String.valueOf(wgroup.getWgroup_id())};

        ContentValues values = new ContentValues();
        values.put("wgroup_wplan_id", wgroup.getWgroup_wplan_id());
        values.put("wgroup_external_id", wgroup.getWgroup_external_id());
        values.put("wgroup_name", wgroup.getWgroup_name());
        values.put("wgroup_seq", wgroup.getWgroup_seq());
        values.put("wgroup_deleted", wgroup.isWgroup_deleted());
        values.put("wgroup_sync", wgroup.isWgroup_sync());
        values.put("wgroup_slots", wgroup.getWgroup_slots());
        values.put("wgroup_wplan_ext_id", wgroup.getWgroup_wplan_ext_id());

        int affectedRow = db.update(table, values, where, whereArgs);


        return affectedRow > 0;
    }

    @Override
    public int updateWorkoutGroupExternalIds(long planExternalId, long groupOldExternalId, long groupNewExternalId) {
        return updateWorkoutGroupExternalIds(planExternalId, groupOldExternalId, groupNewExternalId, db);
    }

    @Override
    public boolean updateWorkoutItemDeletedStatus(long itemId, boolean deleted) {
        String table = "workoutItem";
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(itemId)};

        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        // Changing the deleted flag marks the item unsynced so the change is sent again.
        values.put("sync", false);

        int affectedRow = db.update(table, values, where, whereArgs);

        // Success means exactly one row changed, unlike the other update methods which accept any
        // positive count.
        return affectedRow == 1;
    }

    @Override
    public int updateWorkoutItemSyncStatus(long itemId, long itemExternalId, boolean isUnstructured) {
        return updateWorkoutItemSyncStatus(itemId, itemExternalId, isUnstructured, db);
    }

    /**
     * Updates name and description of the given item by id
     * @param workoutItemId id of item
     * @param name new name
     * @param description new description
     * @return flag which indicates whether any changes were made
     */
    @Override
    public boolean updateWorkoutNameAndDescription(long workoutItemId, String name, String description) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        // The id is a long concatenated into the clause, so no quoting is needed; no row with that
        // id returns false.
        String where = "_id=" + workoutItemId;
        int updatedRows = db.update("workoutItem", values, where, null);
        return updatedRows > 0;
    }

    @Override
    public boolean updateWorkoutPlan(WorkoutPlan wplan) {
        return updateWorkoutPlan(wplan, db);
    }

    @Override
    public boolean updateWorkoutRepetition(WorkoutRepetition wrepetition) {
        String table = "workout_repetition";
        String where = "wrepetition_id = ?";
        String[] whereArgs = new String[]{String.valueOf(wrepetition.getWrepetition_id())};

        ContentValues values = new ContentValues();
        values.put("wrepetition_wsession_id", wrepetition.getWrepetition_wsession_id());
        values.put("wrepetition_external_id", wrepetition.getWrepetition_external_id());
        values.put("wrepetition_number", wrepetition.getWrepetition_number());
        values.put("wrepetition_description", wrepetition.getWrepetition_description());
        values.put("wrepetition_seq", wrepetition.getWrepetition_seq());
        values.put("wrepetition_deleted", wrepetition.isWrepetition_deleted());
        values.put("wrepetition_sync", wrepetition.isWrepetition_sync());
        values.put("wrepetition_wsession_ext_id", wrepetition.getWrepetition_wsession_ext_id());

        int affectedRow = db.update(table, values, where, whereArgs);


        return affectedRow > 0;
    }

    @Override
    public int updateWorkoutRepetitionExternalIds(long sessionExternalId, long repetitionOldExternalId, long repetitionNewExternalId) {
        return updateWorkoutRepetitionExternalIds(sessionExternalId, repetitionOldExternalId, repetitionNewExternalId, db);
    }

    @Override
    public boolean updateWorkoutSelected(WorkoutSelected item) {
        String table = "workout_selected";
        String where = "wselected_id = ?";
        String[] whereArgs = new String[]{String.valueOf(item.getWselected_id())};

        ContentValues values = new ContentValues();
        // Only the selected plan id is written; other columns of the row are left as they are.
        values.put("wselected_wplanid", item.getWselected_wplanid());

        int affectedRow = db.update(table, values, where, whereArgs);

        return affectedRow > 0;
    }


    @Override
    public boolean updateWorkoutSession(WorkoutSession wsession) {
        String table = "workout_session";
        String where = "wsession_id = ?";
        String[] whereArgs = new String[]{String.valueOf(wsession.getWsession_id())};

        ContentValues values = new ContentValues();
        values.put("wsession_wgroup_id", wsession.getWsession_wgroup_id());
        values.put("wsession_external_id", wsession.getWsession_external_id());
        values.put("wsession_name", wsession.getWsession_name());
        values.put("wsession_description", wsession.getWsession_description());
        // The creation time is stored as epoch milliseconds, so the date must not be null.
        values.put("wsession_creation_time", wsession.getWsession_creation_time().getTime());
        values.put("wsession_done", wsession.getWsession_done());
        values.put("wsession_seq", wsession.getWsession_seq());
        values.put("wsession_deleted", wsession.isWsession_deleted());
        values.put("wsession_sync", wsession.isWsession_sync());
        values.put("wsession_wgroup_ext_id", wsession.getWsession_wgroup_ext_id());

        int affectedRow = db.update(table, values, where, whereArgs);

        return affectedRow > 0;
    }

    @Override
    public int updateWorkoutSessionExternalIds(long sessionExternalId, long activityOldExternalId, long activityNewExternalId) {
        return updateWorkoutSessionExternalIds(sessionExternalId, activityOldExternalId, activityNewExternalId, db);
    }

    /**
     * Update workout sessions (their done counters) based on the given list of session results.
     *
     * @param resultList session results
     */
    @Override
    public void updateWorkoutSessionsResults(List<Result<WorkoutItem>> resultList) {
        // One transaction covers every result, so a failure anywhere rolls back all of them; the
        // exception is only printed, so callers cannot tell a rollback from success.
        try {
            db.beginTransaction();
            for (Result<WorkoutItem> result : resultList) {
                List<WorkoutItem> workoutItemList = result.getWorkoutItemList();
                WorkoutSession existingWorkoutSession = null;
                int sessionNumDone = 0;
                for (int i = 0; i < workoutItemList.size(); i++) {
                    WorkoutItem workoutItem = workoutItemList.get(i);
                    WorkoutItem existingWorkoutItem = getWorkoutItemByExternalId(workoutItem.getExternalId());
                    // The session is looked up lazily on the first item of each result, so a
                    // result with an empty item list never touches its session and writes nothing.
                    if (existingWorkoutSession == null) {
                        existingWorkoutSession = getWorkoutSessionByExternalId(result.getSessionId());
                        // Counting starts from the stored done counter, and each new item adds one
                        // and each newly deleted item subtracts one, e.g. stored 3, two new items
                        // and one deletion gives 4.
                        sessionNumDone = existingWorkoutSession.getWsession_done();
                    }
                    // Items are matched by external id, not local id, because received results
                    // carry only the server-side identifiers.
                    if (existingWorkoutItem == null) {
                        // new workout result, so we create item with activity result in DB
                        WorkoutItem worklogItemWithActResults = new WorkoutItem(0L, workoutItem.getName(), workoutItem.getCreationDate(), workoutItem.getDuration(),
                                workoutItem.getTotalPauseTime(), workoutItem.getDistance(), workoutItem.getAvgSpeed(), workoutItem.getMaxSpeed(),
                                workoutItem.getMinSpeed(), workoutItem.getAvgAltitude(), workoutItem.getMaxAltitude(), workoutItem.getMinAltitude(),
                                workoutItem.getDescription(), workoutItem.getPointsOffset(), workoutItem.isFreeWorkout(), workoutItem.getCalories(),
                                existingWorkoutSession.getWsession_id(), workoutItem.isDeleted(), true,
                                workoutItem.getExternalId(), workoutItem.getWsessionExtId(), workoutItem.getAvgHeartRate(), workoutItem.getMinHeartRate(), workoutItem.getMaxHeartRate(),
                                workoutItem.isUnstructured()
                        );
                        // The new item is written with sync set to true since it came from the
                        // server, and its local session id is the session found by external id.
                        long newWorkoutItemId = createWorkoutItem(worklogItemWithActResults);
                        sessionNumDone++;
                        List<WorkoutActivityResult> actResults = workoutItem.getActivityResults();
                        for(WorkoutActivityResult actRes : actResults) {
                            long wactExtId = actRes.getWactivityExtId();
                            // Activity results arrive with external activity ids; the local
                            // activity id is resolved here so the witem_id and wactivity_id
                            // foreign keys point at local rows.
                            long wactLocId = getWorkoutActivityIdByExternalId(wactExtId);
                            WorkoutActivityResult workoutActivityResult = new WorkoutActivityResult(0L, actRes.getDistanceDone(),
                                    actRes.getSpeedDone(), actRes.getTimeDone(), wactLocId, newWorkoutItemId, actRes.isDeleted(), true,
                                    actRes.getExternalId(), actRes.getWactivityExtId(), actRes.getWitemExtId());
                            createWorkoutActivityResult(workoutActivityResult, db);
                        }
                    } else {
                        // existingWorkoutItem != null
                        if (workoutItem.isDeleted() && !existingWorkoutItem.isDeleted()) {
                            // workout result is marked deleted in the received results
                            updateWorkoutItemDeletedStatus(existingWorkoutItem.getId(), true);
                            updateWorkoutActivityResultDeletedStatusByWorkoutItemId(existingWorkoutItem.getId(), true);
                            updatePointItemDeletedStatusByWorkoutId(existingWorkoutItem.getId(), true);
                            sessionNumDone--;
                        }
                    }

                    // The session row is rewritten after every item rather than once per result;
                    // the final write holds the total for the whole list.
                    existingWorkoutSession.setWsession_done(sessionNumDone);
                    updateWorkoutSession(existingWorkoutSession);
                }
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // change made in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Write workoutItem (and then recursively all its hierarchy) into requested file.
     */
    @Override
    public void writeWorkoutItemWithHierarchyToFile(UnsyncResultReference ref, String filePath) throws IOException {
        writeWorkoutItemWithHierarchyToFile(ref, filePath, db);
    }

    /**
     * Write workoutPlan (and then recursively all its hierarchy) into requested file.
     */
    @Override
    public void writeWorkoutPlanWithHierarchyToFile(long workoutPlanId, String filePath) throws IOException {
        writeWorkoutPlanWithHierarchyToFile(workoutPlanId, filePath, db);
    }

    @Deprecated
    private long createNewDoneVsPlannedResultItem(long workoutItemId, SQLiteDatabase dbHandler) {
        ContentValues dvpResultItemValues = new ContentValues();
        dvpResultItemValues.put("workoutid", workoutItemId);
        return dbHandler.insert("doneVsPlannedResultItem", null, dvpResultItemValues);
    }

    private long createWorkoutActivity(WorkoutActivity activity, SQLiteDatabase dbHandler) {
        String table = "workout_activity";

        ContentValues values = new ContentValues();
        values.put("wactivity_repetition_id", activity.getWactivity_repetition_id());
        values.put("wactivity_external_id", activity.getWactivity_external_id());
        // Type and label are stored through their codes, so both must be non-null.
        values.put("wactivity_type", activity.getWactivity_type().getActivityType());
        values.put("wactivity_time", activity.getWactivity_time());
        values.put("wactivity_distance", activity.getWactivity_distance());
        values.put("wactivity_speed", activity.getWactivity_speed());
        values.put("wactivity_pace", activity.getWactivity_pace());
        values.put("wactivity_label", activity.getWactivity_label().getLabel());
        values.put("wactivity_comment", activity.getWactivity_comment());
        values.put("wactivity_read_comment", activity.isWactivity_read_comment());
        values.put("wactivity_seq", activity.getWactivity_seq());
        values.put("wactivity_deleted", activity.isWactivity_deleted());
        values.put("wactivity_sync", activity.isWactivity_sync());
        values.put("wactivity_repetition_ext_id", activity.getWactivity_repetition_ext_id());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; the caller in the sync loop ignores the
     * value.
     */
    private long createWorkoutActivityResult(WorkoutActivityResult result, SQLiteDatabase dbHandler) {
        ContentValues values = new ContentValues();

        values.put("distancedone", result.getDistanceDone());
        values.put("speeddone", result.getSpeedDone());
        values.put("timedone", result.getTimeDone());
        values.put("wactivity_id", result.getWactivityId());
        values.put("witem_id", result.getWitemId());
        values.put("deleted", result.isDeleted());
        values.put("sync", result.isSync());
        values.put("external_id", result.getExternalId());
        values.put("wactivity_ext_id", result.getWactivityExtId());
        values.put("witem_ext_id", result.getWitemExtId());

        return dbHandler.insert("workout_activity_result", null, values);
    }

    private long createWorkoutGroup(WorkoutGroup item, SQLiteDatabase dbHandler) {
        String table = "workout_group";

        ContentValues values = new ContentValues();
        values.put("wgroup_wplan_id", item.getWgroup_wplan_id());
        values.put("wgroup_external_id", item.getWgroup_external_id());
        values.put("wgroup_name", item.getWgroup_name());
        values.put("wgroup_seq", item.getWgroup_seq());
        values.put("wgroup_deleted", item.isWgroup_deleted());
        values.put("wgroup_sync", item.isWgroup_sync());
        values.put("wgroup_slots", item.getWgroup_slots());
        values.put("wgroup_wplan_ext_id", item.getWgroup_wplan_ext_id());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Inserts the group, then each of its sessions with the new group id as parent. A -1 from any
     * insert returns before setTransactionSuccessful, so the finally block rolls back this group
     * and, when nested, the outer transaction as well.
     */
    private long createWorkoutGroupWithHierarchy(WorkoutGroup item, SQLiteDatabase dbHandler) {
        try {
            dbHandler.beginTransaction();
            long groupId = createWorkoutGroup(item, dbHandler);
            if (groupId == -1) {
                Log.e(LOG_TAG, "createWorkoutGroupWithHierarchy: error during insertion");
                return -1;
            }
            long rowId;
            for (WorkoutSession session : item.getWgroup_wsessionList()) {
                // The parent id is set on the session object itself before insertion, so the
                // caller's objects are changed.
                session.setWsession_wgroup_id(groupId);
                rowId = createWorkoutSessionWithHierarchy(session, dbHandler);
                if (rowId == -1) {
                    Log.e(LOG_TAG, "createWorkoutGroupWithHierarchy: error during insertion");
                    return -1;
                }
            }
            dbHandler.setTransactionSuccessful();

            return groupId;
        } finally {
            dbHandler.endTransaction();
        }
    }

    /**
     * Dates are stored as epoch milliseconds, so the creation date must not be null.
     */
    private long createWorkoutItem(SQLiteDatabase dbHandler, WorkoutItem item) {
        ContentValues itemValues = new ContentValues();
        itemValues.put("name", item.getName());
        itemValues.put("creationdate", item.getCreationDate().getTime());
        itemValues.put("duration", item.getDuration());
        itemValues.put("pausetime", item.getTotalPauseTime());
        itemValues.put("distance", item.getDistance());
        itemValues.put("avgspeed", item.getAvgSpeed());
        itemValues.put("maxspeed", item.getMaxSpeed());
        itemValues.put("minspeed", item.getMinSpeed());
        itemValues.put("avgaltitude", item.getAvgAltitude());
        itemValues.put("maxaltitude", item.getMaxAltitude());
        itemValues.put("minaltitude", item.getMinAltitude());
        itemValues.put("description", item.getDescription());
        itemValues.put("pointsoffset", item.getPointsOffset());
        itemValues.put("isfreeworkout", item.isFreeWorkout());
        itemValues.put("calories", item.getCalories());
        itemValues.put("wsession_id", item.getWsessionId());
        itemValues.put("deleted", item.isDeleted());
        itemValues.put("sync", item.isSync());
        itemValues.put("external_id", item.getExternalId());
        itemValues.put("wsession_ext_id", item.getWsessionExtId());
        itemValues.put("avg_hr", item.getAvgHeartRate());
        itemValues.put("min_hr", item.getMinHeartRate());
        itemValues.put("max_hr", item.getMaxHeartRate());
        itemValues.put("is_unstructured", item.isUnstructured());

        return dbHandler.insert("workoutItem", null, itemValues);
    }

    private long createWorkoutPlan(WorkoutPlan item, SQLiteDatabase dbHandler) {
        String table = "workout_plan";

        ContentValues values = new ContentValues();
        values.put("wplan_external_id", item.getWplan_external_id());
        // All date fields here are stored as epoch milliseconds and must be non-null; the category
        // and type are stored through their codes.
        values.put("wplan_date", item.getWplan_date().getTime());
        values.put("wplan_name", item.getWplan_name());
        values.put("wplan_scheduled_dur", item.getWplan_scheduled_dur());
        values.put("wplan_type", item.getWplan_type().getType());
        values.put("wplan_readonly", item.isWplan_readonly());
        values.put("wplan_reference_pace", item.getWplan_reference_pace());
        values.put("wplan_race_time", item.getWplan_race_time());
        values.put("wplan_distance", item.getWplan_distance());
        values.put("wplan_description", item.getWplan_description());
        values.put("wplan_category", item.getWplan_category()
                .getCategory());
        values.put("wplan_deleted", item.isWplan_deleted());
        values.put("wplan_sync", item.isWplan_sync());
        values.put("wplan_next_session", item.getWplan_next_session());
        values.put("wplan_lastmodified", item.getWplan_lastmodified().getTime());
        values.put("wplan_trainer_id", item.getWplan_trainer_id());
        values.put("wplan_request_id", item.getWplan_request_id());
        values.put("wplan_training_start_date", item.getWplan_training_start_date().getTime());
        values.put("wplan_sync_timestamp", item.getWplan_sync_timestamp());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Inserts the plan and then every group with its full hierarchy inside one transaction; any -1
     * along the way rolls back the whole plan and returns -1.
     */
    private long createWorkoutPlanWithHierarchy(WorkoutPlan item, SQLiteDatabase dbHandler) {
        try {
            dbHandler.beginTransaction();
            long planId = createWorkoutPlan(item, dbHandler);
            if (planId == -1) {
                Log.e(LOG_TAG, "createWorkoutPlanWithHierarchy: error during insertion");
                return -1;
            }
            long rowId;
            for (WorkoutGroup group : item.getWplan_wgroupList()) {
                // Groups receive the new plan row id before their own insertion, since that is
                // their foreign key.
                group.setWgroup_wplan_id(planId);
                rowId = createWorkoutGroupWithHierarchy(group, dbHandler);
                if (rowId == -1) {
                    Log.e(LOG_TAG, "createWorkoutPlanWithHierarchy: error during insertion");
                    return -1;
                }
            }
            dbHandler.setTransactionSuccessful();

            return planId;
        } finally {
            dbHandler.endTransaction();
        }
    }

    private long createWorkoutRepetition(WorkoutRepetition item, SQLiteDatabase dbHandler) {
        String table = "workout_repetition";

        ContentValues values = new ContentValues();
        values.put("wrepetition_wsession_id", item.getWrepetition_wsession_id());
        values.put("wrepetition_external_id", item.getWrepetition_external_id());
        values.put("wrepetition_number", item.getWrepetition_number());
        values.put("wrepetition_description", item.getWrepetition_description());
        values.put("wrepetition_seq", item.getWrepetition_seq());
        values.put("wrepetition_deleted", item.isWrepetition_deleted());
        values.put("wrepetition_sync", item.isWrepetition_sync());
        values.put("wrepetition_wsession_ext_id", item.getWrepetition_wsession_ext_id());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Inserts the repetition and its activities together; an activity insert returning -1 undoes
     * the repetition too.
     */
    private long createWorkoutRepetitionWithHierarchy(WorkoutRepetition item, SQLiteDatabase dbHandler) {
        try {
            dbHandler.beginTransaction();
            long repetitionId = createWorkoutRepetition(item, dbHandler);
            if (repetitionId == -1) {
                Log.e(LOG_TAG, "createWorkoutRepetitionWithHierarchy: error during insertion");
                return -1;
            }
            long rowId;
            for (WorkoutActivity activity : item.getWrepetition_wactivityList()) {
                // Each activity is given the new repetition id before insertion, changing the
                // passed objects.
                activity.setWactivity_repetition_id(repetitionId);
                rowId = createWorkoutActivity(activity, dbHandler);
                if (rowId == -1) {
                    Log.e(LOG_TAG, "createWorkoutRepetitionWithHierarchy: error during insertion");
                    return -1;
                }
            }
            dbHandler.setTransactionSuccessful();

            return repetitionId;
        } finally {
            dbHandler.endTransaction();
        }
    }

}
