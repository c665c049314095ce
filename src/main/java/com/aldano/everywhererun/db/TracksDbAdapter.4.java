package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class TracksDbAdapter implements ITracksDbAdapter {

    // The database
    private SQLiteDatabase db;

    private static final String LOG_TAG;

    /**
     * Marks all bought workout plans as synchronized.
     *
     * @param db the writable database instance
     * @return <code>true</code> if at least one plan has been updated, <code>false</code> otherwise
     */
    private boolean updateSyncFlagForBoughtPlans(SQLiteDatabase db)
    {
        // The category is compared through a bound argument, so every bought plan row is marked
        // synced in a single update, whatever its previous flag.
        String whereClause = "wplan_category = ?";
        String[] whereArgs = new String[] {WorkoutPlan.Category.BOUGHT.getCategory()};

        ContentValues args = new ContentValues();
        // ContentValues stores the boolean as it is given; the affected-row count below is what
        // tells whether any bought plan existed.
        args.put("wplan_sync", true);

        int affectedRows =  db.update("workout_plan", args, whereClause, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Sets the workout activity external id of all points of the given workout activity
     * that don't have an external id yet.
     *
     * @param workoutActivityId the local workout activity id
     * @param workoutActivityExternalId the external id to be set
     * @param db the writable database instance
     * @return <code>true</code> if at least one point has been updated, <code>false</code> otherwise
     */
    private boolean updatePointItemWorkoutActivityExternalId(long workoutActivityId, final long workoutActivityExternalId, final SQLiteDatabase db) {
        String whereClause = "wactivity_ext_id = ? AND wactivity_id = ?";
        // An external id of 0 marks rows not yet linked to the server, so only those rows are
        // touched and already linked rows keep their id. Example: activity 12 with points whose
        // ext id is 0 get the new external id, points already set are left unchanged.
        String[] whereArgs = new String[] {String.valueOf(0L), String.valueOf(workoutActivityId)};

        ContentValues args = new ContentValues();
        args.put("wactivity_ext_id", workoutActivityExternalId);

        int affectedRows =  db.update("pointItem", args, whereClause, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Sets the workout activity external id of all activity results of the given workout activity
     * that don't have an external id yet.
     *
     * @param workoutActivityId the local workout activity id
     * @param workoutActivityExternalId the external id to be set
     * @param db the writable database instance
     * @return <code>true</code> if at least one activity result has been updated, <code>false</code> otherwise
     */
    private boolean updateWorkoutActivityResultActivityExternalId(long workoutActivityId, final long workoutActivityExternalId, final SQLiteDatabase db) {
        String whereClause = "wactivity_ext_id = ? AND wactivity_id = ?";
        // Same rule as for points: only results with external id 0 of this activity are updated,
        // so repeated calls do not overwrite ids already assigned.
        String[] whereArgs = new String[] {String.valueOf(0L), String.valueOf(workoutActivityId)};

        ContentValues args = new ContentValues();
        args.put("wactivity_ext_id", workoutActivityExternalId);

        int affectedRows =  db.update("workout_activity_result", args, whereClause, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Sets the workout session external id of all workout items of the given workout session
     * that don't have an external id yet.
     *
     * @param workoutSessionId the local workout session id
     * @param workoutSessionExternalId the external id to be set
     * @param db the writable database instance
     * @return <code>true</code> if at least one workout item has been updated, <code>false</code> otherwise
     */
    private boolean updateWorkoutItemWorkoutSessionExternalId(long workoutSessionId, final long workoutSessionExternalId, final SQLiteDatabase db) {
        String whereClause = "wsession_ext_id = ? AND wsession_id = ?";
        // Only workout items still holding external session id 0 are updated, making a second call
        // with another external id a no-op for already linked items.
        String[] whereArgs = new String[] {String.valueOf(0L), String.valueOf(workoutSessionId)};

        ContentValues args = new ContentValues();
        args.put("wsession_ext_id", workoutSessionExternalId);

        int affectedRows =  db.update("workoutItem", args, whereClause, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Sets the free workout flag of the given workout item.
     *
     * @param workoutItemId the workout item id to be updated
     * @param isFreeWorkout the new flag value
     * @param db the writable database instance
     * @return <code>true</code> if the workout item has been updated, <code>false</code> otherwise
     */
    private boolean updateWorkoutIsFreeWorkout(long workoutItemId, boolean isFreeWorkout, final SQLiteDatabase db) {
        ContentValues args = new ContentValues();
        args.put("isfreeworkout", isFreeWorkout);
        // The id is concatenated into the where clause instead of bound; being a long it cannot
        // carry quotes, and a non-existent id simply yields false.
        int affectedRows =  db.update("workoutItem", args, "_id=" + workoutItemId, null);
        return (affectedRows > 0);
    }

    /**
     * Links the given workout item to a workout session.
     *
     * @param workoutItemId the workout item id to be updated
     * @param workoutSessionId the new workout session id
     * @param db the writable database instance
     * @return <code>true</code> if the workout item has been updated, <code>false</code> otherwise
     */
    private boolean updateWorkoutItemSessionReference(long workoutItemId, long workoutSessionId, final SQLiteDatabase db) {
        // Bound argument; returns false when no workout item has this id, leaving the session link
        // unchanged.
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {String.valueOf(workoutItemId)};

        ContentValues args = new ContentValues();
        args.put("wsession_id", workoutSessionId);

        int affectedRows =  db.update("workoutItem", args, whereClause, whereArgs);
        return (affectedRows > 0);
    }

    /**
     * Creates or updates the given workout activities received from the web service.
     *
     * @param db the writable database instance
     * @param workoutRepetitionId the repetition id where the activities are part of
     * @param workoutActivityList the received workout activities
     * @return <code>true</code> if all the workout activities have been synchronized, <code>false</code> otherwise
     */
    private boolean updateWorkoutActivitiesFromWS(final SQLiteDatabase db, final long workoutRepetitionId, final List<WorkoutActivity> workoutActivityList) {
        try {

            // This transaction may be nested inside the one opened by the repetition loop; on
            // Android a nested transaction that ends without setTransactionSuccessful marks the
            // whole outer transaction as failed, so returning false here rolls back the entire
            // plan update.
            db.beginTransaction();

            for (Iterator<WorkoutActivity> iterator = workoutActivityList.iterator(); iterator.hasNext();) {
                WorkoutActivity element = iterator.next();

                // retrieve the workout activity from the local database.
                // if found, it updates the necessary fields, otherwise, it creates it
                long workoutActivityId = 0;
                // A lookup failure is treated as "not found": the id stays 0 and the activity is
                // inserted as new rather than aborting the whole sync.
                try {
                    workoutActivityId = getWorkoutActivityIdByExternalId(element.getWactivity_external_id());
                } catch (Exception e) {
                    // workout activity does not exist anymore
                    e.printStackTrace();
                }

                // update the repetition id of the new workout activity
                element.setWactivity_repetition_id(workoutRepetitionId);

                // Zero is the "absent" marker for local ids, so a lookup that returns 0 leads to
                // an insert instead of an update.
                if (workoutActivityId == 0) {
                    // create new workout activity
                    createWorkoutActivityFromWS(element, db);
                } else {
                    // update the workout activity
                    element.setWactivity_id(workoutActivityId);
                    updateWorkoutActivityFromWS(element, db);
                }
            }

            db.setTransactionSuccessful();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void addReceivedPointItems(long workoutItemId, List<PointItem> pointList) {

        // The return value of this lookup is discarded; only its side effects, if any, take place
        // before the inserts.
        getPointItemByWorkoutItemId(workoutItemId);

        try {
            db.beginTransaction();

            for(final PointItem point : pointList) {

                // Each point carries the external activity id; it is translated to the local id
                // here, and a failing lookup aborts the loop and the whole transaction is rolled
                // back, so no points are kept on partial failure.
                final long externalWactivityId = getWorkoutActivityIdByExternalId(point.getWactivityExtId());

                insertPoint(new PointItem(
                        workoutItemId,
                        point.getLatitude(),
                        point.getLongitude(),
                        point.getAltitude(),
                        point.getAccuracy(),
                        point.getTimeMillis(),
                        point.isAStart(),
                        point.isDeleted(),
                        point.isAStart(),
                        point.getExternalId(),
                        point.getWitemExtId(),
                        externalWactivityId,
                        point.getWactivityExtId()
                ));
            }

            // Reached only if every point was inserted; any exception skips it and endTransaction
            // discards all points of this call.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the workout plan with its hierarchy
     *
     * @param db the writable database instance
     * @param workoutPlanId the id of the workout plan
     * @param workoutPlan workout plan object
     * @return <code>true</code> if the workout plan has been synchronized, <code>false</code> otherwise
     */
    private boolean updateWorkoutPlanWithHierarchyFromWS(final SQLiteDatabase db, final long workoutPlanId, final WorkoutPlan workoutPlan) {
        try {

            db.beginTransaction();

            // The given id wins over any id carried by the received plan, so the update below
            // targets the existing local row.
            workoutPlan.setWplan_id(workoutPlanId);

            // update the workoutplan
            this.updateWorkoutPlan(workoutPlan);

            // update workoutgroups with hierarchy for this workoutplan
            this.updateWorkoutGroupsWithHierarchyFromWS(
                    db,
                    workoutPlanId,
                    workoutPlan.getWplan_wgroupList()
            );

            db.setTransactionSuccessful();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Updates all workout groups with hierarchy
     *
     * @param db the writable database instance
     * @param workoutPlanId the id of the plan where the groups are part of
     * @param workoutGroupList workout group list
     * @return <code>true</code> if all the workout groups have been synchronized, <code>false</code> otherwise
     */
    private boolean updateWorkoutGroupsWithHierarchyFromWS(final SQLiteDatabase db, final long workoutPlanId, final List<WorkoutGroup> workoutGroupList) {
        try {

            // Nested inside the plan transaction when called from
            // updateWorkoutPlanWithHierarchyFromWS; a failure here makes the outer transaction
            // fail on commit even though the outer method may still reach
            // setTransactionSuccessful.
            db.beginTransaction();

            for (Iterator<WorkoutGroup> iterator = workoutGroupList.iterator(); iterator.hasNext();) {
                WorkoutGroup currentWorkoutGroup = iterator.next();

                // try to load workoutgroup from db
                WorkoutGroup workoutGroup = null;
                // An exception from the lookup is swallowed and leaves workoutGroup null, which
                // sends the group down the insert branch below.
                try {
                    workoutGroup = getWorkoutGroupByExternalId(currentWorkoutGroup.getWgroup_external_id(), db);
                } catch (Exception e) {
                    // workout group does not exist anymore
                    e.printStackTrace();
                }

                //update workoutplan id
                currentWorkoutGroup.setWgroup_wplan_id(workoutPlanId);

                if (workoutGroup != null) {
                    // workout group found in db, just update it
                    currentWorkoutGroup.setWgroup_id(workoutGroup.getWgroup_id());
                    this.updateWorkoutGroup(currentWorkoutGroup);

                    // update all workout sessions from the retrieved group
                    this.updateWorkoutSessionsWithHierarchyFromWS(db, workoutGroup.getWgroup_id(), currentWorkoutGroup.getWgroup_wsessionList());
                } else {
                    // workout group was not found in db, so it will be inserted
                    long workoutGroupId = this.createWorkoutGroup(currentWorkoutGroup);

                    // update all workout sessions
                    this.updateWorkoutSessionsWithHierarchyFromWS(db, workoutGroupId, currentWorkoutGroup.getWgroup_wsessionList());
                }
            }

            db.setTransactionSuccessful();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates all workout sessions with hierarchy
     *
     * @param db the writable database instance
     * @param workoutGroupId the id of the group where the sessions are part of
     * @param workoutSessionList workout session list
     * @return <code>true</code> if all the workout sessions have been synchronized, <code>false</code> otherwise
     */
    private boolean updateWorkoutSessionsWithHierarchyFromWS(final SQLiteDatabase db, final long workoutGroupId, final List<WorkoutSession> workoutSessionList) {
        try {

            // Nested transaction: the boolean result of this method is not checked by callers, but
            // a failure still poisons the enclosing transaction because endTransaction is reached
            // without success.
            db.beginTransaction();

            for (Iterator<WorkoutSession> iterator = workoutSessionList.iterator(); iterator.hasNext();) {
                WorkoutSession currentWorkoutSession = iterator.next();

                // try to load workoutsession from db
                WorkoutSession workoutSession = null;
                // A failed lookup is handled like a missing session and leads to an insert.
                try {
                    workoutSession = getWorkoutSessionByExternalId(currentWorkoutSession.getWsession_external_id());
                } catch (Exception e) {
                    // workout session does not exist anymore
                    e.printStackTrace();
                }

                //update workoutgroup id
                currentWorkoutSession.setWsession_wgroup_id(workoutGroupId);

                if (workoutSession != null) {
                    // workout session found in db, just update it
                    currentWorkoutSession.setWsession_id(workoutSession.getWsession_id());
                    this.updateWorkoutSession(currentWorkoutSession);

                    // update all workout repetitions from the retrieved session
                    this.updateWorkoutRepetitionsWithHierarchyFromWS(db, workoutSession.getWsession_id(), currentWorkoutSession.getWsession_wrepetitionList());
                } else {
                    // workout session was not found in db, so it will be inserted
                    long workoutSessionId = this.createWorkoutSession(currentWorkoutSession);

                    // update all workout repetitions
                    this.updateWorkoutRepetitionsWithHierarchyFromWS(db, workoutSessionId, currentWorkoutSession.getWsession_wrepetitionList());
                }
            }

            db.setTransactionSuccessful();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates all workout repetitions with hierarchy, by checking if they exist.
     * If the repetition does not exist, then it will be created and it will update the list of activities.
     * If the repetition exists, it will be updated together with the list of activities
     *
     * @param db the writable database instance
     * @param workoutSessionId the id of the session where the repetitions are part of
     * @param workoutRepetitionList workout repetition list
     * @return <code>true</code> if all the workout repetitions have been synchronized, <code>false</code> otherwise
     */
    private boolean updateWorkoutRepetitionsWithHierarchyFromWS(final SQLiteDatabase db, final long workoutSessionId, final List<WorkoutRepetition> workoutRepetitionList) {
        try {

            // Same nesting rule as the enclosing loops: an exception here is caught and returned
            // as false, yet the outermost transaction is rolled back anyway.
            db.beginTransaction();

            for (Iterator<WorkoutRepetition> iterator = workoutRepetitionList.iterator(); iterator.hasNext();) {
                WorkoutRepetition currentWorkoutRepetition = iterator.next();

                // try to load workout repetition from db
                WorkoutRepetition workoutRepetition = null;
                // A failed lookup falls through to creating a new repetition.
                try {
                    workoutRepetition = getWorkoutRepetitionByExternalId(currentWorkoutRepetition.getWrepetition_external_id(), db);
                } catch (Exception e) {
                    // workout repetition does not exist anymore
                    e.printStackTrace();
                }

                //update workoutsession id
                currentWorkoutRepetition.setWrepetition_wsession_id(workoutSessionId);

                if (workoutRepetition != null) {
                    // workout repetition found in db, just update it
                    currentWorkoutRepetition.setWrepetition_id(workoutRepetition.getWrepetition_id());
                    this.updateWorkoutRepetition(currentWorkoutRepetition);

                    // update all workout activities from the retrieved repetition
                    this.updateWorkoutActivitiesFromWS(db, workoutRepetition.getWrepetition_id(), currentWorkoutRepetition.getWrepetition_wactivityList());
                } else {
                    // workout repetition was not found in db, so it will be inserted
                    long workoutRepetitionId = this.createWorkoutRepetition(currentWorkoutRepetition);

                    // update all workout activities
                    this.updateWorkoutActivitiesFromWS(db, workoutRepetitionId, currentWorkoutRepetition.getWrepetition_wactivityList());
                }
            }

            db.setTransactionSuccessful();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the calories of a workout item.
     *
     * @param workoutItemId the workout item id to be updated
     * @param calories the new calories value
     * @param db the writable database instance
     * @return <code>true</code> if the workout item has been updated, <code>false</code> otherwise
     */
    private boolean updateWorkoutWithCalories(long workoutItemId, int calories, final SQLiteDatabase db) {
        ContentValues args = new ContentValues();
        args.put("calories", calories);
        // Returns false when the id matches no row; the calories value is written as given,
        // including zero or negative numbers.
        int affectedRows =  db.update("workoutItem", args, "_id=" + workoutItemId, null);
        return (affectedRows > 0);
    }

    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    @Override
    public WorkoutSession createEmptyWorkoutSessionFromGroupId(long workoutGroupId, String name, int sequence)
    {
        WorkoutSession workoutSession = new WorkoutSession();

        try {

            // If any insert fails the exception is only printed and the rollback discards all
            // rows, but the session object is still returned carrying the id assigned before the
            // failure, or the default object if the first insert failed.
            db.beginTransaction();

            workoutSession = new WorkoutSession(
                    0,
                    workoutGroupId,
                    0,
                    name,
                    "",
                    new Date(),
                    0,
                    sequence,
                    false,
                    false,
                    0
            );

            // create an empty session
            long workoutSessionId = this.createWorkoutSession(workoutSession);
            // The generated id is copied into the returned object so callers can use it even
            // though the hierarchy is not reloaded.
            workoutSession.setWsession_id(workoutSessionId);

            // create an empty repetition
            WorkoutRepetition workoutRepetition = new WorkoutRepetition(
                    0,
                    workoutSessionId,
                    0,
                    0,
                    "",
                    1,
                    false,
                    false,
                    0
            );

            // The repetition starts at sequence 1 and is given a single extra activity, so the new
            // session is never empty of children.
            long workoutRepetitionId = this.createWorkoutRepetition(workoutRepetition);

            // create an empty extra activity
            WorkoutActivity workoutActivity = new WorkoutActivity(
                    0,
                    workoutRepetitionId,
                    0,
                    WorkoutActivity.WorkoutActivityTypes.EXTRA,
                    0,
                    0,
                    0,
                    0,
                    WorkoutActivity.WorkoutActivityLabels.UNKNOWN,
                    "",
                    true,
                    1,
                    false,
                    false,
                    0
            );

            this.createWorkoutActivity(workoutActivity);

            // mark the transaction as successful
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return workoutSession;
    }

    /**
     * Creates a free workout plan with hierarchy. If any step fails, the not committed changes will be rolled back
     * @return the created workout session with its hierarchy
     */
    @Override
    public WorkoutSession createFreeWorkoutPlanWithHierarchy(String workoutItemName)
    {
        WorkoutSession workoutSession = null;

        try
        {
            // No catch block here: any exception propagates to the caller, and because
            // setTransactionSuccessful is never reached, endTransaction rolls back the plan,
            // group, session, repetition and activity together.
            db.beginTransaction();

            Date currentDatetime = new Date();

            // create a free workout plan
            WorkoutPlan workoutPlan = new WorkoutPlan(
                    -1,
                    0,
                    currentDatetime,
                    workoutItemName,
                    0,
                    WorkoutPlan.Type.FREE,
                    true,
                    "",
                    "",
                    0,
                    "",
                    WorkoutPlan.Category.MINE,
                    false,
                    false,
                    0,
                    new Date(0),
                    0,
                    0,
                    new Date(0),
                    0
            );
            // Each child is created with the id returned by its parent insert, so the order plan,
            // group, session, repetition, activity must be kept.
            long workoutPlanId = this.createWorkoutPlan(workoutPlan, db);

            // create a group for the workout plan
            WorkoutGroup workoutGroup = new WorkoutGroup(
                    -1,
                    workoutPlanId,
                    0,
                    "",
                    1,
                    false,
                    false,
                    0,
                    0
            );

            long workoutGroupId = this.createWorkoutGroup(workoutGroup, db);

            // create session for the group
            WorkoutSession newSession = new WorkoutSession(
                    -1,
                    workoutGroupId,
                    0,
                    workoutItemName,
                    "",
                    currentDatetime,
                    0,
                    1,
                    false,
                    false,
                    0
            );

            long workoutSessionId = this.createWorkoutSession(newSession, db);

            // create repetition for the session
            WorkoutRepetition newRepetition = new WorkoutRepetition(
                    -1,
                    workoutSessionId,
                    0,
                    0,
                    "",
                    1,
                    false,
                    false,
                    0
            );

            long workoutRepetitionId = this.createWorkoutRepetition(newRepetition, db);

            // create initial activity for the repetition
            WorkoutActivity newActivity = new WorkoutActivity(
                    -1,
                    workoutRepetitionId,
                    0,
                    WorkoutActivity.WorkoutActivityTypes.FREE,
                    0,
                    0,
                    0,
                    0,
                    WorkoutActivity.WorkoutActivityLabels.UNKNOWN,
                    "",
                    false,
                    1,
                    false,
                    false,
                    0
            );

            this.createWorkoutActivity(newActivity, db);

            // it should return the created workoutsession object
            workoutSession = this.getWorkoutSessionWithHierarchy(workoutSessionId);

            // mark the transaction as successful
            db.setTransactionSuccessful();

        }
        finally {
            db.endTransaction();
        }

        return workoutSession;
    }

    @Override
    /**
     * Creates a new workout item into the local database
     */
    public long createNewWorkout(String name, Date creationDate, boolean isFreeWorkout) {
        ContentValues args = new ContentValues();
        args.put("name", name);
        // The creation date is stored as epoch milliseconds; a null date throws here before
        // anything is inserted.
        args.put("creationdate", creationDate.getTime());
        args.put("isfreeworkout", isFreeWorkout);
        // Returns the new row id, or -1 if SQLite reports a failed insert; no transaction is
        // opened here.
        return db.insert("workoutItem", null, args);
    }

    @Override
    public long createOfflineCustomWorkoutPlan(boolean addInitialSession, WorkoutPlan.Type planType, String planName, String groupName) {
        long workoutPlanId = 0;

        try {

            db.beginTransaction();

            // try to create a new workout plan
            WorkoutPlan workoutPlan = new WorkoutPlan(
                    0,
                    0,
                    new Date(),
                    planName,
                    0,
                    planType,
                    false,
                    "",
                    "",
                    0,
                    "",
                    WorkoutPlan.Category.MINE,
                    false,
                    false,
                    0,
                    new Date(0),
                    0l,
                    0l,
                    new Date(0),
                    0
            );

            // The returned id is written back so the later updateWorkoutPlan call targets this
            // row.
            workoutPlanId = this.createWorkoutPlan(workoutPlan);
            workoutPlan.setWplan_id(workoutPlanId);

            // create default group for the workout plan
            WorkoutGroup workoutGroup = new WorkoutGroup(
                    0,
                    workoutPlanId,
                    0,
                    groupName,
                    1,
                    false,
                    false,
                    0, 0
            );

            long workoutGroupId = this.createWorkoutGroup(workoutGroup);
            workoutGroup.setWgroup_id(workoutGroupId);

            List<WorkoutGroup> workoutGroupList = new ArrayList<WorkoutGroup>();
            workoutGroupList.add(workoutGroup);

            // The plan is updated only after the group exists, because the group list it carries
            // needs the group's generated id.
            workoutPlan.setWplan_wgroupList(workoutGroupList);

            // update the workout plan. an update is needed because the workout group must be created first
            this.updateWorkoutPlan(workoutPlan);

            // the initial session is only added when the flag is false
            // an initial session will just have one repetition and 1 activity
            if (!addInitialSession) {

                // create default session for the group
                WorkoutSession workoutSession = new WorkoutSession(
                        0,
                        workoutGroupId,
                        0,
                        planName,
                        "",
                        new Date(),
                        0,
                        1,
                        false,
                        false,
                        0
                );

                long workoutSessionId = this.createWorkoutSession(workoutSession);

                // create default repetition for the session
                WorkoutRepetition workoutRepetition = new WorkoutRepetition(
                        0,
                        workoutSessionId,
                        0,
                        0,
                        "",
                        1,
                        false,
                        false,
                        0
                );

                long workoutRepetitionId = this.createWorkoutRepetition(workoutRepetition);

                // create default activity for the repetition
                WorkoutActivity workoutActivity = new WorkoutActivity(
                        0,
                        workoutRepetitionId,
                        0,
                        WorkoutActivity.WorkoutActivityTypes.EXTRA,
                        0,
                        0,
                        0,
                        0,
                        WorkoutActivity.WorkoutActivityLabels.UNKNOWN,
                        "",
                        true,
                        1,
                        false,
                        false,
                        0
                );

                this.createWorkoutActivity(workoutActivity);
            }

            // mark the transaction as successful
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        // On failure the exception is only printed, the inserts are rolled back, but the id
        // obtained from the plan insert is still returned, so a non-zero result does not prove the
        // plan exists.
        return workoutPlanId;
    }

    @Override
    public long createWorkoutActivity(WorkoutActivity workoutActivity) {
        return createWorkoutActivity(workoutActivity, db);
    }

    @Override
    public long createWorkoutActivityResult(WorkoutActivityResult workoutActivityResult) {
        return createWorkoutActivityResult(workoutActivityResult, db);
    }

    @Override
    public long createWorkoutGroup(WorkoutGroup workoutGroup) {
        return createWorkoutGroup(workoutGroup, db);
    }

    @Override
    public long createWorkoutGroupWithHierarchy(WorkoutGroup workoutGroup) {
        return createWorkoutGroupWithHierarchy(workoutGroup, db);
    }

    @Override
    public long createWorkoutItem(WorkoutItem workoutItem) {
        return createWorkoutItem(db, workoutItem);
    }

    @Override
    public long createWorkoutPlan(WorkoutPlan newWorkoutPlan) {
        return createWorkoutPlan(newWorkoutPlan, db);
    }

    @Override
    public WorkoutSession createWorkoutPlanFromTargetWithHierarchy(Workout target)
    {
        if (target == null) {
            throw new IllegalArgumentException("Workout instance cannot be null!");
        }

        // Exactly one trait is accepted, since the whole plan is built from target.get(0); an
        // empty or multi-trait workout is rejected before any transaction starts.
        if (target.size() != 1) {
            throw new IllegalArgumentException("Workout instance cannot be null!");
        }

        if (target.get(0) == null) {
            throw new IllegalArgumentException("The passed in trait cannot be null!");
        }

        WorkoutSession workoutSession = null;

        try
        {
            db.beginTransaction();

            Date currentDatetime = new Date();

            final Trait trait = target.get(0);

            Log.d(LOG_TAG, "---------> " + trait);
            
            Trait.TraitType traitType = trait.getType();

            StringBuilder target_part = new StringBuilder();

            Context context = MainApplication.getInstance().getApplicationContext();

            // build the plan name from the target of the trait
            switch (traitType) {
                case TIME:
                    long time_gsec = trait.getTime();
                    java.util.Date time = new java.util.Date(time_gsec);
                    // The time is formatted as a duration: with UTC, 5400000 ms becomes "01h 30m
                    // 00s" and no local offset is added. Durations of 24 hours or more wrap
                    // around, since HH only shows the hour of day.
                    SimpleDateFormat df = new SimpleDateFormat("HH'h' mm'm' ss's'");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    target_part.append(df.format(time));
                    break;
                case DISTANCE:
                    target_part.append(UnitFormatter.formatDistance((trait.getDistance()), context));
                    target_part.append(" ").append(UnitFormatter.getDistanceUnit(context));
                    break;
                case DISTANCE_TIME:
                    target_part.append(UnitFormatter.formatDistance((trait.getDistance()), context));
                    target_part.append(" ").append(UnitFormatter.getDistanceUnit(context));
                    target_part.append(" ");
                    // Reuses the variables declared in the TIME case, which share the switch's
                    // scope.
                    time_gsec = trait.getTime();
                    time = new java.util.Date(time_gsec);
                    df = new SimpleDateFormat("HH'h' mm'm' ss's'");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    target_part.append(df.format(time));
                    break;
                case DISTANCE_SPEED:
                    target_part.append(UnitFormatter.formatDistance((trait.getDistance()), context));
                    target_part.append(" ").append(UnitFormatter.getDistanceUnit(context));
                    target_part.append(" ");
                    target_part.append(UnitFormatter.formatPace(((trait.getSpeed())), "0.00", null, context));
                    target_part.append(" ").append(UnitFormatter.getPaceOrSpeedSuffix(context));
                    break;
                // Any other trait type leaves the name part empty, so the plan name comes from the
                // string resource with an empty argument.
                default:
                    break;
            }

            // create a workout plan
            WorkoutPlan workoutPlan = new WorkoutPlan(
                    -1,
                    0,
                    currentDatetime,
                    context.getString(R.string.st_workoutplan_name, target_part.toString()),
                    0,
                    WorkoutPlan.Type.SIMPLE_WORKOUT,
                    false,
                    "",
                    "",
                    0,
                    "",
                    WorkoutPlan.Category.MINE,
                    false,
                    false,
                    0,
                    new Date(0),
                    0,
                    0,
                    new Date(0),
                    0
            );
            long workoutPlanId = this.createWorkoutPlan(workoutPlan, db);

            // create a group for the workout plan
            WorkoutGroup workoutGroup = new WorkoutGroup(
                    -1,
                    workoutPlanId,
                    0,
                    "",
                    1,
                    false,
                    false,
                    0,
                    0
            );

            long workoutGroupId = this.createWorkoutGroup(workoutGroup, db);

            // create session for the group
            WorkoutSession newSession = new WorkoutSession(
                    -1,
                    workoutGroupId,
                    0,
                    context.getString(R.string.st_workoutplan_name, target_part.toString()),
                    "",
                    currentDatetime,
                    0,
                    1,
                    false,
                    false,
                    0
            );

            long workoutSessionId = this.createWorkoutSession(newSession, db);

            // create repetition for the session
            WorkoutRepetition newRepetition = new WorkoutRepetition(
                    -1,
                    workoutSessionId,
                    0,
                    0,
                    "",
                    1,
                    false,
                    false,
                    0
            );

            long workoutRepetitionId = this.createWorkoutRepetition(newRepetition, db);

            // the trait is populated into a single activity, because the
            // number of traits is exactly one

            // First of all, retrieve a WorkoutActivityTypes and a WorkoutActivityLabels object
            final WorkoutActivity.WorkoutActivityTypes wt = WorkoutMapperUtils.mapTypesToWorkoutActivityTypes(trait.getType());
            final WorkoutActivity.WorkoutActivityLabels wl = WorkoutMapperUtils.mapLabelsToWorkoutActivityLabels(trait.getLabel());

            // create the activity consisting of exactly one trait
            WorkoutActivity newActivity = new WorkoutActivity();
            newActivity.setWactivity_id(-1L);
            newActivity.setWactivity_repetition_id(workoutRepetitionId);
            newActivity.setWactivity_external_id(0L);
            newActivity.setWactivity_type(wt);
            newActivity.setWactivity_time(trait.getTime());
            newActivity.setWactivity_distance(trait.getDistance());
            newActivity.setWactivity_speed(trait.getSpeed());
            // the pace is only computed for a positive speed
            newActivity.setWactivity_pace(trait.getSpeed() > 0 ? (int) Math.round(app.units.UnitFormatter.paceFromSpeed(trait.getSpeed())) : 0);
            newActivity.setWactivity_label(wl);
            newActivity.setWactivity_comment(trait.getComment());
            newActivity.setWactivity_read_comment(trait.isReadComment());
            newActivity.setWactivity_seq(1);
            newActivity.setWactivity_deleted(false);
            newActivity.setWactivity_sync(false);
            newActivity.setWactivity_repetition_ext_id(0L);

            this.createWorkoutActivity(newActivity, db);

            // add a free repetition
            newRepetition = new WorkoutRepetition(
                    -1,
                    workoutSessionId,
                    0,
                    0,
                    "",
                    2,
                    false,
                    false,
                    0
            );

            workoutRepetitionId = this.createWorkoutRepetition(newRepetition, db);

            newActivity = new WorkoutActivity();
            newActivity.setWactivity_id(-1L);
            newActivity.setWactivity_repetition_id(workoutRepetitionId);
            newActivity.setWactivity_external_id(0L);
            newActivity.setWactivity_type(WorkoutActivity.WorkoutActivityTypes.EXTRA);
            newActivity.setWactivity_time(0L);
            newActivity.setWactivity_distance(0.0);
            newActivity.setWactivity_speed(0.0);
            newActivity.setWactivity_pace(0);
            newActivity.setWactivity_label(WorkoutActivity.WorkoutActivityLabels.UNKNOWN);
            newActivity.setWactivity_comment("");
            newActivity.setWactivity_read_comment(false);
            // The sequence is within its own repetition, so this activity also starts at 1.
            newActivity.setWactivity_seq(1);
            newActivity.setWactivity_deleted(false);
            newActivity.setWactivity_sync(false);
            newActivity.setWactivity_repetition_ext_id(0L);

            this.createWorkoutActivity(newActivity, db);

            // it should return the created workoutsession object
            workoutSession = this.getWorkoutSessionWithHierarchy(workoutSessionId);

            // mark the transaction as successful
            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Rethrowing instead of swallowing means a failed build of the hierarchy reaches the
            // caller; the finally block still ends the transaction without marking it successful,
            // so every row inserted above is rolled back.
            throw e;
        }
        finally {
            db.endTransaction();
        }

        return workoutSession;
    }

    @Override
    public long createWorkoutPlanWithHierarchy(WorkoutPlan workoutPlan) {
        return createWorkoutPlanWithHierarchy(workoutPlan, db);
    }

    @Override
    public long createWorkoutRepetition(WorkoutRepetition workoutRepetition) {
        return createWorkoutRepetition(workoutRepetition, db);
    }

    @Override
    public long createWorkoutRepetitionWithHierarchy(WorkoutRepetition workoutRepetition) {
        return createWorkoutRepetitionWithHierarchy(workoutRepetition, db);
    }

    @Override
    public long createWorkoutSession(WorkoutSession workoutSession) {
        return createWorkoutSession(workoutSession, db);
    }

    /**
     * Adds the unstructured flag column to the workout item table.
     *
     * @param database the writable database instance
     */
    private void upgradeDatabaseFromV10ToV11(SQLiteDatabase database) {
        // The not-null column needs a default so existing rows get 0 when the table is altered;
        // without it SQLite would reject adding the column.
        String sql = "ALTER TABLE workoutItem ADD is_unstructured integer not null default 0";
        database.execSQL(sql);
    }
}
