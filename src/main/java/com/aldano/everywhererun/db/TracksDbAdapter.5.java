package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import com.aldano.everywhererun.db.WorkoutPlan.WorkoutPlanCurrentStatus;
import com.aldano.everywhererun.guidedworkout.SchemeItem;
import com.aldano.everywhererun.history.DateBucket;
import com.aldano.everywhererun.history.HistoryItemEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Simple tracks database access helper class. Defines the basic CRUD operations
 * for the tracker, and gives the ability to list all workoutItems as well as
 * retrieve or modify a specific workoutItem.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

	private static final String LOG_TAG;

    private String databasePath;

	private SQLiteDatabase db;

	@Override
	public long createWorkoutSessionWithHierarchy(WorkoutSession workoutSession) {
		return createWorkoutSessionWithHierarchy(workoutSession, db);
	}
	
	@Override
	public boolean decrementWorkoutSessionDoneCounterByOne(long workoutSessionId) {
		return decrementWorkoutSessionDoneCounterByOne(workoutSessionId, db);
	}
	
	@Override
	public boolean deleteSelectedWorkoutSessionFromWorkoutPlans(long workoutSessionId)
	{
		// The id passed in is compared against wplan_id, not a session column, so every plan whose
		// id differs from this value has its next session reset to 0.
		String []_selectArgs={String.valueOf(workoutSessionId)};
		ContentValues updateValues = new ContentValues();
		
		updateValues.put("wplan_next_session", 0);			
		// True when at least one plan row was updated; zero matching rows gives false.
		return db.update("workout_plan", updateValues, "wplan_id != ?", _selectArgs)>0;
	}
	
	@Override
	public List<Long> deleteWorkoutActivity(WorkoutRepetition workoutRepetition) {
		return deleteWorkoutActivity(workoutRepetition.getWrepetition_id(), workoutRepetition.getWrepetition_wactivityList());
	}

	@Override
	public void deleteWorkoutGroupWithHierarchy(long wplanId,
			WorkoutGroup selectedWorkoutGroup) {
		try {
			db.beginTransaction();

			List<WorkoutGroup> wgroupList = new ArrayList<WorkoutGroup>();
			// The group is reloaded with its full hierarchy so that the cascade reaches every
			// child row, not only those on the passed-in object.
			WorkoutGroup wgroup = getWorkoutGroupWithHierarchy(selectedWorkoutGroup
					.getWgroup_id());
			wgroupList.add(wgroup);
			deleteWorkoutGroupsWithHierarchy(wplanId, wgroupList);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<Long> deleteWorkoutGroupsWithHierarchy(WorkoutPlan wplan) {
		return deleteWorkoutGroupsWithHierarchy(wplan.getWplan_id(),
				wplan.getWplan_wgroupList());
	}

	@Override
	public boolean deleteWorkoutPlan(long wplanId) {
		try {
			// Any exception rolls back the whole cascade because setTransactionSuccessful is never
			// reached; the method then returns false instead of rethrowing.
			db.beginTransaction();

			WorkoutPlan wplan = getWorkoutPlanWithHierarchy(wplanId);
			wplan.setWplan_sync(false);
			wplan.setWplan_deleted(true);
			// Soft delete: the plan row stays, flagged deleted and not synced, while its groups
			// and everything under them are removed inside the same transaction.
			updateWorkoutPlan(wplan);
			deleteWorkoutGroupsWithHierarchy(wplan.getWplan_id(),
					wplan.getWplan_wgroupList());

			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void deleteWorkoutRepetitionAndActivity(long wactivityrepitionId) {
		try {
			db.beginTransaction();

			List<WorkoutRepetition> wrepetitionList = new ArrayList<WorkoutRepetition>();
			// The repetition is loaded with its activities so that they are deleted together. Its
			// own session id gives the parent for the cascade.
			WorkoutRepetition wrepetition = getWorkoutRepetitionWithHierarchy(wactivityrepitionId);
			wrepetitionList.add(wrepetition);
			deleteWorkoutRepetitionsWithHierarchy(wrepetition
					.getWrepetition_wsession_id(), wrepetitionList);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public List<Long> deleteWorkoutRepetitionsWithHierarchy(
			WorkoutSession wsession) {
		return deleteWorkoutRepetitionsWithHierarchy(wsession.getWsession_id(),
				wsession.getWsession_wrepetitionList());
	}

	@Override
	public void deleteWorkoutSessionWithHierarchy(
			WorkoutSession selectedWorkoutSession) {
		try {
			db.beginTransaction();

			List<WorkoutSession> wsessionList = new ArrayList<WorkoutSession>();
			// The session is reread from the database so that the cascade uses the stored
			// hierarchy and group id.
			WorkoutSession wsession = getWorkoutSessionWithHierarchy(selectedWorkoutSession
					.getWsession_id());
			wsessionList.add(wsession);
			deleteWorkoutSessionsWithHierarchy(wsession.getWsession_wgroup_id(),
					wsessionList);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<Long> deleteWorkoutSessionsWithHierarchy(WorkoutGroup wgroup) {
		return deleteWorkoutSessionsWithHierarchy(wgroup.getWgroup_id(),
				wgroup.getWgroup_wsessionList());
	}

	@Override
	public List<Long> duplicateWorkoutActivity(WorkoutRepetition workoutRepetition) {
		return duplicateWorkoutActivity(workoutRepetition.getWrepetition_id(), workoutRepetition.getWrepetition_wactivityList());
	}
	
	@Override
	public WorkoutGroup duplicateWorkoutGroupWithHierarchy(long destWPlanId,
			WorkoutGroup selectedWorkoutGroup, int duplicatedIdx) {
		// The destination group's position is overwritten with duplicatedIdx on the caller's
		// object before copying. If the copy fails, an empty WorkoutGroup is returned.
		WorkoutGroup duplicatedWorkoutGroupIndex = new WorkoutGroup();
		List<WorkoutGroup> wgroupList = new ArrayList<WorkoutGroup>();
		selectedWorkoutGroup.setWgroup_seq(duplicatedIdx);
		wgroupList.add(selectedWorkoutGroup);
		try {
			db.beginTransaction();

			List<Long> wgroups = duplicateWorkoutGroupsWithHierarchy(destWPlanId, wgroupList);
			// Only one group was passed in, so the first returned id is the copy.
			duplicatedWorkoutGroupIndex = getWorkoutGroupWithHierarchy(wgroups.get(0));

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return duplicatedWorkoutGroupIndex;
	}

	@Override
	public List<Long> duplicateWorkoutGroupsWithHierarchy(WorkoutPlan wplan) {
		return duplicateWorkoutGroupsWithHierarchy(wplan.getWplan_id(),
				wplan.getWplan_wgroupList());
	}

	@Override
	public boolean duplicateWorkoutPlan(long wplanId) {
		try {
			db.beginTransaction();

			WorkoutPlan wplan = getWorkoutPlanWithHierarchy(wplanId);
			// The copy gets id 0, a fresh creation date, zeroed external, trainer and request ids,
			// epoch dates and sync false, so it is stored and synced as a new plan. The groups are
			// copied separately below.
			WorkoutPlan newWPlan = new WorkoutPlan(0, 0L, new Date(),
					wplan.getWplan_name(), wplan.getWplan_scheduled_dur(),
					wplan.getWplan_type(), wplan.isWplan_readonly(),
					wplan.getWplan_reference_pace(), wplan.getWplan_race_time(),
					wplan.getWplan_distance(), wplan.getWplan_description(),
					wplan.getWplan_category(), wplan.isWplan_deleted(), false,
					0L, new Date(0), 0L, 0L, new Date(0), 0L);
			long newWPlanId = createWorkoutPlan(newWPlan);
			newWPlan.setWplan_id(newWPlanId);
			// The source's group list is reused as a template; duplicateWorkoutGroupsWithHierarchy
			// inserts new rows under newWPlanId.
			newWPlan.setWplan_wgroupList(wplan.getWplan_wgroupList());
			duplicateWorkoutGroupsWithHierarchy(newWPlanId, newWPlan
					.getWplan_wgroupList());
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public WorkoutActivity duplicateWorkoutRepetitionAndActivity(
			WorkoutActivity workoutActivity) {
		WorkoutActivity duplicatedWorkoutActivity = new WorkoutActivity();
		try {
			db.beginTransaction();

			WorkoutRepetition workoutRepetition = getWorkoutRepetitionById(workoutActivity
					.getWactivity_repetition_id());
			// A new repetition is created for every duplicated activity, so the copy never shares
			// a repetition with the original. New ids come from the inserts.
			WorkoutRepetition newWorkoutRepetition = new WorkoutRepetition(0,
					workoutRepetition.getWrepetition_wsession_id(), 0,
					workoutRepetition.getWrepetition_number(), workoutRepetition
							.getWrepetition_description(), workoutRepetition
							.getWrepetition_seq(), workoutRepetition
							.isWrepetition_deleted(), false, 0L);
			long newWorkoutRepetitionId = createWorkoutRepetition(newWorkoutRepetition);
			newWorkoutRepetition.setWrepetition_id(newWorkoutRepetitionId);

			duplicatedWorkoutActivity = new WorkoutActivity(0L,
					newWorkoutRepetitionId, 0, workoutActivity.getWactivity_type(),
					workoutActivity.getWactivity_time(), workoutActivity
							.getWactivity_distance(), workoutActivity
							.getWactivity_speed(), workoutActivity
							.getWactivity_pace(), workoutActivity
							.getWactivity_label(), workoutActivity
							.getWactivity_comment(), workoutActivity
							.isWactivity_read_comment(), workoutActivity
							.getWactivity_seq(), workoutActivity
							.isWactivity_deleted(), false, 0L);
			long newWorkoutActivityId = createWorkoutActivity(duplicatedWorkoutActivity);
			duplicatedWorkoutActivity.setWactivity_id(newWorkoutActivityId);

			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		// On failure the rollback leaves no rows, and a blank WorkoutActivity is returned instead
		// of null.
		return duplicatedWorkoutActivity;
	}

	@Override
	public List<Long> duplicateWorkoutRepetitionsWithHierarchy(
			WorkoutSession wsession) {
		return duplicateWorkoutRepetitionsWithHierarchy(wsession
				.getWsession_id(), wsession.getWsession_wrepetitionList());
	}

	@Override
	public WorkoutSession duplicateWorkoutSessionWithHierarchy(WorkoutSession selectedWorkoutSession) {
		// On failure an empty WorkoutSession is returned. On success it is the freshly read copy,
		// with its hierarchy.
		WorkoutSession duplicatedWorkoutSession = new WorkoutSession();
		List<WorkoutSession> wsessionList = new ArrayList<WorkoutSession>();
		wsessionList.add(selectedWorkoutSession);
		try {
			db.beginTransaction();

			List<Long> wsessions = duplicateWorkoutSessionsWithHierarchy(
					selectedWorkoutSession.getWsession_wgroup_id(), wsessionList);
			duplicatedWorkoutSession = getWorkoutSessionWithHierarchy(wsessions
					.get(0));

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return duplicatedWorkoutSession;
	}
	
	@Override
	public List<Long> duplicateWorkoutSessionsWithHierarchy(WorkoutGroup wgroup) {
		return duplicateWorkoutSessionsWithHierarchy(wgroup.getWgroup_id(),
				wgroup.getWgroup_wsessionList());
	}

	@Override
	public void endTransaction(){
		db.endTransaction();
	}
	
	@Override
	public AggregatedStatistics getAggregatedStatisticsNotDeletedWorkouts() {
		return getAggregatedStatisticsNotDeletedWorkouts(db);
	}

	@Override
	public AggregatedStatistics getAggregatedStatsNotDeletedNotSyncWorkouts() {
		return getAggregatedStatsNotDeletedNotSyncWorkouts(db);
	}
	
	/**
	 * Get a point cursor over all the points of the given workout item
	 * 
	 * @return Cursor over the workout item's points
	 */
	@Override
	public Cursor getAllPointItemsCursor(long workoutItemId) {
		// The id is concatenated into the selection; it is a long, so only digits and a sign can
		// appear. distinct=true removes identical rows.
		return db.query(true, "pointItem", new String[] {
				"_id", "workoutid", "latitude", "longitude",
				"altitude", "accuracy", "time", "isastart", "deleted", "sync", "external_id", "witem_ext_id", "wactivity_id", "wactivity_ext_id" }, "workoutid=" + workoutItemId, null,
				null, null, null, null);
	}

	@Override
	public List<Long> getBoughtWorkoutPlanRequestIds() {
		// The 0 argument excludes plans with no request id. Only BOUGHT plans are matched.
		String []_selectArgs={String.valueOf(0),WorkoutPlan.Category.BOUGHT.getCategory()};
		Cursor cursor =db.query(true, "workout_plan", new String[]{"wplan_id", "wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur", "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", "wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session", "wplan_lastmodified", "wplan_trainer_id", "wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, "wplan_request_id != ? AND wplan_category = ?", _selectArgs, null, null, null, null);
		
		// Zero rows returns an empty list rather than null. The cursor is closed on both paths.
		if ((cursor.getCount() == 0) || !cursor.moveToFirst())
		{
			cursor.close();
			return new ArrayList<Long>(0);
		} else {			
			List<Long> requestIds = new ArrayList<Long>(cursor.getCount()); 
			do {				
				requestIds.add((Long)cursor.getLong(cursor.getColumnIndex("wplan_request_id")));
			} while (cursor.moveToNext());
			cursor.close();
			return requestIds;	
		}
	}

	/**
	 * Get the number total workoutitems stored in the workoutitem table
	 * 
	 * @return count of workoutitems
	 */
	@Override
	public long getCountWorkoutItems() {
		String countQuery = "select count(*) from workoutItem";
		Cursor countCursor = db.rawQuery(countQuery, null);
		// count(*) always yields exactly one row, so reading column 0 without checking moveToFirst
		// is sufficient.
		countCursor.moveToFirst();
		int workoutItemCount = countCursor.getInt(0);
		countCursor.close();
		return workoutItemCount;
	}

	@Override
	public DashBoard getDashBoardItem() {
		return getDashBoardItem(db);
	}

	/**
	 * Opens a separate read-only connection on databasePath, independent of db. A failed open
	 * yields null rather than an exception, and the connection is always closed.
	 */
	@Override
	public Integer getDatabaseVersionReadMode() {
		SQLiteDatabase mDb = null;
		try {
			mDb = 
					SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			return mDb.getVersion();
		} catch (SQLiteException ex) {
			return null;
		} finally {
			if (mDb != null) {
				mDb.close();
			}
		}
	}
	
	@Override
	public int getDeletedWorkoutItemCountToBeReSync(long workoutPlanId) {
		return getDeletedWorkoutItemCountToBeReSync(workoutPlanId, db);
	}

	@Override
	public SchemeItem getFilteredSchemeItem(long wplanId) {
		SchemeItem schemeItem = null;
		try {
			db.beginTransaction();
			WorkoutPlan workoutPlan = getWorkoutPlanById(wplanId);
			WorkoutSelected workoutSelected = getWorkoutSelected();

			WorkoutPlanCurrentStatus ws_current_status = null;
			String ws_description = "";
			int ws_simple_workout_sessions_done = 0;
			int ws_groups_count = 0;
			int ws_activitiesCount = 0;
			boolean ws_isPlan = false;
			boolean canSelect = false;
			String ws_name = workoutPlan.getWplan_name();
			
			// Only PLAN computes groups count and status. SIMPLE_WORKOUT computes sessions done
			// and activities count. Any other type keeps the defaults: null status and not
			// selectable.
			if (workoutPlan.getWplan_type() == WorkoutPlan.Type.PLAN) {
				ws_isPlan = true;
				ws_description = workoutPlan.getWplan_description();
				ws_groups_count = getWorkoutPlanGroupsCountByPlanId(workoutPlan.getWplan_id(), false);
				ws_current_status = getWorkoutPlanCurrentStatus(workoutPlan.getWplan_id());
				// A plan can be selected unless it is already finished or in progress.
				canSelect = (ws_current_status != WorkoutPlanCurrentStatus.DONE && ws_current_status != WorkoutPlanCurrentStatus.ONGOING);
				// Further checks apply only when this plan is the one currently recorded as
				// selected.
				if (workoutPlan.getWplan_id() == workoutSelected.getWselected_wplanid()) {
					long selected_wsession_id = workoutPlan.getWplan_next_session();
					if (selected_wsession_id == 0) {
						// no selected workoutsession for plan, therefore current is first
						ws_current_status = WorkoutPlanCurrentStatus.SELECTED;
					} else {
						// The selected session counts as found only if it is not deleted and
						// belongs to a non-deleted group of this plan.
						List<WorkoutGroup> workoutGroups = getFilteredWorkoutGroups(wplanId);
						boolean isSelectedWorkoutSessionFound = false;
						for (WorkoutGroup workoutGroup : workoutGroups) {
							List<WorkoutSession> workoutSessions = getWorkoutSessionListByGroupId(workoutGroup.getWgroup_id());
							for (WorkoutSession workoutSession : workoutSessions) {
								if (selected_wsession_id == workoutSession.getWsession_id() && !workoutSession.isWsession_deleted()) {
									isSelectedWorkoutSessionFound = true;
								} 
							}
						}
						if (isSelectedWorkoutSessionFound) {
							ws_current_status = WorkoutPlanCurrentStatus.SELECTED;
						} else {
							// selected wsession was deleted
							workoutSelected.setWselected_wplanid(0L);
							updateWorkoutSelected(workoutSelected);	
						}
					}
				}
				
			} else {
				if (workoutPlan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
					ws_simple_workout_sessions_done = getSessionDoneFromSimpleWorkoutPlanId(workoutPlan.getWplan_id(), false);
					ws_activitiesCount = getWorkoutPlanActivitiesCountByPlanId(workoutPlan.getWplan_id(), false);
					// Any completed session marks a simple workout as DONE.
					ws_current_status = ws_simple_workout_sessions_done > 0 ? WorkoutPlanCurrentStatus.DONE : WorkoutPlanCurrentStatus.NOT_DONE;
					// a simple workout can be selected only while it has not been done
					canSelect = ws_simple_workout_sessions_done <= 0;
				}
			}

			// On any exception the transaction rolls back and null is returned, including when the
			// plan or the selection is missing.
			schemeItem = new SchemeItem(workoutPlan.getWplan_id(), ws_name, ws_groups_count, ws_activitiesCount, ws_description, ws_isPlan, ws_simple_workout_sessions_done, ws_current_status, canSelect, workoutPlan.isWplan_readonly(), false);
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		
		return schemeItem;
	}

	@Override
	public List<WorkoutGroup> getFilteredWorkoutGroups(long wplanId) {
		List<WorkoutGroup> filteredWorkoutGroups = new ArrayList<WorkoutGroup>();
		try {
			// The transaction makes the group list and its session lists one consistent read. On
			// failure the possibly partly filled list is still returned.
			db.beginTransaction();
			// keep not deleted
			filteredWorkoutGroups = getWorkoutGroupListByPlanId(wplanId, false);
			
			// get not deleted wsessions
			for (WorkoutGroup workoutGroup2Filter : filteredWorkoutGroups) {
				workoutGroup2Filter.setWgroup_wsessionList(getWorkoutSessionListByGroupId(workoutGroup2Filter.getWgroup_id(), false));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return filteredWorkoutGroups;
	}

	@Override
	public GpsTrack getGpsTrack(long workoutItemId) {
		Log.d(LOG_TAG, "------------> getGpsTrack");
		GpsTrack gpsTrack = new GpsTrack();
		// The done-vs-planned results are explicitly left null; only the workout item and its
		// segments are filled.
		WorkoutItem workoutItem = getWorkoutItem(workoutItemId);
		ArrayList<GpsTrackSegment> trackSegments = getSegments(workoutItemId);

		gpsTrack.setWorkoutItem(workoutItem);
		gpsTrack.setDoneVsPlannedResultItems(null);
		gpsTrack.setTrackSegments(trackSegments);
		
		return gpsTrack;
	}

	@Override
	public int getHeartRateItemCount(long workoutItemId) {
		return getHeartRateItemCount(workoutItemId, db);
	}
	
	@Override
	public int getHeartRateItemCountByWorkoutActivityResult(long workoutItemActivityResultId) {
		return getHeartRateItemCountByWorkoutActivityResult(workoutItemActivityResultId, db);
	}
	
	@Override
	public List<HeartRateItem> getHeartRateItemListByWorkoutActivityResultId(long workoutActivityResultId, int begin, int quantity) {
		return getHeartRateItemListByWorkoutActivityResultId(workoutActivityResultId, begin, quantity, db);
	}

	@Override
	public List<HeartRateItem> getHeartRateItemListByWorkoutItemId(long workoutItemId, int begin, int quantity) {
		return getHeartRateItemListByWorkoutItemId(workoutItemId, begin, quantity, db);
	}

	@Override
	public ArrayList<DateBucket> getHistoryGroups(boolean showUnstructuredWorkouts) {
		ArrayList<DateBucket> groups = new ArrayList<DateBucket>();
		Calendar calendar = GregorianCalendar.getInstance();

		// fetches the ids and creation dates of the workout items from the database
		Cursor allWorkoutItemsCursor = getAllWorkoutItemsIDAndCreationdateCursor(db, showUnstructuredWorkouts);

		// continue only if there are any workouts
		if (allWorkoutItemsCursor.moveToFirst()) {
			List<HistoryItemEntry> tmpWorkoutItemList = new ArrayList<HistoryItemEntry>();
			for (;;) {
				long workoutItemID = allWorkoutItemsCursor
						.getLong(allWorkoutItemsCursor
								.getColumnIndex("_id"));

				WorkoutItem titem = getWorkoutItem(workoutItemID);

				tmpWorkoutItemList.add(new HistoryItemEntry(titem.getId(), titem.getName(), 
						titem.getCreationDate(),
						titem.getDuration(),
						titem.getTotalPauseTime(), 
						titem.getDistance(),
						titem.getAvgSpeed(),
						titem.getMaxSpeed(),
						titem.getMinSpeed(),
						titem.getAvgAltitude(),
						titem.getMaxAltitude(), 
						titem.getMinAltitude(),
						titem.getDescription(),
						titem.getPointsOffset(),
						titem.isFreeWorkout(),
						titem.getCalories(),
						titem.getWsessionId(),
						titem.isDeleted(),
						titem.isSync(),
						titem.getExternalId(),
						titem.getWsessionExtId(),
						titem.getAvgHeartRate(),
						titem.getMinHeartRate(),
						titem.getMaxHeartRate(),
						titem.isUnstructured(),
						0));

				if (!allWorkoutItemsCursor.moveToNext()) {
					break;
				}
			}
			allWorkoutItemsCursor.close();
			// update workout position in the history item
			int n = 0;
			List<HistoryItemEntry> workoutItemList = new ArrayList<HistoryItemEntry>();
			// Each entry first gets its list index as position. For a non-deleted entry, each
			// deleted entry directly after it adds one. Example: not-deleted, deleted, deleted,
			// not-deleted gives positions 2, 1, 2, 3.
			while (n < tmpWorkoutItemList.size()) {
				HistoryItemEntry wItem = (HistoryItemEntry)tmpWorkoutItemList.get(n);
				wItem.setPosition(n);
				if (!wItem.isDeleted()) {
					wItem.setPosition(n);
					// The scan stops at the first later non-deleted entry; a run of deleted
					// entries at the end of the list is counted in full.
					for (int i = n + 1; i < tmpWorkoutItemList.size(); ++i) {
						if (!tmpWorkoutItemList.get(i).isDeleted()) {
							wItem.setPosition(n);
							break;
						} else {
							wItem.setPosition(wItem.getPosition() + 1);
						}
					}
				}
				workoutItemList.add(wItem);
				
				n++;
			}
			// group the workout items by month and year of their creation date
			for (HistoryItemEntry entry : workoutItemList) {
				calendar.setTimeInMillis(entry.getCreationDate().getTime());

				int month = calendar.get(Calendar.MONTH);
				int year = calendar.get(Calendar.YEAR);

				// check to which month this workoutItem belongs
				int i = 0;
				// Linear search over the buckets built so far. Entries keep cursor order inside
				// each bucket, and buckets are created in the order their first entry appears.
				while (i < groups.size()) {
					if (year == groups.get(i).getYear()) {
						if (month == groups.get(i).getMonth()) {
							// month matches, add workout
							groups.get(i).add(entry);
							break;
						}
					}
					i++;
				}
				// The loop ran off the end without a match, so this month/year has no bucket yet.
				// A match breaks out with i below the size and skips this branch.
				if (i == groups.size()) {
					// no group available for this workoutItem yet,
					// commence
					// a new one
					DateBucket newGroup = new DateBucket(calendar
							.getTimeInMillis());
					groups.add(newGroup);

					// groups.lastIndexOf relies on DateBucket equality; the bucket just added is
					// always the last element.
					groups.get(groups.lastIndexOf(newGroup)).add(entry);
				}
			}
		} else {
			allWorkoutItemsCursor.close();
			throw new SQLException("No workoutitems found!");
		}
		
		return groups;
	}
}
