package com.aldano.everywhererun.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.aldano.everywhererun.db.synchronization.UnsyncResultReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Read side of the workout tracking store; most public methods delegate to overloads that take the
 * SQLiteDatabase explicitly, so the same queries can run inside a caller's transaction.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

	private static final String LOG_TAG;

	private SQLiteDatabase db;

	/**
	 * Builds the home-screen summary for the currently selected plan. Returns null when the plan
	 * or its next session or group is deleted, or when any lookup throws, because every exception
	 * is swallowed and the transaction is still closed in finally.
	 */
	@Override
	public HomeSelectWorkoutInfo getHomeSelectWorkoutInfo() {
		HomeSelectWorkoutInfo homeSelectWorkoutInfo = null;
		try {
			// The reads of selected workout, plan, session and group are grouped in one
			// transaction so they see a consistent snapshot.
			db.beginTransaction();

			WorkoutSelected workoutSelected = getWorkoutSelected();
			WorkoutPlan workoutPlan = getWorkoutPlanById(workoutSelected.getWselected_wplanid());
			if (!workoutPlan.isWplan_deleted()) {
				// A next-session id of zero or less means the plan has no session to point at;
				// that case falls to the else branch, which reports the plan as unstructured with
				// an empty session name.
				if(workoutPlan.getWplan_next_session()>0) {
					WorkoutSession nextSession = getWorkoutSessionWithHierarchy(workoutPlan.getWplan_next_session(), false);
					WorkoutGroup relatedGroup = getWorkoutGroupById(nextSession.getWsession_wgroup_id());
					if (!relatedGroup.isWgroup_deleted() && !nextSession.isWsession_deleted()) {
						// A session counts as unstructured only when every activity in every
						// repetition is EXTRA; it starts true and is cleared on the first
						// non-EXTRA activity found.
						boolean isUnstructured = true;
						int activities = 0;
						for (WorkoutRepetition repetition : nextSession.getWsession_wrepetitionList()) {
							List<WorkoutActivity> wactivityList = repetition.getWrepetition_wactivityList();
							for (WorkoutActivity activity : wactivityList){
								if(activity.getWactivity_type() != WorkoutActivity.WorkoutActivityTypes.EXTRA) {
									isUnstructured = false;
									activities++;
									// One non-EXTRA activity is enough to decide, so the inner
									// loop stops here and the outer check below stops the scan
									// too.
									break;
								}
							}
							// activities can only reach 1, since each inner loop breaks on its
							// first hit; this ends the repetition scan as soon as the answer is
							// known.
							if(activities == 1) {
								break;
							}
						}
						homeSelectWorkoutInfo = new HomeSelectWorkoutInfo(workoutPlan.getWplan_id(),
								nextSession.getWsession_id(),
								workoutPlan.getWplan_name(),
								nextSession.getWsession_name(),
								workoutPlan.getWplan_description(),
								workoutPlan.getWplan_type(),
								workoutPlan.getWplan_category(), isUnstructured, false);
					}
				} else {
					homeSelectWorkoutInfo = new HomeSelectWorkoutInfo(workoutPlan.getWplan_id(),
							workoutPlan.getWplan_next_session(),
							workoutPlan.getWplan_name(),
							"",
							workoutPlan.getWplan_description(),
							workoutPlan.getWplan_type(),
							workoutPlan.getWplan_category(), true, true);
				}
			}
			// Reached only when no lookup threw; otherwise endTransaction rolls back, which for
			// these reads just releases the transaction.
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return homeSelectWorkoutInfo;
	}

	@Override
	public long getLastInsertedWorkoutItem() {
		// The highest _id is taken as the last inserted row, which holds only while ids grow with
		// each insert.
		Cursor cursor = db.query("workoutItem", new String[] {"_id"}, null, null, null, null, "_id DESC", "1");
		// Throws instead of returning a sentinel, so callers must expect SQLException on an empty
		// table.
		if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No item found for row");
		}
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}

	@Override
	public long getLastInsertedWorkoutSelectedId() {
		Cursor cursor = db.query("workout_selected", new String[] {"wselected_id"}, null, null, null, null, "wselected_id DESC", "1");
		if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No item found for row");
		}
		long result = cursor.getLong(0);
		cursor.close();
		return result;
	}

	@Override
	public UserProfileItem getLastUserProfileItem(long id) {
		// The id is concatenated into the selection rather than bound; it is a long, so the text
		// is always a plain number.
		Cursor cursor = db.query(true, "userprofileItem",
				new String[] {"_id","insertdate","birthdate","weight","height","sex","deleted","sync","external_id"},
				"_id=" + id, null, null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No UserProfileItem found for row: " + id);
		}
		long userId = cursor.getLong(0);
		Date insertDate = new Date(cursor.getLong(1));
		Date birthDate = new Date(cursor.getLong(2));
		double userWeight = cursor.getDouble(3);
		double userHeight = cursor.getDouble(4);
		// Flags are stored as integers and only the value 1 reads as true; any other value,
		// including NULL read as 0, is false.
		boolean userSex = (cursor.getInt(5) == 1);
		boolean deleted = cursor.getInt(6) == 1;
		boolean sync = cursor.getInt(7) == 1;
		long external_id = cursor.getLong(8);

		cursor.close();
		return new UserProfileItem(userId, insertDate, birthDate, userWeight, userHeight, userSex, deleted, sync, external_id);
	}

	@Override
	public int getLastUserProfileItemId() {
		Cursor cursor = db.query("userprofileItem", new String[] {"_id"}, null, null, null, null, "_id DESC", "1");
		if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No item found for row");
		}
		int result = cursor.getInt(0);
		cursor.close();
		return result;
	}

	@Override
	public List<PointItem> getPointItemByWorkoutItemId(long workout_id) {
		return getPointItemByWorkoutItemId(workout_id, db);
	}

	@Override
	public int getPointItemCount(long workout_id) {
		return getPointItemCount(workout_id, db);
	}

	/**
	 * Pairs the workout item with all its point rows to split the track into segments; the cursor
	 * is closed after segmenting, so createSegments must not keep it.
	 */
	@Override
	public ArrayList<GpsTrackSegment> getSegments(long workoutItemId) {
		WorkoutItem workoutItem = getWorkoutItem(workoutItemId);
		Cursor locations = getAllPointItemsCursor(workoutItemId);
		ArrayList<GpsTrackSegment> segments = createSegments(locations, workoutItem);
		locations.close();
		return segments;
	}

	/**
	 * Reads the done counter of the first session of the first group of the plan, filtered by
	 * deleted status. An empty group or session list throws inside the try, which is logged and
	 * yields 0.
	 */
	@Override
	public int getSessionDoneFromSimpleWorkoutPlanId(long wplanId, boolean deleted) {
		int sessionDone = 0;
		try {
			db.beginTransaction();
			WorkoutSession workoutSession;
			List<Long> groupList = getWorkoutGroupIdListByPlanIdAndDeletedStatus (wplanId, deleted);
			long wgroupid = groupList.get(0);
			List<Long> wsessionIdList = getWorkoutSessionIdListByGroupIdAndDeletedStatus(wgroupid, deleted);
			long wsessionId = wsessionIdList.get(0);
			workoutSession = getWorkoutSessionById(wsessionId);
			sessionDone = workoutSession.getWsession_done();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return sessionDone;
	}

	@Override
	public List<WorkoutRepetitionResult> getSessionResultsBySessionIdAndWorkoutItemId(long wsessionId, long workoutItemId) {
		List<WorkoutRepetitionResult> out;
		try {
			db.beginTransaction();
			List<WorkoutRepetition> repetitionList = getWorkoutRepetitionListBySessionId(wsessionId);
			out = new ArrayList<>(repetitionList.size());
			for (WorkoutRepetition wrepetition : repetitionList) {
				long repetitionId = wrepetition.getWrepetition_id();
				int iteration = wrepetition.getWrepetition_number();
				List<WorkoutActivityDoneVsPlannedResult> results = getActivityResultsByRepetitionIdAndWorkoutItemId(repetitionId, workoutItemId, db);
				WorkoutRepetitionResult workoutRepetitionResult = new WorkoutRepetitionResult(repetitionId, iteration, results);
				out.add(workoutRepetitionResult);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			out = new ArrayList<>(0);
		} finally {
			db.endTransaction();
		}
		return out;
	}

	@Override
	public long getTrainerId(long wsessionId) {
		WorkoutPlan workoutPlan = null;
		try {
			db.beginTransaction();
			WorkoutSession wsession = getWorkoutSessionById(wsessionId);
			WorkoutGroup wgroup = getWorkoutGroupById(wsession.getWsession_wgroup_id());
			workoutPlan = getWorkoutPlanById(wgroup.getWgroup_wplan_id());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return workoutPlan != null ? workoutPlan.getWplan_trainer_id() : 0;
	}

	@Override
	public User getUser() {
		return getUser(db);
	}

	@Override
	public User getUserById(long id) {
		return getUserById(id, db);
	}

	@Override
	public double getUserTotalRealDistance() {
		return getUserTotalRealDistance(db);
	}

	@Override
	public WorkoutActivity getWorkoutActivityByExternalId(long external_id) {
		return getWorkoutActivityByExternalId(external_id, db);
	}

	@Override
	public WorkoutActivity getWorkoutActivityById(long wactivity_id) {
		return getWorkoutActivityById(wactivity_id, db);
	}

	@Override
	public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long wrepetitionId) {
		return getWorkoutActivityByRepetitionId(wrepetitionId, db);
	}

	@Override
	public long getWorkoutActivityIdByExternalId(long external_id) {
		String selection = "wactivity_external_id = ?";
		String[] selectionArgs = {String.valueOf(external_id)};
		Cursor cursor = db.query(true, "workout_activity", new String[] {"wactivity_id","wactivity_external_id"}, selection, selectionArgs,
				null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			//no entry
			cursor.close();
			return 0;
		} else {
			long wactivityId = cursor.getLong(0);
			cursor.close();
			return wactivityId;
		}
	}

	@Override
	public WorkoutActivityResult getWorkoutActivityResultById(long wactivityResultId) {
		return getWorkoutActivityResultById(wactivityResultId, db);
	}

	@Override
	public List<WorkoutActivityResult> getWorkoutActivityResultByWorkoutItemId(long workoutItemId) {
		return getWorkoutActivityResultByWorkoutItemId(workoutItemId, db);
	}

	@Override
	public WorkoutGroup getWorkoutGroupById(long wgroup_id) {
		return getWorkoutGroupById(wgroup_id, db);
	}

	@Override
	public List<Long> getWorkoutGroupIdListByPlanId(long wplan_id) {
		String selection = "wgroup_wplan_id = ?";
		String[] selectionArgs = {String.valueOf(wplan_id)};
		// Ordered by wgroup_seq so callers taking the first element get the lowest-sequence group.
		Cursor cursor = db.query(true, "workout_group", new String[] {"wgroup_id"}, selection, selectionArgs,
				null, null, "wgroup_seq ASC", null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			//no entry
			cursor.close();
			return new ArrayList<>(0);
		} else {
			List<Long> out = new ArrayList<>(cursor.getCount());
			do {
				long wgroupId = cursor.getLong(0);
				out.add(wgroupId);
			} while (cursor.moveToNext());
			cursor.close();
			return out;
		}
	}

	@Override
	public List<Long> getWorkoutGroupIdListByPlanIdAndDeletedStatus (long temp_wplan_id, boolean deleted) {
		String selection = "wgroup_wplan_id = ? AND wgroup_deleted = ?";
		String[] selectionArgs = {String.valueOf(temp_wplan_id), String.valueOf(deleted ? 1 : 0)};
		Cursor cursor = db.query(true, "workout_group", new String[] {"wgroup_id"}, selection, selectionArgs,
				null, null, "wgroup_seq ASC", null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			//no entry
			cursor.close();
			return new ArrayList<>(0);
		} else {
			List<Long> out = new ArrayList<>(cursor.getCount());
			do {
				long wgroupId = cursor.getLong(0);
				out.add(wgroupId);
			} while (cursor.moveToNext());
			cursor.close();
			return out;
		}
	}

	@Override
	public List<WorkoutGroup> getWorkoutGroupListByPlanId(long wplan_id) {
		return getWorkoutGroupListByPlanId(wplan_id, db);
	}

	@Override
	public WorkoutGroup getWorkoutGroupWithHierarchy(long group_id) {
		WorkoutGroup workoutGroup;
		try {
			db.beginTransaction();
			workoutGroup = getWorkoutGroupById(group_id);
			List<Long> wsessionIdList = getWorkoutSessionIdListByGroupId(group_id);
			List<WorkoutSession> wsessionList = new ArrayList<>(wsessionIdList.size());
			for (long wsessionId : wsessionIdList) {
				WorkoutSession workoutSession = getWorkoutSessionWithHierarchy(wsessionId);
				wsessionList.add(workoutSession);
			}
			workoutGroup.setWgroup_wsessionList(wsessionList);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return workoutGroup;
	}

	@Override
	public WorkoutItem getWorkoutItem(long id) {
		return getWorkoutItem(id, db);
	}

	@Override
	public WorkoutItem getWorkoutItemByExternalId(long externalId) {
		String selection = "external_id = ?";
		String[] selectionArgs = {String.valueOf(externalId)};
		Cursor cursor = db.query("workoutItem",
				new String[] {"_id","name","creationdate","duration","pausetime","distance","avgspeed","maxspeed","minspeed","avgaltitude","maxaltitude","minaltitude","description","pointsoffset","isfreeworkout","calories","wsession_id","deleted","sync","external_id","wsession_ext_id","avg_hr","min_hr","max_hr","is_unstructured"},
				selection, selectionArgs, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			//no value
			cursor.close();
			return null;
		}
		long id = cursor.getLong(0);
		String name = cursor.getString(1);
		Date creationDate = new Date(cursor.getLong(2));
		long duration = cursor.getLong(3);
		long pauseTime = cursor.getLong(4);
		double distance = cursor.getDouble(5);
		double averageSpeed = cursor.getDouble(6);
		double maxSpeed = cursor.getDouble(7);
		double minSpeed = cursor.getDouble(8);
		double avgAltitude = cursor.getDouble(9);
		double maxAltitude = cursor.getDouble(10);
		double minAltitude = cursor.getDouble(11);
		boolean freeWorkout = cursor.getInt(14) == 1;
		int calories = cursor.getInt(15);
		// A NULL description becomes an empty string so callers never get null for it.
		String description = cursor.getString(12) == null ? "" : cursor.getString(12);
		long pointsOffset = cursor.getLong(13);
		long wsessionId = cursor.getLong(16);
		boolean deleted = cursor.getInt(17) == 1;
		boolean sync = cursor.getInt(18) == 1;
		long external_id = cursor.getLong(19);
		long wsession_ext_id = cursor.getLong(20);
		double avg_hr = cursor.getDouble(21);
		int min_hr = cursor.getInt(22);
		int max_hr = cursor.getInt(23);
		boolean is_unstructured = cursor.getInt(24) == 1;

		cursor.close();
		return new WorkoutItem(id, name, creationDate, duration, pauseTime,
				distance, averageSpeed, maxSpeed, minSpeed, avgAltitude, maxAltitude, minAltitude,
				description, pointsOffset, freeWorkout, calories, wsessionId, deleted, sync, external_id, wsession_ext_id,
				avg_hr, min_hr, max_hr, is_unstructured);
	}

	@Override
	public List<UnsyncResultReference> getWorkoutItemIdListToBeSync(long workoutPlanExternalId) {
		return getWorkoutItemIdListToBeSync(workoutPlanExternalId, db);
	}

	@Override
	public List<WorkoutItem> getWorkoutItemList(long wsession_id, boolean deleted) {
		return getWorkoutItemList(wsession_id, deleted, db);
	}

	@Override
	public int getWorkoutPlanActivitiesCountByPlanId(long planId, boolean deleted) {
		int out = 0;
		try {
			db.beginTransaction();
			// The returned hierarchy is not used; only its side effects, if any, matter here.
			getWorkoutPlanWithHierarchy(planId);
			List<WorkoutGroup> groupList = getWorkoutGroupListByPlanId(planId, db);
			// An empty group or session list throws inside the try and the count stays at whatever
			// was added so far, 0 in that case.
			long groupId = groupList.get(0).getWgroup_id();
			List<WorkoutSession> sessionList = getWorkoutSessionListByGroupId(groupId, db, deleted);
			WorkoutSession session = sessionList.get(0);
			List<Long> repetitionList = getWorkoutRepetitionIdListBySessionId(session.getWsession_id(), db, deleted);
			for (long repetitionId : repetitionList) {
				WorkoutRepetition repetition = getWorkoutRepetitionById(repetitionId, db);
				int kp = repetition.getWrepetition_number();
				if (kp == 0) {
					kp = 1;
				}
				//KP * EXTRA count
				out += (kp) * getWorkoutActivityByRepetitionId(repetition.getWrepetition_id(), db,
						WorkoutActivity.WorkoutActivityTypes.EXTRA, false).size();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return out;
	}

	@Override
	public WorkoutPlan getWorkoutPlanByCategoryAndExternalId(WorkoutPlan.Category category, long external_id) {
		String selection = "wplan_category = ? and wplan_external_id = ?";
		// The category is bound by its enum name, which must match the text stored in
		// wplan_category.
		String[] selectionArgs = {String.valueOf(category), String.valueOf(external_id)};
		Cursor cursor = db.query(true, "workout_plan",
				new String[] {"wplan_id", "wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur",
						"wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance",
						"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync",
						"wplan_next_session", "wplan_lastmodified", "wplan_trainer_id", "wplan_request_id",
						"wplan_training_start_date", "wplan_sync_timestamp"}, selection, selectionArgs, null, null,
				"wplan_external_id", null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			//no entry
			cursor.close();
			Log.e(LOG_TAG, "No element found for row: " + external_id);
			return null;
		}
		long wplan_id = cursor.getLong(0);
		long wplan_external_id = cursor.getLong(1);
		Date wplan_date = new Date(cursor.getLong(2));
		String wplan_name = cursor.getString(3);
		int wplan_scheduled_dur = cursor.getInt(4);
		// valueOf throws IllegalArgumentException if the stored text is not an exact enum constant
		// name.
		WorkoutPlan.Type wplan_type = WorkoutPlan.Type.valueOf(cursor.getString(5));
		boolean wplan_readonly = cursor.getInt(6) == 1;
		String wplan_reference_pace = cursor.getString(7);
		String wplan_race_time = cursor.getString(8);
		double wplan_distance = cursor.getDouble(9);
		String wplan_description = cursor.getString(10);
		WorkoutPlan.Category wplan_category = WorkoutPlan.Category.valueOf(cursor.getString(11));
		boolean wplan_deleted = cursor.getInt(12) == 1;
		boolean wplan_sync = cursor.getInt(13) == 1;
		long wplan_next_session = cursor.getLong(14);
		Date wplan_lastmodified = new Date(cursor.getLong(15));
		long wplan_trainer_id = cursor.getLong(16);
		long wplan_request_id = cursor.getLong(17);
		Date wplan_training_start_date = new Date(cursor.getLong(18));
		long wplan_sync_timestamp = cursor.getLong(19);
		cursor.close();
		return new WorkoutPlan(wplan_id, wplan_external_id, wplan_date, wplan_name, wplan_scheduled_dur, wplan_type,
				wplan_readonly, wplan_reference_pace, wplan_race_time, wplan_distance, wplan_description,
				wplan_category, wplan_deleted, wplan_sync, wplan_next_session, wplan_lastmodified, wplan_trainer_id,
				wplan_request_id, wplan_training_start_date, wplan_sync_timestamp);
	}

	@Override
	public WorkoutPlan getWorkoutPlanByExternalId(long external_id) {
		String selection = "wplan_external_id = ?";
		String[] selectionArgs = {String.valueOf(external_id)};
		Cursor cursor = db.query(true, "workout_plan",
				new String[] {"wplan_id", "wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur",
						"wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance",
						"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync",
						"wplan_next_session", "wplan_lastmodified", "wplan_trainer_id", "wplan_request_id",
						"wplan_training_start_date", "wplan_sync_timestamp"}, selection, selectionArgs,
				null, null, null, null);
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
			//no entry
			cursor.close();
			// Throws rather than returning null; callers that need a soft miss should use the
			// category variant.
			throw new SQLException("No element found for row: " + external_id);
		}
		long wplan_id = cursor.getLong(0);
		long wplan_external_id = cursor.getLong(1);
		Date wplan_date = new Date(cursor.getLong(2));
		String wplan_name = cursor.getString(3);
		int wplan_scheduled_dur = cursor.getInt(4);
		WorkoutPlan.Type wplan_type = WorkoutPlan.Type.valueOf(cursor.getString(5));
		boolean wplan_readonly = cursor.getInt(6) == 1;
		String wplan_reference_pace = cursor.getString(7);
		String wplan_race_time = cursor.getString(8);
		double wplan_distance = cursor.getDouble(9);
		String wplan_description = cursor.getString(10);
		WorkoutPlan.Category wplan_category = WorkoutPlan.Category.valueOf(cursor.getString(11));
		boolean wplan_deleted = cursor.getInt(12) == 1;
		boolean wplan_sync = cursor.getInt(13) == 1;
		long wplan_next_session = cursor.getLong(14);
		Date wplan_lastmodified = new Date(cursor.getLong(15));
		long wplan_trainer_id = cursor.getLong(16);
		long wplan_request_id = cursor.getLong(17);
		Date wplan_training_start_date = new Date(cursor.getLong(18));
		long wplan_sync_timestamp = cursor.getLong(19);
		cursor.close();
		return new WorkoutPlan(wplan_id, wplan_external_id, wplan_date, wplan_name, wplan_scheduled_dur, wplan_type,
				wplan_readonly, wplan_reference_pace, wplan_race_time, wplan_distance, wplan_description,
				wplan_category, wplan_deleted, wplan_sync, wplan_next_session, wplan_lastmodified, wplan_trainer_id,
				wplan_request_id, wplan_training_start_date, wplan_sync_timestamp);
	}

	@Override
	public WorkoutPlan getWorkoutPlanById(long wplan_id) {
		return getWorkoutPlanById(wplan_id, db);
	}

	@Override
	public List<WorkoutPlan> getWorkoutPlanByNameDistanceRaceTime(String name, double distance, String raceTime) {
		return getWorkoutPlanByNameDistanceRaceTime(name, distance, raceTime, db);
	}

	@Override
	public int getWorkoutPlanCountByNameAndReadOnlyStatus(String name, boolean readOnly) {
		return getWorkoutPlanCountByNameAndReadOnlyStatus(name, readOnly, db);
	}

}
