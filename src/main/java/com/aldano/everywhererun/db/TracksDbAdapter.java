package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.aldano.everywhererun.MainApplication;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the data layer to access tracks and track points stored in a sqlite
 * database.
 */
public class TracksDbAdapter implements ITracksDbAdapter {

	private static final String LOG_TAG = TracksDbAdapter.class.getName();

	// statics for the db building
	public static final String DATABASE_NAME = "history.db";
	/**
	 * DATABASE_ONLY_NAME and DATABASE_EXTENSION must stay consistent with DATABASE_NAME.
	 */
	public static final String DATABASE_ONLY_NAME = "history";
	public static final String DATABASE_EXTENSION = "db";
	/**
	 * Raising this number is what makes the helper run the upgrade path on existing installs.
	 */
	public static final int DATABASE_VERSION = 11;

	public static final int DATABASE_NOT_FOUND = 291;

	/**
	 * The child point rows are removed before their workoutItem row disappears, so deleting a
	 * workout never leaves orphan points.
	 */
	public static final String DATABASE_TRIGGER_POINT_ITEM = "CREATE TRIGGER trigger_point_item BEFORE DELETE ON workoutItem FOR EACH ROW BEGIN DELETE from pointItem WHERE workoutid = OLD._id; END;";
	/**
	 * The same cascade applies to result rows keyed by workoutid. Drop this trigger before
	 * dropping doneVsPlannedResultItem.
	 */
	public static final String DATABASE_TRIGGER_WORKOUT_ITEM = "CREATE TRIGGER trigger_donevsplannedresult_item BEFORE DELETE ON workoutItem FOR EACH ROW BEGIN DELETE from doneVsPlannedResultItem WHERE workoutid = OLD._id; END;";

	private static final String DROP_DONE_VS_PLANNED_RESULT_ITEM = "DROP TABLE doneVsPlannedResultItem";

	private static final String DATABASE_UPGRADE_1_TO_2 = "ALTER TABLE workoutItem ADD pointsoffset integer;";

	private static final String DATABASE_UPGRADE_2_TO_3A = "ALTER TABLE doneVsPlannedResultItem ADD timeplanned integer;";
	private static final String DATABASE_UPGRADE_2_TO_3B = "ALTER TABLE doneVsPlannedResultItem ADD timedone integer;";
	private static final String DATABASE_UPGRADE_2_TO_3C = "ALTER TABLE workoutItem ADD isfreeworkout integer not null DEFAULT 0;";

	private static final String DATABASE_UPGRADE_3_TO_4A = "ALTER TABLE workoutItem ADD calories integer DEFAULT 0;";

	private static final String DATABASE_UPGRADE_4_TO_5_1 = "ALTER TABLE workoutItem ADD wsession_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_2 = "ALTER TABLE workoutItem ADD deleted integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_3 = "ALTER TABLE workoutItem ADD sync integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_4 = "ALTER TABLE workoutItem ADD external_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_4A = "ALTER TABLE workoutItem ADD wsession_ext_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_5 = "ALTER TABLE pointItem ADD deleted integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_6 = "ALTER TABLE pointItem ADD sync integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_7 = "ALTER TABLE pointItem ADD external_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_7A = "ALTER TABLE pointItem ADD witem_ext_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_7B = "ALTER TABLE pointItem ADD wactivity_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_7C = "ALTER TABLE pointItem ADD wactivity_ext_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_8 = "ALTER TABLE userprofileItem ADD deleted integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_9 = "ALTER TABLE userprofileItem ADD sync integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_10 = "ALTER TABLE userprofileItem ADD external_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_11 = "ALTER TABLE doneVsPlannedResultItem ADD wactivity_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_12 = "ALTER TABLE doneVsPlannedResultItem ADD deleted integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_13 = "ALTER TABLE doneVsPlannedResultItem ADD sync integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_14 = "ALTER TABLE doneVsPlannedResultItem ADD external_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_15 = "ALTER TABLE doneVsPlannedResultItem ADD wactivity_ext_id integer not null default 0";
	private static final String DATABASE_UPGRADE_4_TO_5_16 = "ALTER TABLE doneVsPlannedResultItem ADD witem_ext_id integer not null default 0";

