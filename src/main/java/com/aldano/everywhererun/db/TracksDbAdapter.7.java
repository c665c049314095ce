package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.telnonor.trainerws.json.pojos.ResultsResponse;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TracksDbAdapter implements ITracksDbAdapter{	
	private static final String LOG_TAG;

	private SQLiteDatabase db;
	
	private DatabaseHelper dbHelper;	
		
	
	@Override
	public WorkoutPlan.WorkoutPlanCurrentStatus getWorkoutPlanCurrentStatus(
			long workoutPlanExternalId) {

		WorkoutPlan.WorkoutPlanCurrentStatus workoutPlanCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE;
		
		try {
			// All reads run in one transaction so the counts come from one consistent snapshot of
			// plans, groups and sessions.
			db.beginTransaction();
			
			getWorkoutPlanById(workoutPlanExternalId);	
			
			int allSessionsCount = 0;
			int doneSessionsCount = 0;
			
			// Only non-deleted groups and sessions take part in the totals.
			List<Long> groupIdList = getWorkoutGroupIdListByPlanIdAndDeletedStatus(workoutPlanExternalId, false);
			
			for (Long groupId : groupIdList) {
				
				List<Long> sessionIdList = getWorkoutSessionIdListByGroupIdAndDeletedStatus(groupId, false);
				
				allSessionsCount += sessionIdList.size();
				
				// The done count comes from its own query per group and is not limited to the
				// non-deleted sessions counted just above, so the done total can exceed the
				// session total; then no branch below matches equality and ONGOING is chosen.
				doneSessionsCount += getWorkoutSessionDoneCountByGroupId(groupId);
			}
				
			// A plan with no live sessions, or with none done, counts as not done, so an empty
			// plan is never DONE.
			if ((allSessionsCount == 0) || (doneSessionsCount == 0)) {
				// NOT DONE
				workoutPlanCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE;;
			} else if (doneSessionsCount == allSessionsCount) {
				// DONE
				workoutPlanCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.DONE;
			} else if (doneSessionsCount > 0) {
				// ONGOING
				workoutPlanCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.ONGOING;
			} else {
				// Unreachable while both counts are non-negative: zero done is caught by the first
				// branch and any positive done by the third.
				Log.d(LOG_TAG, "It should not happen: getWorkoutPlanCurrentStatus()");
				workoutPlanCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE;
			}
			
			db.setTransactionSuccessful();
			
		} finally {
			db.endTransaction();
		}
		
		return workoutPlanCurrentStatus;
	}

	
	@Override
	public List<Long> getWorkoutPlanExternalIdsByCategory(WorkoutPlan.Category category, boolean sortDescending) {
		
		
		String sortStr = sortDescending ? "DESC" : "ASC";
			
		String selection = "wplan_category = ?";
		
		String[] selectionArgs = {
				String.valueOf(category)
		};
		
		
		boolean distinct = true;
		// wplan_id is selected with the external id so that DISTINCT keeps rows that share an
		// external id but are different plans; only column 1 is returned.
		Cursor cursor = db.query(
				distinct, 
				"workout_plan",
				new String[] { "wplan_id", "wplan_external_id" },
				selection, 
				selectionArgs,
				null,
				null,
				"wplan_external_id " + sortStr,
				null);	
		
		// An empty result is an error here, unlike the sibling lookups, which return an empty
		// list; callers must catch SQLException.
		if (cursor.getCount() == 0) {
			cursor.close();
			throw new SQLException("No element found");
		}
		
		if (!cursor.moveToFirst()) {
			cursor.close();
			throw new SQLException("No element found");
		}
			
		List<Long> workoutPlanExternalIds = new ArrayList<Long>(cursor.getCount());

		do {
					
			// Duplicate external ids may therefore appear in the result.
			workoutPlanExternalIds.add(cursor.getLong(1));

			
		} while (cursor.moveToNext());		

		cursor.close();
		
		return workoutPlanExternalIds;
	}

	
	
	
	@Override
	public List<Long> getWorkoutPlanIdListToBeSync(long lastExternalIdSync) {
		return getWorkoutPlanIdListToBeSync(lastExternalIdSync, db);
	}
	
	
	
	@Override
	public List<Long> getWorkoutPlanIdsToDownload(List<WorkoutPlanShortInfoResponse> workoutPlanShortInfo){
		
		List<Long> externalIds = new ArrayList<Long> ();
		
		// The returned list keeps the server's order and any duplicates it sent.
		for(int i = 0; i<workoutPlanShortInfo.size(); i++){
			externalIds.add(workoutPlanShortInfo.get(i).getWplanId());
		}
		
		Cursor cursor = getWorkoutPlansCursorByExternalIds(db, externalIds);
		
		// When nothing matches locally, every id the server offered is still to be downloaded.
		if ((cursor.getCount() == 0) || (!cursor.moveToFirst())) {
			Log.i(LOG_TAG, "no items founds => return complete list!");
			cursor.close();
			return externalIds;
		}
		
		
		List<Long> externalIdsFromCursor = new ArrayList<Long> ();
		
		
		do {
			
			long external_id = cursor.getLong(1);
			
			externalIdsFromCursor.add(external_id);
			
		} while (cursor.moveToNext());

		cursor.close();
		
		// What is left are the ids the server lists but no local plan has, e.g. server [5, 7, 9]
		// with 7 stored locally gives [5, 9].
		externalIds.removeAll(externalIdsFromCursor);
		
		return externalIds;
	}
	
	@Override
	public WorkoutPlan getWorkoutPlanWithHierarchy(long workoutPlanExternalId) {
		return getWorkoutPlanWithHierarchy(workoutPlanExternalId, db);
	}
	
	
	@Override
	public List<WorkoutPlan> getWorkoutPlansByExternalIds(List<Long> externalIds) {
		
		Cursor cursor = getWorkoutPlansCursorByExternalIds(db, externalIds);		

		if(cursor.getCount() != 0){
		
			if (cursor.moveToFirst()) {
				
				List<WorkoutPlan> workoutPlans = new ArrayList<WorkoutPlan>();
				
				WorkoutPlan workoutPlan;
				
				do {
					
					long workoutPlanId = cursor.getLong(0);
					
					long external_id = cursor.getLong(1);
					
					Date creationTime = new Date(cursor.getLong(2));
					String name = cursor.getString(3);
					// Column order here must match the projection used by
					// getWorkoutPlansCursorByExternalIds; every index is positional.
					int DatabaseHelper = cursor.getInt(4);
					// valueOf throws IllegalArgumentException if the stored text is not a constant
					// name, which aborts the whole list.
					WorkoutPlan.Type type = WorkoutPlan.Type.valueOf(cursor.getString(5));
					boolean deleted = cursor.getInt(6) == 1;
					String description = cursor.getString(7);
					String comment = cursor.getString(8);
					double totalDistance = cursor.getDouble(9);
					String notes = cursor.getString(10);
					WorkoutPlan.Category category = WorkoutPlan.Category.valueOf(cursor.getString(11));
					boolean sync = cursor.getInt(12) == 1;
					boolean done = cursor.getInt(13) == 1;
					long wplanOriginalIdAfterCloning = cursor.getLong(14);
					// A stored 0 becomes a Date at the epoch, not null.
					Date wplanExpirationDate = new Date(cursor.getLong(15));
					long wplanStartYearDate = cursor.getLong(16);
					long wplanEndYearDate = cursor.getLong(17);
					Date wplanOrderedDate = new Date(cursor.getLong(18));
					long ownerId = cursor.getLong(19);
					
					
					workoutPlan = new WorkoutPlan(
							workoutPlanId,
							
							external_id,
							creationTime,
							name,
							DatabaseHelper,
							type,
							deleted,
							description,
							comment,
							totalDistance,
							notes,
							category,
							sync,
							done,
							wplanOriginalIdAfterCloning,
							wplanExpirationDate,
							wplanStartYearDate,
							wplanEndYearDate,
							wplanOrderedDate,
							ownerId);
					
					workoutPlans.add(workoutPlan);
					
				} while (cursor.moveToNext());

				cursor.close();
				return workoutPlans;
				
			} else {
				
				Log.i(LOG_TAG, "no items founds");
				cursor.close();
				
				return new ArrayList<WorkoutPlan>(0);
			}		
		}
		
		Log.i(LOG_TAG, "no items founds");
		cursor.close();
		
		return new ArrayList<WorkoutPlan>(0);
		
	}
	
	
	@Override
	public List<WorkoutPlan> getWorkoutPlansFilteredByCategory(boolean includeDeleted,
			WorkoutPlan.Category filterCategory) {
		return getWorkoutPlansFilteredByCategoryAndType(
				db, 
				includeDeleted, 
				filterCategory, 
				WorkoutPlan.Type.PLAN, WorkoutPlan.Type.SIMPLE_WORKOUT);
	}
	
	@Override
	public List<WorkoutPlan> getWorkoutPlansFilteredByCategoryAndType(boolean includeDeleted,
			WorkoutPlan.Category filterCategory, WorkoutPlan.Type filterType) {
		return getWorkoutPlansFilteredByCategoryAndType(
				db, 
				includeDeleted, 
				filterCategory, 
				filterType, filterType);
	}
	
	
	
	@Override
	public ArrayList<Long> getWorkoutPlansIdFilteredByCategory(boolean includeDeleted,
			WorkoutPlan.Category filterCategory) {
		return getWorkoutPlansIdFilteredByCategory(db, includeDeleted, filterCategory);
	}
	
	
	
	@Override
	public WorkoutRepetition getWorkoutRepetitionById(long workoutRepetitionId) {
		return getWorkoutRepetitionById(workoutRepetitionId, db);
	}


	@Override
	public List<Long> getWorkoutRepetitionIdListBySessionId(long workoutSessionId) {
		return getWorkoutRepetitionIdListBySessionId(workoutSessionId, db);
	}


	@Override
	public List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long workoutSessionId) {
		return getWorkoutRepetitionListBySessionId(workoutSessionId, db);
	}


	@Override
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(
			long workoutRepetitionId) {
		return getWorkoutRepetitionWithHierarchy(workoutRepetitionId, db);
	}


	@Override
	public WorkoutSelected getWorkoutSelected() {
		return getWorkoutSelected(db);
	}


	@Override
	public WorkoutSelected getWorkoutSelectedById(long externalId) {
		return getWorkoutSelectedById(externalId, db);
	}


	@Override
	public WorkoutSession getWorkoutSessionByExternalId(long externalId) {
		String[] selectionArgs = new String[] { String.valueOf(externalId) };

		WorkoutSession workoutSession;

		Cursor cursor = db.query(
				"workout_session",
				new String[] { 
						"wsession_id",
						"wsession_wgroup_id",
						"wsession_external_id",
						"wsession_name",
						"wsession_description",
						"wsession_creation_time",
						"wsession_done",
						"wsession_seq",
						"wsession_deleted",
						"wsession_sync",
						"wsession_wgroup_ext_id",
					}, "wsession_external_id = ?", selectionArgs, null,
				null, null);

		// A missing session is reported as null, so callers must check before use.
		if (cursor.getCount() == 0) {
			cursor.close();
			workoutSession = null;
		} else {
			if (cursor.moveToFirst()) {
				long workoutSessionId = cursor.getLong(0);
				long workoutSessionGroupId = cursor.getLong(1);
				long workoutSessionExternalId = cursor.getLong(2);
				String name = cursor.getString(3);
				String description = cursor.getString(4);
				Date creationTime = new Date(cursor.getLong(5));
				int done = cursor.getInt(6);
				int sequence = cursor.getInt(7);
				boolean deleted = cursor.getInt(8) == 1;
				boolean sync = cursor.getInt(9) == 1;
				long wgroupExternalId = cursor.getLong(10);

				cursor.close();
				workoutSession = new WorkoutSession(
						workoutSessionId,
						workoutSessionGroupId, 
						workoutSessionExternalId, 
						name, 
						description, 
						creationTime, 
						done, 
						sequence, 
						deleted, 
						sync, 
						wgroupExternalId);
			} else {
				cursor.close();
				workoutSession = null;
			}
		}

		return workoutSession;
	}


	@Override
	public WorkoutSession getWorkoutSessionById(long workoutSessionId) {
		return getWorkoutSessionById(workoutSessionId, db);
	}


	@Override
	public int getWorkoutSessionDoneCountByGroupId(long workoutGroupId) {
		return getWorkoutSessionDoneCountByGroupId(workoutGroupId, db);
	}


	@Override
	public long getWorkoutSessionIdByExternalId(long workoutSessionExternalId) {

		long workoutSessionId;
				
		String selection = "wsession_external_id = ?";
		
		String[] selectionArgs = {
				String.valueOf(workoutSessionExternalId)
		};
		
		boolean distinct = true;
		// If several rows share the external id, whichever comes first is returned.
		Cursor cursor = db.query(
				distinct, 
				"workout_session",
				new String[] { "wsession_id", "wsession_external_id" },
				selection, 
				selectionArgs,
				null,
				null,
				null,
				null);	

		// 0 stands for "not found", so 0 must never be a real row id.
		if (cursor.getCount() == 0) {
			cursor.close();
			workoutSessionId = 0;
		} else {
			if (cursor.moveToFirst()) {
				workoutSessionId = cursor.getLong(0);
				
				cursor.close();
			} else {
				cursor.close();
				workoutSessionId = 0;
			}
		}

		return workoutSessionId;
	}


	@Override
	public List<Long> getWorkoutSessionIdListByGroupId(long workoutGroupId) {
		
		String selection = "wsession_wgroup_id = ?";
		
		String[] selectionArgs = {
				String.valueOf(workoutGroupId)
		};
		
		boolean distinct = true;
		// Sessions come back in wsession_seq order, deleted ones included.
		Cursor cursor = db.query(
				distinct, 
				"workout_session",
				new String[] { "wsession_id" },
				selection, 
				selectionArgs,
				null,
				null,
				"wsession_seq ASC",
				null);	
		
		if ((cursor.getCount() == 0) || (!cursor.moveToFirst())) {
			cursor.close();
			return new ArrayList<Long>(0);
		}
			
		List<Long> workoutSessionIdList = new ArrayList<Long>(cursor.getCount());

		do {
			
			workoutSessionIdList.add(cursor.getLong(0));
			
		} while (cursor.moveToNext());		

		cursor.close();
		
		return workoutSessionIdList;
	}


	@Override
	public List<Long> getWorkoutSessionIdListByGroupIdAndDeletedStatus(
			long workoutGroupId, boolean workoutSessionDeletedStatus) {
		
		String selection = "wsession_wgroup_id = ? AND wsession_deleted = ?";
		
		// SQLite stores booleans as 0 and 1, so the flag is passed as that integer.
		String[] selectionArgs = {
				String.valueOf(workoutGroupId),
				String.valueOf(workoutSessionDeletedStatus ? 1 : 0)
		};
		
		boolean distinct = true;
		Cursor cursor = db.query(
				distinct, 
				"workout_session",
				new String[] { "wsession_id" },
				selection, 
				selectionArgs,
				null,
				null,
				"wsession_seq ASC",
				null);	
		
		if ((cursor.getCount() == 0) || (!cursor.moveToFirst())) {
			cursor.close();
			return new ArrayList<Long>(0);
		}
			
		List<Long> workoutSessionIdList = new ArrayList<Long>(cursor.getCount());

		do {
			
			workoutSessionIdList.add(cursor.getLong(0));
			
		} while (cursor.moveToNext());		

		cursor.close();
		
		return workoutSessionIdList;
	}


	@Override
	public List<WorkoutSession> getWorkoutSessionListByGroupId(long workoutGroupId) {
		return getWorkoutSessionListByGroupId(workoutGroupId, db);
	}


	@Override
	public WorkoutSession getWorkoutSessionWithHierarchy(long workoutSessionId) {

		WorkoutSession workoutSession;

				
		try {
			// Nested lookups reuse the same connection, so their own transactions nest inside this
			// one.
			db.beginTransaction();
			
			workoutSession = getWorkoutSessionById(workoutSessionId);
			
			List<Long> workoutRepetitionIdList = getWorkoutRepetitionIdListBySessionId(workoutSessionId);
			
			List<WorkoutRepetition> workoutRepetitionList = new ArrayList<WorkoutRepetition>(workoutRepetitionIdList.size());
			
			for (Long workoutRepetitionId : workoutRepetitionIdList) {
				workoutRepetitionList.add(getWorkoutRepetitionWithHierarchy(workoutRepetitionId));
			}
			
			// Throws NullPointerException when no session has that id; the finally block still
			// ends the transaction, which then rolls back.
			workoutSession.setWsession_wrepetitionList(workoutRepetitionList);
			
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		
		return workoutSession;
	}


	
	@Override
	public boolean incrementWorkoutSessionDoneCounterByOne(long workoutSessionId) {
		return incrementWorkoutSessionDoneCounterByOne(workoutSessionId, db);
	}


	@Override
	public long insertHeartRateItem(HeartRateItem heartRateItem){
		
		ContentValues values = new ContentValues();
		values.put("external_id", heartRateItem.getExternalId());
		values.put("witem_id", heartRateItem.getWitemId());
		values.put("rate", heartRateItem.getRate());
		values.put("time", heartRateItem.getTimeInMillis());
		// ContentValues stores the boolean, which SQLite keeps as 0 or 1.
		values.put("deleted", heartRateItem.isDeleted());
		values.put("sync", heartRateItem.isSync());
		values.put("witem_ext_id", heartRateItem.getWitemExtId());
		values.put("wactivity_result_id", heartRateItem.getWactivityResultId());
		values.put("wactivity_result_ext_id", heartRateItem.getWactivityResultExtId());
		
		return db.insert("heartrateItem", null, values);
	}
	
	
	@Override
	public long insertPoint(PointItem pointItem) {
		ContentValues values = new ContentValues();
		values.put("workoutid", pointItem.getWorkoutId());
		values.put("latitude", pointItem.getLatitude());
		values.put("longitude", pointItem.getLongitude());
		values.put("altitude", pointItem.getAltitude());
		values.put("accuracy", pointItem.getAccuracy());
		values.put("time", pointItem.getTimeMillis());
		values.put("isastart", pointItem.isAStart());
		values.put("deleted", pointItem.isDeleted());
		values.put("sync", pointItem.isSync());
		values.put("external_id", pointItem.getExternalId());
		values.put("witem_ext_id", pointItem.getWitemExtId());
		values.put("wactivity_id", pointItem.getWactivityId());
		values.put("wactivity_ext_id", pointItem.getWactivityExtId());
		return db.insert("pointItem", null, values);
	}
	
	
	@Override
	public boolean isDatabaseReady() {
		Integer databaseVersionInDb = getDatabaseVersionReadMode();
		
		// Only schema version 11 counts as ready; a null, older or newer version reports not
		// ready.
		if ((databaseVersionInDb != null) && (11 == databaseVersionInDb.intValue())) {
			return true;
		} else {
			return false;
		}
	}
	
	
	@Override
	public boolean isFreeWorkout(long workoutSessionId) {
		return isFreeWorkout(workoutSessionId, db);
	}


	@Override
	public boolean isPointItemsListEmpty(long workoutId) {
		
		String selection = "select count(*) from pointItem where workoutid = ?";
		
		String[] selectionArgs = {
				String.valueOf(workoutId)
		};
		
		Cursor cursor = db.rawQuery(selection, selectionArgs);

		boolean isEmpty;
			
		// count(*) always yields exactly one row, so the unchecked moveToFirst is sufficient.
		cursor.moveToFirst();
		int count = cursor.getInt(0);

		isEmpty = count == 0 ? true : false;
			
		cursor.close();
		
		return isEmpty;
	}


	@Override
	public void manageSentResultResponse(long workoutActivityId, ResultsResponse results) {
		manageSentResultResponse(workoutActivityId, results, db);
	}


	@Override
	public void manageSentWorkoutPlanResponse(WorkoutPlan sentWorkoutPlan, WorkoutSendResponse catchSendResponse) {
		manageSentWorkoutPlanResponse(sentWorkoutPlan, catchSendResponse, db);
	}

	
	
	/***
	 * Database
	 */
	
	
	@Override
	public void open() {
		// Must be called before any other method; every query uses this field.
		db = dbHelper.getWritableDatabase();
	}
	
	
	/**
	 * import GPS tracks
	 */


	/**
	 * Store an entire track with all the trackSegments in the database.
	 * @param track - The track to add
	 * @return The id of the inserted workout, or -1 on failure
	 */	
	@Override
	@Deprecated
	public long putGpsTrack(GpsTrack track) {
		// Any early return of -1 skips setTransactionSuccessful, so the finally block rolls back
		// everything written so far.
		db.beginTransaction();
		
		try {

			/**
			 * Workout
			 */
			
			WorkoutItem workoutItem = track.getWorkoutItem();
			if (workoutItem == null) {
				return -1;
			}
			// The row is first created with only a few fields and then filled by updateWorkout, so
			// both steps must succeed.
			long workoutId = createNewWorkout(workoutItem.getName(), workoutItem.getCreationDate(), workoutItem.isFreeWorkout());
			if (workoutId == -1) {
				return -1;
			}
			
			workoutItem.setId(workoutId);
			if (!updateWorkout(workoutItem)) {
				return -1;
			}
			
			/**
			 * DoneVsPlanned
			 */
		
			ArrayList<DoneVsPlannedResultItem> doneVsPlannedResultItemArray = track.getDoneVsPlannedResultItems();
			
			if (doneVsPlannedResultItemArray == null) {
				return -1;
			}
			
			int doneVsPlannedResultItemArraySize = doneVsPlannedResultItemArray.size(); 
			
			for(int i=0; i < doneVsPlannedResultItemArraySize; ++i) {
				DoneVsPlannedResultItem doneVsPlannedResultItem = doneVsPlannedResultItemArray.get(i);
				
				if (doneVsPlannedResultItem == null) {
					return -1;
				}
				
				// Each result item gets a fresh row tied to the workout before its fields are
				// written.
				long doneVsPlannedResultItemId = createNewDoneVsPlannedResultItem(workoutId);
				
				if (doneVsPlannedResultItemId == -1) {
					return -1;
				}
				
				doneVsPlannedResultItem.setId(doneVsPlannedResultItemId);
				
				if (!updateDoneVsPlannedResultItem(doneVsPlannedResultItem)) {
					return -1;
				}
			}
			
			
			/**
			 * PointItem
			 */
			ArrayList<GpsTrackSegment> trackSegments = 
					track.getTrackSegments();

			if(trackSegments == null) {
				return -1;
			}

			int nSegments = trackSegments.size();

			for(int segment = 0; segment < nSegments; segment++) {
				GpsTrackSegment gpsTrackSegment = trackSegments.get(segment);
				if(gpsTrackSegment == null) {
					return -1;
				}
				
				ArrayList<PointItem> pointItems = gpsTrackSegment.getPointItems();
				// A segment whose point list is null throws NullPointerException; the transaction
				// still rolls back.
				int nLocations = pointItems.size();

				for(int location = 0; location < nLocations; ++location) {
					PointItem item = pointItems.get(location);
					item.setWorkoutId(workoutId);
					
					// The first point of every segment is marked as a start so that segments can
					// be split again when read.
					if (location == 0) {
						item.setAStart(true);
					}

					if (insertPoint(item) == -1) {
						return -1;
					}
				}
			}
			
			db.setTransactionSuccessful();
			return workoutId;
		}
		finally {
			db.endTransaction();
		}
	}
	
	@Override
	public boolean removeHeartRateItems(long workoutId) {
		// The id is put straight into the where clause; being a long it stays numeric.
		return db.delete("heartrateItem", "witem_id=" + String.valueOf(workoutId), null) > 0;
	}
	
	@Override
	public boolean removePoint(long itemId) {
		// Deletes every point of the workout with that id, not a single point.
		return db.delete("pointItem", "workoutid=" +itemId, null) > 0;
	}
	
	
	@Override
	public boolean removeUser(long itemId) {
		String selection = "user_id = ?";
		String[] selectionArgs = {
				String.valueOf(itemId)
		};
		
		return db.delete("user", selection, selectionArgs) > 0;
	}
	
	
	@Override
	public boolean removeWorkoutActivity(long id) {
		String selection = "wactivity_id = ?";
		String[] selectionArgs = {
				String.valueOf(id)
		};
		
		return db.delete("workout_activity", selection, selectionArgs) > 0;
	}
	
	@Override
	public boolean removeWorkoutActivityResult(long id) {
		String selection = "_id = ?";
		String[] selectionArgs = {
				String.valueOf(id)
		};
		
		return db.delete("workout_activity_result", selection, selectionArgs) > 0;
	}
	
	@Override
	public boolean removeWorkoutGroup(long id) {
		String selection = "wgroup_id = ?";
		String[] selectionArgs = {
				String.valueOf(id)
		};
		
		return db.delete("workout_group", selection, selectionArgs) > 0;
	}
	
	
	@Override
	public boolean removeWorkoutPlan(long id) {
		String selection = "wplan_id = ?";
		String[] selectionArgs = {
				String.valueOf(id)
		};
		
		return db.delete("workout_plan", selection, selectionArgs) > 0;
	}
	
	
	@Override
	public boolean removeWorkoutRepetition(long id) {
		String selection = "wrepetition_id = ?";
		String[] selectionArgs = {
				String.valueOf(id)
		};
		
		return db.delete("workout_repetition", selection, selectionArgs) > 0;
	}
	
	
	@Override
	public void removeWorkoutResultsLogically(long workoutId, boolean updateDashboardTotalStatistics) {
		
		// Every step shares one transaction, so a failure in any of them leaves the workout
		// untouched.
		try {
			db.beginTransaction();
		
			WorkoutItem workoutItem = getWorkoutItem(workoutId);
			long workoutItemId = workoutItem.getId();
			
			Log.i(LOG_TAG, "Removing workoutItemId " + workoutItemId);
		
			// An already deleted workout is neither marked again nor decremented, so repeated
			// calls do not change counters or dashboard totals twice.
			if (workoutItem.isDeleted()) {
				Log.d(LOG_TAG, "Workout already removed. Id " + workoutItemId);
			} else {
				
				// There isn't a WorkoutActivity only for free workouts
				if (! isFreeWorkout(workoutItem.getWsessionId())) {
					// Remove the workoutActivity associated to this workout
					updateWorkoutActivityResultDeletedStatusByWorkoutItemId(workoutId, true);
				}
				
				// Remove the points and the heartRate points (if they exist)
				if (! isPointItemsListEmpty(workoutId)) {
					// Heart rate rows are only marked when GPS points exist, so heart rate data
					// recorded without points stays live.
					updatePointItemDeletedStatusByWorkoutId(workoutId, true);
					updateHeartRateItemDeletedStatusByWorkoutId(workoutId, true);
				}
				
				// Since the workout will be removed, the number of sessions done must be decremented
				decrementWorkoutSessionDoneCounterByOne(workoutItem.getWsessionId());
				
				if (updateDashboardTotalStatistics) {
					Log.d(LOG_TAG, "dashboard before " + getDashBoardItem());
					// Totals are subtracted by passing negated values: one workout fewer, with its
					// duration, calories and distance taken off.
					boolean updateDashboard = updateDashboardTotalStatistics(-1, -workoutItem.getDuration(), -workoutItem.getCalories(), -workoutItem.getDistance());
					Log.d(LOG_TAG, "Dashboard updated " + updateDashboard);
					Log.d(LOG_TAG, "dashboard after " + getDashBoardItem());
				}
				
				boolean workoutItemDeleted = updateWorkoutItemDeletedStatus(workoutItemId, true);
				Log.d(LOG_TAG, "updateWorkoutItemDeletedStatus " + workoutItemDeleted);
				
				// the transaction is committed in this case only
				db.setTransactionSuccessful();
				
			}
		
		} catch (Exception e) {
			// Errors are swallowed after logging; the caller gets no signal and the transaction
			// rolls back because it was never marked successful.
			e.printStackTrace();
			Log.e(LOG_TAG, "Fatal error while logically deleting the workout with identifier " + workoutId);
		} finally {
			db.endTransaction();
		}
				
	}
	
	@Override
	public boolean removeWorkoutSelected() {
		// Clears every row of workout_selected; returns false when it was already empty.
		return db.delete("workout_selected", null, null) > 0;
	}
       
}
