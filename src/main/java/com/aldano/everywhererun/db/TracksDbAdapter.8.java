package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import com.aldano.everywhererun.racecustom.WorkoutActivityExtras;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TracksDbAdapter implements ITracksDbAdapter {

    private static final String LOG_TAG;

    private SQLiteDatabase db;

    /**
     * Removes WorkoutSelect Item from DB based on ID
     *
     * @param wselected_id The id of the desired item
     * @return true if deleted, false otherwise
     */
    @Override
    public boolean removeWorkoutSelectedById(long wselected_id) {
        String where = "wselected_id = ?";
        String[] whereArgs = {String.valueOf(wselected_id)};
        // The result is true only if a row with this id existed and was removed.
        return db.delete("workout_selected", where, whereArgs) > 0;
    }

    /**
     * Delete {@link WorkoutSession}
     *
     * @param wsession_id the id workout_session
     * @return true if deleted, false otherwise
     */
    @Override
    public boolean removeWorkoutSession(long wsession_id) {
        String where = "wsession_id = ?";
        String[] whereArgs = {String.valueOf(wsession_id)};
        return db.delete("workout_session", where, whereArgs) > 0;
    }

    /**
     * Save the list of workout plans received from the WS and synch with DB
     * [1] from WS
     * [2] WS workout plan is deleted and DB is not deleted
     * [3] WS workout plan is deleted and DB is deleted
     * [4] WS workout plan is not deleted and DB is deleted
     * [5] WS workout plan is not deleted and DB is not deleted
     *
     * @param wplan_list the plans received from the WS
     * @param category   the category of the plans
     */
    @Override
    @Deprecated
    public void saveReceivedWorkoutPlans(List<WorkoutPlan> wplan_list, WorkoutPlan.Category category) {
        try {
            db.beginTransaction();
            List<Long> wpexternalidlist = new ArrayList<>();
            // A failed id lookup leaves the list empty. Every received plan is then created as
            // new, as in case [1].
            try {
                wpexternalidlist = getWorkoutPlanExternalIdsByCategory(category, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //[1] from WS
            if (wpexternalidlist.size() == 0) { //there are no WorkoutPlans in db for this category
                for (WorkoutPlan wp : wplan_list) {
                    if (wp.getWplan_training_start_date() == null)
                        wp.setWplan_training_start_date(new Date(0));
                    wp.setWplan_sync(true);
                    createWorkoutPlanWithHierarchyFromWS(wp, db);
                }
            } else {
                for (WorkoutPlan wp : wplan_list) {
                    WorkoutPlan wpdb = getWorkoutPlanByCategoryAndExternalId(category, wp.getWplan_external_id());
                    if (wpdb == null) { // db workoutplan not available create
                        if (wp.getWplan_training_start_date() == null)
                            wp.setWplan_training_start_date(new Date(0));
                        wp.setWplan_sync(true);
                        createWorkoutPlanWithHierarchyFromWS(wp, db);
                    } else {
                        // For plans that already exist, only a server-side deletion is applied.
                        // Other differences, and cases [3] to [5], leave the local row unchanged.
                        if (wp.isWplan_deleted() && !wpdb.isWplan_deleted()) {
                            //[2] WS workout plan is deleted and DB is not deleted
                            wpdb.setWplan_deleted(true);
                            wpdb.setWplan_sync(true);

                            this.updateWorkoutPlan(wpdb);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If any step threw, setTransactionSuccessful was never reached, so endTransaction
            // rolls back every plan written in this call.
            db.endTransaction();
        }

    }

    /**
     * Save the workoutplan, the workoutgroups and the workoutsessions associated with them to the DB
     *
     * @param wplan WorkoutPlan
     * @param adapter BaseExpandableListAdapter
     */
    @Override
    public void saveWorkoutPlanGroupsAndSessions(WorkoutPlan wplan, BaseExpandableListAdapter adapter) {
        try {
            db.beginTransaction();

            //Update workoutPlan
            updateWorkoutPlan(wplan);

            //Update workoutGroups & workoutSessions
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                WorkoutGroup wgroup = (WorkoutGroup) adapter.getGroup(i);
                // Groups are renumbered from 1 in the order the adapter shows them. Example: the
                // third group gets seq 3.
                wgroup.setWgroup_seq(i + 1);
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    WorkoutSession wsession = (WorkoutSession) adapter.getChild(i, j);
                    // A session dragged into another group is reassigned to that group's id before
                    // it is saved.
                    wsession.setWsession_wgroup_id(wgroup.getWgroup_id());
                    // Session seq restarts at 1 inside each group.
                    wsession.setWsession_seq(j + 1);
                    updateWorkoutSession(wsession);
                }
                // The group is saved after its sessions, within the same transaction, so either
                // all the new ordering is kept or none of it.
                updateWorkoutGroup(wgroup);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Save the workoutplan, the workoutsession, the workoutsrepetition and the workoutactivities associated with them to the DB
     *
     * @param wplan WorkoutPlan
     * @param wsession WorkoutSession
     * @param adapter ArrayAdapter<WorkoutActivityExtras>
     * @param wrepetition_id long
     */
    @Override
    public void saveWorkoutPlanRepetitionAndActivities (WorkoutPlan wplan, WorkoutSession wsession,
                                                        ArrayAdapter<WorkoutActivityExtras> adapter, long wrepetition_id){
        try {
            db.beginTransaction();
            updateWorkoutPlan(wplan);
            updateWorkoutSession(wsession);
            for (int i=0;i<adapter.getCount();i++) {
                WorkoutActivityExtras wae = (WorkoutActivityExtras) adapter.getItem(i);
                // Each listed activity points to its repetition. The repetition is reloaded and
                // renumbered by its position in the adapter, starting at 1.
                WorkoutRepetition wrepetition = getWorkoutRepetitionById(wae.getWactivity_repetition_id());
                wrepetition.setWrepetition_seq(i+1);
                updateWorkoutRepetition(wrepetition);
            }
            WorkoutRepetition wrepetition = getWorkoutRepetitionById(wrepetition_id);
            // The given repetition is placed after all listed ones. Example: with 3 items it gets
            // seq 4.
            wrepetition.setWrepetition_seq(adapter.getCount()+1);
            updateWorkoutRepetition(wrepetition);
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update the workoutItem and the DashBoardItem totals
     *
     * @param detailworkoutItem WorkoutItem
     * @param calories          calories
     */
    @Override
    public void saveWorkoutResults(WorkoutItem detailworkoutItem, int calories) {
        try {
            db.beginTransaction();
            // The calories are applied to the item before the totals are read, so the dashboard
            // adds the value passed in.
            detailworkoutItem.setCalories(calories);
            // The item is flagged as not synced so that the changed result is sent again.
            detailworkoutItem.setSync(false);
            // adds one workout to the dashboard totals
            boolean result = updateDashboardTotalStatistics(1L,
                    detailworkoutItem.getDuration(),
                    detailworkoutItem.getCalories(),
                    detailworkoutItem.getDistance());
            Log.i(LOG_TAG, "updateDashboardTotalStatistics: " + result);
            updateWorkout(detailworkoutItem);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Fatal error while saving the workout");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Set the next WorkoutSession in sequence of the WorkoutPlan as the next one to perform
     *
     * @param wsession_id id of last WorkoutSession completed
     */
    @Override
    public void setNextWorkoutToPerform(long wsession_id) {
        try {
            db.beginTransaction();
            List<WorkoutGroup> wgroup_list = null;
            List<WorkoutSession> wsession_list = null;
            List<Long> wsession_list_id = null;
            // This stays 0 when no later session exists in any group. The plan is then saved with
            // next session 0.
            long nextWorkoutSessionId = 0;
            // A missing session, group or plan gives a null here. The exception is caught and the
            // transaction is rolled back.
            WorkoutSession wSession = getWorkoutSessionById(wsession_id);
            WorkoutGroup wGroup = getWorkoutGroupById(wSession.getWsession_wgroup_id());
            WorkoutPlan wPlan = getWorkoutPlanById(wGroup.getWgroup_wplan_id());
            // Only PLAN type plans get a next session. Other plan types leave the plan untouched,
            // but the transaction still commits.
            if (wPlan.getWplan_type() == WorkoutPlan.Type.PLAN) {
                wgroup_list = getWorkoutGroupListByPlanId(wPlan.getWplan_id(), false);
                for (WorkoutGroup wg : wgroup_list) {
                    // The completed session's group is matched by seq, not by id. Its remaining
                    // sessions are searched before any later group is considered.
                    if (wg.getWgroup_seq() == wGroup.getWgroup_seq()) {
                        wsession_list = getWorkoutSessionListByGroupId(wg.getWgroup_id(), false);
                        boolean found = false;
                        for (WorkoutSession s : wsession_list) {
                            // This takes the first session in list order whose seq is greater than
                            // the completed one. If the list is not ordered by seq, a later
                            // session can be chosen over the immediate next one.
                            if (s.getWsession_seq() > wSession.getWsession_seq()) {
                                nextWorkoutSessionId = s.getWsession_id();
                                found = true;
                                break;
                            }
                        }
                        if (found) break;
                    }
                    // When the current group has no later session, the first session of the next
                    // group by list order becomes the next one. A group whose id list is empty is
                    // skipped, and the search moves on.
                    if (wg.getWgroup_seq() > wGroup.getWgroup_seq()) {
                        wsession_list_id = getWorkoutSessionIdListByGroupId(wg.getWgroup_id(), false);
                        if (wsession_list_id.size() > 0) {
                            nextWorkoutSessionId = wsession_list_id.get(0);
                            break;
                        }
                    }
                }
                wPlan.setWplan_next_session(nextWorkoutSessionId);
                updateWorkoutPlan(wPlan);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void setTransactionSuccesful() {
        // This marks the transaction currently open on db as successful, so that a caller managing
        // its own transaction can commit it.
        db.setTransactionSuccessful();
    }

    /**
     * Update the DashBoardItem with the given values
     *
     * @param dashBoard DashBoard
     * @return boolean true in case of success
     */
    @Override
    public boolean updateDashBoardItem(DashBoard dashBoard) {
        return updateDashBoardItem(dashBoard, db);
    }

    /**
     * Update the total results statistics in the dashboard table with this values
     *
     * @return boolean true in case of success
     */
    @Override
    public boolean updateDashBoardTotalStatistics() {
        boolean iDbDashBoardUpdateTotalStatisticsSucces = false;
        try {
            db.beginTransaction();
            // The totals are recomputed from all workouts that are not deleted, so this replaces
            // the stored totals instead of adding to them.
            AggregatedStatistics aggregatedStatistics =  getAggregatedStatisticsNotDeletedWorkouts(db);
            DashBoard dashBoard = getDashBoardItem();
            dashBoard.setTotalWorkouts(aggregatedStatistics.getTotalWorkouts());
            dashBoard.setTotalTime(aggregatedStatistics.getTotalTime());
            dashBoard.setTotalCalories(aggregatedStatistics.getTotalBurnedKcalories());
            dashBoard.setTotalDistance(aggregatedStatistics.getTotalDistance());
            // This runs inside this method's own transaction. On Android, a nested transaction
            // that ends without being marked successful makes the outer one fail too.
            iDbDashBoardUpdateTotalStatisticsSucces = updateDashBoardItem(dashBoard);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return iDbDashBoardUpdateTotalStatisticsSucces;
    }

    /**
     * Update the total results statistics in the dashboard table with this values
     *
     * @param totalWorkouts  long
     * @param totalTime      long
     * @param totalCalories  int
     * @param totalDistances double
     * @return boolean true in case of success
     */
    @Override
    public boolean updateDashboardTotalStatistics(long totalWorkouts, long totalTime, int totalCalories, double totalDistances) {
        Log.d(LOG_TAG, "Dashboard update: workouts " + totalWorkouts + " time " + totalTime + " kcalories " + totalCalories + " distance " + totalDistances);
        boolean status = false;

        try {
            db.beginTransaction();
            DashBoard dashItem = this.getDashBoardItem();
            long prevTotalWorkouts = dashItem.getTotalWorkouts();
            long prevTotalTime = dashItem.getTotalTime();
            int prevTotalCal = dashItem.getTotalCalories();
            double prevTotalKm = dashItem.getTotalDistance();

            // Each total is the previous value plus the increment. Example: 10 workouts plus 1
            // gives 11, and 5.0 distance plus 2.5 gives 7.5.
            dashItem.setTotalWorkouts(prevTotalWorkouts + totalWorkouts);
            dashItem.setTotalTime(prevTotalTime + totalTime);
            dashItem.setTotalCalories(prevTotalCal + totalCalories);
            dashItem.setTotalDistance(prevTotalKm + totalDistances);
            // The status stays false when reading or writing the dashboard throws. In that case
            // nothing is committed.
            status = updateDashBoardItem(dashItem);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return status;
    }

    /**
     * Updates the heartrateItem table with the new value of deleted flag
     *
     * @param wItemId workoutitem id of the HeartRateItems to update
     * @param deleted Value for deleted flag
     * @return boolean true in case of success
     */
    @Override
    public boolean updateHeartRateItemDeletedStatusByWorkoutId(long wItemId, boolean deleted) {
        String where = "witem_id = ?";
        String[] whereArgs = {String.valueOf(wItemId)};
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        // One workout can own many rows. The result is true when at least one was changed, and
        // false when the workout has none.
        return db.update("heartrateItem", values, where, whereArgs) > 0; //many rows may be updated
    }

    /**
     * Updates the pointItem table with the new value of deleted flag
     *
     * @param wItemId workoutitem id of the PointItems to update
     * @param deleted Value for deleted flag
     * @return boolean true in case of success
     */
    @Override
    public boolean updatePointItemDeletedStatusByWorkoutId(long wItemId, boolean deleted) {
        String where = "workoutid = ?";
        String[] whereArgs = {String.valueOf(wItemId)};
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        return db.update("pointItem", values, where, whereArgs) > 0; //many rows may be updated
    }

    /**
     * Update the workout result table
     *
     * @param workoutItemList list of executed workouts
     */
    @Override
    public void updateResults(List<WorkoutItem> workoutItemList) {

        try {
            db.beginTransaction();

            for (WorkoutItem wi : workoutItemList) {

                WorkoutItem wdbi = getWorkoutItemByExternalId(wi.getExternalId());

                // The session must already exist locally under this external id. Otherwise the
                // exception is caught and the whole list is rolled back, including items processed
                // earlier in the loop.
                WorkoutSession wsession = getWorkoutSessionByExternalId(wi.getWsessionExtId());
                int wsession_done = wsession.getWsession_done();
                if (wdbi == null) {
                    // The id 0 is passed for a new row. The item is marked as synced (true)
                    // because it came from the server, and it is linked to the local session id
                    // rather than to the external one.
                    long workoutItemId = createWorkoutItem(new WorkoutItem(0,
                            wi.getName(),
                            wi.getCreationDate(),
                            wi.getDuration(),
                            wi.getTotalPauseTime(),
                            wi.getDistance(),
                            wi.getAvgSpeed(),
                            wi.getMaxSpeed(),
                            wi.getMinSpeed(),
                            wi.getAvgAltitude(),
                            wi.getMaxAltitude(),
                            wi.getMinAltitude(),
                            wi.getDescription(),
                            wi.getPointsOffset(),
                            wi.isFreeWorkout(),
                            wi.getCalories(),
                            wsession.getWsession_id(),
                            wi.isDeleted(),
                            true,
                            wi.getExternalId(),
                            wi.getWsessionExtId(),
                            wi.getAvgHeartRate(),
                            wi.getMinHeartRate(),
                            wi.getMaxHeartRate(),
                            wi.isUnstructured()));

                    for (WorkoutActivityResult war : wi.getActivityResults()) {

                        // Activity results are linked by resolving each external activity id to
                        // the local activity id.
                        long wactivityid = getWorkoutActivityIdByExternalId(war.getWactivityExtId());

                        createWorkoutActivityResult(new WorkoutActivityResult(0,
                                war.getDistanceDone(),
                                war.getSpeedDone(),
                                war.getTimeDone(),
                                wactivityid,
                                workoutItemId,
                                war.isDeleted(),
                                true,
                                war.getExternalId(),
                                war.getWactivityExtId(),
                                war.getWitemExtId()), db);
                    }
                    // Only a new item that is not deleted counts as one more session done.
                    // Creating an item that is already deleted leaves the counter unchanged.
                    if (!wi.isDeleted()){ wsession_done+=1;}
                } else {
                    // Only a deletion is propagated to an existing item. Other field changes from
                    // the server are ignored, and an item that is already deleted is not
                    // decremented a second time.
                    if (wi.isDeleted() && !wdbi.isDeleted()) {
                        wdbi.setDeleted(true);
                        wdbi.setSync(true);
                        this.updateWorkout(wdbi);
                        this.updateWorkoutActivityResultDeletedStatusByWorkoutItemId(wdbi.getId(), true);
                        this.updatePointItemDeletedStatusByWorkoutId(wdbi.getId(), true);
                        // This undoes the increment made when the item was first counted. Example:
                        // done 3 becomes 2.
                        wsession_done-=1;
                    }
                }
                // The session is written on every iteration, including when the counter did not
                // change.
                wsession.setWsession_done(wsession_done);
                this.updateWorkoutSession(wsession);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Update the selected workout with last workout/next workout to perform for each WorkoutPlan
     * Sets also the the current selected workout
     *
     * @param wplan_id              selected workout plan
     * @param wplan_next_session_id next session for selected workout plan
     * @return true in case of succesful update
     */
    @Override
    public boolean updateSelectedWorkout(long wplan_id, long wplan_next_session_id) {
        boolean index_wp = false;
        boolean index_wn = false;
        try {
            db.beginTransaction();
            WorkoutPlan workoutPlan = getWorkoutPlanById(wplan_id);
            workoutPlan.setWplan_next_session(wplan_next_session_id);
            // The plan's next session and the selected plan are changed together. Either both are
            // committed or neither is.
            index_wp = updateWorkoutPlan(workoutPlan);

            WorkoutSelected workoutSelected = getWorkoutSelected();
            workoutSelected.setWselected_wplanid(wplan_id);
            index_wn = updateWorkoutSelected(workoutSelected);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // True only when both updates changed at least one row.
        return index_wp && index_wn;
    }


    /**
     * Updates the basic information of the user object into the database. The user must have an id.
     */
    @Override
    public boolean updateUser(User user) {
        String where = "user_id = ?";
        String[] whereArgs = {String.valueOf(user.getUser_id())};
        ContentValues values = new ContentValues();
        //get User object
        values.put("user_fullname", user.getUser_fullname());
        values.put("user_email", user.getUser_email());
        values.put("user_password", user.getUser_password());
        values.put("user_sessionid", user.getUser_sessionid());
        values.put("user_is_trainer", user.isUser_trainer());
        values.put("user_picture", user.getUser_picture());
        // getUser_lastlogin must be non-null, otherwise this throws. The date is stored as epoch
        // milliseconds.
        values.put("user_lastlogin", user.getUser_lastlogin().getTime());
        values.put("user_consent", user.isUser_consent());
        values.put("user_city", user.getUser_city());
        values.put("user_is_fidal", user.isUser_fidal());

        // Nothing is inserted. The result is false when no row has this user_id.
        return db.update("user", values, where, whereArgs) > 0;
    }

    /**
     * Update flag user_is_fidal in the user table
     *
     * @param user_is_fidal true, false
     */
    @Override
    public boolean updateUserFidalState(boolean user_is_fidal) {
        boolean status = false;
        try {
            db.beginTransaction();
            User user = getUser(db);
            user.setUser_is_fidal(user_is_fidal);
            // updateUser rewrites every column, so all fields of the loaded user are written back
            // along with the changed flag.
            status = updateUser(user);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return status;
    }

    /**
     * Update a userProfileItem on the database, the update is filtered by the item's id
     */
    @Override
    public boolean updateUserProfileItem(UserProfileItem item) {

        ContentValues values = new ContentValues();
        values.put("insertdate", item.getInsertDate().getTime());
        values.put("weight", item.getWeight());
        values.put("height", item.getHeight());
        values.put("birthdate", item.getBirthDateFromDate().getTime());
        values.put("sex", item.getSex());
        values.put("deleted", item.isDeleted());
        values.put("sync", item.isSync());
        values.put("external_id", item.getExternalId());

        // The id is a number concatenated into the where clause. The method returns false when no
        // row has that id.
        return db.update("userprofileItem", values,
                "_id=" + item.getId(), null) > 0;
    }

    /*
     * Updates the workout values into the database
     */
    @Override
    public boolean updateWorkout(WorkoutItem workoutitem) {
        ContentValues values = new ContentValues();

        //get WorkoutItem object
        values.put("name", workoutitem.getName());
        // getCreationDate must be non-null. Dates are stored as epoch milliseconds.
        values.put("creationdate", workoutitem.getCreationDate().getTime());
        values.put("duration", workoutitem.getDuration());
        values.put("pausetime", workoutitem.getTotalPauseTime());
        values.put("distance", workoutitem.getDistance());
        values.put("avgspeed", workoutitem.getAvgSpeed());
        values.put("maxspeed", workoutitem.getMaxSpeed());
        values.put("minspeed", workoutitem.getMinSpeed());
        values.put("avgaltitude", workoutitem.getAvgAltitude());
        values.put("maxaltitude", workoutitem.getMaxAltitude());
        values.put("minaltitude", workoutitem.getMinAltitude());
        values.put("description", workoutitem.getDescription());
        values.put("pointsoffset", workoutitem.getPointsOffset());
        values.put("isfreeworkout", workoutitem.isFreeWorkout());
        values.put("calories", workoutitem.getCalories());
        values.put("wsession_id", workoutitem.getWsessionId());
        values.put("deleted", workoutitem.isDeleted());
        values.put("sync", workoutitem.isSync());
        values.put("external_id", workoutitem.getExternalId());
        values.put("wsession_ext_id", workoutitem.getWsessionExtId());
        values.put("avg_hr", workoutitem.getAvgHeartRate());
        values.put("min_hr", workoutitem.getMinHeartRate());
        values.put("max_hr", workoutitem.getMaxHeartRate());
        values.put("is_unstructured", workoutitem.isUnstructured());

        // The whole row is overwritten from the object, so any field left unset in the object is
        // written over the stored value.
        return db.update("workoutItem", values,
                "_id=" + workoutitem.getId(), null) > 0;
    }

    /**
     * UPDATE the entity workoutactivity
     *
     * @param wActivity WorkoutActivity
     * @return true in case of success
     */
    @Override
    public boolean updateWorkoutActivity(WorkoutActivity wActivity) {
        String where = "wactivity_id = ?";
        String[] whereArgs = {String.valueOf(wActivity.getWactivity_id())};
        ContentValues values = new ContentValues();
        //get workoutactivity object
        values.put("wactivity_repetition_id", wActivity.getWactivity_repetition_id());
        values.put("wactivity_external_id", wActivity.getWactivity_external_id());
        // The enum-like fields are stored through their code values, so type and label must be
        // non-null.
        values.put("wactivity_type", wActivity.getWactivity_type().getActivityType());
        values.put("wactivity_time", wActivity.getWactivity_time());
        values.put("wactivity_distance", wActivity.getWactivity_distance());
        values.put("wactivity_speed", wActivity.getWactivity_speed());
        values.put("wactivity_pace", wActivity.getWactivity_pace());
        values.put("wactivity_label", wActivity.getWactivity_label().getLabel());
        values.put("wactivity_comment", wActivity.getWactivity_comment());
        values.put("wactivity_read_comment", wActivity.isWactivity_read_comment());
        values.put("wactivity_seq", wActivity.getWactivity_seq());
        values.put("wactivity_deleted", wActivity.isWactivity_deleted());
        values.put("wactivity_sync", wActivity.isWactivity_sync());
        values.put("wactivity_repetition_ext_id", wActivity.getWactivity_repetition_ext_id());
        return db.update("workout_activity", values, where, whereArgs) > 0;
    }


    /**
     * UPDATE the external ids of the entity workoutactivity
     *
     * @param oldWactivityExternalId          WorkoutActivity external id to update
     * @param newWactivityExternaId           WorkoutActivity external id
     * @param wactivity_repetition_ext_id_old WorkoutRepetition external id
     * @return number of row update
     */
    @Override
    public int updateWorkoutActivityExternalIds(long oldWactivityExternalId, long newWactivityExternaId, long wactivity_repetition_ext_id_old) {
        // The call uses this adapter's own database and returns the number of rows changed.
        return updateWorkoutActivityExternalIds(oldWactivityExternalId, newWactivityExternaId, wactivity_repetition_ext_id_old, db);
    }

    /**
     * UPDATE the entity workoutactivity received from the WS, the record is found by its ID
     *
     * @param wActivity WorkoutActivity object
     * @return true in case of success
     */
    @Override
    public boolean updateWorkoutActivityFromWS(WorkoutActivity wActivity, SQLiteDatabase database) {
        String where = "wactivity_id = ?";
        String[] whereArgs = {String.valueOf(wActivity.getWactivity_id())};
        ContentValues values = new ContentValues();
        //get workoutactivity object
        values.put("wactivity_repetition_id", wActivity.getWactivity_repetition_id());
        values.put("wactivity_external_id", wActivity.getWactivity_external_id());
        values.put("wactivity_type", wActivity.getWactivity_type().getActivityType());
        // The value from the web service is multiplied by 1000 before it is stored, so 90 is
        // written as 90000. updateWorkoutActivity stores the time unchanged, so an activity
        // received from the web service must go through this method and not that one, or its time
        // is stored at the wrong scale.
        values.put("wactivity_time", wActivity.getWactivity_time() * 1000L);
        values.put("wactivity_distance", wActivity.getWactivity_distance());
        values.put("wactivity_speed", wActivity.getWactivity_speed());
        values.put("wactivity_pace", wActivity.getWactivity_pace());
        values.put("wactivity_label", wActivity.getWactivity_label().getLabel());
        values.put("wactivity_comment", wActivity.getWactivity_comment());
        values.put("wactivity_read_comment", wActivity.isWactivity_read_comment());
        values.put("wactivity_seq", wActivity.getWactivity_seq());
        values.put("wactivity_deleted", wActivity.isWactivity_deleted());
        values.put("wactivity_sync", wActivity.isWactivity_sync());
        values.put("wactivity_repetition_ext_id", wActivity.getWactivity_repetition_ext_id());
        return db.update("workout_activity", values, where, whereArgs) > 0;
    }
}
