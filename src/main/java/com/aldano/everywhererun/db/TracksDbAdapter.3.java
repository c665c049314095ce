package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.profile.UnitConverter;

import app.units.UnitFormatter;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;

/**
 * Database access helper for workout items, workout plans and their related entities.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

	private final static String LOG_TAG;
	private SQLiteDatabase db;

	private List<Long> getNewBoughtWorkoutPlans(SQLiteDatabase localDB, boolean descendingSort, List<WorkoutPlan> extIdList) {
		String ordering = descendingSort ? " DESC" : " ASC";
		String sortOrder = "wplan_training_start_date" + ordering + ","
				+ "wplan_date" + ordering;

		WorkoutPlan.Category category = WorkoutPlan.Category.BOUGHT;
		final String packageWorkoutSelection = "wplan_deleted" + " = ? and " + "wplan_category" + "= ?";
		String deletedFlag4SQLite = String.valueOf(0);
		String[] packageWorkoutSelectionArgs = new String[]{deletedFlag4SQLite, category.getCategory()};
		String[] columns = new String[]{"wplan_id", "wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur",
				"wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance",
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session",
				"wplan_lastmodified", "wplan_trainer_id", "wplan_request_id", "wplan_training_start_date",
				"wplan_sync_timestamp"};
		boolean distinct = true;
		String groupBy = "wplan_request_id";
		String having = null;
		String limit = null;
		// Grouping by request id collapses all bought, non-deleted plans that share one request
		// into a single row.
		Cursor c = localDB.query(distinct, "workout_plan", columns, packageWorkoutSelection, packageWorkoutSelectionArgs, groupBy, having, sortOrder, limit);

		// An empty result gives an empty list, never null.
		if ((c.getCount() == 0) || !c.moveToFirst()) {
			c.close();
			return new ArrayList<Long>(0);
		}

		List<Long> requestIdList = new ArrayList<Long>();
		List<Long> newWorkoutIdList = new ArrayList<Long>();

		do {
			// column 17 is wplan_request_id
			requestIdList.add(c.getLong(17));
		} while (c.moveToNext());
		c.close();

		// The result keeps the order of the distinct request ids, so the sort order chosen above
		// decides the order of the returned plan ids. A request id with no match in extIdList adds
		// nothing, and only the first matching plan in extIdList is taken.
		for (Long requestId : requestIdList) {
			for (WorkoutPlan workoutPlan : extIdList) {
				// Both sides unbox to long here, so values are compared numerically and not as
				// references.
				if (requestId == workoutPlan.getWplan_request_id()) {
					newWorkoutIdList.add(workoutPlan.getWplan_id());
					break;
				}
			}
		}
		return newWorkoutIdList;
	}

	private int getNotDeletedWorkoutItemCount(SQLiteDatabase localDB, long sessionId) {
		Cursor cursor = localDB.rawQuery("select count(*) from workoutItem where wsession_id = ? AND deleted = ?", new String[]{String.valueOf(sessionId), String.valueOf(0)});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		Log.d(LOG_TAG, "Not deleted workout items = " + count + ", for session id = " + sessionId);
		return count;

	}

	private Cursor getNotLogicallyDeletedWorkoutItemsIDAndCreationdate(SQLiteDatabase targetDatabase, boolean descending) {
		Cursor workoutCursor;

		String where = "deleted" + "= ?";
		String[] whereArgs = new String[]{"0"};
		String orderBy = "creationdate" + " " + (descending ? "DESC" : "ASC");

		workoutCursor = targetDatabase.query("workoutItem", new String[]{"_id", "creationdate"}, where, whereArgs, null, null, orderBy);
		return workoutCursor;
	}


	private WorkoutGroup getWorkoutGroupByExternalId(long wgroupId, SQLiteDatabase db) {
		String selection = "wgroup_external_id" + " = ?";
		String[] selectionArgs = new String[]{String.valueOf(wgroupId)};
		boolean distinct = true;
		String[] columns = new String[]{"wgroup_id", "wgroup_wplan_id",
                "wgroup_external_id",
				"wgroup_name", "wgroup_seq",
				"wgroup_deleted", "wgroup_sync",
				"wgroup_slots", "wgroup_wplan_ext_id"};
		String groupBy = null;
		String having = null;
		String sortOrder = null;
		String limit = null;
		Cursor mCursor = db.query(distinct, "workout_group",
				columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
		// A missing group is raised as SQLException, never returned as null.
		if ((mCursor.getCount() == 0) || !mCursor.moveToFirst()) {
			mCursor.close();
			throw new SQLException("No element found for row: " + wgroupId);
		}
		long id = mCursor.getLong(0);
		long wgplanId = mCursor.getLong(1);
		long wgext_id = mCursor.getLong(2);
		String wgname = mCursor.getString(3);
		int wgseq = mCursor.getInt(4);
		// Flags are stored as integers; only the value 1 reads as true.
		boolean wgdeleted = mCursor.getInt(5) == 1;
		boolean wgsync = mCursor.getInt(6) == 1;
		int wgslots = mCursor.getInt(7);
		long wgPlanExternalId = mCursor.getLong(8);
		mCursor.close();

		return new WorkoutGroup(id, wgplanId, wgext_id, wgname, wgseq, wgdeleted, wgsync, wgslots, wgPlanExternalId);
	}

	private int getWorkoutPlanGroupsCountByPlanId(long extPlanId, boolean deleted) {
		String[] where = {String.valueOf(extPlanId),String.valueOf(deleted ? 1 : 0)};
		int count;
		Cursor c = this.db.rawQuery("select count(*) from workout_group where wgroup_wplan_id=? and wgroup_deleted = ?", where);
		// count(*) always yields exactly one row, so moving to the first row cannot fail here.
		c.moveToFirst();
		count = c.getInt(0);
		c.close();
		return count;
	}

	private Cursor getWorkoutPlansCursorByExternalIds(SQLiteDatabase db, List<Long> extIdList) {
		// The ids are joined into the SQL text instead of bound as arguments; an empty list gives
		// "IN ()".
		return db.rawQuery(new StringBuilder().append("SELECT ").append("* ")
				.append(" FROM ").append("workout_plan")
				.append(" WHERE ").append("wplan_external_id")
				.append(" IN (").append(TextUtils.join(",", extIdList))
				.append(")").toString(), null);
	}

	private WorkoutRepetition getWorkoutRepetitionByExternalId(long extId, SQLiteDatabase db) {
		String selection = "wrepetition_external_id" + " = ?";
		String[] selectionArgs = new String[]{String.valueOf(extId)};
		boolean distinct = true;
		String[] columns = new String[]{"wrepetition_id",
                "wrepetition_wsession_id",
                "wrepetition_external_id",
				"wrepetition_number", "wrepetition_description", "wrepetition_seq",
				"wrepetition_deleted", "wrepetition_sync",
				"wrepetition_wsession_ext_id"};
		String groupBy = null;
		String having = null;
		String sortOrder = null;
		String limit = null;
		Cursor mCursor = db.query(distinct, "workout_repetition",
				columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
		// A missing repetition is raised as SQLException, never returned as null.
		if ((mCursor.getCount() == 0) || !mCursor.moveToFirst()) {
			mCursor.close();
			throw new SQLException("No element found for row: " + extId);
		}
		long id = mCursor.getLong(0);
		long wsessionId = mCursor.getLong(1);
		long weId = mCursor.getLong(2);
		int wnumber = mCursor.getInt(3);
		String description = mCursor.getString(4);
		int seq = mCursor.getInt(5);
		boolean deleted = mCursor.getInt(6) == 1;
		boolean wsync = mCursor.getInt(7) == 1;
		long wsessionExternalId = mCursor.getLong(8);
		mCursor.close();

		return new WorkoutRepetition(id, wsessionId, weId, wnumber, description, seq, deleted, wsync, wsessionExternalId);
	}

	/*
	* Maps every old workout item result to the workout plan entities, step by step:
	* Step 1: Select all workoutItems
	* Step 2: For every workout item do: (Step 3 or Step 4)
	* Step 3: If free workout then do:
	* *		3.1 Create workout plan
	* *		3.2 Create group for workout plan
	* *		3.3 Create session for group
	* *		3.4 Attach workout item created before to session created before.
	* *		3.5 Create one repetition for the session created before
	* *		3.6 Create one FREE activity for repetition created before
	* Step 4: If not a free workout then do:
	* *		4.1 Create workout plan
	* *		4.2 Create group for workout plan
	* *		4.3 Create session for group
	* *		4.4 Attach workout item created before to session created before.
	* *		Step 5: For every result item do
	* *		5.1 Create one repetition for the session created before
	* *		5.2 Create one activity for repetition created before from the planned values
	* *		5.3 Save reference to activity created into result item.
	*
	*/
	private void mapOldResultToWorkoutPlanEntities4To5(SQLiteDatabase targetDatabase) {
		boolean isFreeWorkout;
		WorkoutPlan workoutPlan;
		WorkoutActivity workoutActivity;
		WorkoutGroup workoutGroup;
		WorkoutSession workoutSession;

		// Every workout item gets its own OLD_RESULT plan with one group and one session, so the
		// number of plans created equals the number of items returned here.
		Cursor cursor = getAllWorkoutItemsCursor(targetDatabase, true);
		if (cursor.moveToFirst()) {
			do {
			/*	Step 2: For every workout item do: (Step 3 or Step 4)*/
				long workoutItemId = cursor.getLong(0);
				WorkoutItem workoutItem = getWorkoutItem(workoutItemId, targetDatabase);
				isFreeWorkout = workoutItem.isFreeWorkout();

				if (isFreeWorkout) {
					ArrayList<DoneVsPlannedResultItem> results4FreeWorkout = getDoneVsPlannedResultItemsIncludingOldFreeWorkout(workoutItemId, targetDatabase);

					// A free workout's single result item is deleted before the new entities are
					// built, so nothing later in this branch links an activity back to it.
					if (results4FreeWorkout.size()==1){
						DoneVsPlannedResultItem freeDoneVsPlannedResultItem = results4FreeWorkout.get(0);
						removeDoneVsPlanResultItem(freeDoneVsPlannedResultItem.getId(), targetDatabase);
					}

					/*Step 3.1 Create workout plan*/
					workoutPlan = new WorkoutPlan(-1L, 0L,
							workoutItem.getCreationDate(),
							workoutItem.getName(),
							0,
							WorkoutPlan.Type.FREE, true,
							"",
							"",
							workoutItem.getDistance(),
							"",
							WorkoutPlan.Category.OLD_RESULT,
							false, false, 0L,
							new Date(0L),
							0L,
							0L,
							new Date(0L),
							0L);
					long workoutPlanId = createWorkoutPlan(workoutPlan, targetDatabase);

					/*Step 3.2 Create group for workout plan*/
					workoutGroup = new WorkoutGroup(-1L, workoutPlanId, 0L, "OLD_RESULT",
							1, false, false, 0, 0L);
					long workoutGroupId = createWorkoutGroup(workoutGroup, targetDatabase);

					/*Step 3.3 Create session for group*/
					workoutSession = new WorkoutSession(-1L, workoutGroupId, 0L,
							workoutItem.getName(),
							workoutItem.getDescription(),
							workoutItem.getCreationDate(),
							1, 1, false, false, 0L);
					long workoutSessionId = createWorkoutSession(workoutSession, targetDatabase);

					/*Step 3.4 Attach workout item created before to session created before.*/
					updateWorkoutItemSessionReference(workoutItem.getId(), workoutSessionId, targetDatabase);

					/*Step 3.5 Create one repetition for the session created before*/
					WorkoutRepetition workoutRepetition = new WorkoutRepetition(-1L, workoutSessionId, 0L, 0,
							"",
							1, false, false, 0L);
					long workoutRepetitionId = createWorkoutRepetition(workoutRepetition, targetDatabase);

					/*Step 3.6 Create one FREE activity for repetition created before*/
					workoutActivity =
							new WorkoutActivity(-1L, workoutRepetitionId, 0L,
									WorkoutActivity.WorkoutActivityTypes.FREE, 0L,0.0,0.0, 0,
									WorkoutActivity.WorkoutActivityLabels.UNKNOWN,
									"",
									false,1, false, false, 0L);
					createWorkoutActivity(workoutActivity, targetDatabase);
				} else {

				/*Step 4.1 Create workout plan*/
					workoutPlan = new WorkoutPlan(-1L, 0L,
							workoutItem.getCreationDate(),
							workoutItem.getName(),
							0,
							WorkoutPlan.Type.PLAN, true,
							"",
							"",
							workoutItem.getDistance(),
							null,
							WorkoutPlan.Category.OLD_RESULT,
							false, false, 0L,
							new Date(0L),
							0L,
							0L,
							new Date(0L),
							0L);
					long workoutPlanId = createWorkoutPlan(workoutPlan, targetDatabase);

					/*Step 4.2 Create group for workout plan*/
					workoutGroup = new WorkoutGroup(-1L, workoutPlanId, 0L, "OLD_RESULT",
							1, false, false, 0,0L);
					long workoutGroupId = createWorkoutGroup(workoutGroup, targetDatabase);

					/*Step 4.3 Create session for group*/
					workoutSession = new WorkoutSession(-1L, workoutGroupId, 0L,
							workoutItem.getName(),
							workoutItem.getDescription(),
							workoutItem.getCreationDate(),
							1, 1, false, false, 0L);
					long workoutSessionId = createWorkoutSession(workoutSession, targetDatabase);

					/*Step 4.4 Attach workout item created before to session created before.*/
					updateWorkoutItemSessionReference(workoutItem.getId(), workoutSessionId, targetDatabase);

					/*Step 5: For every result item do*/
					ArrayList<DoneVsPlannedResultItem> doneVsPlannedResultItemArrayList = getDoneVsPlannedResultItems(workoutItemId, targetDatabase);
					// Repetition numbers start at 1 and follow the order in which the result items
					// are returned, one repetition per result item.
					int repetitions = 1;
					for (DoneVsPlannedResultItem doneVsPlannedResultItem : doneVsPlannedResultItemArrayList) {

						/*5.1 Create one repetition for the session created before*/
						WorkoutRepetition workoutRepetition = new WorkoutRepetition(-1L, workoutSessionId, 0L, 0,
								"",
								repetitions, false, false, 0L);
						long workoutRepetitionId = createWorkoutRepetition(workoutRepetition, targetDatabase);

						/*5.2 Create one activity for repetition created before from the planned values*/
						double distancePlanned = doneVsPlannedResultItem.getDistancePlanned();
						double speedPlanned = doneVsPlannedResultItem.getSpeedPlanned();
						long timePlanned = doneVsPlannedResultItem.getTimePlanned();
						// Only three planned-value shapes map to a typed activity: distance only,
						// time only, or all three set. Every other mix, including all zeros,
						// becomes an EXTRA activity with UNKNOWN label.
						if (distancePlanned != 0 && speedPlanned == 0 && timePlanned == 0) {
							workoutActivity = new WorkoutActivity(-1L, workoutRepetitionId, 0L, WorkoutActivity.WorkoutActivityTypes.DISTANCE,
									0L, distancePlanned, 0.0, 0,
									WorkoutActivity.WorkoutActivityLabels.RUNNING,
									"",
									false,
									1, false, false, 0L);
						} else if (distancePlanned == 0 && speedPlanned == 0 && timePlanned != 0) {
							workoutActivity = new WorkoutActivity(-1L, workoutRepetitionId, 0L, WorkoutActivity.WorkoutActivityTypes.TIME,
									timePlanned, 0.0, 0.0, 0,
									WorkoutActivity.WorkoutActivityLabels.RUNNING,
									"",
									false,
									1, false, false, 0L);
						} else if (distancePlanned != 0 && speedPlanned != 0 && timePlanned != 0) {
							workoutActivity = new WorkoutActivity(-1L, workoutRepetitionId, 0L, WorkoutActivity.WorkoutActivityTypes.DISTANCE_SPEED,
									timePlanned, distancePlanned, speedPlanned, speedPlanned > 0 ? (int) Math.round(UnitFormatter.speedToPace(speedPlanned)) : 0,
									WorkoutActivity.WorkoutActivityLabels.RUNNING,
									"",
									false,
									1, false, false, 0L);
						} else {
							workoutActivity = new WorkoutActivity(-1L, workoutRepetitionId, 0L, WorkoutActivity.WorkoutActivityTypes.EXTRA,
									0L, 0.0, 0.0, 0,
									WorkoutActivity.WorkoutActivityLabels.UNKNOWN,
									"",
									false,
									1, false, false, 0L);
						}
						long activityId = createWorkoutActivity(workoutActivity, targetDatabase);
						/*5.3 Save reference to activity created into result item.*/
						updateDoneVsPlannedResultItemActivityReference(doneVsPlannedResultItem.getId(), activityId, targetDatabase);
						repetitions++;
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(SQLiteDatabase targetDatabase) {
//		1- Create the new workout activity result table
		String renameTable =
		"create table workout_activity_result(" +
					"_id integer primary key autoincrement, " +
					"distancedone real, " +
					"speeddone real, " +
					"timedone integer, " +
					"wactivity_id integer not null default 0, " +
					"witem_id integer not null default 0, " +
					"deleted integer not null default 0, " +
					"sync integer not null default 0, " +
					"external_id integer not null default 0, " +
					"wactivity_ext_id integer not null default 0, " +
					"witem_ext_id integer not null default 0" +
				");";
		// This table must exist before the copy below, and the copy must run before the drop, or
		// the old rows are lost.
		targetDatabase.execSQL(renameTable);

//		2-Copy data from done vs planned (old) to the new table
		String copyDataFromOldTable =
				"INSERT INTO workout_activity_result " +
					"SELECT _id, distancedone, speeddone, timedone, wactivity_id, workoutid, deleted, sync, external_id, wactivity_ext_id, witem_ext_id " +
					"FROM doneVsPlannedResultItem";
		targetDatabase.execSQL(copyDataFromOldTable);

//		3-Drop table done vs planned result item
		String deleteOldTable =
				"DROP TABLE doneVsPlannedResultItem";
		targetDatabase.execSQL(deleteOldTable);
	}



	private void migrateWorkoutsFromFileToDatabaseV4To5(SQLiteDatabase targetDatabase) {
		Log.i(TracksDbAdapter.LOG_TAG, "migrateWorkoutsFromFileToDatabaseV4To5");
	}

	private boolean removeWorkout(long rowId) {
		// The row id is concatenated into the where clause; it is a long, so only digits and a
		// sign can appear.
		return db.delete("workoutItem", "_id" + "=" + rowId, null) > 0;
	}

	private boolean removeDoneVsPlanResultItem(long rowId, SQLiteDatabase targetDatabase) {
		return targetDatabase.delete("doneVsPlannedResultItem", "_id" + " = ?", new String[] { String.valueOf(rowId) }) > 0;
	}

	private boolean removeDashBoardItem() {
		// With no where clause every dashboard row is removed; true only if at least one row
		// existed.
		return db.delete("dashboard", null, null) > 0;
	}

	@Deprecated
	private boolean updateDoneVsPlannedResultItem(DoneVsPlannedResultItem item){
		return updateDoneVsPlannedResultItem(item, db);
	}
	
	private boolean updateDoneVsPlannedResultItemActivityReference(long doneVsPlannedResultItemId, long wActivityId, SQLiteDatabase targetDatabase) {

		int rows;
		String[] command = new String[]{String.valueOf(doneVsPlannedResultItemId)};
		ContentValues values = new ContentValues();
		values.put("wactivity_id", wActivityId);
		rows = targetDatabase.update("doneVsPlannedResultItem", values, "_id" + " = ?", command);
		return rows > 0;
    }

	private void updateFields2To3(SQLiteDatabase targetDatabase) {
		Cursor workoutCursor = getAllWorkoutItemsCursor(targetDatabase,true);

		//Get all workout id in an arraylist
		ArrayList<Long> workoutIdArray = new ArrayList<Long>(workoutCursor.getCount());
		int index = workoutCursor.getColumnIndex("_id");
		if (workoutCursor.moveToFirst()) {
			do {
				workoutIdArray.add(workoutCursor.getLong(index));
			} while (workoutCursor.moveToNext());
		}
		workoutCursor.close();

		//Update the result items of every workout
		for (int j = 0; j < workoutIdArray.size(); j++) {

			ArrayList<DoneVsPlannedResultItem> doneVsPlannedResultItems = getDoneVsPlannedResultItems(workoutIdArray.get(j), targetDatabase);

			//Derive a missing planned or done time from speed and distance
			for (int i = 0; i < doneVsPlannedResultItems.size(); i++) {

				DoneVsPlannedResultItem dresult = doneVsPlannedResultItems.get(i);
				double distanceP = dresult.getDistancePlanned();
				double speedP = dresult.getSpeedPlanned();
				long timeP = dresult.getTimePlanned();

				// A missing time is filled only when both distance and speed are non-zero, so
				// nothing is divided by a zero speed.
				if (distanceP != 0 && speedP != 0 && timeP == 0) {
						timeP = UnitFormatter.timeFromSpeedAndDistance(speedP, distanceP);
						dresult.setTimePlanned(timeP);
						// The item may be written twice in one pass when both planned and done
						// times are derived; the second write carries both values.
						updateDoneVsPlannedResultItem(dresult, targetDatabase);
				}

				double distanceD = dresult.getDistanceDone();
				double speedD = dresult.getSpeedDone();
				long timeD = dresult.getTimeDone();

				if (distanceD != 0 && speedD != 0 && timeD == 0) {
						timeD = UnitFormatter.timeFromSpeedAndDistance(speedD, distanceD);
						dresult.setTimeDone(timeD);
						updateDoneVsPlannedResultItem(dresult, targetDatabase);
				}
			}

			//Mark workoutitem as being a free workout or not: a free workout has a single
			//result item without any planned values.
			boolean freeWorkout = true;
			if (doneVsPlannedResultItems.size() == 1) {
				double distancePlanned = doneVsPlannedResultItems.get(0).getDistancePlanned();
				double speedPlanned = doneVsPlannedResultItems.get(0).getSpeedPlanned();
				double timePlanned = doneVsPlannedResultItems.get(0).getTimePlanned();
				freeWorkout = !((distancePlanned != 0.0) || (speedPlanned != 0.0) || (timePlanned != 0.0));
			}else {
				freeWorkout=false;
			}
			updateWorkoutIsFreeWorkout(workoutIdArray.get(j), freeWorkout, targetDatabase);
			if (!freeWorkout) {
				Log.d(LOG_TAG,"workoutIdArray.get(j) "+workoutIdArray.get(j));
				// Non-free workouts get one extra result item each after their flag is set.
				createNewDoneVsPlannedResultItem(workoutIdArray.get(j), targetDatabase);
			}
		}
	}

	private void updateFields3To4(SQLiteDatabase targetDatabase) {
		//store a default user profile
	    createNewUserProfileItem(new UserProfileItem(), targetDatabase);

		//Get all workout items
		Cursor workoutCursor = getAllWorkoutItemsCursor(targetDatabase,true);
		if (workoutCursor.moveToFirst()) {
			do {
				long id = workoutCursor.getLong(workoutCursor.getColumnIndex("_id"));

				//get calories burned per workout
				WorkoutItem workoutItem = getWorkoutItem(id, targetDatabase);
				// The constant used for every workout is 70000 scaled by the meters-to-kilometers
				// conversion, and the distance is likewise divided by 1000 before the product is
				// rounded.
				double conversionConstant = UnitConverter.metersToKilometers(70000.0);
				int calories = UnitConverter.roundedScaledProduct(workoutItem.getDistance() / 1000.0, conversionConstant);

				//and update item data with calories
				updateWorkoutWithCalories(id, calories, targetDatabase);

			} while (workoutCursor.moveToNext());
		}
		workoutCursor.close();

	}

	private void updateDashBoardV4To5(SQLiteDatabase targetDatabase) {
		// Any failure here is only logged, so the upgrade goes on with the dashboard left as it
		// was.
		try {

			AggregatedStatistics as = getAggregatedStatistics(targetDatabase);
			long totalWorkouts = as.getTotalWorkouts();
			long totalTime = as.getTotalTime();
			int totalBurnedCalories = as.getTotalBurnedKcalories();
			double totalLength = as.getTotalDistance();

			// The stored dashboard row is updated in place with totals recomputed from all
			// workouts.
			DashBoard dashboardItem = getDashBoardItem(targetDatabase);
			Log.i(LOG_TAG, "dashboard.getId() " + dashboardItem.getId());
			dashboardItem.setTotalWorkouts(totalWorkouts);
			dashboardItem.setTotalTime(totalTime);
			dashboardItem.setTotalCalories(totalBurnedCalories);
			dashboardItem.setTotalDistance(totalLength);

			boolean updateResult = updateDashBoardItem(dashboardItem, targetDatabase);
			Log.d(LOG_TAG, "dashboard updated result " + updateResult);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "ERROR POPULATING DASHBOARD DATA");
		}
	}

	private void parseAndConvertOldWorkouts(DocumentBuilder db, File[] rootFolderFilesArray, WorkoutPlan.Category category, List<WorkoutPlan> bridgeArr) {
		for (File file : rootFolderFilesArray) {
			Log.i(TracksDbAdapter.LOG_TAG, "---> " + file);
			// A file that fails to parse or convert is logged and skipped; the remaining files are
			// still converted.
			try {
				Document document = db.parse(file);
				com.aldano.everywhererun.racecustom.WorkoutPlan oldPlan = new com.aldano.everywhererun.racecustom.WorkoutPlan(document);
				WorkoutPlan workoutPlan = WorkoutMapperUtils.convertToNewWorkoutPlan(oldPlan,category);
				bridgeArr.add(workoutPlan);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TracksDbAdapter.LOG_TAG, "Fatal error parsing file: " + file.getName());
			}
		}
	}

	private void updateInvalidNameForWorkoutPlan(SQLiteDatabase targetDatabase) {
		String planName = MainApplication.getContext().getString(R.string.simple_workout1);
		String weeklyName = MainApplication.getContext().getString(R.string.week_workout1);
		String workoutName = MainApplication.getContext().getString(R.string.workout);


		try {
			// All renames commit together; on any exception setTransactionSuccessful is skipped
			// and endTransaction rolls every rename back.
			targetDatabase.beginTransaction();
			// Find workout plans with an empty name
			String selection = "wplan_name = '' OR wplan_name IS NULL";
			Cursor invalidNameWorkoutCursor = targetDatabase.query(
					true,
					"workout_plan",
					new String[]{"wplan_id"},
					selection, null, null, null, null, null);

			if (invalidNameWorkoutCursor.getCount() != 0) {
				if (invalidNameWorkoutCursor.moveToFirst()) {
					do {
						WorkoutPlan plan = getWorkoutPlanById(invalidNameWorkoutCursor.getLong(0), targetDatabase);
						// Only PLAN and SIMPLE_WORKOUT types get a new name; other types are
						// written back unchanged.
						if (plan.getWplan_type() == WorkoutPlan.Type.PLAN) {
							plan.setWplan_name(weeklyName);
						}
						else if (plan.getWplan_type() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
							plan.setWplan_name(planName);
						}
						updateWorkoutPlan(plan, targetDatabase);

					} while (invalidNameWorkoutCursor.moveToNext());
				}
			}
			invalidNameWorkoutCursor.close();
			targetDatabase.setTransactionSuccessful();
		}catch (Exception e){
			e.printStackTrace();
		}
		finally {
			targetDatabase.endTransaction();
		}
	}
}
