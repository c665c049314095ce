package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import app.units.UnitFormatter;
import com.aldano.everywhererun.guidedworkout.SchemeItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TracksDbAdapter implements ITracksDbAdapter {
  private static final String LOG_TAG;

  private SQLiteDatabase db;

  private long createWorkoutActivityFromWS(WorkoutActivity workoutActivity, SQLiteDatabase db) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("wactivity_repetition_id", workoutActivity.getWactivity_repetition_id());
    initialValues.put("wactivity_external_id", workoutActivity.getWactivity_external_id());
    initialValues.put("wactivity_type", workoutActivity.getWactivity_type().getActivityType());
    // Converts the web-service time to milliseconds before storing; with a time of 90 the stored
    // wactivity_time is 90000, and the speed fallback below receives that millisecond value too.
    long time = workoutActivity.getWactivity_time()*1000L;
    initialValues.put("wactivity_time", time);
    double distance = workoutActivity.getWactivity_distance();
    initialValues.put("wactivity_distance", distance);
    double speed = workoutActivity.getWactivity_speed();
    // A speed of zero means the web service sent none, so it is derived from distance and the
    // already converted time; a supplied non-zero speed is stored unchanged.
    if (speed == 0) {
      speed = UnitFormatter.speedFromDistanceTime(distance, time);
    }
    initialValues.put("wactivity_speed", speed);
    int pace = workoutActivity.getWactivity_pace();
    // Pace is derived only when it is missing and speed is positive, so a zero or negative speed
    // never reaches paceFromSpeed and a missing pace then stays zero.
    if (pace == 0 && speed > 0) {
      pace = (int)UnitFormatter.paceFromSpeed(speed);
    }
    initialValues.put("wactivity_pace", pace);
    initialValues.put("wactivity_label", workoutActivity.getWactivity_label().getLabel());
    initialValues.put("wactivity_comment", workoutActivity.getWactivity_comment());
    initialValues.put("wactivity_read_comment", workoutActivity.isWactivity_read_comment());
    initialValues.put("wactivity_seq", workoutActivity.getWactivity_seq());
    initialValues.put("wactivity_deleted", workoutActivity.isWactivity_deleted());
    initialValues.put("wactivity_sync", workoutActivity.isWactivity_sync());
    initialValues.put("wactivity_repetition_ext_id", workoutActivity.getWactivity_repetition_ext_id());
    // Returns the new row id, or -1 when the insert fails; the hierarchy builders treat -1 as the
    // signal to abandon the whole tree.
    return db.insert("workout_activity", null, initialValues);
  }

  /**
   * insert the WorkoutGroup and all the sessions, repetitions and activities coming from the WS
   */
  private long createWorkoutGroupWithHierarchyFromWS(WorkoutGroup workoutGroup, SQLiteDatabase db) {
    try {
      // Nested calls open their own transactions on the same database, so no child insert is
      // committed until the outermost transaction is marked successful.
      db.beginTransaction();

      // create the workout group
      long long_wgroup_id = createWorkoutGroup(workoutGroup, db);
      if (long_wgroup_id == -1){
        Log.e(LOG_TAG, "createWorkoutGroupWithHierarchy: error during insertion");
        // Returning before setTransactionSuccessful makes the finally block roll the transaction
        // back, so a group row is never left without its sessions.
        return -1;
      }

      // create the workout sessions
      for (WorkoutSession workoutSession: workoutGroup.getWgroup_wsessionList()) {
        // The new group id must be set on each session before it is inserted, because the session
        // row takes its parent key from this field.
        workoutSession.setWsession_wgroup_id(long_wgroup_id);
        if (createWorkoutSessionWithHierarchyFromWS(workoutSession, db) == -1){
          Log.e(LOG_TAG, "createWorkoutGroupWithHierarchy: error during insertion");
          return -1;
        }
      }

      // Reached only when the group and every session insert succeeded; an empty session list
      // still commits the group on its own.
      db.setTransactionSuccessful();
      return long_wgroup_id;

    } finally {
      db.endTransaction();
    }
  }

  /**
   * insert the WorkoutPlan and all the weeks, sessions, repetitions and activities coming from the WS
   */
  private long createWorkoutPlanWithHierarchyFromWS(WorkoutPlan workoutPlan, SQLiteDatabase db) {
    try {
      // This is the outermost transaction of the plan import, so a failure at any depth discards
      // the plan and everything under it.
      db.beginTransaction();

      // create the workout plan
      long long_wplan_id = createWorkoutPlan(workoutPlan, db);
      if (long_wplan_id == -1){
        Log.e(LOG_TAG, "createWorkoutPlanWithHierarchy: error during insertion");
        return -1;
      }

      // call WorkoutGroupNameUtils to set the correct name for bought plans
      List<WorkoutGroup> workoutGroupList = workoutPlan.getWplan_wgroupList();
      // Group names are rewritten only for bought plans that have a start date later than the
      // epoch, and before the groups are inserted so the new names are stored.
      if (WorkoutPlan.Category.BOUGHT.equals(workoutPlan.getWplan_category())) {
        if (workoutPlan.getWplan_training_start_date() !=null && workoutPlan.getWplan_training_start_date().getTime() > 0) {
          WorkoutGroupNameUtils workoutGroupNameUtils = new WorkoutGroupNameUtils();
          workoutGroupNameUtils.setWorkoutGroupsName(workoutPlan.getWplan_training_start_date(), workoutGroupList);
        }
      }

      // create the workout weeks (=workout groups)
      for (WorkoutGroup workoutGroup: workoutGroupList) {
        // Links each group to the plan row just created; this has to happen before the group
        // insert that reads it.
        workoutGroup.setWgroup_wplan_id(long_wplan_id);
        if (createWorkoutGroupWithHierarchyFromWS(workoutGroup, db) == -1){
          Log.e(LOG_TAG, "createWorkoutPlanWithHierarchy: error during insertion");
          return -1;
        }
      }

      db.setTransactionSuccessful();
      return long_wplan_id;

    } finally {
      db.endTransaction();
    }
  }

  /**
   * insert the WorkoutRepetition and all its activities
   */
  private long createWorkoutRepetitionWithHierarchyFromWS(WorkoutRepetition workoutRepetition, SQLiteDatabase db) {
    try {
      db.beginTransaction();

      // create the workout repetition
      long long_wrepetition_id = createWorkoutRepetition(workoutRepetition, db);
      if (long_wrepetition_id == -1){
        Log.e(LOG_TAG, "createWorkoutRepetitionWithHierarchy: error during insertion");
        return -1;
      }

      // create the workout activities
      for (WorkoutActivity workoutActivity: workoutRepetition.getWrepetition_wactivityList()) {
        // Each activity gets the new repetition id before its insert, because
        // createWorkoutActivityFromWS writes that field as the parent key.
        workoutActivity.setWactivity_repetition_id(long_wrepetition_id);
        // A failing activity insert rolls back the repetition and, through the enclosing
        // transactions, every level above it.
        if (createWorkoutActivityFromWS(workoutActivity, db) == -1){
          Log.e(LOG_TAG, "createWorkoutRepetitionWithHierarchy: error during insertion");
          return -1;
        }
      }

      db.setTransactionSuccessful();
      return long_wrepetition_id;

    } finally {
      db.endTransaction();
    }
  }

  private long createWorkoutSelected (WorkoutSelected workoutSelected, SQLiteDatabase db) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("wselected_wplanid", workoutSelected.getWselected_wplanid());
    return db.insert("workout_selected", null, initialValues);
  }

  /**
   * insert the WorkoutSession and all the repetitions and activities coming from the WS
   */
  private long createWorkoutSessionWithHierarchyFromWS(WorkoutSession workoutSession, SQLiteDatabase db) {
    try {
      db.beginTransaction();

      // create the workout session
      long long_wsession_id = createWorkoutSession(workoutSession, db);
      if (long_wsession_id == -1){
        Log.e(LOG_TAG, "createWorkoutSessionWithHierarchy: error during insertion");
        return -1;
      }

      // create the workout repetitions
      for (WorkoutRepetition workoutRepetition: workoutSession.getWsession_wrepetitionList()) {
        // Repetitions take the session id created just above, which exists only inside the open
        // transaction until the outermost level commits.
        workoutRepetition.setWrepetition_wsession_id(long_wsession_id);
        if (createWorkoutRepetitionWithHierarchyFromWS(workoutRepetition, db) == -1){
          Log.e(LOG_TAG, "createWorkoutSessionWithHierarchy: error during insertion");
          return -1;
        }
      }

      db.setTransactionSuccessful();
      return long_wsession_id;

    } finally {
      db.endTransaction();
    }
  }

  /**
   * Removes both triggers if they are present; IF EXISTS lets this run on databases that never had
   * them.
   */
  private void dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(SQLiteDatabase db) {
    db.execSQL("DROP TRIGGER IF EXISTS trigger_point_item;");
    db.execSQL("DROP TRIGGER IF EXISTS trigger_donevsplannedresult_item;");
    Log.i(LOG_TAG, "---> triggers dropped");
  }

  /**
   * Get WorkoutActivityDoneVsPlannedResult list of the selected repetition id and filtered by the selected workoutItemId.
   */
  private List<WorkoutActivityDoneVsPlannedResult> getActivityResultsByRepetitionIdAndWorkoutItemId (long repetitionId, long workoutItemId, SQLiteDatabase db) {

    StringBuilder rawSQL = new StringBuilder();
    // The inner join keeps only activities that have a result row for the given workout item, so
    // planned activities with no recorded result are left out.
    rawSQL.append("SELECT * FROM workout_activity, workout_activity_result WHERE workout_activity.wactivity_id = workout_activity_result.wactivity_id ");
    rawSQL.append("AND workout_activity_result.witem_id = ?  ");
    rawSQL.append("AND workout_activity.wactivity_id IN ( SELECT workout_activity.wactivity_id FROM workout_activity WHERE workout_activity.wactivity_repetition_id = ?");
    rawSQL.append(") ORDER BY workout_activity_result._id ASC;");

    // The arguments follow the order of the placeholders: the workout item id first, then the
    // repetition id.
    Cursor cursor = db.rawQuery(rawSQL.toString(), new String[]{String.valueOf(workoutItemId), String.valueOf(repetitionId)});

    // An empty result gives a new empty list rather than null, so callers can iterate without a
    // null check.
    if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
      cursor.close();
      return new ArrayList<>(0);
    }

    List<WorkoutActivityDoneVsPlannedResult> result = new ArrayList<>(cursor.getColumnCount());
    do {
      long wactivity_id = cursor.getLong(cursor.getColumnIndex("wactivity_id"));
      long wactivity_repetition_id = cursor.getLong(cursor.getColumnIndex("wactivity_repetition_id"));
      String type = cursor.getString(cursor.getColumnIndex("wactivity_type"));
      // Planned and done times are read as int; the planned time was stored in milliseconds when
      // it came from the web service.
      int plannedTime = cursor.getInt(cursor.getColumnIndex("wactivity_time"));
      int doneTime = cursor.getInt(cursor.getColumnIndex("timedone"));
      double plannedDistance = cursor.getDouble(cursor.getColumnIndex("wactivity_distance"));
      double doneDistance = cursor.getDouble(cursor.getColumnIndex("distancedone"));
      double plannedSpeed = cursor.getDouble(cursor.getColumnIndex("wactivity_speed"));
      double doneSpeed = cursor.getDouble(cursor.getColumnIndex("speeddone"));
      String wactivity_comment = cursor.getString(cursor.getColumnIndex("wactivity_comment"));
      String wactivity_label = cursor.getString(cursor.getColumnIndex("wactivity_label"));

      result.add(new WorkoutActivityDoneVsPlannedResult(wactivity_id, wactivity_repetition_id,type, plannedTime, doneTime, plannedDistance, doneDistance, plannedSpeed, doneSpeed, wactivity_label, wactivity_comment));

    } while (cursor.moveToNext());

    cursor.close();

    return result;
  }

  /*
   * Aggregated workout statistics.
   */
  private AggregatedStatistics getAggregatedStatistics(SQLiteDatabase db) {
    // TOTAL returns 0.0 on an empty table where SUM would give NULL, so the totals stay numeric
    // when there are no workouts.
    Cursor cursor = db
        .rawQuery(
            "SELECT TOTAL(distance), TOTAL(duration), COUNT(*), MAX(avgspeed), MAX(distance), MAX(duration), "
                + "MIN(duration), AVG(duration), MIN(creationdate), MAX(creationdate), TOTAL(calories) "
                + "FROM workoutItem", null);

    // An aggregate query with no GROUP BY always returns one row, even on an empty table, so this
    // branch is not expected to be reached.
    if (!cursor.moveToFirst()) {
      cursor.close();
      throw new SQLException("No to do item found");
    }

    double totalDistance = cursor.getDouble(0);
    long totalDuration = cursor.getLong(1);
    long workoutCount = cursor.getLong(2);
    double maxAvgSpeed = cursor.getDouble(3);
    double maxDistance = cursor.getDouble(4);
    long maxDuration = cursor.getLong(5);
    long minDuration = cursor.getLong(6);
    long averageDuration = cursor.getLong(7);
    // When the table is empty MIN and MAX are NULL, getLong reads them as 0, and both dates become
    // the epoch.
    Date minCreationDate = new Date(cursor.getLong(8));
    Date maxCreationDate = new Date(cursor.getLong(9));
    int totalCalories = cursor.getInt(10);

    cursor.close();

    // Zero-distance workouts are left out so that they do not pull the minimum and average speed
    // and distance down to zero.
    cursor = db.rawQuery("SELECT MIN(avgspeed), AVG(avgspeed), "
            + "MIN(distance), AVG(distance) FROM workoutItem WHERE distance != 0",
        null);

    if (!cursor.moveToFirst()) {
      cursor.close();
      throw new SQLException("No to do item found");
    }

    double minAvgSpeed = cursor.getDouble(0);
    double averageAvgSpeed = cursor.getDouble(1);
    double minDistance = cursor.getDouble(2);
    double averageDistance = cursor.getDouble(3);
    cursor.close();

    return new AggregatedStatistics(totalDistance, totalDuration, workoutCount,
        maxAvgSpeed, minAvgSpeed, averageAvgSpeed, maxDistance, minDistance,
        averageDistance, maxDuration, minDuration, averageDuration,
        minCreationDate, maxCreationDate, totalCalories);
  }

  private Cursor getAllHeartRateItemsCursor(long workoutItemId, SQLiteDatabase db) {
    return db.query("heartrateItem",
        new String[]{"_id",
            "external_id",
            "witem_id",
            "rate",
            "time",
            "deleted",
            "sync",
            "witem_ext_id",
            "wactivity_result_id",
            "wactivity_result_ext_id"},
        "witem_id" + " = "
            + String.valueOf(workoutItemId), null, null, null, null, null);
  }

  /**
   * The order direction is either "ASC" or "DESC", so only fixed words are appended to the ORDER
   * BY clause.
   */
  private Cursor getAllWorkoutItemsCursor(SQLiteDatabase db, boolean isOrderByCreationDateDescending) {
    String orderType;
    if (isOrderByCreationDateDescending) {
      orderType = "DESC";
    } else {
      orderType = "ASC";
    }
    return db.query("workoutItem", new String[]{
        "_id", "name",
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
        "avg_hr", "min_hr", "max_hr",
        "is_unstructured"},
        null, null, null, null, "creationdate"
        + " " + orderType);
  }

  private Cursor getAllWorkoutItemsIDAndCreationdateCursor(SQLiteDatabase db, boolean isOrderByCreationDateDescending) {
    String orderType;
    if (isOrderByCreationDateDescending) {
      orderType = "DESC";
    } else {
      orderType = "ASC";
    }
    return db.query("workoutItem", new String[]{
        "_id", "creationdate"},
        null, null, null, null, "creationdate" + " "
        + orderType);
  }

  /**
   * Return a list of all bought workout plans of the specific type
   */
  private List<WorkoutPlan> getBoughtWorkoutPlansFilteredByType(SQLiteDatabase database, boolean isOrderDescending, WorkoutPlan.Type type) {
    WorkoutPlan.Category category=WorkoutPlan.Category.BOUGHT;
    String orderType;
    if (isOrderDescending) {
      orderType = "DESC";
    } else {
      orderType = "ASC";
    }
    // Plans are sorted first by training start date and then by plan date, with both keys in the
    // same direction.
    final String orderBy = "wplan_training_start_date" + " " + orderType + "," + "wplan_date" + " " + orderType;
    final String where = "wplan_deleted" + "=? and " + "wplan_category" + "=? and " + "wplan_type" + "=?";
    // A deleted flag of 0 keeps only plans that are not deleted, while category and type are bound
    // as parameters.
    final String[] selectionArgs = {String.valueOf(0), category.getCategory(), type.getType()};

    Cursor cursor =
      database.query(
        "workout_plan",
        new String[]{
          "wplan_id",
          "wplan_external_id",
          "wplan_date",
          "wplan_name",
          "wplan_scheduled_dur",
          "wplan_type",
          "wplan_readonly",
          "wplan_reference_pace",
          "wplan_race_time",
          "wplan_distance",
          "wplan_description",
          "wplan_category",
          "wplan_deleted",
          "wplan_sync",
          "wplan_next_session",
          "wplan_lastmodified",
          "wplan_trainer_id",
          "wplan_request_id",
          "wplan_training_start_date",
          "wplan_sync_timestamp"},
        where, selectionArgs, null, null, orderBy);

    if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {

      cursor.close();
      return new ArrayList<>(0);
    }

    List<WorkoutPlan> result = new ArrayList<>();
    do {
      // Columns are read by position, so this argument order must follow the projection above;
      // Type.valueOf and Category.valueOf throw if a stored name matches no constant.
      result.add(new WorkoutPlan(
        cursor.getLong(0),
        cursor.getLong(1),
        new Date(cursor.getLong(2)),
        cursor.getString(3),
        cursor.getInt(4),
        WorkoutPlan.Type.valueOf(cursor.getString(5)),
        cursor.getInt(6) == 1,
        cursor.getString(7),
        cursor.getString(8),
        cursor.getDouble(9),
        cursor.getString(10),
        WorkoutPlan.Category.valueOf(cursor.getString(11)),
        cursor.getInt(12)==1,
        cursor.getInt(13)==1,
        cursor.getLong(14),
        new Date(cursor.getLong(15)),
        cursor.getLong(16),
        cursor.getLong(17),
        new Date(cursor.getLong(18)),
        cursor.getLong(19)));

    } while (cursor.moveToNext());

    cursor.close();

    return result;
  }

  /**Get the DoneVsPlannedResultItems by the workoutId.
   *
   * @param workoutId is the id of the selected WorkoutItem.*/
  @Deprecated
  private ArrayList<DoneVsPlannedResultItem> getDoneVsPlannedResultItems(long workoutId) {

    return getDoneVsPlannedResultItems(workoutId, db);
  }

  private ArrayList<DoneVsPlannedResultItem> getDoneVsPlannedResultItemsIncludingOldFreeWorkout(long workoutId, SQLiteDatabase db) {

    // The returned workout item is not used here; only the side effects of the lookup take place.
    getWorkoutItem(workoutId, db);

    // The distinct flag merges identical result rows before they are mapped to items.
    Cursor cursor = db.query(true, "doneVsPlannedResultItem",
        new String[]{
            "_id",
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
            "witem_ext_id"},
        "workoutid" + "="
            + workoutId, null, null, null, null, null);

    if (!cursor.moveToFirst()) {
      cursor.close();
      return new ArrayList<>(0);
    }

    ArrayList<DoneVsPlannedResultItem> result = new ArrayList<>(cursor.getCount());
    do {
      result.add(new DoneVsPlannedResultItem(cursor.getLong(cursor
              .getColumnIndex("_id")),
          workoutId, cursor.getDouble(cursor
          .getColumnIndex("distanceplanned")),
          cursor.getDouble(cursor
              .getColumnIndex("distancedone")),
          cursor.getDouble(cursor
              .getColumnIndex("speedplanned")),
          cursor.getDouble(cursor
              .getColumnIndex("speeddone")),
          cursor.getLong(cursor
              .getColumnIndex("timeplanned")),
          cursor.getLong(cursor
              .getColumnIndex("timedone")),
          cursor
              .getLong(cursor
                  .getColumnIndex("wactivity_id")),
          (cursor.getInt(cursor.getColumnIndex("deleted")) == 1),
          (cursor.getInt(cursor.getColumnIndex("sync")) == 1),
          cursor.getLong(cursor.getColumnIndex("external_id")),
          cursor.getLong(cursor.getColumnIndex("wactivity_ext_id")),
          cursor.getLong(cursor.getColumnIndex("witem_ext_id"))));
    } while (cursor.moveToNext());

    cursor.close();

    return result;
  }

  /**
   * Return a filtered by WorkoutPlan.Type list of WorkoutPlans as SchemeItems
   * @param workoutPlanCategory is the filter for the bought schemes
   * @param workoutPlanType is the filter for the simple workouts and the plans
   */
  private List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(SQLiteDatabase database, boolean isOrderByCreationDateAscending, WorkoutPlan.Category workoutPlanCategory, WorkoutPlan.Type workoutPlanType, List<WorkoutPlan> workoutPlans) {

    final List<SchemeItem> result = new ArrayList<>();

     // Reads for all plans run inside one transaction; any exception is only printed, so the
     // caller gets whatever items were built before it happened.
     try {
      database.beginTransaction();

      // get the selected training plan
      final WorkoutSelected workoutSelected = getWorkoutSelected();

      for (WorkoutPlan workoutPlan: workoutPlans) {
        //  plan generic data
        String schemeName = workoutPlan.getWplan_name();
        String schemeDescription = "";
        boolean schemeIsWeekly = false;
        int schemeSessionsDone = 0;
        WorkoutPlan.WorkoutPlanCurrentStatus schemeCurrentStatus = null;
        boolean schemeIsNotFinished = false;
        int schemeGroups = 0;
        int schemeActivitiesCount = 0;

        // workoutPlanType is the filter
        // simple workout data
        if (workoutPlanType == WorkoutPlan.Type.SIMPLE_WORKOUT) {
          schemeSessionsDone = getSessionDoneFromSimpleWorkoutPlanId(workoutPlan.getWplan_id(), false);
          schemeActivitiesCount = getWorkoutPlanActivitiesCountByPlanId(workoutPlan.getWplan_id(), false);
          // For simple workouts, one completed session is enough to count the workout as done and
          // finished.
          schemeCurrentStatus = (schemeSessionsDone > 0) ? WorkoutPlan.WorkoutPlanCurrentStatus.DONE : WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE;
          schemeIsNotFinished = (schemeSessionsDone > 0) ? false : true;
          // The selected plan is shown as SELECTED, replacing its computed status, while
          // schemeIsNotFinished keeps the value computed before.
          if (workoutPlan.getWplan_id() == workoutSelected.getWselected_wplanid()) {
            schemeCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.SELECTED;
          }
        } else if (workoutPlanType == WorkoutPlan.Type.PLAN) {
          // plan data
          schemeDescription = workoutPlan.getWplan_description();
          schemeIsWeekly = true;
          schemeGroups = getWorkoutPlanGroupsCountByPlanId(workoutPlan.getWplan_id(), false);
          schemeCurrentStatus = getWorkoutPlanCurrentStatus(workoutPlan.getWplan_id());
          // A plan counts as finished once it is DONE or ONGOING; any other status, null included,
          // marks it as not finished.
          schemeIsNotFinished = (schemeCurrentStatus == WorkoutPlan.WorkoutPlanCurrentStatus.DONE|| schemeCurrentStatus == WorkoutPlan.WorkoutPlanCurrentStatus.ONGOING) ? false : true;
          if (workoutPlan.getWplan_id() == workoutSelected.getWselected_wplanid()) {
            schemeCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.SELECTED;
          }
        }

        SchemeItem schemeItem = new SchemeItem(
            workoutPlan.getWplan_id(),
            schemeName,
            schemeGroups,
            schemeActivitiesCount,
            schemeDescription,
            schemeIsWeekly,
            schemeSessionsDone,
            schemeCurrentStatus ,
            schemeIsNotFinished,
            workoutPlan.isWplan_readonly(),
            false);

        // add in the result list
        result.add(schemeItem);
      }

      database.setTransactionSuccessful();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }

    // setup the isNewPlan flag for all the bought plans
    if (workoutPlanCategory == WorkoutPlan.Category.BOUGHT) {
      List<Long> newBoughtPlanIds = getNewBoughtWorkoutPlans(database, true, workoutPlans);
      for (long newPlanId:newBoughtPlanIds) {
        for (SchemeItem schemeItem: result) {
          if (schemeItem.getId() == newPlanId) {
            schemeItem.setNewPlan(true);
            break;
          }
        }
      }
    }

    return result;
  }

}
