package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Local SQLite access for the workout hierarchy, with workout plan above group above session above
 * repetition above activity, plus workout items, heart rate samples and dashboard totals. Deletes
 * here are soft deletes: rows are flagged, never removed.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

    private static final String LOG_TAG;

    private SQLiteDatabase db;

    private long createWorkoutSession(WorkoutSession wsession,
            SQLiteDatabase db) {

        ContentValues kvsWorkoutRep = new ContentValues();
        kvsWorkoutRep.put("wsession_wgroup_id",
                wsession.getWsession_wgroup_id());
        kvsWorkoutRep.put("wsession_external_id",
                wsession.getWsession_external_id());
        kvsWorkoutRep.put("wsession_name", wsession.getWsession_name());
        kvsWorkoutRep.put("wsession_description",
                wsession.getWsession_description());
        // The creation time is stored as epoch milliseconds. A null creation time throws here
        // before anything is inserted.
        kvsWorkoutRep.put("wsession_creation_time", wsession
                .getWsession_creation_time().getTime());
        kvsWorkoutRep.put("wsession_done",
                wsession.getWsession_done());
        kvsWorkoutRep.put("wsession_seq",
                wsession.getWsession_seq());
        kvsWorkoutRep
                .put("wsession_deleted", wsession.isWsession_deleted());
        kvsWorkoutRep.put("wsession_sync", wsession.isWsession_sync());
        kvsWorkoutRep.put("wsession_wgroup_ext_id",
                wsession.getWsession_wgroup_ext_id());

        // Returns the new row id, or -1 when SQLite rejects the insert. The caller treats -1 as
        // failure, so keep that return value intact.
        return db.insert("workout_session", null,
                kvsWorkoutRep);

    }

    /**
     * Inserts a session and then every repetition under it inside one transaction. Any -1 returns
     * before setTransactionSuccessful, so endTransaction rolls back the session and all children
     * already inserted. An empty repetition list commits the session alone.
     */
    private long createWorkoutSessionWithHierarchy(WorkoutSession wsession,
            SQLiteDatabase db) {
        try {
            db.beginTransaction();
            long wsessionId = createWorkoutSession(wsession, db);
            if (wsessionId == -1) {
                Log.e(LOG_TAG,
                        "createWorkoutSessionWithHierarchy: error during insertion");
                return -1;
            }

            for (WorkoutRepetition wrepetition : wsession
                    .getWsession_wrepetitionList()) {
                // Each child must carry the new parent id before its own insert. Moving this line
                // after the call would link the repetition to a stale or zero session id.
                wrepetition.setWrepetition_wsession_id(wsessionId);
                long wrepId = createWorkoutRepetitionWithHierarchy(
                        wrepetition, db);
                if (wrepId == -1) {
                    Log.e(LOG_TAG,
                            "createWorkoutSessionWithHierarchy: error during insertion");
                    return -1;
                }
            }
            db.setTransactionSuccessful();
            return wsessionId;

        } finally {
            db.endTransaction();
        }

    }

    /**
     * Reads the current done counter and writes it back minus one in a single transaction. There
     * is no lower bound, so a counter at 0 becomes -1. If no session exists for the id, the lookup
     * result is used without a check.
     */
    private boolean decrementWorkoutSessionDoneCounterByOne(
            long wSessionId, SQLiteDatabase db) {
        boolean success;

        try {
            db.beginTransaction();

            WorkoutSession wsession = getWorkoutSessionById(wSessionId,
                    db);
            wsession.setWsession_done(wsession.getWsession_done() - 1);
            success = updateWorkoutSession(wsession);
            // This commits even when updateWorkoutSession reports false. The boolean result is
            // handed back to the caller instead of causing a rollback.
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * Soft delete: every activity is flagged deleted, unsynced and given seq 0, then updated in
     * place. The parent repetition id parameter is not read. The returned ids keep the order of
     * the input list.
     */
    private List<Long> deleteWorkoutActivity(long wactivityWRepetitionId,
            List<WorkoutActivity> wactivityList) {
        List<Long> deletedIds = new ArrayList<Long>();
        try {
            db.beginTransaction();
            for (WorkoutActivity wactivity : wactivityList) {
                // Setting sync to false marks the row as changed since the last sync, so the
                // deletion can be sent on again.
                wactivity.setWactivity_sync(false);
                wactivity.setWactivity_deleted(true);
                wactivity.setWactivity_seq(0);
                updateWorkoutActivity(wactivity);
                deletedIds.add(wactivity.getWactivity_id());
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return deletedIds;
    }

    /**
     * Soft deletes groups and then cascades to their sessions, repetitions and activities. The
     * nested calls open their own transactions inside this one; in SQLite that nests, so the whole
     * cascade commits or rolls back together. Only the group ids are returned, not the descendant
     * ids.
     */
    private List<Long> deleteWorkoutGroupsWithHierarchy(
            long wGroupWPlanId, List<WorkoutGroup> workoutGroupList) {
        List<Long> deletedIds = new ArrayList<Long>();
        try {
            db.beginTransaction();
            for (WorkoutGroup wgroup : workoutGroupList) {
                // delete single wgroup
                wgroup.setWgroup_deleted(true);
                wgroup.setWgroup_sync(false);
                wgroup.setWgroup_seq(0);
                // The group is updated before its sessions, but ordering inside the transaction
                // does not matter for atomicity. It only matters for which ids are recorded first.
                this.updateWorkoutGroup(wgroup);
                deletedIds.add(wgroup.getWgroup_id());
                this.deleteWorkoutSessionsWithHierarchy(wgroup.getWgroup_id(),
                        wgroup.getWgroup_wsessionList());
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        return deletedIds;
    }

    /**
     * Same soft-delete cascade for one level lower: repetitions and then their activities. It
     * returns only the repetition ids.
     */
    private List<Long> deleteWorkoutRepetitionsWithHierarchy(
            long wRepetitionsWSessionId,
            List<WorkoutRepetition> workoutRepetitionList) {
        List<Long> deletedIds = new ArrayList<Long>();

        try {
            db.beginTransaction();
            for (WorkoutRepetition wrep : workoutRepetitionList) {
                // delete single wrepetition
                wrep.setWrepetition_deleted(true);
                wrep.setWrepetition_sync(false);
                wrep.setWrepetition_seq(0);
                this.updateWorkoutRepetition(wrep);
                deletedIds.add(wrep.getWrepetition_id());
                // deleted wactivities
                deleteWorkoutActivity(wrep.getWrepetition_id(),
                        wrep.getWrepetition_wactivityList());
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
        return deletedIds;
    }

    /**
     * Soft deletes sessions and, through the nested calls, their repetitions and activities. The
     * group id parameter is not read.
     */
    private List<Long> deleteWorkoutSessionsWithHierarchy(
            long wSessionsWGroupId, List<WorkoutSession> workoutSessionList) {
        List<Long> deletedIds = new ArrayList<Long>();
        try {
            db.beginTransaction();
            for (WorkoutSession ws : workoutSessionList) {
                // delete single wsession
                ws.setWsession_deleted(true);
                ws.setWsession_sync(false);
                ws.setWsession_seq(0);
                this.updateWorkoutSession(ws);
                deletedIds.add(ws.getWsession_id());
                // deleted wrepetitions
                // deleted wactivities
                this.deleteWorkoutRepetitionsWithHierarchy(ws.getWsession_id(),
                        ws.getWsession_wrepetitionList());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return deletedIds;
    }

    /**
     * Copies each activity as a new row under the given repetition. The copy gets id 0 and
     * external id 0 so that it is inserted as a fresh, never-synced row. The deleted flag and seq
     * are copied from the source as they are. The returned new ids follow the input order.
     */
    private List<Long> duplicateWorkoutActivity(
            long wactivityWRepetitionNewId,
            List<WorkoutActivity> wactivityList) {
        List<Long> wactivityNewIds = new ArrayList<Long>();
        try {
            db.beginTransaction();
            for (WorkoutActivity wactivity : wactivityList) {
                WorkoutActivity wactivityNew = new WorkoutActivity(0L,
                        wactivityWRepetitionNewId, 0L,
                        wactivity.getWactivity_type(),
                        wactivity.getWactivity_time(),
                        wactivity.getWactivity_distance(),
                        wactivity.getWactivity_speed(),
                        wactivity.getWactivity_pace(),
                        wactivity.getWactivity_label(),
                        wactivity.getWactivity_comment(),
                        wactivity.isWactivity_read_comment(),
                        wactivity.getWactivity_seq(),
                        wactivity.isWactivity_deleted(), false, 0L);
                long newId = createWorkoutActivity(wactivityNew);
                wactivityNew.setWactivity_id(newId);
                wactivityNewIds.add(newId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return wactivityNewIds;
    }

    /**
     * Deep copies groups under a new plan id. Each copy is inserted first, so its new id exists
     * before the sessions are copied beneath it. The source session list is reused by reference;
     * the children become new rows only through the recursive duplicate.
     */
    private List<Long> duplicateWorkoutGroupsWithHierarchy(
            long wGroupWPlanNewId, List<WorkoutGroup> workoutGroupList) {
        List<Long> wgroupsNewIds = new ArrayList<Long>();
        try {
            db.beginTransaction();
            for (WorkoutGroup wgroup : workoutGroupList) {
                // duplicate single wgroup
                WorkoutGroup wgroupNew = new WorkoutGroup(0L,
                        wGroupWPlanNewId, 0L, wgroup.getWgroup_name(),
                        wgroup.getWgroup_seq(), wgroup.isWgroup_deleted(),
                        false, 0, 0L);
                long newId = createWorkoutGroup(wgroupNew);
                wgroupNew.setWgroup_id(newId);
                wgroupsNewIds.add(newId);
                // get workoutsession list from workoutgroups and set to the new
                // workout group object
                wgroupNew.setWgroup_wsessionList(wgroup
                        .getWgroup_wsessionList());
                this.duplicateWorkoutSessionsWithHierarchy(newId,
                        wgroupNew.getWgroup_wsessionList());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return wgroupsNewIds;
    }

    /**
     * Deep copies repetitions under a new session id, then copies their activities under each new
     * repetition id. Returns only the repetition ids.
     */
    private List<Long> duplicateWorkoutRepetitionsWithHierarchy(
            long wRepetitionsWSessionNewId,
            List<WorkoutRepetition> workoutRepetitionList) {
        List<Long> wrepetitionsNews = new ArrayList<Long>();
        try {
            db.beginTransaction();
            for (WorkoutRepetition wrep : workoutRepetitionList) {
                WorkoutRepetition wrepNew = new WorkoutRepetition(0L,
                        wRepetitionsWSessionNewId, 0L, wrep.getWrepetition_number(),
                        wrep.getWrepetition_description(), wrep.getWrepetition_seq(),
                        wrep.isWrepetition_deleted(), false, 0L);
                long newId = createWorkoutRepetition(wrepNew);
                wrepNew.setWrepetition_id(newId);
                wrepetitionsNews.add(newId);
                wrepNew.setWrepetition_wactivityList(wrep
                        .getWrepetition_wactivityList());
                this.duplicateWorkoutActivity(newId,
                        wrepNew.getWrepetition_wactivityList());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return wrepetitionsNews;
    }

    /**
     * Deep copies sessions under a new group id. The creation time is set to now and the done
     * counter to 0, so a copy starts as not yet performed. Name, description, seq and the deleted
     * flag are kept.
     */
    private List<Long> duplicateWorkoutSessionsWithHierarchy(
            long wSessionsWGroupNewId, List<WorkoutSession> workoutSessionList) {
        List<Long> worksessionNewIds = new ArrayList<Long>();
        try {

            db.beginTransaction();
            for (WorkoutSession ws : workoutSessionList) {
                // duplicate single wsession
                WorkoutSession wsNew = new WorkoutSession(0L,
                        wSessionsWGroupNewId, 0L, ws.getWsession_name(),
                        ws.getWsession_description(), new Date(), 0,
                        ws.getWsession_seq(), ws.isWsession_deleted(), false,
                        0L);
                // This calls the public single-argument overload, which writes through the
                // instance db. The private two-argument version above takes the db explicitly.
                long newId = createWorkoutSession(wsNew);
                wsNew.setWsession_id(newId);
                worksessionNewIds.add(newId);
                wsNew.setWsession_wrepetitionList(ws
                        .getWsession_wrepetitionList());
                this.duplicateWorkoutRepetitionsWithHierarchy(newId,
                        wsNew.getWsession_wrepetitionList());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return worksessionNewIds;
    }

    /**
     * Builds statistics from non-deleted workout items with two queries. The second query skips
     * rows with distance 0, so the minimum and average speed and distance ignore workouts with no
     * distance. Example: distances 0, 3 and 5 give a minimum of 3 and an average of 4, while the
     * first query still counts 3 rows.
     */
    private AggregatedStatistics getAggregatedStatisticsNotDeletedWorkouts(
            SQLiteDatabase db) {
        AggregatedStatistics aggregatedStatistics = null;

        // TOTAL returns 0.0 on no rows where SUM would return NULL. Aggregates always yield one
        // row, so with an empty table count is 0, MIN and MAX read as 0, and both dates become the
        // epoch.
        String aggregateStatisticsSql = "SELECT TOTAL(distance), TOTAL(duration), COUNT(*), MAX(avgspeed), MAX(distance), MAX(duration), MIN(duration), AVG(duration), MIN(creationdate), MAX(creationdate), TOTAL(calories) FROM workoutItem WHERE deleted = 0";

        // if there is no row, an exception is thrown
        Cursor result = db.rawQuery(aggregateStatisticsSql, null);

        // An aggregate query always produces a row, so the exception branches are not reached in
        // practice. Callers still have to allow for the SQLException.
        if (result.moveToFirst()) {
            double distance = result.getDouble(0);
            long duration = result.getLong(1);
            long count = result.getLong(2);
            double maxSpeed = result.getDouble(3);
            double maxDistance = result.getDouble(4);
            long maxDuration = result.getLong(5);
            long minDuration = result.getLong(6);
            // AVG is a real number; getLong truncates it. For example, an average of 90.7 seconds
            // reads as 90.
            long avgDuration = result.getLong(7);
            Date minDate = new Date(result.getLong(8));
            Date maxDate = new Date(result.getLong(9));
            int totalCalories = result.getInt(10);

            result.close();

            aggregateStatisticsSql = "SELECT MIN(avgspeed), AVG(avgspeed), MIN(distance), AVG(distance) FROM workoutItem WHERE distance != 0 AND deleted = 0";

            result = db.rawQuery(aggregateStatisticsSql, null);

            if (result.moveToFirst()) {
                double minSpeed = result.getDouble(0);
                double avgSpeed = result.getDouble(1);
                double minDistance = result.getDouble(2);
                double avgDistance = result.getDouble(3);

                aggregatedStatistics = new AggregatedStatistics(distance,
                        duration, count, maxSpeed, minSpeed, avgSpeed,
                        maxDistance, minDistance, avgDistance, maxDuration,
                        minDuration, avgDuration, minDate, maxDate,
                        totalCalories);

            } else {
                result.close();
                throw new SQLException("No to do item found");
            }
        } else {
            result.close();
            throw new SQLException("No to do item found");
        }

        result.close();

        return aggregatedStatistics;
    }

    /**
     * Same as the method above, restricted to rows not yet synced (sync = 0). The two must be kept
     * in step if either the column list or the query order changes, because the cursor is read by
     * position.
     */
    private AggregatedStatistics getAggregatedStatsNotDeletedNotSyncWorkouts(
            SQLiteDatabase db) {
        AggregatedStatistics aggregatedStatistics = null;

        String aggregateStatisticsSql = "SELECT TOTAL(distance), TOTAL(duration), COUNT(*), MAX(avgspeed), MAX(distance), MAX(duration), MIN(duration), AVG(duration), MIN(creationdate), MAX(creationdate), TOTAL(calories) FROM workoutItem WHERE deleted = 0  AND sync = 0";

        // if there is no row, an exception is thrown
        Cursor result = db.rawQuery(aggregateStatisticsSql, null);

        if (result.moveToFirst()) {
            double distance = result.getDouble(0);
            long duration = result.getLong(1);
            long count = result.getLong(2);
            double maxSpeed = result.getDouble(3);
            double maxDistance = result.getDouble(4);
            long maxDuration = result.getLong(5);
            long minDuration = result.getLong(6);
            long avgDuration = result.getLong(7);
            Date minDate = new Date(result.getLong(8));
            Date maxDate = new Date(result.getLong(9));
            int totalCalories = result.getInt(10);

            result.close();

            aggregateStatisticsSql = "SELECT MIN(avgspeed), AVG(avgspeed), MIN(distance), AVG(distance) FROM workoutItem WHERE distance != 0 AND deleted = 0  AND sync = 0";

            result = db.rawQuery(aggregateStatisticsSql, null);

            if (result.moveToFirst()) {
                double minSpeed = result.getDouble(0);
                double avgSpeed = result.getDouble(1);
                double minDistance = result.getDouble(2);
                double avgDistance = result.getDouble(3);

                aggregatedStatistics = new AggregatedStatistics(distance,
                        duration, count, maxSpeed, minSpeed, avgSpeed,
                        maxDistance, minDistance, avgDistance, maxDuration,
                        minDuration, avgDuration, minDate, maxDate,
                        totalCalories);

            } else {
                result.close();
                throw new SQLException("No to do item found");
            }
        } else {
            result.close();
            throw new SQLException("No to do item found");
        }

        result.close();

        return aggregatedStatistics;
    }

    /**
     * Expects the dashboard table to hold a single row and reads only the first one. An empty
     * table throws SQLException instead of returning null.
     */
    private DashBoard getDashBoardItem(SQLiteDatabase db) {
        Cursor mCursor = db.query("dashboard", new String[] {
                "_id",
                "total_workouts",
                "total_time",
                "total_calories",
                "total_distance" },
                null, null, null, null, null);
        if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
            mCursor.close();
            throw new SQLException("No dashboard item found!");
        }
        long rowId = mCursor.getLong(0);
        long totalWorkouts = mCursor.getLong(1);
        long totalTime = mCursor.getLong(2);
        int totalCalories = mCursor.getInt(3);
        double totalDistance = mCursor.getDouble(4);
        mCursor.close();

        DashBoard dash = new DashBoard(rowId, totalWorkouts, totalTime,
                totalCalories, totalDistance);
        return dash;
    }

    /**
     * Counts unsynced workout items in the given plan whose session and item both already have a
     * non-zero external id, meaning they were previously synced and need sending again. The
     * argument order must match the placeholders: sync, wsession_ext_id, external_id, wplan_id.
     */
    private int getDeletedWorkoutItemCountToBeReSync(long workoutPlanId,
            SQLiteDatabase db) {
        List<String> argsList = new ArrayList<String>(4);
        argsList.add("0");
        argsList.add("0");
        argsList.add("0");
        argsList.add(String.valueOf(workoutPlanId));
        String[] argsArr = new String[argsList.size()];
        argsArr = argsList.toArray(argsArr);

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement
                .append("SELECT COUNT(*) ")

                .append(" FROM ")

                .append("workoutItem")

                .append(" JOIN ")

                .append("workout_session")

                .append(" ON ")

                .append("workoutItem.wsession_id")

                .append(" = ")

                .append("workout_session.wsession_id")

                .append(" JOIN ")

                .append("workout_group")
                .append(" ON ")

                .append("wsession_wgroup_id")

                .append(" = ")

                .append("wgroup_id")

                .append(" JOIN ")
                .append("workout_plan")
                .append(" ON ")
                .append("wgroup_wplan_id")
                .append(" = ")
                .append("wplan_id")

                .append(" WHERE ").append("sync")
                .append(" = ?").append(" AND ")

                .append("wsession_ext_id")
                .append(" != ?").append(" AND ")

                .append("external_id")
                .append(" != ?").append(" AND ")

                .append("wplan_id")
                .append(" =?")

                .append(";");

        Cursor cursor = db.rawQuery(sqlStatement.toString(), argsArr);

        // COUNT(*) always returns one row, so the moveToFirst result is not checked.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * A free workout has no plan to compare against and returns an empty list. For a planned
     * workout, having no result rows is treated as an error and throws SQLException.
     */
    private ArrayList<DoneVsPlannedResultItem> getDoneVsPlannedResultItems(
            long workoutItemId, SQLiteDatabase db) {
        ArrayList<DoneVsPlannedResultItem> resultItems;
        // get the workoutItem
        WorkoutItem workoutItem = getWorkoutItem(workoutItemId, db);

        // a free workout yields an empty list
        if (workoutItem.isFreeWorkout()) {

            resultItems = new ArrayList<DoneVsPlannedResultItem>(0);
            return resultItems;
        }

        // get the list of done vs planned results
        Cursor mCursor = db.query(
                true,
                "doneVsPlannedResultItem",
                new String[] { "_id",
                        "distanceplanned",
                        "distancedone",
                        "speedplanned",
                        "speeddone",
                        "timeplanned",
                        "timedone",
                        "wactivity_id",
                        "deleted",
                        "sync",
                        "external_id",
                        "wactivity_ext_id",
                        "witem_ext_id" },
                "workoutid" + "="
                        + workoutItemId, null, null, null, null, null);

        if (!mCursor.moveToFirst()) {
            mCursor.close();
            throw new SQLException(
                    "No DoneVsPlannedResultItems found for workoutId: "
                            + workoutItemId);
        }

        resultItems = new ArrayList<DoneVsPlannedResultItem>(
                mCursor.getCount());

        do {

            long rowId = mCursor
                    .getLong(mCursor
                            .getColumnIndex("_id"));

            double distPlan = mCursor
                    .getDouble(mCursor
                            .getColumnIndex("distanceplanned"));

            double distDone = mCursor
                    .getDouble(mCursor
                            .getColumnIndex("distancedone"));

            double speedPlan = mCursor
                    .getDouble(mCursor
                            .getColumnIndex("speedplanned"));

            double speedDone = mCursor
                    .getDouble(mCursor
                            .getColumnIndex("speeddone"));

            long timePlan = mCursor
                    .getLong(mCursor
                            .getColumnIndex("timeplanned"));

            long timeDone = mCursor
                    .getLong(mCursor
                            .getColumnIndex("timedone"));

            long workoutActivityId = mCursor
                    .getLong(mCursor
                            .getColumnIndex("wactivity_id"));

            boolean deleted = mCursor
                    .getInt(mCursor
                            .getColumnIndex("deleted")) == 1;

            boolean sync = mCursor
                    .getInt(mCursor
                            .getColumnIndex("sync")) == 1;

            long externalId = mCursor
                    .getLong(mCursor
                            .getColumnIndex("external_id"));

            long workoutActivityExternalId = mCursor
                    .getLong(mCursor
                            .getColumnIndex("wactivity_ext_id"));

            long workoutItemExternalId = mCursor
                    .getLong(mCursor
                            .getColumnIndex("witem_ext_id"));

            resultItems.add(new DoneVsPlannedResultItem(rowId, workoutItemId,
                    distPlan, distDone, speedPlan, speedDone, timePlan,
                    timeDone, workoutActivityId, deleted, sync, externalId,
                    workoutActivityExternalId, workoutItemExternalId));

        } while (mCursor.moveToNext());

        mCursor.close();

        return resultItems;
    }

    private int getHeartRateItemCount(long workoutItemId, SQLiteDatabase db) {
        Cursor cursor = db
                .rawQuery(
                        "select count(*) from heartrateItem where witem_id = ?",
                        new String[] { String.valueOf(workoutItemId) });

        cursor.moveToFirst();

        int count = cursor.getInt(0);

        cursor.close();

        Log.d(LOG_TAG, "countHearthRateItem " + count);

        return count;
    }

    private int getHeartRateItemCountByWorkoutActivityResult(
            long workoutActivityResultItemId, SQLiteDatabase db) {
        Cursor cursor = db
                .rawQuery(
                        "select count(*) from heartrateItem where wactivity_result_id = ?",
                        new String[] { String
                                .valueOf(workoutActivityResultItemId) });

        cursor.moveToFirst();

        int count = cursor.getInt(0);

        cursor.close();

        Log.d(LOG_TAG, "getHeartRateItemCountByWorkoutActivityResult " + count);

        return count;
    }

    /**
     * Returns one page of heart rate samples for an activity result. The limit string is
     * "offset,count" in SQLite's LIMIT syntax, for example offset 20 and count 10 give "20,10",
     * meaning rows 21 to 30. There is no ORDER BY, so paging relies on SQLite's natural order. An
     * empty page returns an immutable empty list.
     */
    private List<HeartRateItem> getHeartRateItemListByWorkoutActivityResultId(
            long workoutActivityResultId, int count, int offset,
            SQLiteDatabase db) {
        List<HeartRateItem> resultItems;

        String selection = "wactivity_result_id = ?";
        String[] selectionArgs = { String.valueOf(workoutActivityResultId) };
        // first get the list of heart rate
        Cursor mCursor = db
                .query(true,
                        "heartrateItem",
                        new String[] { "_id",
                                "external_id",
                                "witem_id",
                                "rate",
                                "time",
                                "deleted",
                                "sync",
                                "witem_ext_id",
                                "wactivity_result_id",
                                "wactivity_result_ext_id" },
                        selection, selectionArgs, null, null, null,
                        (offset + ",") + count);
        // Empty results give Collections.emptyList(), which cannot be added to. Non-empty results
        // give a mutable ArrayList.
        if (mCursor.getCount() == 0) {
            mCursor.close();
            return Collections.emptyList();
        }

        if (!mCursor.moveToFirst()) {
            mCursor.close();
            return Collections.emptyList();
        }

        resultItems = new ArrayList<HeartRateItem>(mCursor.getCount());

        do {

            long rowId = mCursor.getLong(0);
            long externalId = mCursor.getLong(1);
            long workoutItemId = mCursor.getLong(2);
            int rate = mCursor.getInt(3);
            long time = mCursor.getLong(4);
            boolean deleted = mCursor.getInt(5) == 1;
            boolean sync = mCursor.getInt(6) == 1;
            long workoutItemExternalId = mCursor.getLong(7);
            long wActivityResultId = mCursor.getLong(8);
            long workoutActivityResultExternalId = mCursor.getLong(9);
            HeartRateItem hrItem = new HeartRateItem(rowId, externalId,
                    workoutItemId, rate, time, deleted, sync,
                    workoutItemExternalId, wActivityResultId,
                    workoutActivityResultExternalId);

            resultItems.add(hrItem);
        } while (mCursor.moveToNext());

        mCursor.close();
        return resultItems;
    }

    /**
     * Same paging as the activity-result variant, keyed by workout item id. Columns are read by
     * position, so the projection order must stay aligned with the getters below.
     */
    private List<HeartRateItem> getHeartRateItemListByWorkoutItemId(
            long workoutItemId, int count, int offset, SQLiteDatabase db) {
        List<HeartRateItem> resultItems;

        String selection = "witem_id = ?";
        String[] selectionArgs = { String.valueOf(workoutItemId) };
        // first get the list of heart rate
        Cursor mCursor = db
                .query(true,
                        "heartrateItem",
                        new String[] { "_id",
                                "external_id",
                                "witem_id",
                                "rate",
                                "time",
                                "deleted",
                                "sync",
                                "witem_ext_id",
                                "wactivity_result_id",
                                "wactivity_result_ext_id" },
                        selection, selectionArgs, null, null, null,
                        (offset + ",") + count);
        if (mCursor.getCount() == 0) {
            mCursor.close();
            return Collections.emptyList();
        }

        if (!mCursor.moveToFirst()) {
            mCursor.close();
            return Collections.emptyList();
        }

        resultItems = new ArrayList<HeartRateItem>(mCursor.getCount());

        do {

            long rowId = mCursor.getLong(0);
            long externalId = mCursor.getLong(1);
            long wItemId = mCursor.getLong(2);
            int rate = mCursor.getInt(3);
            long time = mCursor.getLong(4);
            boolean deleted = mCursor.getInt(5) == 1;
            boolean sync = mCursor.getInt(6) == 1;
            long workoutItemExternalId = mCursor.getLong(7);
            long workoutActivityResultId = mCursor.getLong(8);
            long workoutActivityResultExternalId = mCursor.getLong(9);
            HeartRateItem hrItem = new HeartRateItem(rowId, externalId,
                    wItemId, rate, time, deleted, sync, workoutItemExternalId,
                    workoutActivityResultId, workoutActivityResultExternalId);

            resultItems.add(hrItem);
        } while (mCursor.moveToNext());

        mCursor.close();
        return resultItems;
    }
}