	private static final String DATABASE_UPGRADE_5_TO_6_1 = "ALTER TABLE workout_plan ADD wplan_training_start_date integer not null default 0";

	private static final String DATABASE_UPGRADE_6_TO_7_1 = "ALTER TABLE workout_plan ADD wplan_sync_timestamp integer not null default 0";

	private static final String DATABASE_UPGRADE_7_TO_8_1 = "ALTER TABLE workoutItem ADD avg_hr integer not null default 0";
	private static final String DATABASE_UPGRADE_7_TO_8_2 = "ALTER TABLE workoutItem ADD min_hr integer not null default 0";
	private static final String DATABASE_UPGRADE_7_TO_8_3 = "ALTER TABLE workoutItem ADD max_hr integer not null default 0";

	private static final String DATABASE_UPGRADE_9_TO_10_1 = "ALTER TABLE user ADD user_is_fidal integer not null default 0";
	private static final String DATABASE_UPGRADE_10_TO_11 = "ALTER TABLE workoutItem ADD is_unstructured integer not null default 0";

	/**
	 * The SELECT list is positional. Its order and count must match the column order of
	 * workout_activity_result exactly.
	 */
	private static final String MIGRATE_FROM_DONEVSPLANNED_TO_WORKOUT_ACTIVITY_RESULT =
			"INSERT INTO workout_activity_result " +
					"SELECT _id, distancedone, speeddone, timedone, wactivity_id, workoutid, " +
					"deleted, sync, external_id, wactivity_ext_id, witem_ext_id " +
					"FROM doneVsPlannedResultItem";


	/**
	 * IF EXISTS lets these drops run even when a trigger was never created, so an upgrade can
	 * repeat them safely.
	 */
	private final String DROP_POINTITEM_TRIGGER = "DROP TRIGGER IF EXISTS trigger_point_item;";
	private final String DROP_DONEVSPLANNEDRESULTITEM_TRIGGER = "DROP TRIGGER IF EXISTS trigger_donevsplannedresult_item;";



	private final static DatabaseHelper tracksDbOpenHelper;

	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	private String databasePath;


	static {
		// The helper is built once per process when the class loads, so MainApplication must
		// already hold a context by then.
		Log.i(LOG_TAG, "DATABASE INITIALIZATION");
		Context context = MainApplication.getContext();
		// A throwaway instance is needed because DatabaseHelper is an inner class. While this
		// runs, tracksDbOpenHelper is still null, so this instance's dbHelper stays null.
		TracksDbAdapter adapter = new TracksDbAdapter();
		tracksDbOpenHelper = adapter.new DatabaseHelper(context);
	}


	public TracksDbAdapter() {
		super();
		// Every adapter shares the single static helper and therefore the same underlying
		// database.
		this.dbHelper = tracksDbOpenHelper;
		// The absolute path is resolved from DATABASE_NAME through the application context.
		this.databasePath = MainApplication.getContext().getDatabasePath(DATABASE_NAME).getAbsolutePath();
	}



