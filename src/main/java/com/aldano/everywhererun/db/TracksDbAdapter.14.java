package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.db.synchronization.WorkoutActivitySerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutGroupSerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutPlanSerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutRepetitionSerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutSessionSerializationMixIn;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite access for workouts, tracks and workout plans. Overloads that take a database run against
 * the handle they are given. The others use the db field.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

    private SQLiteDatabase db;

    /**
     * Serializes the plan with its full hierarchy to a private app file named fileName. An
     * existing file with that name is overwritten, since the stream is opened without append mode.
     */
    private void writeWorkoutPlanWithHierarchyToFile(long wPlanId,String fileName, SQLiteDatabase db) throws IOException {
        ObjectMapper om = new ObjectMapper();
        String charset = Charset.forName("UTF-8").name();
        BufferedOutputStream bOut = null;
        try {
            bOut = new BufferedOutputStream(MainApplication.getContext().openFileOutput(fileName,Context.MODE_PRIVATE));

            // Mix-ins must be registered before writeValueAsString, because they control which
            // fields of each workout type are serialized.
            om.addMixInAnnotations(WorkoutActivity.class, WorkoutActivitySerializationMixIn.class);
            om.addMixInAnnotations(WorkoutRepetition.class, WorkoutRepetitionSerializationMixIn.class);
            om.addMixInAnnotations(WorkoutSession.class, WorkoutSessionSerializationMixIn.class);
            om.addMixInAnnotations(WorkoutGroup.class, WorkoutGroupSerializationMixIn.class);
            om.addMixInAnnotations(WorkoutPlan.class, WorkoutPlanSerializationMixIn.class);
            String json = om.writeValueAsString(getWorkoutPlanWithHierarchy(wPlanId,db));
            // The JSON is URL-encoded as UTF-8 before it is written, so the file holds
            // percent-escaped text rather than raw JSON. Whoever reads this file must URL-decode
            // it before parsing.
            bOut.write(URLEncoder.encode(json,charset).getBytes(charset));

        } finally {
            // A failure while writing still propagates to the caller through this finally block. A
            // failure during flush or close is only printed and swallowed, so a partly written
            // file can go unreported.
            if (bOut!=null) {
                try {
                    bOut.flush();
                    bOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Cursor getAllWorkoutItemsCursor(boolean desc, boolean getDeleted) {
        return getAllWorkoutItemsCursor(db,desc,getDeleted);
    }

    @Override
    public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long id, SQLiteDatabase dbToProcess) {
        try {
            // This transaction is often nested inside a session, group or plan transaction on the
            // same database. Android nests these transactions, and the outer one commits only if
            // every inner one was marked successful. An exception here therefore rolls back the
            // enclosing work too.
            dbToProcess.beginTransaction();
            WorkoutRepetition wr = getWorkoutRepetitionById(id,dbToProcess);
            // The activity list replaces whatever list the repetition held before.
            wr.setWrepetition_wactivityList(getWorkoutActivityByRepetitionId(id,dbToProcess));
            dbToProcess.setTransactionSuccessful();
            return wr;
        } finally {
            dbToProcess.endTransaction();
        }
    }

    private Cursor getAllWorkoutItemsCursor(SQLiteDatabase dbToProcess,boolean desc, boolean getDeleted) {
        String order = (desc ? "DESC" : "ASC");
        // Deleted is stored as 0 or 1. Passing true returns only deleted rows, not deleted and
        // live rows together.
        int del = (getDeleted ? 1 : 0);
        String[] whereArgs = new String[]{
                String.valueOf(del)
        };

        // Rows are filtered by the deleted flag and sorted by creationdate in the requested
        // direction.
        return dbToProcess.query(
                "workoutItem",
                new String[]{
                        "_id",
                        "name",
                        "creationdate",
                        "duration",
                        "pausetime",
                        "distance",
                        "avgspeed",
                        "maxspeed",
                        "minspeed",
                        "avgaltitude",
                        "maxaltitude",
                        "minaltitude",
                        "description",
                        "pointsoffset",
                        "isfreeworkout",
                        "calories",
                        "wsession_id",
                        "deleted",
                        "sync",
                        "external_id",
                        "wsession_ext_id",
                        "avg_hr",
                        "min_hr",
                        "max_hr",
                        "is_unstructured"
                },
                "deleted= ?",
                whereArgs,
                null,
                null,
                "creationdate " + order
        );
    }

    @Override
    public boolean removeUser() {
        // Deletes every row of the user table. Returns true only if at least one row was removed.
        return db.delete("user", null, null) > 0;
    }

    @Override
    public Cursor getAllHeartRateItemsCursor(long workoutid) {
        return getAllHeartRateItemsCursor(workoutid,db);
    }

    @Deprecated
    private long createNewDoneVsPlannedResultItem(long workoutId, double distancePlanned, double speedPlanned, long timePlanned) {
        ContentValues values = new ContentValues();
        values.put("workoutid", workoutId);
        values.put("distanceplanned", distancePlanned);
        values.put("speedplanned", speedPlanned);
        values.put("timeplanned", timePlanned);
        return db.insert("doneVsPlannedResultItem", null, values);
    }

    @Override
    public int getNotDeletedWorkoutItemCount(long id) {
        return getNotDeletedWorkoutItemCount(db,id);
    }

    @Override
    public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long id, boolean deleted) {
        return getWorkoutRepetitionWithHierarchy(id, db, deleted);
    }

    @Override
    public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long id, SQLiteDatabase dbToProcess, boolean deleted) {
        try {
            dbToProcess.beginTransaction();
            WorkoutRepetition wr = getWorkoutRepetitionById(id,dbToProcess);
            // The deleted flag filters only the activities. The repetition itself is loaded by id
            // whatever its deleted state.
            wr.setWrepetition_wactivityList(getWorkoutActivityByRepetitionId(id,dbToProcess,deleted));
            dbToProcess.setTransactionSuccessful();
            return wr;
        } finally {
            dbToProcess.endTransaction();
        }
    }

    @Override
    public long createNewUserProfileItem(UserProfileItem userProfileItem) {
        return createNewUserProfileItem(userProfileItem,db);
    }

    @Override
    public List<Long> getWorkoutGroupIdListByPlanId(long wplanId, boolean deleted) {
        // Ids come back ordered by wgroup_seq, so callers keep the plan's group order. DISTINCT
        // drops duplicate ids.
        Cursor cursor = db.query(true, "workout_group", new String[]{"wgroup_id"},
                "wgroup_wplan_id = ? and wgroup_deleted = ?",
                new String[] {String.valueOf(wplanId),String.valueOf(deleted?1:0)},
                null, null, "wgroup_seq ASC", null);
        // On an empty result the cursor is closed and an empty list is returned, never null. The
        // same pattern is repeated in the other list readers.
        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<Long>(0);
        }
        List<Long> result = new ArrayList<Long>(cursor.getCount());
        do {
            result.add(cursor.getLong(0));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    @Override
    public List<Long> getWorkoutSessionIdListByGroupId(long wgroupId, boolean deleted) {
        // Only sessions whose deleted flag equals the argument are returned, ordered by
        // wsession_seq.
        Cursor cursor = db.query(true, "workout_session", new String[]{"wsession_id"},
                "wsession_wgroup_id = ? and wsession_deleted = ?",
                new String[] {String.valueOf(wgroupId),String.valueOf(deleted?1:0)},
                null, null, "wsession_seq ASC", null);
        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<Long>(0);
        }
        List<Long> result = new ArrayList<Long>(cursor.getCount());
        do {
            result.add(cursor.getLong(0));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    /**
     * This overload loads the repetition ids and their activities through the database-parameter
     * variants, which take no deleted flag. It does not filter on wrepetition_deleted the way the
     * public boolean overload does.
     */
    private WorkoutSession getWorkoutSessionWithHierarchy(long wsessionId, SQLiteDatabase inputDb) {
        try {
            inputDb.beginTransaction();
            WorkoutSession workoutSession = getWorkoutSessionById(wsessionId, inputDb);
            List<Long> wrepetitionIdList = getWorkoutRepetitionIdListBySessionId(wsessionId, inputDb);
            List<WorkoutRepetition> wrepetitionList = new ArrayList<WorkoutRepetition>(wrepetitionIdList.size());
            for (Long repetitionId: wrepetitionIdList) {
                WorkoutRepetition wr = getWorkoutRepetitionWithHierarchy(repetitionId, inputDb);
                wrepetitionList.add(wr);
            }
            workoutSession.setWsession_wrepetitionList(wrepetitionList);
            inputDb.setTransactionSuccessful();
            return workoutSession;
        } finally {
           inputDb.endTransaction();
        }
    }

    @Override
    public WorkoutGroup getWorkoutGroupWithHierarchy(long wgroupId, boolean deleted) {
        try {
            db.beginTransaction();
            WorkoutGroup workoutGroup = getWorkoutGroupById(wgroupId);
            List<Long> wsessionIdList = getWorkoutSessionIdListByGroupId(wgroupId, deleted);
            List<WorkoutSession> wsessionList = new ArrayList<WorkoutSession>(wsessionIdList.size());
            for (Long wsession: wsessionIdList) {
                // Each session opens its own nested transaction on db, so a failure in any session
                // aborts the whole group read.
                WorkoutSession wSessionItem = getWorkoutSessionWithHierarchy(wsession,deleted);
                wsessionList.add(wSessionItem);
            }
            workoutGroup.setWgroup_wsessionList(wsessionList);
            db.setTransactionSuccessful();
            return workoutGroup;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<Long> getWorkoutRepetitionIdListBySessionId(long id, boolean deleted) {
        return getWorkoutRepetitionIdListBySessionId(id, db, deleted);
    }

    private List<Long> getWorkoutRepetitionIdListBySessionId(long id, SQLiteDatabase inputDb, boolean deleted) {
        // Repetitions are returned in wrepetition_seq order. That same order is the order of the
        // list the hierarchy loaders build.
        Cursor cursor = inputDb.query(true, "workout_repetition", new String[]{"wrepetition_id"},
                "wrepetition_wsession_id = ? and wrepetition_deleted = ?",
                new String[] {String.valueOf(id),String.valueOf(deleted?1:0)},
                null, null, "wrepetition_seq ASC", null);

        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<Long>(0);
        }
        List<Long> result = new ArrayList<Long>(cursor.getCount());
        do {
            result.add(cursor.getLong(0));
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    @Override
    public WorkoutPlan getWorkoutPlanWithHierarchy(long wplanId, boolean deleted) {
        try {
            db.beginTransaction();
            WorkoutPlan workoutPlan = getWorkoutPlanById(wplanId);
            List<Long> wgroupIdList = getWorkoutGroupIdListByPlanId(wplanId, deleted);
            List<WorkoutGroup> wgroupList = new ArrayList<WorkoutGroup>(wgroupIdList.size());
            for (Long wgroup: wgroupIdList) {
                // Each group in turn nests session and repetition transactions. The plan is
                // returned only if every level finished without throwing.
                WorkoutGroup wGroupItem = getWorkoutGroupWithHierarchy(wgroup,deleted);
                wgroupList.add(wGroupItem);
            }
            workoutPlan.setWplan_wgroupList(wgroupList);
            db.setTransactionSuccessful();
            return workoutPlan;
        } finally {
            db.endTransaction();
        }
    }

    private boolean updateWorkoutSession(SQLiteDatabase dbToProcess, WorkoutSession workoutSession) {
        String where = "wsession_id = ?";
        String[] whereArguments = { String.valueOf(workoutSession.getWsession_id()) };

        ContentValues updateValues = new ContentValues();
        updateValues.put("wsession_wgroup_id",workoutSession.getWsession_wgroup_id());
        updateValues.put("wsession_external_id",workoutSession.getWsession_external_id());
        updateValues.put("wsession_name",workoutSession.getWsession_name());
        updateValues.put("wsession_description",workoutSession.getWsession_description());
        // The creation time must not be null. It is stored as epoch milliseconds and read back
        // with new Date(getLong).
        updateValues.put("wsession_creation_time",workoutSession.getWsession_creation_time().getTime());
        updateValues.put("wsession_done",workoutSession.getWsession_done());
        updateValues.put("wsession_seq",workoutSession.getWsession_seq());
        // Booleans go through ContentValues and are stored as 1 or 0, which matches the "== 1"
        // checks used by the readers.
        updateValues.put("wsession_deleted",workoutSession.isWsession_deleted());
        updateValues.put("wsession_sync",workoutSession.isWsession_sync());
        updateValues.put("wsession_wgroup_ext_id",workoutSession.getWsession_wgroup_ext_id());

        // Returns false when no row has this wsession_id. Every listed column is overwritten, not
        // just the ones that changed.
        return dbToProcess.update("workout_session", updateValues, where, whereArguments) > 0;
    }

    @Override
    public WorkoutGroup getWorkoutGroupByExternalId(long externalId) {
        return getWorkoutGroupByExternalId(externalId,db);
    }

    @Override
    public WorkoutRepetition getWorkoutRepetitionByExternalId(long externalId) {
        return getWorkoutRepetitionByExternalId(externalId,db);
    }

    @Override
    public List<WorkoutGroup> getWorkoutGroupListByPlanId(long wplanId, boolean deleted) {
        return getWorkoutGroupListByPlanId(wplanId, db, deleted);
    }

    private List<WorkoutGroup> getWorkoutGroupListByPlanId(long wplanId, SQLiteDatabase inputDb, boolean deleted) {
        // The column order here must match the getX(index) calls in the loop below. Adding a
        // column means updating both places.
        Cursor cursor = inputDb.query(true, "workout_group", new String[]{"wgroup_id", "wgroup_wplan_id", "wgroup_external_id", "wgroup_name", "wgroup_seq", "wgroup_deleted", "wgroup_sync", "wgroup_slots","wgroup_wplan_ext_id"},
                "wgroup_wplan_id = ? and wgroup_deleted = ?",
                new String[] {String.valueOf(wplanId),String.valueOf(deleted?1:0)},
                null, null, "wgroup_seq ASC", null);

        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<WorkoutGroup>(0);
        }
        List<WorkoutGroup> result = new ArrayList<WorkoutGroup>(cursor.getCount());
        do {
            long wgroupId = cursor.getLong(0);
            long wplanIdLocal = cursor.getLong(1);
            long wgroupExternalId = cursor.getLong(2);
            String wgroupName = cursor.getString(3);
            int wgroupSeq = cursor.getInt(4);
            // Only the stored value 1 counts as true. Any other integer, or NULL, reads as false.
            boolean wgroupDeleted = (cursor.getInt(5) == 1);
            boolean wgroupSync = (cursor.getInt(6) == 1);
            int wgroupSlots = cursor.getInt(7);
            long wplanExtId = cursor.getLong(8);
            WorkoutGroup workoutGroup = new WorkoutGroup(wgroupId,wplanIdLocal,wgroupExternalId,wgroupName,wgroupSeq,wgroupDeleted,wgroupSync,wgroupSlots,wplanExtId);
            result.add(workoutGroup);
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    @Override
    public List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long id, boolean deleted) {
        return getWorkoutRepetitionListBySessionId(id, db, deleted);
    }

    private List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long id, SQLiteDatabase inputDb, boolean deleted) {
        // The cursor indexes 0 to 8 below depend on this exact column order.
        Cursor cursor = inputDb.query(true, "workout_repetition",
                new String[]{
                        "wrepetition_id",
                        "wrepetition_wsession_id",
                        "wrepetition_external_id",
                        "wrepetition_number",
                        "wrepetition_description",
                        "wrepetition_seq",
                        "wrepetition_deleted",
                        "wrepetition_sync",
                        "wrepetition_wsession_ext_id"
                },
                "wrepetition_wsession_id = ? and wrepetition_deleted = ?",
                new String[] {String.valueOf(id),String.valueOf(deleted?1:0)},
                null,
                null,
                "wrepetition_seq ASC",
                null);

        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<WorkoutRepetition>(0);
        }
        List<WorkoutRepetition> result = new ArrayList<WorkoutRepetition>(cursor.getCount());
        do {
            long wrepetitionId = cursor.getLong(0);
            long wsessionId = cursor.getLong(1);
            long wrepetitionExternalId = cursor.getLong(2);
            int wrepetitionNumber = cursor.getInt(3);
            String wrepetitionDescription = cursor.getString(4);
            int wrepetitionSeq = cursor.getInt(5);
            boolean wrepetitionDeleted = (cursor.getInt(6) == 1);
            boolean wrepetitionSync = (cursor.getInt(7) == 1);
            long wextExtId = cursor.getLong(8);
            WorkoutRepetition workoutRepetition = new WorkoutRepetition(wrepetitionId,wsessionId,wrepetitionExternalId,wrepetitionNumber,wrepetitionDescription,wrepetitionSeq,wrepetitionDeleted,wrepetitionSync,wextExtId);
            result.add(workoutRepetition);
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    @Override
    public List<WorkoutSession> getWorkoutSessionListByGroupId(long wgroupId, boolean deleted) {
        return getWorkoutSessionListByGroupId(wgroupId, db, deleted);
    }

    @Override
    public WorkoutSession getWorkoutSessionWithHierarchy(long wsessionId, boolean deleted) {
        try {
            db.beginTransaction();
            WorkoutSession workoutSession = getWorkoutSessionById(wsessionId);
            List<Long> wrepetitionIdList = getWorkoutRepetitionIdListBySessionId(wsessionId,deleted);
            List<WorkoutRepetition> wrepetitionList = new ArrayList<WorkoutRepetition>(wrepetitionIdList.size());
            for (Long repetitionId: wrepetitionIdList) {
                WorkoutRepetition wr = getWorkoutRepetitionWithHierarchy(repetitionId,deleted);
                wrepetitionList.add(wr);
            }
            workoutSession.setWsession_wrepetitionList(wrepetitionList);
            db.setTransactionSuccessful();
            return workoutSession;
        } finally {
            db.endTransaction();
        }
    }

    private List<WorkoutSession> getWorkoutSessionListByGroupId(long wgroupId, SQLiteDatabase inputDb, boolean deleted) {
        // Indexes 0 to 10 in the loop depend on this column order.
        Cursor cursor = inputDb.query(true, "workout_session", new String[]{"wsession_id", "wsession_wgroup_id", "wsession_external_id", "wsession_name", "wsession_description", "wsession_creation_time", "wsession_done", "wsession_seq", "wsession_deleted", "wsession_sync", "wsession_wgroup_ext_id"},
                "wsession_wgroup_id = ? and wsession_deleted = ?" ,
                new String[] {String.valueOf(wgroupId),String.valueOf(deleted?1:0)},
                null, null, "wsession_seq ASC", null);

        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<WorkoutSession>(0);
        }
        List<WorkoutSession> result = new ArrayList<WorkoutSession>(cursor.getCount());
        do {
            long wsessionId = cursor.getLong(0);
            long wgroupIdLocal = cursor.getLong(1);
            long wsessionExternalId = cursor.getLong(2);
            String wsessionName = cursor.getString(3);
            String wsessionDescription = cursor.getString(4);
            // The stored milliseconds are turned back into a Date. A NULL column reads as 0, which
            // is the epoch.
            Date wsessionCreationTime = new Date(cursor.getLong(5));
            int wsessionDone = cursor.getInt(6);
            int wsessionSeq = cursor.getInt(7);
            boolean wsessionDeleted = (cursor.getInt(8) == 1);
            boolean wsessionSync = (cursor.getInt(9) == 1);
            long wgroupExtId = cursor.getLong(10);
            WorkoutSession workoutSession = new WorkoutSession(wsessionId,wgroupIdLocal,wsessionExternalId,wsessionName,wsessionDescription,wsessionCreationTime,wsessionDone,wsessionSeq,wsessionDeleted,wsessionSync,wgroupExtId);
            result.add(workoutSession);
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

    @Override
    public void saveReceivedWorkoutPlans(List<WorkoutPlan> wplanList) {
        try {
            db.beginTransaction();
            for (WorkoutPlan wp: wplanList) {
                if (wp.getWplan_training_start_date() == null) {
                    // A missing training start date is stored as the epoch (0 ms), so later code
                    // never reads a null date.
                    wp.setWplan_training_start_date(new Date(0L));
                }
                WorkoutPlan localWP = null;
                // A lookup that throws is printed and then treated the same as "not found", so
                // that plan goes down the insert path.
                try {
                    localWP = getWorkoutPlanByExternalId(wp.getWplan_external_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Categories are remapped before the insert-or-update decision below. A received
                // plan that arrives as MINE or RECEIVED is therefore always treated as a not-owned
                // copy on this device.
                if (wp.getWplan_category() == WorkoutPlan.Category.MINE) {
                    wp.setWplan_category(WorkoutPlan.Category.MINE_NOT_OWNED);
                } else if (wp.getWplan_category() == WorkoutPlan.Category.RECEIVED) {
                    wp.setWplan_category(WorkoutPlan.Category.RECEIVED_NOT_OWNED);
                }

                // A plan with no local match is inserted with its whole hierarchy. An existing
                // plan is replaced only when it is one of the two not-owned categories. Any other
                // category that already exists locally is left untouched.
                if (localWP == null) {
                    wp.setWplan_sync(true);
                    createWorkoutPlanWithHierarchyFromWS(wp,db);
                } else if ((wp.getWplan_category() == WorkoutPlan.Category.MINE_NOT_OWNED)||(wp.getWplan_category() == WorkoutPlan.Category.RECEIVED_NOT_OWNED)) {
                    wp.setWplan_sync(true);
                    updateWorkoutPlanWithHierarchyFromWS(db, localWP.getWplan_id(), wp);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<PointItem> getPointItemByWorkoutItemId(long workoutItemId, int recordCount, int offset) {
        return getPointItemByWorkoutItemId(workoutItemId,recordCount,offset,db);
    }

    private List<PointItem> getPointItemByWorkoutItemId(long workoutItemId, int recordCount, int offset, SQLiteDatabase dbToProcess) {
        String selection = "workoutid = ?";
        String[] selectionArguments = {String.valueOf(workoutItemId)};
        // SQLite reads "offset,count" as LIMIT with an offset. For example, offset 200 and
        // recordCount 100 give "200,100", which skips 200 rows and returns at most the next 100.
        String limit = offset + "," + recordCount;
        // No ORDER BY is given, so each page holds rows in whatever order SQLite returns them.
        Cursor cursor = dbToProcess.query(true,
                "pointItem",
                new String[] {
                        "_id",
                        "workoutid",
                        "latitude",
                        "longitude",
                        "altitude",
                        "accuracy",
                        "time",
                        "isastart",
                        "deleted",
                        "sync",
                        "external_id",
                        "witem_ext_id",
                        "wactivity_id",
                        "wactivity_ext_id"

                },
                selection,
                selectionArguments,
                null,
                null,
                null,
                limit
        );
        if (cursor.getCount()==0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<PointItem>(0);
        }
        List<PointItem> result = new ArrayList<PointItem>(cursor.getCount());
        do {
            long _id = cursor.getLong(0);
            long workoutIdDB = cursor.getLong(1);
            double latitude = cursor.getDouble(2);
            double longitude = cursor.getDouble(3);
            double altitude = cursor.getDouble(4);
            double accuracy = cursor.getDouble(5);
            long time = cursor.getLong(6);
            boolean isastart = (cursor.getInt(7) == 1);
            boolean deleted = (cursor.getInt(8) == 1);
            boolean sync = (cursor.getInt(9) == 1);
            long externalId = cursor.getLong(10);
            long witemExtId = cursor.getLong(11);
            long wactivityId = cursor.getLong(12);
            long wactivityExtId = cursor.getLong(13);
            PointItem newItem = new PointItem(_id,workoutIdDB,latitude,longitude,altitude,accuracy,time,isastart,deleted,sync,externalId,witemExtId,wactivityId,wactivityExtId);
            result.add(newItem);
        } while (cursor.moveToNext());
        cursor.close();
        return result;
    }

}