	/**
	 * Each session's done count is reset to the number of its non-deleted workout items. Any
	 * exception is printed and swallowed, so a failure here does not abort the surrounding
	 * upgrade.
	 */
	private void computeSessionDoneFromResults(SQLiteDatabase db) {
		try {
			Cursor sessionsCursor = db.rawQuery("SELECT * FROM workout_session", new String[0]);
			// Both the count check and moveToFirst must pass before the do-while. The loop body
			// reads the current row first, so it needs a valid row.
			if (sessionsCursor.getCount() == 0 || (!sessionsCursor.moveToFirst())) {
				sessionsCursor.close();
				Log.i(LOG_TAG, "No sessions found for row");
			} else {
				do {
					// Column 0 is taken as the session id, which relies on wsession_id being the
					// first column of workout_session.
					long sessionId = sessionsCursor.getLong(0);
					WorkoutSession workoutSession = getWorkoutSessionById(sessionId, db);
					int done = getNotDeletedWorkoutItemCount(db, sessionId);
					workoutSession.setWsession_done(done);
					updateWorkoutSession(db, workoutSession);
				} while (sessionsCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * These columns must exist before MIGRATE_FROM_DONEVSPLANNED_TO_WORKOUT_ACTIVITY_RESULT runs,
	 * because that statement selects them.
	 */
	private void alterDoneVsPlannedResultItemToV5(SQLiteDatabase db) {
		db.execSQL(DATABASE_UPGRADE_4_TO_5_11);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_12);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_13);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_14);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_15);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_16);
	}



	private void alterUserProfileItemToV5(SQLiteDatabase db) {
		db.execSQL(DATABASE_UPGRADE_4_TO_5_8);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_9);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_10);
	}



	private void alterWorkoutItemPointItemToV5(SQLiteDatabase db) {
		db.execSQL(DATABASE_UPGRADE_4_TO_5_1);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_2);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_3);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_4);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_4A);
		// The heart rate columns are added within the v5 step, so the same ALTER statements also
		// belong to the 7 to 8 step. Running both on one database would add the columns twice.
		alterWorkoutItemTableWithHeartRateFields(db);

		db.execSQL(DATABASE_UPGRADE_4_TO_5_5);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_6);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_7);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_7A);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_7B);
		db.execSQL(DATABASE_UPGRADE_4_TO_5_7C);
	}



	private void alterWorkoutItemTableWithHeartRateFields(SQLiteDatabase db) {
		db.execSQL(DATABASE_UPGRADE_7_TO_8_1);
		db.execSQL(DATABASE_UPGRADE_7_TO_8_2);
		db.execSQL(DATABASE_UPGRADE_7_TO_8_3);
	}



	@Deprecated
	private long createNewDoneVsPlannedResultItem(long workoutId) {
		// This overload uses the adapter's own db field rather than a handle passed in by the
		// caller.
		return createNewDoneVsPlannedResultItem(workoutId, db);
	}



	/**
	 * Each seeded table is created and then given a default row. Later code can then assume one
	 * workout_selected, one dashboard and one user row exist.
	 */
	private void createNewTablesV5(SQLiteDatabase db) {
		db.execSQL("create table workout_selected(wselected_id integer primary key autoincrement, wselected_wplanid integer not null);");

		createWorkoutSelected(new WorkoutSelected(), db);
		db.execSQL(
				"create table workout_plan(" +
						"wplan_id integer primary key autoincrement, " +
						"wplan_external_id integer not null default 0, " +
						"wplan_date integer not null, " +
						"wplan_name text not null, " +
						"wplan_scheduled_dur integer, " +
						"wplan_type text not null, " +
						"wplan_readonly integer not null default 0, " +
						"wplan_reference_pace text, " + // could be null
						"wplan_race_time text, " + // could be null
						"wplan_distance real not null default 0, " +
						"wplan_description text, " + // could be null
						"wplan_category text not null, " +
						"wplan_deleted integer not null default 0, " +
						"wplan_sync integer not null default 0, " +
						"wplan_next_session integer not null default 0, " +
						"wplan_lastmodified integer not null, " +
						"wplan_trainer_id integer not null default 0, " +
						"wplan_request_id integer not null default 0, " +
						"wplan_training_start_date integer not null, " +
						"wplan_sync_timestamp integer not null" +
						");"
				);
		// The *_ext_id columns mirror each parent's external id next to the local foreign key,
		// such as wgroup_wplan_id.
		db.execSQL("create table workout_group(" +
				"wgroup_id integer primary key autoincrement, " +
				"wgroup_wplan_id integer not null, " +
				"wgroup_external_id integer not null default 0, " +
				"wgroup_name text not null, " +
				"wgroup_seq integer not null, " +
				"wgroup_deleted integer not null default 0, " +
				"wgroup_sync integer not null default 0, " +
				"wgroup_slots integer, " + // maybe null
				"wgroup_wplan_ext_id integer not null default 0" +
				");");
		db.execSQL("create table workout_session(" +
				"wsession_id integer primary key autoincrement, " +
				"wsession_wgroup_id integer not null, " +
				"wsession_external_id integer not null default 0, " +
				"wsession_name text not null, " +
				"wsession_description text, " + // maybe null
				"wsession_creation_time integer not null, " +
				"wsession_done integer not null default 0, " +
				"wsession_seq integer not null, " +
				"wsession_deleted integer not null default 0, " +
				"wsession_sync integer not null default 0, " +
				"wsession_wgroup_ext_id integer not null default 0" +
				");");
		db.execSQL("create table workout_repetition(" +
				"wrepetition_id integer primary key autoincrement, " +
				"wrepetition_wsession_id integer not null, " +
				"wrepetition_external_id integer not null default 0, " +
				"wrepetition_number integer not null, " +
				"wrepetition_description text, " + // maybe null
				"wrepetition_seq integer not null, " +
				"wrepetition_deleted integer not null default 0, " +
				"wrepetition_sync integer not null default 0, " +
				"wrepetition_wsession_ext_id integer not null default 0" +
				");");
		db.execSQL("create table workout_activity(" +
				"wactivity_id integer primary key autoincrement, " +
				"wactivity_repetition_id integer not null, " +
				"wactivity_external_id integer not null default 0, " +
				"wactivity_type text not null, " +
				"wactivity_time integer, " + // maybe null
				"wactivity_distance real, " + // maybe null
				"wactivity_speed real, " + // maybe null
				"wactivity_pace integer, " + // maybe null
				"wactivity_label text, " + // maybe null
				"wactivity_comment text, " + // maybe null
				"wactivity_read_comment integer not null default 0, " +
				"wactivity_seq integer not null, " +
				"wactivity_deleted integer not null default 0, " +
				"wactivity_sync integer not null default 0, " +
				"wactivity_repetition_ext_id integer not null default 0" +
				");");
		db.execSQL("create table dashboard(" +
				"_id integer primary key autoincrement, " +
				"total_workouts integer not null default 0, " +
				"total_time integer not null default 0, " +
				"total_calories integer not null default 0, " +
				"total_distance real not null default 0" +
				"); ");
		// An id of -1 is not sent to the insert, so the autoincrement key is assigned by SQLite.
		createDashBoardItem(db, new DashBoard(-1L, 0L, 0L, 0, 0.0));

		// user data
		db.execSQL("create table user(user_id integer primary key autoincrement, user_fullname text, user_email text, user_password text, user_sessionid text, user_is_trainer integer not null, user_picture text, user_lastlogin integer not null, user_consent integer not null, user_city text, user_is_fidal integer not null);");


		// The epoch-zero date is required because user_lastlogin is not null and createUser calls
		// getTime on it. user_is_trainer, user_consent and user_is_fidal are not null too, so the
		// booleans are passed as false.
		User user = new User(-1L, null, null, null, null, false, null, new java.util.Date(0),
				false, null, false);
		// insert returns -1 on failure. The result is only logged.
		long userCreated = createUser(user, db);
		Log.d(LOG_TAG, userCreated + "");

		// create heart rate table
		db.execSQL(
				"create table heartrateItem(" +
						"_id integer primary key autoincrement, " +
						"external_id integer not null default 0, " + // external id
						"witem_id integer not null default 0, " + // workout item id
						"rate integer not null default 0, " + // rate
						"time integer not null, " +
						"deleted integer not null default 0, " +
						"sync integer not null default 0, " +
						"witem_ext_id integer not null default 0, " +
						"wactivity_result_id integer not null default 0, " +
						"wactivity_result_ext_id integer not null default 0" +
						");");


	}




	/**
	 * Create a new user and return its auto generated id
	 */
	private long createUser(User user, SQLiteDatabase db) {
		// Create a new row of values to insert.
		ContentValues newWorkoutItemValues = new ContentValues();
		newWorkoutItemValues.put("user_fullname", user.getUser_fullname());
		newWorkoutItemValues.put("user_email", user.getUser_email());
		newWorkoutItemValues.put("user_password", user.getUser_password());
		newWorkoutItemValues.put("user_sessionid", user.getUser_sessionid());
		// ContentValues stores Java booleans, which SQLite keeps as 1 or 0 in the integer columns.
		newWorkoutItemValues.put("user_is_trainer", user.isUser_trainer());
		newWorkoutItemValues.put("user_picture", user.getUser_picture());
		// Dates are stored as epoch milliseconds.
		newWorkoutItemValues.put("user_lastlogin", user.getUser_lastlogin().getTime());
		newWorkoutItemValues.put("user_consent", user.isUser_consent());
		newWorkoutItemValues.put("user_city", user.getUser_city());
		newWorkoutItemValues.put("user_is_fidal", user.isUser_fidal());

		// Insert the row.
		return db.insert("user", null, newWorkoutItemValues);
	}

	/**
	 * Create a new dashboard item and return its auto generated id
	 */
	private long createDashBoardItem(SQLiteDatabase db, DashBoard dashBoard) {
		// Create a new row of values to insert.
		ContentValues newWorkoutItemValues = new ContentValues();
		newWorkoutItemValues.put("total_workouts", dashBoard.getTotalWorkouts());
		newWorkoutItemValues.put("total_time", dashBoard.getTotalTime());
		newWorkoutItemValues.put("total_calories", dashBoard.getTotalCalories());
		newWorkoutItemValues.put("total_distance", dashBoard.getTotalDistance());
		// Insert the row.
		return db.insert("dashboard", null, newWorkoutItemValues);
	}

	/**
	 * Create a new user profile item and return its auto generated id
	 */
	private long createNewUserProfileItem(UserProfileItem item, SQLiteDatabase db) {
		ContentValues newUserProfileItemValues = new ContentValues();
		// insertdate and birthdate are dereferenced directly, so both dates must be non-null.
		newUserProfileItemValues.put("insertdate", item.getInsertDate().getTime());
		newUserProfileItemValues.put("birthdate", item.getBirthDateFromDate().getTime());
		newUserProfileItemValues.put("weight", item.getWeight());
		newUserProfileItemValues.put("height", item.getHeight());
		newUserProfileItemValues.put("sex", item.getSex());
		newUserProfileItemValues.put("deleted", item.isDeleted());
		newUserProfileItemValues.put("sync", item.isSync());
		newUserProfileItemValues.put("external_id", item.getExternalId());
		return db.insert("userprofileItem", null, newUserProfileItemValues);
	}



	/**
	 * Splits the point rows of the given cursor into GPS track segments; a
	 * point flagged as a start opens a new segment. Point times are shifted by
	 * the workout item's points offset.
	 * 
	 * @param cursor
	 * @param workoutItem
	 * @return the track segments
	 */
	private ArrayList<GpsTrackSegment> createSegments(Cursor cursor, WorkoutItem workoutItem) {

		ArrayList<GpsTrackSegment> segments = new ArrayList<GpsTrackSegment>();

		// The capacity is sized to all rows, since a single segment may hold every point.
		ArrayList<PointItem> points = new ArrayList<PointItem>(cursor.getCount());

		// An empty cursor yields an empty segment list, and the workout item is not read at all.
		if (cursor.moveToFirst()) {

			int latitudeColumn = cursor.getColumnIndex("latitude");
			int longitudeColumn = cursor.getColumnIndex("longitude");
			int accuracyColumn = cursor.getColumnIndex("accuracy");
			int timeColumn = cursor.getColumnIndex("time");
			int isAStartColumn = cursor.getColumnIndex("isastart");
			int altitudeColumn = cursor.getColumnIndex("altitude");
			int deletedColumn = cursor.getColumnIndex("deleted");
			int syncColumn = cursor.getColumnIndex("sync");
			int externalIdColumn = cursor.getColumnIndex("external_id");
			int workoutItemExctIdColumn = cursor.getColumnIndex("witem_ext_id");
			int workoutActivityIdColumn = cursor.getColumnIndex("wactivity_id");
			int workoutActivityExtIdColumn = cursor.getColumnIndex("wactivity_ext_id");

			double lat = cursor.getDouble(latitudeColumn), lon = cursor.getDouble(longitudeColumn), alt = cursor.getDouble(altitudeColumn), acc = cursor
					.getDouble(accuracyColumn);
			long pointsTimeOffset = workoutItem.getPointsOffset();
			// Only the value 1 counts as true; any other stored integer reads as false.
			boolean deleted = (cursor.getInt(deletedColumn) == 1) ? true : false;
			boolean sync = (cursor.getInt(syncColumn) == 1) ? true : false;
			long externalId = cursor.getLong(externalIdColumn);
			long witemExtId = cursor.getLong(workoutItemExctIdColumn);
			long wactivityId = cursor.getLong(workoutActivityIdColumn);
			long wactivityExtId = cursor.getLong(workoutActivityExtIdColumn);

			long trackPointFirstDate = cursor.getLong(timeColumn);
			long trackPointPrevDate = trackPointFirstDate;

			boolean isastart = (cursor.getInt(isAStartColumn) == 1) ? true : false;

			long startDate = 0;
			// Worked example: first raw time 10000, creation 4000, stored offset 5000. The
			// translated start is 5000, later than 4000, so an extra point is added at 4000 and
			// the first real point lands at 5000. With offset 0, the offset becomes 10000 - 4000 =
			// 6000, so the first point maps exactly onto 4000.
			long translatedStartDate = trackPointFirstDate - pointsTimeOffset;
			// A nonzero stored offset is kept only when it places the first point after the
			// creation date. Otherwise the offset is recomputed from the first point, so no point
			// is ever placed before the creation date.
			if (pointsTimeOffset != 0) {
				if (translatedStartDate > workoutItem.getCreationDate().getTime()) {
					startDate = workoutItem.getCreationDate().getTime();
					// This synthetic point repeats the first row's position and flags at the
					// creation time. It makes the track begin exactly when the workout item was
					// created.
					points.add(new PointItem(0, lat, lon, alt, acc,
							startDate, isastart, deleted, sync, externalId, witemExtId, wactivityId, wactivityExtId)); // project track point to startdate
					// (creation date)
				} else {
					Log.w("CHARTS", "firstPointTime < translatedCreationTime: it shouldn't happen...");
					// The stored offset is discarded here, and the first point is pinned to the
					// creation date as in the zero offset case.
					startDate = workoutItem.getCreationDate().getTime();
					pointsTimeOffset = trackPointFirstDate - startDate;
				}
			} else {
				startDate = workoutItem.getCreationDate().getTime();
				pointsTimeOffset = trackPointFirstDate - startDate;
			}

			// trackPointPrevDate still equals the first row's time at this point, so this is the
			// first point's shifted time.
			long trackPointCurrDate = trackPointPrevDate - pointsTimeOffset;

			points.add(new PointItem(0, lat, lon, alt, acc,
					trackPointCurrDate, isastart, deleted, sync, externalId, witemExtId, wactivityId, wactivityExtId));

			while (cursor.moveToNext()) {
				lat = cursor.getDouble(latitudeColumn);
				lon = cursor.getDouble(longitudeColumn);
				alt = cursor.getDouble(altitudeColumn);
				acc = cursor.getDouble(accuracyColumn);

				// trackPointFirstDate is reused as the current row's raw time from here on, and
				// trackPointPrevDate holds the row before it.
				trackPointPrevDate = trackPointFirstDate;
				trackPointFirstDate = cursor.getLong(timeColumn);

				// A row whose raw time equals the previous row's is skipped, so points with the
				// same timestamp collapse to the first one. Its coordinates are read anyway but
				// get overwritten on the next row.
				if (trackPointFirstDate != trackPointPrevDate) {

					isastart = (cursor.getInt(isAStartColumn) == 1) ? true : false;
					deleted = (cursor.getInt(deletedColumn) == 1) ? true : false;
					sync = (cursor.getInt(syncColumn) == 1) ? true : false;
					externalId = cursor.getLong(externalIdColumn);
					witemExtId = cursor.getLong(workoutItemExctIdColumn);
					wactivityId = cursor.getLong(workoutActivityIdColumn);
					wactivityExtId = cursor.getLong(workoutActivityExtIdColumn);

					// Only rows not flagged as a start are added to the current list. A start row
					// closes the current list into a segment and opens a new one.
					if (!isastart) {
						trackPointCurrDate = trackPointFirstDate - pointsTimeOffset;
						points.add(new PointItem(0, lat, lon, alt, acc,
								trackPointCurrDate, isastart, deleted, sync, externalId, witemExtId, wactivityId, wactivityExtId));
					} else {
						// start new segment
						points.trimToSize();

						GpsTrackSegment segment = new GpsTrackSegment();
						segment.setPointItems(points);
						segments.add(segment);

						// create new track point array
						points = new ArrayList<PointItem>(cursor.getCount() - cursor.getPosition());
					}
				}
			}

			// The last open list always becomes a segment, even if it is empty, because the final
			// start row leaves an empty list behind.
			points.trimToSize();

			GpsTrackSegment segment = new GpsTrackSegment();
			segment.setPointItems(points);
			segments.add(segment);
		}
		return segments;
	}
}
