package com.aldano.everywhererun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.aldano.everywhererun.MainApplication;
import java.util.ArrayList;
import java.util.Date;
import android.database.SQLException;
import com.aldano.everywhererun.guidedworkout.SchemeItem;
import java.util.Iterator;
import java.util.List;
import android.text.TextUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.profile.UnitConverter;
import java.io.File;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import android.database.sqlite.SQLiteException;
import com.aldano.everywhererun.db.WorkoutPlan.WorkoutPlanCurrentStatus;
import com.aldano.everywhererun.history.DateBucket;
import com.aldano.everywhererun.history.HistoryItemEntry;
import java.util.Calendar;
import java.util.GregorianCalendar;
import com.aldano.everywhererun.db.synchronization.UnsyncResultReference;
import com.telnonor.trainerws.json.pojos.ResultsResponse;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponse;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import com.aldano.everywhererun.racecustom.WorkoutActivityExtras;
import com.telnonor.trainerws.json.pojos.Result;
import java.io.IOException;
import java.util.Collections;
import com.aldano.everywhererun.db.WorkoutActivity.WorkoutActivityLabels;
import com.aldano.everywhererun.db.WorkoutActivity.WorkoutActivityTypes;
import com.telnonor.trainerws.json.pojos.ResultResponseIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseActivityIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseGroupIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseRepetitionIdMapping;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponseSessionIdMapping;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.db.synchronization.WorkoutItemSerializationMixIn;
import com.aldano.everywhererun.logging.CrashReporter;
import java.io.BufferedOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import com.aldano.everywhererun.db.synchronization.WorkoutActivitySerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutGroupSerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutPlanSerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutRepetitionSerializationMixIn;
import com.aldano.everywhererun.db.synchronization.WorkoutSessionSerializationMixIn;
import android.database.sqlite.SQLiteOpenHelper;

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
      speed = app.units.UnitFormatter.speedFromDistanceTime(distance, time);
    }
    initialValues.put("wactivity_speed", speed);
    int pace = workoutActivity.getWactivity_pace();
    // Pace is derived only when it is missing and speed is positive, so a zero or negative speed
    // never reaches paceFromSpeed and a missing pace then stays zero.
    if (pace == 0 && speed > 0) {
      pace = (int)app.units.UnitFormatter.paceFromSpeed(speed);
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
									timePlanned, distancePlanned, speedPlanned, speedPlanned > 0 ? (int) Math.round(app.units.UnitFormatter.paceFromSpeed(speedPlanned)) : 0,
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
						timeP = app.units.UnitFormatter.roundedSecondsFromRatio(speedP, distanceP);
						dresult.setTimePlanned(timeP);
						// The item may be written twice in one pass when both planned and done
						// times are derived; the second write carries both values.
						updateDoneVsPlannedResultItem(dresult, targetDatabase);
				}

				double distanceD = dresult.getDistanceDone();
				double speedD = dresult.getSpeedDone();
				long timeD = dresult.getTimeDone();

				if (distanceD != 0 && speedD != 0 && timeD == 0) {
						timeD = app.units.UnitFormatter.roundedSecondsFromRatio(speedD, distanceD);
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
    public WorkoutSession createFreeWorkoutPlanWithHierarchy(String workoutName)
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
                    workoutName,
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
                    workoutName,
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
    public long createOfflineCustomWorkoutPlan(boolean isWeeklyPlan, WorkoutPlan.Type planType, String planName, String groupName) {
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

            // the initial session is only added when the plan is not weekly
            // an initial session will just have one repetition and 1 activity
            if (!isWeeklyPlan) {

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
                    target_part.append(UnitFormatter.formatPace(((trait.getSpeedKmH())), "0.00", null, context));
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
            newActivity.setWactivity_speed(trait.getSpeedKmH());
            // the pace is only computed for a positive speed
            newActivity.setWactivity_pace(trait.getSpeedKmH() > 0 ? (int) Math.round(app.units.UnitFormatter.paceFromSpeed(trait.getSpeedKmH())) : 0);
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
	public void deleteWorkoutRepetitionAndActivity(long workoutRepetitionId) {
		try {
			db.beginTransaction();

			List<WorkoutRepetition> wrepetitionList = new ArrayList<WorkoutRepetition>();
			// The repetition is loaded with its activities so that they are deleted together. Its
			// own session id gives the parent for the cascade.
			WorkoutRepetition wrepetition = getWorkoutRepetitionWithHierarchy(workoutRepetitionId);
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
	public List<HeartRateItem> getHeartRateItemListByWorkoutActivityResultId(long workoutActivityResultId, int count, int offset) {
		return getHeartRateItemListByWorkoutActivityResultId(workoutActivityResultId, count, offset, db);
	}

	@Override
	public List<HeartRateItem> getHeartRateItemListByWorkoutItemId(long workoutItemId, int count, int offset) {
		return getHeartRateItemListByWorkoutItemId(workoutItemId, count, offset, db);
	}

	@Override
	public ArrayList<DateBucket> getHistoryGroups(boolean isOrderByCreationDateDescending) {
		ArrayList<DateBucket> groups = new ArrayList<DateBucket>();
		Calendar calendar = GregorianCalendar.getInstance();

		// fetches the ids and creation dates of the workout items from the database
		Cursor allWorkoutItemsCursor = getAllWorkoutItemsIDAndCreationdateCursor(db, isOrderByCreationDateDescending);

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
	public List<Long> getWorkoutGroupIdListByPlanIdAndDeletedStatus (long workoutPlanId, boolean deleted) {
		String selection = "wgroup_wplan_id = ? AND wgroup_deleted = ?";
		String[] selectionArgs = {String.valueOf(workoutPlanId), String.valueOf(deleted ? 1 : 0)};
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
	public List<UnsyncResultReference> getWorkoutItemIdListToBeSync(long olderThanMillis) {
		return getWorkoutItemIdListToBeSync(olderThanMillis, db);
	}

	@Override
	public List<WorkoutItem> getWorkoutItemList(long wsessionExtId, boolean sync) {
		return getWorkoutItemList(wsessionExtId, sync, db);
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


	
		
	
	@Override
	public WorkoutPlan.WorkoutPlanCurrentStatus getWorkoutPlanCurrentStatus(
			long workoutPlanId) {

		WorkoutPlan.WorkoutPlanCurrentStatus workoutPlanCurrentStatus = WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE;
		
		try {
			// All reads run in one transaction so the counts come from one consistent snapshot of
			// plans, groups and sessions.
			db.beginTransaction();
			
			getWorkoutPlanById(workoutPlanId);	
			
			int allSessionsCount = 0;
			int doneSessionsCount = 0;
			
			// Only non-deleted groups and sessions take part in the totals.
			List<Long> groupIdList = getWorkoutGroupIdListByPlanIdAndDeletedStatus(workoutPlanId, false);
			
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
	public List<Long> getWorkoutPlanIdListToBeSync(long olderThanMillis) {
		return getWorkoutPlanIdListToBeSync(olderThanMillis, db);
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
	public WorkoutPlan getWorkoutPlanWithHierarchy(long wplanId) {
		return getWorkoutPlanWithHierarchy(wplanId, db);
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
	public List<WorkoutPlan> getWorkoutPlansFilteredByCategory(boolean sortDescending,
			WorkoutPlan.Category filterCategory) {
		return getWorkoutPlansFilteredByCategoryAndType(
				db, 
				sortDescending, 
				filterCategory, 
				WorkoutPlan.Type.PLAN, WorkoutPlan.Type.SIMPLE_WORKOUT);
	}
	
	@Override
	public List<WorkoutPlan> getWorkoutPlansFilteredByCategoryAndType(boolean sortDescending,
			WorkoutPlan.Category filterCategory, WorkoutPlan.Type filterType) {
		return getWorkoutPlansFilteredByCategoryAndType(
				db, 
				sortDescending, 
				filterCategory, 
				filterType, filterType);
	}
	
	
	
	@Override
	public ArrayList<Long> getWorkoutPlansIdFilteredByCategory(boolean sortDescending,
			WorkoutPlan.Category filterCategory) {
		return getWorkoutPlansIdFilteredByCategory(db, sortDescending, filterCategory);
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
	public WorkoutSelected getWorkoutSelectedById(long rowId) {
		return getWorkoutSelectedById(rowId, db);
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
		
		// Only schema version DATABASE_VERSION counts as ready; a null, older or newer version
		// reports not ready.
		if ((databaseVersionInDb != null) && (DATABASE_VERSION == databaseVersionInDb.intValue())) {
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
	public void manageSentResultResponse(long localResultId, ResultsResponse resultResponse) {
		manageSentResultResponse(localResultId, resultResponse, db);
	}


	@Override
	public void manageSentWorkoutPlanResponse(WorkoutPlan sentWorkoutPlan, WorkoutSendResponse workoutSendResponse) {
		manageSentWorkoutPlanResponse(sentWorkoutPlan, workoutSendResponse, db);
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
	public boolean removePoint(long workoutId) {
		// Deletes every point of the workout with that id, not a single point.
		return db.delete("pointItem", "workoutid=" +workoutId, null) > 0;
	}
	
	
	@Override
	public boolean removeUser(long userId) {
		String selection = "user_id = ?";
		String[] selectionArgs = {
				String.valueOf(userId)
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
     * @param activityId         local id of the WorkoutActivity to update
     * @param activityExternalId new WorkoutActivity external id
     * @param repetitionExtId    WorkoutRepetition external id
     * @return number of row update
     */
    @Override
    public int updateWorkoutActivityExternalIds(long activityId, long activityExternalId, long repetitionExtId) {
        // The call uses this adapter's own database and returns the number of rows changed.
        return updateWorkoutActivityExternalIds(activityId, activityExternalId, repetitionExtId, db);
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



    @Override
    public boolean updateWorkoutActivityResult(WorkoutActivityResult result) {
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(result.getId())};

        ContentValues values = new ContentValues();
        values.put("distancedone", result.getDistanceDone());
        values.put("speeddone", result.getSpeedDone());
        values.put("timedone", result.getTimeDone());
        values.put("wactivity_id", result.getWactivityId());
        values.put("witem_id", result.getWitemId());
        values.put("deleted", result.isDeleted());
        values.put("sync", result.isSync());
        values.put("external_id", result.getExternalId());
        values.put("wactivity_ext_id", result.getWactivityExtId());
        values.put("witem_ext_id", result.getWitemExtId());

        // The update matches on the local _id; every column is overwritten, so the passed object
        // must be fully populated.
        int affectedRow = db.update("workout_activity_result", values, where, whereArgs);

        return affectedRow > 0;
    }

    @Override
    public boolean updateWorkoutActivityResultDeletedStatusByWorkoutItemId(long id, boolean deletedFlag) {
        String where = "witem_id = ?";
        String[] whereArgs = new String[]{String.valueOf(id)};

        ContentValues values = new ContentValues();
        // Applies to every activity result of the item, so any number of rows may change; false
        // only when the item has none.
        values.put("deleted", deletedFlag);

        int affectedRow = db.update("workout_activity_result", values, where, whereArgs);

        return affectedRow > 0;
    }

    @Override
    public boolean updateWorkoutGroup(WorkoutGroup wgroup) {
        String table = "workout_group";
        String where = "wgroup_id = ?";
        String[] whereArgs = new String[]{String.valueOf(wgroup.getWgroup_id())};

        ContentValues values = new ContentValues();
        values.put("wgroup_wplan_id", wgroup.getWgroup_wplan_id());
        values.put("wgroup_external_id", wgroup.getWgroup_external_id());
        values.put("wgroup_name", wgroup.getWgroup_name());
        values.put("wgroup_seq", wgroup.getWgroup_seq());
        values.put("wgroup_deleted", wgroup.isWgroup_deleted());
        values.put("wgroup_sync", wgroup.isWgroup_sync());
        values.put("wgroup_slots", wgroup.getWgroup_slots());
        values.put("wgroup_wplan_ext_id", wgroup.getWgroup_wplan_ext_id());

        int affectedRow = db.update(table, values, where, whereArgs);


        return affectedRow > 0;
    }

    @Override
    public int updateWorkoutGroupExternalIds(long wgroup_id, long wgroup_external_id, long wplan_external_id) {
        return updateWorkoutGroupExternalIds(wgroup_id, wgroup_external_id, wplan_external_id, db);
    }

    @Override
    public boolean updateWorkoutItemDeletedStatus(long itemId, boolean deleted) {
        String table = "workoutItem";
        String where = "_id = ?";
        String[] whereArgs = new String[]{String.valueOf(itemId)};

        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        // Changing the deleted flag marks the item unsynced so the change is sent again.
        values.put("sync", false);

        int affectedRow = db.update(table, values, where, whereArgs);

        // Success means exactly one row changed, unlike the other update methods which accept any
        // positive count.
        return affectedRow == 1;
    }

    @Override
    public int updateWorkoutItemSyncStatus(long itemId, long itemExternalId, boolean syncStatus) {
        return updateWorkoutItemSyncStatus(itemId, itemExternalId, syncStatus, db);
    }

    /**
     * Updates name and description of the given item by id
     * @param workoutItemId id of item
     * @param name new name
     * @param description new description
     * @return flag which indicates whether any changes were made
     */
    @Override
    public boolean updateWorkoutNameAndDescription(long workoutItemId, String name, String description) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        // The id is a long concatenated into the clause, so no quoting is needed; no row with that
        // id returns false.
        String where = "_id=" + workoutItemId;
        int updatedRows = db.update("workoutItem", values, where, null);
        return updatedRows > 0;
    }

    @Override
    public boolean updateWorkoutPlan(WorkoutPlan wplan) {
        return updateWorkoutPlan(wplan, db);
    }

    @Override
    public boolean updateWorkoutRepetition(WorkoutRepetition wrepetition) {
        String table = "workout_repetition";
        String where = "wrepetition_id = ?";
        String[] whereArgs = new String[]{String.valueOf(wrepetition.getWrepetition_id())};

        ContentValues values = new ContentValues();
        values.put("wrepetition_wsession_id", wrepetition.getWrepetition_wsession_id());
        values.put("wrepetition_external_id", wrepetition.getWrepetition_external_id());
        values.put("wrepetition_number", wrepetition.getWrepetition_number());
        values.put("wrepetition_description", wrepetition.getWrepetition_description());
        values.put("wrepetition_seq", wrepetition.getWrepetition_seq());
        values.put("wrepetition_deleted", wrepetition.isWrepetition_deleted());
        values.put("wrepetition_sync", wrepetition.isWrepetition_sync());
        values.put("wrepetition_wsession_ext_id", wrepetition.getWrepetition_wsession_ext_id());

        int affectedRow = db.update(table, values, where, whereArgs);


        return affectedRow > 0;
    }

    @Override
    public int updateWorkoutRepetitionExternalIds(long repetitionId, long external_id, long workoutSessionExternalId) {
        return updateWorkoutRepetitionExternalIds(repetitionId, external_id, workoutSessionExternalId, db);
    }

    @Override
    public boolean updateWorkoutSelected(WorkoutSelected item) {
        String table = "workout_selected";
        String where = "wselected_id = ?";
        String[] whereArgs = new String[]{String.valueOf(item.getWselected_id())};

        ContentValues values = new ContentValues();
        // Only the selected plan id is written; other columns of the row are left as they are.
        values.put("wselected_wplanid", item.getWselected_wplanid());

        int affectedRow = db.update(table, values, where, whereArgs);

        return affectedRow > 0;
    }


    @Override
    public boolean updateWorkoutSession(WorkoutSession wsession) {
        String table = "workout_session";
        String where = "wsession_id = ?";
        String[] whereArgs = new String[]{String.valueOf(wsession.getWsession_id())};

        ContentValues values = new ContentValues();
        values.put("wsession_wgroup_id", wsession.getWsession_wgroup_id());
        values.put("wsession_external_id", wsession.getWsession_external_id());
        values.put("wsession_name", wsession.getWsession_name());
        values.put("wsession_description", wsession.getWsession_description());
        // The creation time is stored as epoch milliseconds, so the date must not be null.
        values.put("wsession_creation_time", wsession.getWsession_creation_time().getTime());
        values.put("wsession_done", wsession.getWsession_done());
        values.put("wsession_seq", wsession.getWsession_seq());
        values.put("wsession_deleted", wsession.isWsession_deleted());
        values.put("wsession_sync", wsession.isWsession_sync());
        values.put("wsession_wgroup_ext_id", wsession.getWsession_wgroup_ext_id());

        int affectedRow = db.update(table, values, where, whereArgs);

        return affectedRow > 0;
    }

    @Override
    public int updateWorkoutSessionExternalIds(long wsession_id, long wsession_external_id, long wgroup_external_id) {
        return updateWorkoutSessionExternalIds(wsession_id, wsession_external_id, wgroup_external_id, db);
    }

    /**
     * Update workout sessions (their done counters) based on the given list of session results.
     *
     * @param resultList session results
     */
    @Override
    public void updateWorkoutSessionsResults(List<Result<WorkoutItem>> resultList) {
        // One transaction covers every result, so a failure anywhere rolls back all of them; the
        // exception is only printed, so callers cannot tell a rollback from success.
        try {
            db.beginTransaction();
            for (Result<WorkoutItem> result : resultList) {
                List<WorkoutItem> workoutItemList = result.getWorkoutItemList();
                WorkoutSession existingWorkoutSession = null;
                int sessionNumDone = 0;
                for (int i = 0; i < workoutItemList.size(); i++) {
                    WorkoutItem workoutItem = workoutItemList.get(i);
                    WorkoutItem existingWorkoutItem = getWorkoutItemByExternalId(workoutItem.getExternalId());
                    // The session is looked up lazily on the first item of each result, so a
                    // result with an empty item list never touches its session and writes nothing.
                    if (existingWorkoutSession == null) {
                        existingWorkoutSession = getWorkoutSessionByExternalId(result.getSessionId());
                        // Counting starts from the stored done counter, and each new item adds one
                        // and each newly deleted item subtracts one, e.g. stored 3, two new items
                        // and one deletion gives 4.
                        sessionNumDone = existingWorkoutSession.getWsession_done();
                    }
                    // Items are matched by external id, not local id, because received results
                    // carry only the server-side identifiers.
                    if (existingWorkoutItem == null) {
                        // new workout result, so we create item with activity result in DB
                        WorkoutItem worklogItemWithActResults = new WorkoutItem(0L, workoutItem.getName(), workoutItem.getCreationDate(), workoutItem.getDuration(),
                                workoutItem.getTotalPauseTime(), workoutItem.getDistance(), workoutItem.getAvgSpeed(), workoutItem.getMaxSpeed(),
                                workoutItem.getMinSpeed(), workoutItem.getAvgAltitude(), workoutItem.getMaxAltitude(), workoutItem.getMinAltitude(),
                                workoutItem.getDescription(), workoutItem.getPointsOffset(), workoutItem.isFreeWorkout(), workoutItem.getCalories(),
                                existingWorkoutSession.getWsession_id(), workoutItem.isDeleted(), true,
                                workoutItem.getExternalId(), workoutItem.getWsessionExtId(), workoutItem.getAvgHeartRate(), workoutItem.getMinHeartRate(), workoutItem.getMaxHeartRate(),
                                workoutItem.isUnstructured()
                        );
                        // The new item is written with sync set to true since it came from the
                        // server, and its local session id is the session found by external id.
                        long newWorkoutItemId = createWorkoutItem(worklogItemWithActResults);
                        sessionNumDone++;
                        List<WorkoutActivityResult> actResults = workoutItem.getActivityResults();
                        for(WorkoutActivityResult actRes : actResults) {
                            long wactExtId = actRes.getWactivityExtId();
                            // Activity results arrive with external activity ids; the local
                            // activity id is resolved here so the witem_id and wactivity_id
                            // foreign keys point at local rows.
                            long wactLocId = getWorkoutActivityIdByExternalId(wactExtId);
                            WorkoutActivityResult workoutActivityResult = new WorkoutActivityResult(0L, actRes.getDistanceDone(),
                                    actRes.getSpeedDone(), actRes.getTimeDone(), wactLocId, newWorkoutItemId, actRes.isDeleted(), true,
                                    actRes.getExternalId(), actRes.getWactivityExtId(), actRes.getWitemExtId());
                            createWorkoutActivityResult(workoutActivityResult, db);
                        }
                    } else {
                        // existingWorkoutItem != null
                        if (workoutItem.isDeleted() && !existingWorkoutItem.isDeleted()) {
                            // workout result is marked deleted in the received results
                            updateWorkoutItemDeletedStatus(existingWorkoutItem.getId(), true);
                            updateWorkoutActivityResultDeletedStatusByWorkoutItemId(existingWorkoutItem.getId(), true);
                            updatePointItemDeletedStatusByWorkoutId(existingWorkoutItem.getId(), true);
                            sessionNumDone--;
                        }
                    }

                    // The session row is rewritten after every item rather than once per result;
                    // the final write holds the total for the whole list.
                    existingWorkoutSession.setWsession_done(sessionNumDone);
                    updateWorkoutSession(existingWorkoutSession);
                }
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls back every
            // change made in this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Write workoutItem (and then recursively all its hierarchy) into requested file.
     */
    @Override
    public void writeWorkoutItemWithHierarchyToFile(UnsyncResultReference ref, String fileName) throws IOException {
        writeWorkoutItemWithHierarchyToFile(ref, fileName, db);
    }

    /**
     * Write workoutPlan (and then recursively all its hierarchy) into requested file.
     */
    @Override
    public void writeWorkoutPlanWithHierarchyToFile(long workoutPlanId, String fileName) throws IOException {
        writeWorkoutPlanWithHierarchyToFile(workoutPlanId, fileName, db);
    }

    @Deprecated
    private long createNewDoneVsPlannedResultItem(long workoutItemId, SQLiteDatabase dbHandler) {
        ContentValues dvpResultItemValues = new ContentValues();
        dvpResultItemValues.put("workoutid", workoutItemId);
        return dbHandler.insert("doneVsPlannedResultItem", null, dvpResultItemValues);
    }

    private long createWorkoutActivity(WorkoutActivity activity, SQLiteDatabase dbHandler) {
        String table = "workout_activity";

        ContentValues values = new ContentValues();
        values.put("wactivity_repetition_id", activity.getWactivity_repetition_id());
        values.put("wactivity_external_id", activity.getWactivity_external_id());
        // Type and label are stored through their codes, so both must be non-null.
        values.put("wactivity_type", activity.getWactivity_type().getActivityType());
        values.put("wactivity_time", activity.getWactivity_time());
        values.put("wactivity_distance", activity.getWactivity_distance());
        values.put("wactivity_speed", activity.getWactivity_speed());
        values.put("wactivity_pace", activity.getWactivity_pace());
        values.put("wactivity_label", activity.getWactivity_label().getLabel());
        values.put("wactivity_comment", activity.getWactivity_comment());
        values.put("wactivity_read_comment", activity.isWactivity_read_comment());
        values.put("wactivity_seq", activity.getWactivity_seq());
        values.put("wactivity_deleted", activity.isWactivity_deleted());
        values.put("wactivity_sync", activity.isWactivity_sync());
        values.put("wactivity_repetition_ext_id", activity.getWactivity_repetition_ext_id());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; the caller in the sync loop ignores the
     * value.
     */
    private long createWorkoutActivityResult(WorkoutActivityResult result, SQLiteDatabase dbHandler) {
        ContentValues values = new ContentValues();

        values.put("distancedone", result.getDistanceDone());
        values.put("speeddone", result.getSpeedDone());
        values.put("timedone", result.getTimeDone());
        values.put("wactivity_id", result.getWactivityId());
        values.put("witem_id", result.getWitemId());
        values.put("deleted", result.isDeleted());
        values.put("sync", result.isSync());
        values.put("external_id", result.getExternalId());
        values.put("wactivity_ext_id", result.getWactivityExtId());
        values.put("witem_ext_id", result.getWitemExtId());

        return dbHandler.insert("workout_activity_result", null, values);
    }

    private long createWorkoutGroup(WorkoutGroup item, SQLiteDatabase dbHandler) {
        String table = "workout_group";

        ContentValues values = new ContentValues();
        values.put("wgroup_wplan_id", item.getWgroup_wplan_id());
        values.put("wgroup_external_id", item.getWgroup_external_id());
        values.put("wgroup_name", item.getWgroup_name());
        values.put("wgroup_seq", item.getWgroup_seq());
        values.put("wgroup_deleted", item.isWgroup_deleted());
        values.put("wgroup_sync", item.isWgroup_sync());
        values.put("wgroup_slots", item.getWgroup_slots());
        values.put("wgroup_wplan_ext_id", item.getWgroup_wplan_ext_id());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Inserts the group, then each of its sessions with the new group id as parent. A -1 from any
     * insert returns before setTransactionSuccessful, so the finally block rolls back this group
     * and, when nested, the outer transaction as well.
     */
    private long createWorkoutGroupWithHierarchy(WorkoutGroup item, SQLiteDatabase dbHandler) {
        try {
            dbHandler.beginTransaction();
            long groupId = createWorkoutGroup(item, dbHandler);
            if (groupId == -1) {
                Log.e(LOG_TAG, "createWorkoutGroupWithHierarchy: error during insertion");
                return -1;
            }
            long rowId;
            for (WorkoutSession session : item.getWgroup_wsessionList()) {
                // The parent id is set on the session object itself before insertion, so the
                // caller's objects are changed.
                session.setWsession_wgroup_id(groupId);
                rowId = createWorkoutSessionWithHierarchy(session, dbHandler);
                if (rowId == -1) {
                    Log.e(LOG_TAG, "createWorkoutGroupWithHierarchy: error during insertion");
                    return -1;
                }
            }
            dbHandler.setTransactionSuccessful();

            return groupId;
        } finally {
            dbHandler.endTransaction();
        }
    }

    /**
     * Dates are stored as epoch milliseconds, so the creation date must not be null.
     */
    private long createWorkoutItem(SQLiteDatabase dbHandler, WorkoutItem item) {
        ContentValues itemValues = new ContentValues();
        itemValues.put("name", item.getName());
        itemValues.put("creationdate", item.getCreationDate().getTime());
        itemValues.put("duration", item.getDuration());
        itemValues.put("pausetime", item.getTotalPauseTime());
        itemValues.put("distance", item.getDistance());
        itemValues.put("avgspeed", item.getAvgSpeed());
        itemValues.put("maxspeed", item.getMaxSpeed());
        itemValues.put("minspeed", item.getMinSpeed());
        itemValues.put("avgaltitude", item.getAvgAltitude());
        itemValues.put("maxaltitude", item.getMaxAltitude());
        itemValues.put("minaltitude", item.getMinAltitude());
        itemValues.put("description", item.getDescription());
        itemValues.put("pointsoffset", item.getPointsOffset());
        itemValues.put("isfreeworkout", item.isFreeWorkout());
        itemValues.put("calories", item.getCalories());
        itemValues.put("wsession_id", item.getWsessionId());
        itemValues.put("deleted", item.isDeleted());
        itemValues.put("sync", item.isSync());
        itemValues.put("external_id", item.getExternalId());
        itemValues.put("wsession_ext_id", item.getWsessionExtId());
        itemValues.put("avg_hr", item.getAvgHeartRate());
        itemValues.put("min_hr", item.getMinHeartRate());
        itemValues.put("max_hr", item.getMaxHeartRate());
        itemValues.put("is_unstructured", item.isUnstructured());

        return dbHandler.insert("workoutItem", null, itemValues);
    }

    private long createWorkoutPlan(WorkoutPlan item, SQLiteDatabase dbHandler) {
        String table = "workout_plan";

        ContentValues values = new ContentValues();
        values.put("wplan_external_id", item.getWplan_external_id());
        // All date fields here are stored as epoch milliseconds and must be non-null; the category
        // and type are stored through their codes.
        values.put("wplan_date", item.getWplan_date().getTime());
        values.put("wplan_name", item.getWplan_name());
        values.put("wplan_scheduled_dur", item.getWplan_scheduled_dur());
        values.put("wplan_type", item.getWplan_type().getType());
        values.put("wplan_readonly", item.isWplan_readonly());
        values.put("wplan_reference_pace", item.getWplan_reference_pace());
        values.put("wplan_race_time", item.getWplan_race_time());
        values.put("wplan_distance", item.getWplan_distance());
        values.put("wplan_description", item.getWplan_description());
        values.put("wplan_category", item.getWplan_category()
                .getCategory());
        values.put("wplan_deleted", item.isWplan_deleted());
        values.put("wplan_sync", item.isWplan_sync());
        values.put("wplan_next_session", item.getWplan_next_session());
        values.put("wplan_lastmodified", item.getWplan_lastmodified().getTime());
        values.put("wplan_trainer_id", item.getWplan_trainer_id());
        values.put("wplan_request_id", item.getWplan_request_id());
        values.put("wplan_training_start_date", item.getWplan_training_start_date().getTime());
        values.put("wplan_sync_timestamp", item.getWplan_sync_timestamp());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Inserts the plan and then every group with its full hierarchy inside one transaction; any -1
     * along the way rolls back the whole plan and returns -1.
     */
    private long createWorkoutPlanWithHierarchy(WorkoutPlan item, SQLiteDatabase dbHandler) {
        try {
            dbHandler.beginTransaction();
            long planId = createWorkoutPlan(item, dbHandler);
            if (planId == -1) {
                Log.e(LOG_TAG, "createWorkoutPlanWithHierarchy: error during insertion");
                return -1;
            }
            long rowId;
            for (WorkoutGroup group : item.getWplan_wgroupList()) {
                // Groups receive the new plan row id before their own insertion, since that is
                // their foreign key.
                group.setWgroup_wplan_id(planId);
                rowId = createWorkoutGroupWithHierarchy(group, dbHandler);
                if (rowId == -1) {
                    Log.e(LOG_TAG, "createWorkoutPlanWithHierarchy: error during insertion");
                    return -1;
                }
            }
            dbHandler.setTransactionSuccessful();

            return planId;
        } finally {
            dbHandler.endTransaction();
        }
    }

    private long createWorkoutRepetition(WorkoutRepetition item, SQLiteDatabase dbHandler) {
        String table = "workout_repetition";

        ContentValues values = new ContentValues();
        values.put("wrepetition_wsession_id", item.getWrepetition_wsession_id());
        values.put("wrepetition_external_id", item.getWrepetition_external_id());
        values.put("wrepetition_number", item.getWrepetition_number());
        values.put("wrepetition_description", item.getWrepetition_description());
        values.put("wrepetition_seq", item.getWrepetition_seq());
        values.put("wrepetition_deleted", item.isWrepetition_deleted());
        values.put("wrepetition_sync", item.isWrepetition_sync());
        values.put("wrepetition_wsession_ext_id", item.getWrepetition_wsession_ext_id());

        long rowId = dbHandler.insert(table, null, values);

        return rowId;
    }

    /**
     * Inserts the repetition and its activities together; an activity insert returning -1 undoes
     * the repetition too.
     */
    private long createWorkoutRepetitionWithHierarchy(WorkoutRepetition item, SQLiteDatabase dbHandler) {
        try {
            dbHandler.beginTransaction();
            long repetitionId = createWorkoutRepetition(item, dbHandler);
            if (repetitionId == -1) {
                Log.e(LOG_TAG, "createWorkoutRepetitionWithHierarchy: error during insertion");
                return -1;
            }
            long rowId;
            for (WorkoutActivity activity : item.getWrepetition_wactivityList()) {
                // Each activity is given the new repetition id before insertion, changing the
                // passed objects.
                activity.setWactivity_repetition_id(repetitionId);
                rowId = createWorkoutActivity(activity, dbHandler);
                if (rowId == -1) {
                    Log.e(LOG_TAG, "createWorkoutRepetitionWithHierarchy: error during insertion");
                    return -1;
                }
            }
            dbHandler.setTransactionSuccessful();

            return repetitionId;
        } finally {
            dbHandler.endTransaction();
        }
    }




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


	private static final String TABLE_POINT_ITEM = "pointItem";
	private static final String KEY_POINTITEM_ID = "_id";
	private static final String KEY_POINTITEM_WORKOUT_ID = "workoutid";

	private static final String KEY_POINTITEM_LATITUDE = "latitude";
	private static final String KEY_POINTITEM_LONGITUDE = "longitude";
	private static final String KEY_POINTITEM_ALTITUDE = "altitude";
	private static final String KEY_POINTITEM_ACCURACY = "accuracy";
	private static final String KEY_POINTITEM_TIME = "time";
	private static final String KEY_POINTITEM_IS_A_START = "isastart";
	private static final String KEY_POINTITEM_DELETED = "deleted";
	private static final String KEY_POINTITEM_SYNC = "sync";
	private static final String KEY_POINTITEM_EXTERNAL_ID = "external_id";
	private static final String KEY_POINTITEM_W_ITEM_EXTERNAL_ID = "witem_ext_id";
	private static final String KEY_POINTITEM_W_ACTIVITY_ID = "wactivity_id"; 
	private static final String KEY_POINTITEM_W_ACTIVITY_EXTERNAL_ID = "wactivity_ext_id";
	
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_FULLNAME = "user_fullname";
	private static final String KEY_USER_EMAIL = "user_email";
	private static final String KEY_USER_PASSWORD = "user_password";
	private static final String KEY_USER_SESSIONID = "user_sessionid";
	private static final String KEY_USER_IS_TRAINER = "user_is_trainer";
	private static final String KEY_USER_PICTURE = "user_picture";
	private static final String KEY_USER_LAST_LOGIN = "user_lastlogin";
	private static final String KEY_USER_CONSENT = "user_consent";
	private static final String KEY_USER_CITY = "user_city";
	private static final String KEY_USER_IS_FIDAL = "user_is_fidal";
	
	private static final String TABLE_WORKOUT_ITEM = "workoutItem";
	private static final String KEY_ROWID = "_id";
	private static final String KEY_WORKOUT_NAME = "name";
	private static final String KEY_WORKOUT_DATE = "creationdate";
	private static final String KEY_WORKOUT_DURATION = "duration";
	private static final String KEY_WORKOUT_PAUSETIME = "pausetime";
	private static final String KEY_WORKOUT_DISTANCE = "distance";
	private static final String KEY_WORKOUT_AVGSPEED = "avgspeed";
	private static final String KEY_WORKOUT_MAXSPEED = "maxspeed";
	private static final String KEY_WORKOUT_MINSPEED = "minspeed";
	private static final String KEY_WORKOUT_AVGALTITUDE = "avgaltitude";
	private static final String KEY_WORKOUT_MAXALTITUDE = "maxaltitude";
	private static final String KEY_WORKOUT_MINALTITUDE = "minaltitude";
	private static final String KEY_WORKOUT_DESCRIPTION = "description";
	private static final String KEY_WORKOUT_POINTSOFFSET = "pointsoffset";
	private static final String KEY_WORKOUT_ISFREEWORKOUT = "isfreeworkout";
	private static final String KEY_WORKOUT_CALORIES = "calories"; 
	private static final String KEY_WORKOUT_SESSION_ID = "wsession_id";
	private static final String WORKOUT_ITEM_DELETED = "deleted";
	private static final String WORKOUT_ITEM_SYNC = "sync";
	private static final String WORKOUT_ITEM_EXTERNAL_ID = "external_id";
	private static final String WORKOUT_ITEM_W_SESSION_EXTERNAL_ID = "wsession_ext_id";
	private static final String KEY_WORKOUT_AVG_HR = "avg_hr";
	private static final String KEY_WORKOUT_MIN_HR = "min_hr";
	private static final String KEY_WORKOUT_MAX_HR = "max_hr";
	private static final String KEY_IS_UNSTRUCTURED = "is_unstructured";
	
	private static final String TABLE_WORKOUT_ACTIVITY = "workout_activity";
	private static final String WORKOUT_ACTIVITY_ID = "wactivity_id";
	private static final String WORKOUT_ACTIVITY_REPETITION_ID = "wactivity_repetition_id";
	private static final String WORKOUT_ACTIVITY_EXTERNAL_ID = "wactivity_external_id";
	private static final String WORKOUT_ACTIVITY_TYPE = "wactivity_type";
	private static final String WORKOUT_ACTIVITY_TIME = "wactivity_time";
	private static final String WORKOUT_ACTIVITY_DISTANCE = "wactivity_distance";
	private static final String WORKOUT_ACTIVITY_SPEED = "wactivity_speed";
	private static final String WORKOUT_ACTIVITY_PACE = "wactivity_pace";
	private static final String WORKOUT_ACTIVITY_LABEL = "wactivity_label";
	private static final String WORKOUT_ACTIVITY_COMMENT = "wactivity_comment";
	private static final String WORKOUT_ACTIVITY_READ_COMMENT = "wactivity_read_comment";
	private static final String WORKOUT_ACTIVITY_SEQ = "wactivity_seq";
	private static final String WORKOUT_ACTIVITY_DELETED = "wactivity_deleted";
	private static final String WORKOUT_ACTIVITY_SYNC = "wactivity_sync";
	private static final String WORKOUT_ACTIVITY_REPETITION_EXT_ID = "wactivity_repetition_ext_id";
	
	private static final String TABLE_WORKOUT_GROUP = 	"workout_group" ;
	private static final String WORKOUT_GROUP_ID = "wgroup_id";
	private static final String WORKOUT_GROUP_WPLAN_ID = "wgroup_wplan_id";
	private static final String WORKOUT_GROUP_EXTERNAL_ID = "wgroup_external_id";
	private static final String WORKOUT_GROUP_NAME = "wgroup_name";
	private static final String WORKOUT_GROUP_SEQ = "wgroup_seq";
	private static final String WORKOUT_GROUP_DELETED = "wgroup_deleted";
	private static final String WORKOUT_GROUP_SYNC = "wgroup_sync";
	private static final String WORKOUT_GROUP_SLOTS = "wgroup_slots";
	private static final String WORKOUT_GROUP_WPLAN_ID_EXT_ID = "wgroup_wplan_ext_id";
	
	private static final String TABLE_WORKOUT_ACTIVITY_RESULT = "workout_activity_result";
	private static final String WORKOUT_ACTIVITY_RESULT_ID = "_id";
	private static final String WORKOUT_ACTIVITY_RESULT_DISTANCE_DONE = "distancedone";
	private static final String WORKOUT_ACTIVITY_RESULT_SPEED_DONE = "speeddone";
	private static final String WORKOUT_ACTIVITY_RESULT_TIME_DONE = "timedone";
	private static final String WORKOUT_ACTIVITY_RESULT_WACTIVITY_ID = "wactivity_id";
	private static final String WORKOUT_ACTIVITY_RESULT_WITEM_ID = "witem_id";
	private static final String WORKOUT_ACTIVITY_RESULT_DELETED = "deleted";
	private static final String WORKOUT_ACTIVITY_RESULT_SYNC = "sync";
	private static final String WORKOUT_ACTIVITY_RESULT_EXTERNAL_ID = "external_id";
	private static final String WORKOUT_ACTIVITY_RESULT_WACTIVITY_EXTERNAL_ID = "wactivity_ext_id";
	private static final String WORKOUT_ACTIVITY_RESULT_ROW_WITEM_EXTERNAL_ID = "witem_ext_id";
	
	private static final String TABLE_WORKOUT_SESSION = "workout_session";
	private static final String KEY_WORKOUT_SESSION_WGROUP_ID = "wsession_wgroup_id";
	
	private static final String TABLE_WORKOUT_PLAN = "workout_plan";
	private static final String KEY_WORKOUT_PLAN_WPLAN_ID = "wplan_id";
	private static final String KEY_WORKOUT_PLAN_EXT_ID = "wplan_external_id";
	private static final String KEY_WORKOUT_PLAN_SYNC_TIMESTAMP = "wplan_sync_timestamp";
	private static final String KEY_WORKOUT_PLAN_CATEGORY = "wplan_category";
	
	
	/**
	 * Returns every point row for the workout, with no ORDER BY, so row order is whatever SQLite
	 * yields. An unknown workout id gives an empty list rather than an exception.
	 */
	private List<PointItem> getPointItemByWorkoutItemId(long workoutId, SQLiteDatabase mDb){
		
		Cursor mCursor = null;
		List<PointItem> pointList = new ArrayList<PointItem>(0);
		
        mCursor = mDb.query(true, TABLE_POINT_ITEM, new String[] 
        		{KEY_POINTITEM_ID, 
        		KEY_POINTITEM_WORKOUT_ID, 
        		KEY_POINTITEM_LATITUDE, 
        		KEY_POINTITEM_LONGITUDE, 
        		KEY_POINTITEM_ALTITUDE, 
        		KEY_POINTITEM_ACCURACY, 
        		KEY_POINTITEM_TIME,
        		KEY_POINTITEM_IS_A_START, 
        		KEY_POINTITEM_DELETED, 
        		KEY_POINTITEM_SYNC, 
        		KEY_POINTITEM_EXTERNAL_ID, 
        		KEY_POINTITEM_W_ITEM_EXTERNAL_ID,
        		KEY_POINTITEM_W_ACTIVITY_ID,
        		KEY_POINTITEM_W_ACTIVITY_EXTERNAL_ID}, 
        		KEY_POINTITEM_WORKOUT_ID + " = ?", 
        		new String[] {String.valueOf(workoutId)}, 
        		null, null, null, null);
        
        // The empty case returns the zero-capacity list created above. Otherwise the list is
        // rebuilt with the exact row count as its capacity.
        if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
    		mCursor.close();
        	return pointList;
        }
               
        pointList = new ArrayList<PointItem>(mCursor.getCount());
        do{
        	long pointId = mCursor.getLong(0);
        	long workoutItemId = mCursor.getLong(1);
        	double latitude = mCursor.getDouble(2);
        	double longitude = mCursor.getDouble(3);    
        	double altitude = mCursor.getDouble(4);
        	double accuracy = mCursor.getDouble(5);
        	long time = mCursor.getLong(6);
        	// Flags are stored as integers, and only the value 1 reads as true. Any other value,
        	// including 0, reads as false.
        	boolean isAStart = mCursor.getInt(7) == 1;
        	boolean deleted = mCursor.getInt(8) == 1;
        	boolean sync = mCursor.getInt(9) == 1;
        	long externalId = mCursor.getLong(10);
        	long externalWorkoutItemId = mCursor.getLong(11);
        	long workoutActivityId = mCursor.getLong(12);
        	long workoutActivityExtId = mCursor.getLong(13);
        	
        	PointItem pi = new PointItem(
        			pointId, 
        			workoutItemId, 
        			latitude, 
        			longitude, 
        			altitude, 
        			accuracy, 
        			time,
        			isAStart,
        			deleted,
        			sync,
        			externalId,
        			externalWorkoutItemId,
        			workoutActivityId,
        			workoutActivityExtId);
        	pointList.add(pi);
        	
        }while(mCursor.moveToNext());
        
        mCursor.close();
        return pointList;
	}
	
	private int getPointItemCount(long workoutId, SQLiteDatabase mDb) {
		
		// count(*) always returns exactly one row, so the cursor needs no emptiness check. The
		// result is 0 when the workout has no points.
		Cursor cur = mDb.rawQuery("select count(*) from " 
					+ TABLE_POINT_ITEM + " where " 
					+ KEY_POINTITEM_WORKOUT_ID + " = ?", 
				new String[] {String.valueOf(workoutId)});  
		
		cur.moveToFirst();
		
		int count = cur.getInt(0);
		cur.close();
		
		return count;
	}
	
	/**
	 * Reads only the first row of the user table and ignores any further rows. It throws
	 * SQLException when the table is empty, so callers must expect that before a login exists.
	 */
	private User getUser(SQLiteDatabase mDb) {
		User user = null;
		Cursor mCursor = null;
        mCursor = mDb.query(true, "user", 
        		new String[] 
        		{KEY_USER_ID, 
        		KEY_USER_FULLNAME, 
        		KEY_USER_EMAIL, 
        		KEY_USER_PASSWORD, 
        		KEY_USER_SESSIONID,
        		KEY_USER_IS_TRAINER,
        		KEY_USER_PICTURE,
        		KEY_USER_LAST_LOGIN,
        		KEY_USER_CONSENT,
        		KEY_USER_CITY,
        		KEY_USER_IS_FIDAL
        		}, 
        		
        		null, null, null, null, null, null);
        
        if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
    		mCursor.close();
            throw new SQLException("No element found");
        }
        
        long rowId = mCursor.getLong(0);
    	String fullName = mCursor.getString(1);
    	String email = mCursor.getString(2);
    	String hashPassword = mCursor.getString(3); 
    	String sessionId = mCursor.getString(4);
    	boolean isATrainer = mCursor.getInt(5) == 1;
    	String pictureUrl = mCursor.getString(6);
    	long lastLoginVal = mCursor.getLong(7);
    	// last login is stored as epoch milliseconds.
    	Date lastLogin = new Date(lastLoginVal);
    	boolean consentProvided = mCursor.getInt(8) == 1;
    	String city = mCursor.getString(9);
    	boolean isFidal = mCursor.getInt(10) == 1;
        
    	mCursor.close();

    	user = new User(rowId, fullName, email, hashPassword, sessionId, isATrainer, pictureUrl, lastLogin, consentProvided, city, isFidal);
    	return user;
	}
	
	/**
	 * Same column layout and mapping as getUser, but filtered by user_id. It throws SQLException
	 * if no row matches.
	 */
	private User getUserById( long user, SQLiteDatabase mDb) {
	
		Cursor mCursor = null;
        mCursor = mDb.query(true, "user", 
        		new String[] 
        		{KEY_USER_ID, 
        		KEY_USER_FULLNAME, 
        		KEY_USER_EMAIL, 
        		KEY_USER_PASSWORD, 
        		KEY_USER_SESSIONID,
        		KEY_USER_IS_TRAINER,
        		KEY_USER_PICTURE,
        		KEY_USER_LAST_LOGIN,
        		KEY_USER_CONSENT,
        		KEY_USER_CITY,
        		KEY_USER_IS_FIDAL
        		}, 
        		
        		KEY_USER_ID + " = ?", 
        		new String[] 
        				{String.valueOf(user)} 
        		, null, null, null, null, null);
        
        if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
    		mCursor.close();
            throw new SQLException("No element found for row: " + user);
        }
        
        long rowId = mCursor.getLong(0);
    	String fullName = mCursor.getString(1);
    	String email = mCursor.getString(2);
    	String hashPassword = mCursor.getString(3); 
    	String sessionId = mCursor.getString(4);
    	boolean isATrainer = mCursor.getInt(5) == 1;
    	String pictureUrl = mCursor.getString(6);
    	long lastLoginVal = mCursor.getLong(7);
    	Date lastLogin = new Date(lastLoginVal);
    	boolean consentProvided = mCursor.getInt(8) == 1;
    	 String city = mCursor.getString(9);
    	boolean isFidal = mCursor.getInt(10) == 1;
    	mCursor.close();

    	return new User(rowId, fullName, email, hashPassword, sessionId, isATrainer, pictureUrl, lastLogin, consentProvided, city, isFidal);
	}
	
	private double getUserTotalRealDistance(SQLiteDatabase mDb) {
		
		// Sums distance only over workouts that have at least one point row. Workouts with no
		// points are left out of the total.
		String query = "SELECT " +
				"TOTAL(distance) " +
				"FROM " + TABLE_WORKOUT_ITEM + " " +
				"WHERE _id IN (" +
				"SELECT workoutid FROM " + TABLE_POINT_ITEM + " GROUP BY workoutid" +
				");";
		
		// TOTAL returns 0.0 instead of NULL when nothing matches. The aggregate always yields
		// exactly one row, so moveToFirst is enough here.
		Cursor mCursor = mDb.rawQuery(query, null);
				
		mCursor.moveToFirst();
		
		double sum = mCursor.getDouble(0);
		
		mCursor.close();
		
		Log.i(LOG_TAG, "totalDistance " + sum);
		
		return sum;
	}
	
	/**
	 * Looks up an activity by its external id and maps only the first matching row. It throws
	 * SQLException if none exists.
	 */
	private WorkoutActivity getWorkoutActivityByExternalId(
			long workoutActivityExternalId, SQLiteDatabase mDb) {

		Cursor mCursor = null;

		mCursor = mDb.query(true, TABLE_WORKOUT_ACTIVITY, new String[] {
				WORKOUT_ACTIVITY_ID, WORKOUT_ACTIVITY_REPETITION_ID,
				WORKOUT_ACTIVITY_EXTERNAL_ID, WORKOUT_ACTIVITY_TYPE,
				WORKOUT_ACTIVITY_TIME, WORKOUT_ACTIVITY_DISTANCE,
				WORKOUT_ACTIVITY_SPEED, WORKOUT_ACTIVITY_PACE,
				WORKOUT_ACTIVITY_LABEL, WORKOUT_ACTIVITY_COMMENT,
				WORKOUT_ACTIVITY_READ_COMMENT, WORKOUT_ACTIVITY_SEQ,
				WORKOUT_ACTIVITY_DELETED, WORKOUT_ACTIVITY_SYNC,
				WORKOUT_ACTIVITY_REPETITION_EXT_ID },
				WORKOUT_ACTIVITY_EXTERNAL_ID + " = ?",
				new String[] { String.valueOf(workoutActivityExternalId) },
				null, null, null, null);

		if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
			mCursor.close();
			throw new SQLException("No element found for row: "
					+ workoutActivityExternalId);
		}

		long workoutActivityRowId = mCursor.getLong(0);
		long workoutActivityRepetitionId = mCursor.getLong(1);
		long workoutActivityExtId = mCursor.getLong(2);
		// valueOf throws IllegalArgumentException if the stored type text is not exactly an enum
		// constant name.
		WorkoutActivityTypes type = WorkoutActivityTypes.valueOf(mCursor
				.getString(3));
		long time = mCursor.getLong(4);
		double distance = mCursor.getDouble(5);
		double speed = mCursor.getDouble(6);
		int pace = mCursor.getInt(7);
		// The label has the same rule as the type: the stored text must match a
		// WorkoutActivityLabels constant name exactly.
		WorkoutActivityLabels label = WorkoutActivityLabels.valueOf(mCursor
				.getString(8));
		String comment = mCursor.getString(9);
		boolean readComment = mCursor.getInt(10) == 1;
		int seq = mCursor.getInt(11);
		boolean deleted = mCursor.getInt(12) == 1;
		boolean sync = mCursor.getInt(13) == 1;
		long workoutActivityRepetitionExtId = mCursor.getLong(14);

		mCursor.close();

		return new WorkoutActivity(workoutActivityRowId,
				workoutActivityRepetitionId, workoutActivityExtId, type, time,
				distance, speed, pace, label, comment, readComment, seq,
				deleted, sync, workoutActivityRepetitionExtId);
	}
	
	/**
	 * Same mapping as the external-id lookup, keyed on the local wactivity_id. It throws
	 * SQLException when missing.
	 */
	private WorkoutActivity getWorkoutActivityById(long workoutActivityRowId,	SQLiteDatabase mDb) {
		
		Cursor mCursor = null;

		mCursor = mDb.query(true, TABLE_WORKOUT_ACTIVITY, new String[] {
				WORKOUT_ACTIVITY_ID, WORKOUT_ACTIVITY_REPETITION_ID,
				WORKOUT_ACTIVITY_EXTERNAL_ID, WORKOUT_ACTIVITY_TYPE,
				WORKOUT_ACTIVITY_TIME, WORKOUT_ACTIVITY_DISTANCE,
				WORKOUT_ACTIVITY_SPEED, WORKOUT_ACTIVITY_PACE,
				WORKOUT_ACTIVITY_LABEL, WORKOUT_ACTIVITY_COMMENT,
				WORKOUT_ACTIVITY_READ_COMMENT, WORKOUT_ACTIVITY_SEQ,
				WORKOUT_ACTIVITY_DELETED, WORKOUT_ACTIVITY_SYNC,
				WORKOUT_ACTIVITY_REPETITION_EXT_ID },
				WORKOUT_ACTIVITY_ID + " = ?",
				new String[] { String.valueOf(workoutActivityRowId) },
				null, null, null, null);

		if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
			mCursor.close();
			throw new SQLException("No element found for row: "
					+ workoutActivityRowId);
		}
		
		long rowId = mCursor.getLong(0);
		long workoutActivityRepetitionId = mCursor.getLong(1);
		long workoutActivityExtId = mCursor.getLong(2);
		WorkoutActivityTypes type = WorkoutActivityTypes.valueOf(mCursor
				.getString(3));
		long time = mCursor.getLong(4);
		double distance = mCursor.getDouble(5);
		double speed = mCursor.getDouble(6);
		int pace = mCursor.getInt(7);
		WorkoutActivityLabels label = WorkoutActivityLabels.valueOf(mCursor
				.getString(8));
		String comment = mCursor.getString(9);
		boolean readComment = mCursor.getInt(10) == 1;
		int seq = mCursor.getInt(11);
		boolean deleted = mCursor.getInt(12) == 1;
		boolean sync = mCursor.getInt(13) == 1;
		long workoutActivityRepetitionExtId = mCursor.getLong(14);

		mCursor.close();

		return new WorkoutActivity(rowId,
				workoutActivityRepetitionId, workoutActivityExtId, type, time,
				distance, speed, pace, label, comment, readComment, seq,
				deleted, sync, workoutActivityRepetitionExtId);
	}
	
	/**
	 * Returns the activities of one repetition sorted by wactivity_seq ascending, so callers can
	 * rely on sequence order. The list is empty when the repetition has none.
	 */
	private List<WorkoutActivity> getWorkoutActivityByRepetitionId(
			long workoutRepetitionId, SQLiteDatabase mDb ) {
		
		List<WorkoutActivity> wActivityList = new ArrayList<WorkoutActivity>(0);
		
		Cursor c = mDb.query(true, 
						TABLE_WORKOUT_ACTIVITY, 
						new String[] {	
								WORKOUT_ACTIVITY_ID, 
								WORKOUT_ACTIVITY_REPETITION_ID,
								WORKOUT_ACTIVITY_EXTERNAL_ID, 
								WORKOUT_ACTIVITY_TYPE,
								WORKOUT_ACTIVITY_TIME, 
								WORKOUT_ACTIVITY_DISTANCE,
								WORKOUT_ACTIVITY_SPEED, 
								WORKOUT_ACTIVITY_PACE,
								WORKOUT_ACTIVITY_LABEL, 
								WORKOUT_ACTIVITY_COMMENT,
								WORKOUT_ACTIVITY_READ_COMMENT, 
								WORKOUT_ACTIVITY_SEQ,
								WORKOUT_ACTIVITY_DELETED, 
								WORKOUT_ACTIVITY_SYNC,
								WORKOUT_ACTIVITY_REPETITION_EXT_ID },
								WORKOUT_ACTIVITY_REPETITION_ID + " = ?",
								new String[] { String.valueOf(workoutRepetitionId) },
								null, null, WORKOUT_ACTIVITY_SEQ + " ASC", null);

		if (c.getCount() == 0 || !c.moveToFirst()) {
			c.close();
			
			return wActivityList;
		}
		
		wActivityList = new ArrayList<WorkoutActivity>(c.getCount());
		do {
			long rowId = c.getLong(0);
			long workoutActivityRepetitionId = c.getLong(1);
			long workoutActivityExtId = c.getLong(2);
			WorkoutActivityTypes type = WorkoutActivityTypes.valueOf(c
					.getString(3));
			long time = c.getLong(4);
			double distance = c.getDouble(5);
			double speed = c.getDouble(6);
			int pace = c.getInt(7);
			WorkoutActivityLabels label = WorkoutActivityLabels.valueOf(c
					.getString(8));
			String comment = c.getString(9);
			boolean readComment = c.getInt(10) == 1;
			int seq = c.getInt(11);
			boolean deleted = c.getInt(12) == 1;
			boolean sync = c.getInt(13) == 1;
			long workoutActivityRepetitionExtId = c.getLong(14);

			WorkoutActivity wActivity = new WorkoutActivity(rowId,
					workoutActivityRepetitionId, workoutActivityExtId, type, time,
					distance, speed, pace, label, comment, readComment, seq,
					deleted, sync, workoutActivityRepetitionExtId);
			
			wActivityList.add(wActivity);

		} while(c.moveToNext());
		c.close();
		
		return wActivityList;
	}
	
	/**
	 * Looks up a single result by row id. It throws SQLException if absent.
	 */
	private WorkoutActivityResult getWorkoutActivityResultById(long workoutActivityResultId, SQLiteDatabase mDb) {
		
		Cursor mCursor = null;

		mCursor = mDb.query(true, TABLE_WORKOUT_ACTIVITY_RESULT, new String[] {
						WORKOUT_ACTIVITY_RESULT_ID,
						WORKOUT_ACTIVITY_RESULT_DISTANCE_DONE,
						WORKOUT_ACTIVITY_RESULT_SPEED_DONE,
						WORKOUT_ACTIVITY_RESULT_TIME_DONE,
						WORKOUT_ACTIVITY_RESULT_WACTIVITY_ID,
						WORKOUT_ACTIVITY_RESULT_WITEM_ID,
						WORKOUT_ACTIVITY_RESULT_DELETED,
						WORKOUT_ACTIVITY_RESULT_SYNC,
						WORKOUT_ACTIVITY_RESULT_EXTERNAL_ID,
						WORKOUT_ACTIVITY_RESULT_WACTIVITY_EXTERNAL_ID,
						WORKOUT_ACTIVITY_RESULT_ROW_WITEM_EXTERNAL_ID
						}, 
				
				WORKOUT_ACTIVITY_RESULT_ID + " = ?", 
						
				new String[] { String.valueOf(workoutActivityResultId) }, 
						
				null, 
				null,
				null, 
				null);

		if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
			mCursor.close();
			throw new SQLException("No element found for row: "
					+ workoutActivityResultId);
		}
		
		long rowId = mCursor.getLong(0);
		double distanceDone = mCursor.getDouble(1);
		double speedDone = mCursor.getDouble(2);
		long timeDone = mCursor.getLong(3);
		long workoutActivityId = mCursor.getLong(4);
		long workoutItemId = mCursor.getLong(5);
		boolean deleted = mCursor.getInt(6) == 1;
		boolean sync = mCursor.getInt(7) == 1;
		long externalId = mCursor.getLong(8);
		long workoutActivityExtId = mCursor.getLong(9);
		long workoutItemExtId = mCursor.getLong(10);

		mCursor.close();

		return new WorkoutActivityResult(rowId,
										distanceDone, 
										speedDone, 
										timeDone, 
										workoutActivityId, 
										workoutItemId, 
										deleted, 
										sync, 
										externalId, 
										workoutActivityExtId, 
										workoutItemExtId);
		
	}
	
	/**
	 * Returns all results for a workout item in no particular order. An empty list means no
	 * results, not an error.
	 */
	private List<WorkoutActivityResult> getWorkoutActivityResultByWorkoutItemId( long workoutItemId, SQLiteDatabase mDb) {
			
			List<WorkoutActivityResult> wActivityResultList = new ArrayList<WorkoutActivityResult>(0);
		
			Cursor mCursor = null;

			mCursor = mDb.query(true, TABLE_WORKOUT_ACTIVITY_RESULT, new String[] 
					{
							WORKOUT_ACTIVITY_RESULT_ID,
							WORKOUT_ACTIVITY_RESULT_DISTANCE_DONE,
							WORKOUT_ACTIVITY_RESULT_SPEED_DONE,
							WORKOUT_ACTIVITY_RESULT_TIME_DONE,
							WORKOUT_ACTIVITY_RESULT_WACTIVITY_ID,
							WORKOUT_ACTIVITY_RESULT_WITEM_ID,
							WORKOUT_ACTIVITY_RESULT_DELETED,
							WORKOUT_ACTIVITY_RESULT_SYNC,
							WORKOUT_ACTIVITY_RESULT_EXTERNAL_ID,
							WORKOUT_ACTIVITY_RESULT_WACTIVITY_EXTERNAL_ID,
							WORKOUT_ACTIVITY_RESULT_ROW_WITEM_EXTERNAL_ID},
					WORKOUT_ACTIVITY_RESULT_WITEM_ID + " = ?",
					new String[] { String.valueOf(workoutItemId) }, 
					null, 
					null,
					null, 
					null);

			if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
				mCursor.close();
				return wActivityResultList;
			}
			
			wActivityResultList = new ArrayList<WorkoutActivityResult>(mCursor.getCount());
			
			do{
				long rowId = mCursor.getLong(0);
				double distanceDone = mCursor.getDouble(1);
				double speedDone = mCursor.getDouble(2);
				long timeDone = mCursor.getLong(3);
				long workoutActivityId = mCursor.getLong(4);
				long workoutItemIdValue = mCursor.getLong(5);
				boolean deleted = mCursor.getInt(6) == 1;
				boolean sync = mCursor.getInt(7) == 1;
				long externalId = mCursor.getLong(8);
				long workoutActivityExtId = mCursor.getLong(9);
				long workoutItemExtId = mCursor.getLong(10);
				
				WorkoutActivityResult workoutActivityResult = new WorkoutActivityResult(rowId,
						distanceDone, 
						speedDone, 
						timeDone, 
						workoutActivityId, 
						workoutItemIdValue, 
						deleted, 
						sync, 
						externalId, 
						workoutActivityExtId, 
						workoutItemExtId);
				
				wActivityResultList.add(workoutActivityResult);
				
			}while(mCursor.moveToNext());
			
			mCursor.close();

			return wActivityResultList;
		}	

	/**
	 * Looks up a single group by row id. It throws SQLException if absent.
	 */
	private WorkoutGroup getWorkoutGroupById( long workoutGroupId, SQLiteDatabase mDb) {
		
		Cursor mCursor = null;

		mCursor = mDb.query(true, TABLE_WORKOUT_GROUP, new String[] 
				{
					WORKOUT_GROUP_ID,
					WORKOUT_GROUP_WPLAN_ID,
					WORKOUT_GROUP_EXTERNAL_ID,
					WORKOUT_GROUP_NAME,
					WORKOUT_GROUP_SEQ,
					WORKOUT_GROUP_DELETED,
					WORKOUT_GROUP_SYNC,
					WORKOUT_GROUP_SLOTS,
					WORKOUT_GROUP_WPLAN_ID_EXT_ID
				},
				WORKOUT_GROUP_ID + " = ?",
				new String[] { String.valueOf(workoutGroupId) }, 
					null, 
					null,
					null, 
					null);

		if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
			mCursor.close();
			throw new SQLException("No element found for row: "
					+ workoutGroupId);
		}
		
			long rowId = mCursor.getLong(0);
			long workoutPlanId = mCursor.getLong(1);
			long workoutGroupExtId = mCursor.getLong(2);
			String name = mCursor.getString(3);
			int seq = mCursor.getInt(4);
			boolean isDeleted = mCursor.getInt(5) == 1;
			boolean isSync = mCursor.getInt(6) == 1;
			// The wgroup_slots column is read into the value passed as the group's availability.
			int availability = mCursor.getInt(7);
			long workoutPlanExtId =  mCursor.getLong(8);
		
		mCursor.close();
	
		return new WorkoutGroup(rowId, 
							workoutPlanId,
							workoutGroupExtId,
							name,
							seq,
							isDeleted, 
							isSync,
							availability,
							workoutPlanExtId);
	}

	/**
	 * Returns a plan's groups ordered by wgroup_seq ascending. The list is empty when the plan has
	 * no groups.
	 */
	private List<WorkoutGroup> getWorkoutGroupListByPlanId(long workoutPlanId, SQLiteDatabase mDb) {
		
		List<WorkoutGroup> wGroupList = new ArrayList<WorkoutGroup>(0);
	
		Cursor mCursor = null;

		mCursor = mDb.query(true, TABLE_WORKOUT_GROUP, new String[] 
				{
					WORKOUT_GROUP_ID,
					WORKOUT_GROUP_WPLAN_ID,
					WORKOUT_GROUP_EXTERNAL_ID,
					WORKOUT_GROUP_NAME,
					WORKOUT_GROUP_SEQ,
					WORKOUT_GROUP_DELETED,
					WORKOUT_GROUP_SYNC,
					WORKOUT_GROUP_SLOTS,
					WORKOUT_GROUP_WPLAN_ID_EXT_ID
				},
				WORKOUT_GROUP_WPLAN_ID + " = ?",
				new String[] { String.valueOf(workoutPlanId) }, 
					null, 
					null,
					WORKOUT_GROUP_SEQ + " ASC", 
					null);

		if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
			mCursor.close();
			return wGroupList;
		}
		
		wGroupList = new ArrayList<WorkoutGroup>(mCursor.getCount());
		
		do {
			long rowId = mCursor.getLong(0);
			long workoutPlanIdValue = mCursor.getLong(1);
			long workoutGroupExtId = mCursor.getLong(2);
			String name = mCursor.getString(3);
			int seq = mCursor.getInt(4);
			boolean isDeleted = mCursor.getInt(5) == 1;
			boolean isSync = mCursor.getInt(6) == 1;
			int availability = mCursor.getInt(7);
			long workoutPlanExtId = mCursor.getLong(8);
	
			WorkoutGroup workoutGroup = new WorkoutGroup(rowId, 
					workoutPlanIdValue,
					workoutGroupExtId,
					name,
					seq,
					isDeleted, 
					isSync,
					availability,
					workoutPlanExtId);
			
			wGroupList.add(workoutGroup);
			
		} while(mCursor.moveToNext());
		
		mCursor.close();
		return  wGroupList;
	}

	/**
	 * The row id is concatenated into the selection rather than bound. Because it is a long, only
	 * digits and a sign can appear in it.
	 */
	private WorkoutItem getWorkoutItem(long rowId, SQLiteDatabase mDb){
		
		Cursor mCursor = null;
		
        mCursor = mDb.query(true, TABLE_WORKOUT_ITEM, new String[] 
        		{
        		 KEY_ROWID, 
        		 KEY_WORKOUT_NAME, 
        		 KEY_WORKOUT_DATE, 
        		 KEY_WORKOUT_DURATION,
        		 KEY_WORKOUT_PAUSETIME,
        		 KEY_WORKOUT_DISTANCE, 
        		 KEY_WORKOUT_AVGSPEED, 
        		 KEY_WORKOUT_MAXSPEED,
        		 KEY_WORKOUT_MINSPEED,
        		 KEY_WORKOUT_AVGALTITUDE,
        		 KEY_WORKOUT_MAXALTITUDE,
        		 KEY_WORKOUT_MINALTITUDE,
        		 KEY_WORKOUT_DESCRIPTION,
        		 KEY_WORKOUT_POINTSOFFSET,
        		 KEY_WORKOUT_ISFREEWORKOUT,	  
        		 KEY_WORKOUT_CALORIES, 
        		 KEY_WORKOUT_SESSION_ID, 
        		 WORKOUT_ITEM_DELETED, 
        		 WORKOUT_ITEM_SYNC, 
        		 WORKOUT_ITEM_EXTERNAL_ID, 
        		 WORKOUT_ITEM_W_SESSION_EXTERNAL_ID, 
        		 KEY_WORKOUT_AVG_HR,
        		 KEY_WORKOUT_MIN_HR, 
        		 KEY_WORKOUT_MAX_HR,
        		 KEY_IS_UNSTRUCTURED
        		 }, 
        		KEY_ROWID + "=" + rowId, null, null, null, null, null);
        
        // A missing workout item throws SQLException instead of returning null.
        if (mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
    		mCursor.close();
    		
        	throw new SQLException("No WorkoutItem found for row: " + rowId);
        }
        
        long rowIdValue = mCursor.getLong(0);
    	String name = mCursor.getString(1);
    	long creationDateInMillis = mCursor.getLong(2);
    	long duration = mCursor.getLong(3);
    	long pausetime = mCursor.getLong(4);
    	double distance = mCursor.getDouble(5);
    	double avgspeed = mCursor.getDouble(6);
    	double maxspeed = mCursor.getDouble(7);
    	double minspeed = mCursor.getDouble(8);
    	double avgaltitude = mCursor.getDouble(9);
    	double maxaltitude = mCursor.getDouble(10);
    	double minaltitude = mCursor.getDouble(11);
    	// Indexes follow the projection above, not the order of these reads. Columns 12 and 13 are
    	// read further down, so any change to the projection must update every index.
    	boolean isFreeWorkOut = mCursor.getInt(14) == 1;
    	int calories = mCursor.getInt(15);
    	// creationdate is stored as epoch milliseconds. The same value is compared against the
    	// sync cutoff in getWorkoutItemIdListToBeSync.
    	Date creationDate = new Date(creationDateInMillis);
    	// A NULL description becomes an empty string, so the WorkoutItem always receives a
    	// non-null description.
    	String description = mCursor.getString(12) != null? mCursor.getString(12) : "";
    	long pointsOffset = mCursor.getLong(13);
    	long sessionId = mCursor.getLong(16);
    	boolean deleted = mCursor.getInt(17) == 1;	
    	boolean sync = mCursor.getInt(18) == 1;
    	long externalId = mCursor.getLong(19);
    	long wSessionExternalId = mCursor.getLong(20);
    	double avgHR = mCursor.getDouble(21);
    	int minHR = mCursor.getInt(22);
    	int maxHR = mCursor.getInt(23);
    	boolean isUnstructured = mCursor.getInt(24) == 1;
    	
        
    	mCursor.close();
    	
    	WorkoutItem workItem = new WorkoutItem(rowIdValue, 
    			name, 
    			creationDate, 
    			duration,
    			pausetime, 
    			distance, 
    			avgspeed, 
    			maxspeed, 
    			minspeed, 
    			avgaltitude, 
    			maxaltitude, 
    			minaltitude, 
    			description, 
    			pointsOffset,
    			isFreeWorkOut, 
    			calories, 
    			sessionId,
    			deleted,
    			sync, 
    			externalId,
    			wSessionExternalId,
    			avgHR,
    			minHR,
    			maxHR,
    			isUnstructured);
    
    	return workItem;
	}

	/**
	 * Returns one reference per unsynced workout item, together with its plan's category, sync
	 * timestamp and external id, and its session external id. Items must join through session,
	 * group and plan, so an item missing any link in that chain is never returned.
	 */
	private List<UnsyncResultReference> getWorkoutItemIdListToBeSync(long olderThanMillis, SQLiteDatabase mDb){
	
		// Only workout items with sync = 0, a non-zero session external id, and either a synced
		// plan (wplan_sync = 1) or their own non-zero external_id are candidates. The four
		// placeholders bind in this order to "0", "0", "1", "0" from the args list below, so the
		// list order must match the placeholder order.
		String baseFilter = WORKOUT_ITEM_SYNC + " = ? AND " + WORKOUT_ITEM_W_SESSION_EXTERNAL_ID + " != ? AND (wplan_sync =? OR external_id != ?)";
		List<String> args = new ArrayList<String>(4);
		args.add("0");
		args.add("0");
		args.add("1");
		args.add("0");
		
		String whereClause;
		// A positive olderThanMillis adds an age cutoff. Zero or a negative value applies no age
		// filter and returns every candidate regardless of creation date.
		if(olderThanMillis > 0){
			long now = System.currentTimeMillis();
			Log.i(LOG_TAG, "now " + now);
			
			Log.i(LOG_TAG, "olderThanMillis " + olderThanMillis);
			Log.i(LOG_TAG, "now - olderThanMillis " + (now - olderThanMillis));
			 
			// The cutoff is appended last because its placeholder comes after the four in
			// baseFilter. For example, if now = 10,000,000 and olderThanMillis = 3,600,000, the
			// cutoff is 6,400,000, and only items created before that instant are kept.
			args.add(String.valueOf(now - olderThanMillis));
			
			// The check is written as "cutoff > creationdate", so an item created exactly at the
			// cutoff is excluded.
			whereClause = baseFilter + " AND (?" + "  > " + KEY_WORKOUT_DATE + ")";

		}else{
			whereClause = baseFilter;
		}
		
		// Bought plans first, then newest workouts first
		String query = "SELECT "
				+ KEY_WORKOUT_PLAN_CATEGORY + ", " 
				+ KEY_WORKOUT_PLAN_SYNC_TIMESTAMP + ", " 
				+ KEY_WORKOUT_PLAN_EXT_ID + ", "
				+ KEY_ROWID + ", "
				+ WORKOUT_ITEM_W_SESSION_EXTERNAL_ID 
				+ " FROM "
				+ TABLE_WORKOUT_ITEM 
				+ " JOIN " + TABLE_WORKOUT_SESSION 
				+ " ON " + TABLE_WORKOUT_ITEM	+ "." + KEY_WORKOUT_SESSION_ID + " = " + TABLE_WORKOUT_SESSION	+ "." + KEY_WORKOUT_SESSION_ID
				+ " JOIN " + TABLE_WORKOUT_GROUP
				+ " ON " + KEY_WORKOUT_SESSION_WGROUP_ID + " = " + WORKOUT_GROUP_ID
				+ " JOIN " + TABLE_WORKOUT_PLAN
				+ " ON " + WORKOUT_GROUP_WPLAN_ID + " = " + KEY_WORKOUT_PLAN_WPLAN_ID
				+ " WHERE " + whereClause
				+ " ORDER BY CASE "
				+ "WHEN " + KEY_WORKOUT_PLAN_CATEGORY + " LIKE '" + WorkoutPlan.Category.BOUGHT.getCategory() +"' THEN '1'"
				+ " ELSE '2'"
				+ " END"
				+ ", creationdate  DESC;";

		// Selection arguments are bound as strings. SQLite's type affinity compares them against
		// the integer columns.
		String[] selectionArgs = (String[]) args.toArray(new String[args.size()]);
		Cursor mCursor = mDb.rawQuery(query, selectionArgs);
		
		// With no match this returns Collections.emptyList(), which cannot be modified. The other
		// list readers here return an ArrayList instead.
		if(mCursor.getCount() == 0 || !mCursor.moveToFirst()){
			mCursor.close();
			return Collections.<UnsyncResultReference>emptyList();
		}
		
	    List<UnsyncResultReference> workoutItemIdList =	new ArrayList<UnsyncResultReference>(mCursor.getCount());
		
	    do{
	    	UnsyncResultReference ref = new UnsyncResultReference();
	    	// Columns are looked up by name rather than position, so reordering the SELECT list
	    	// does not shift these reads.
	    	ref.setWorkoutPlanExtId(mCursor.getLong(mCursor.getColumnIndex(KEY_WORKOUT_PLAN_EXT_ID)));
	    	// Category.valueOf throws if the stored category text is not exactly an enum constant
	    	// name.
	    	ref.setWorkoutPlanCategory(WorkoutPlan.Category.valueOf(mCursor.getString(mCursor.getColumnIndex(KEY_WORKOUT_PLAN_CATEGORY))));
	    	ref.setWorkoutPlanSyncTimestamp(mCursor.getLong(mCursor.getColumnIndex(KEY_WORKOUT_PLAN_SYNC_TIMESTAMP)));
	    	ref.setWorkoutItemId(mCursor.getLong(mCursor.getColumnIndex(KEY_ROWID)));
	    	ref.setWorkoutItemWorkoutSessionExtId(mCursor.getLong(mCursor.getColumnIndex(WORKOUT_ITEM_W_SESSION_EXTERNAL_ID)));
	    	workoutItemIdList.add(ref);
	    }while(mCursor.moveToNext());
	    
	    mCursor.close();
	    
    	return workoutItemIdList;
    }
	

	
	private List<WorkoutItem> getWorkoutItemList(long wsessionExtId,boolean sync,SQLiteDatabase db)
	{
		// The sync flag is bound as "1" or "0" to match how the boolean columns are stored.
		String[] args={String.valueOf(wsessionExtId),sync ? "1" : "0"};
		Cursor c=db.query(true, "workoutItem", new String[] {"_id","name","creationdate","duration","pausetime"
				,"distance","avgspeed","maxspeed","minspeed","avgaltitude","maxaltitude","minaltitude"
				,"description","pointsoffset","isfreeworkout","calories","wsession_id","deleted","sync","external_id","wsession_ext_id"
				,"avg_hr","min_hr","max_hr", "is_unstructured"}, "wsession_ext_id = ? AND sync = ?", args, null, null,
         null, null);	
		// When no rows match, the cursor is closed and an empty list is returned, never null.
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutItem>(0);
        }
		// The list is presized to the row count, so it holds exactly one item per row.
		List<WorkoutItem> wiList=new ArrayList<WorkoutItem>(c.getCount());
		do{
			long itemid=c.getLong(0);
			String name=c.getString(1);
			Date creationdate=new Date(c.getLong(2));
			long duration=c.getLong(3);
			long pauseTime = c.getLong(4);
			double distance =c.getDouble(5);
			double avgspeed=c.getDouble(6);
			double maxspeed=c.getDouble(7);
			double minspeed=c.getDouble(8);
			double avgaltitude=c.getDouble(9);
			double maxaltitude=c.getDouble(10);
			double minaltitude=c.getDouble(11);
			String description=c.getString(12);
			long pointsoffset=c.getLong(13);
			// Only a stored 1 counts as true. Any other value, including NULL read as 0, gives
			// false.
			boolean isFreeWorkout=((c.getInt(14)==1) ? true:  false);
			int calories=c.getInt(15);
			long wstessionId=c.getLong(16);
			boolean deleted=((c.getInt(17)==1) ? true:  false);
			boolean sync_=((c.getInt(18)==1) ? true:  false);
			long external_id=c.getLong(19);
			long wsessioneExtId=c.getLong(20);
			double avgHr=c.getDouble(21);
			int minhr=c.getInt(22);
			int maxhr=c.getInt(23);
			boolean isUnstructured=c.getInt(24)==1 ? true:false;				
			WorkoutItem wi=new WorkoutItem(itemid,name,creationdate,duration,pauseTime,distance,avgspeed,maxspeed,minspeed,
					avgaltitude,maxaltitude,minaltitude,description,pointsoffset,isFreeWorkout,calories,wstessionId,
					deleted,sync_,external_id,wsessioneExtId,avgHr,minhr,maxhr,isUnstructured);				
			wiList.add(wi);
			}while(c.moveToNext());	
		c.close();
		return wiList;		
	}
			
	private WorkoutPlan getWorkoutPlanById(long rowId,SQLiteDatabase db){
		String[] args={String.valueOf(rowId)};
		Cursor c=db.query(true, "workout_plan", new String[] {"wplan_id","wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur"
				, "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", 
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session"
				, "wplan_lastmodified", "wplan_trainer_id","wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, 
				"wplan_id = ?", args, null, null,
         null, null);
		
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            // A missing row is reported by throwing, not by returning null. Callers must expect
            // the exception.
            throw new SQLException("No element found for row: " + rowId);
         }
		
		long wplanId=c.getLong(0);
		long wplanExtId=c.getLong(1);
		// Dates are stored as epoch milliseconds. A NULL column reads as 0, which becomes the
		// epoch.
		Date wplanDate=new Date(c.getLong(2));
		String wPlanName=c.getString(3);
		int wplanScheduledDuration=c.getInt(4);
		// valueOf needs the stored text to be exactly an enum constant name. Any other text throws
		// IllegalArgumentException, and a NULL column throws NullPointerException.
		WorkoutPlan.Type wplanType=WorkoutPlan.Type.valueOf(c.getString(5));
		boolean wplanReadOnly=((c.getInt(6)==1) ? true:  false);
		String wplanReferencePace=c.getString(7);
		String wplanRacetime=c.getString(8);
		double wplanDistance=c.getDouble(9);
		String wplanDescription=c.getString(10);
		// Same rule as the type: the stored category must be an exact Category constant name.
		WorkoutPlan.Category wplanCategory=WorkoutPlan.Category.valueOf(c.getString(11));
		boolean wplanDeleted=((c.getInt(12)==1) ? true:  false);
		boolean wplanSync=((c.getInt(13)==1) ? true:  false);
		long wplanNextSession=c.getLong(14);
		Date wplanLastmodified=new Date(c.getLong(15));
		long wplanTrainerId=c.getLong(16);
		long wplanRequestId=c.getLong(17);
		Date wplanTrainingStartDate=new Date(c.getLong(18));
		long wplanSyncTimestamp=c.getLong(19);
		
		
		c.close();
		return new WorkoutPlan(wplanId,wplanExtId, wplanDate, wPlanName, wplanScheduledDuration, wplanType, 
				wplanReadOnly, wplanReferencePace, wplanRacetime, wplanDistance, wplanDescription, wplanCategory, 
				wplanDeleted, wplanSync, wplanNextSession, wplanLastmodified,wplanTrainerId,wplanRequestId, wplanTrainingStartDate, wplanSyncTimestamp);		
	}
	
	private List<WorkoutPlan> getWorkoutPlanByNameDistanceRaceTime(String wplan_name,double wplan_distance, String wplan_race_time,SQLiteDatabase db){
	
		// Only the name is wrapped in "%", so it matches anywhere in wplan_name. The race time has
		// no wildcards, so it must match the whole stored value. The distance is bound as text
		// from String.valueOf, for example 10.0 becomes "10.0".
		String[] args={"%" + wplan_name + "%",String.valueOf(wplan_distance),wplan_race_time};
		Cursor c=db.query(true, "workout_plan", new String[] {"wplan_id","wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur"
				, "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", 
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session"
				, "wplan_lastmodified", "wplan_trainer_id","wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, 
				"wplan_name LIKE ? AND wplan_distance = ? AND wplan_race_time LIKE ?", args, null, null,
         null, null);
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutPlan>(0);
        }
		List<WorkoutPlan> wplanList=new ArrayList<WorkoutPlan>(c.getCount());
		do{
			long wplanId=c.getLong(0);
			long wplanExtId=c.getLong(1);
			Date wplanDate=new Date(c.getLong(2));
			String wPlanName=c.getString(3);
			int wplanScheduledDuration=c.getInt(4);
			WorkoutPlan.Type wplanType=WorkoutPlan.Type.valueOf(c.getString(5));
			boolean wplanReadOnly=((c.getInt(6)==1) ? true:  false);
			String wplanReferencePace=c.getString(7);
			String wplanRacetime=c.getString(8);
			double wplanDistanceDb=c.getDouble(9);
			String wplanDescription=c.getString(10);
			WorkoutPlan.Category wplanCategory=WorkoutPlan.Category.valueOf(c.getString(11));
			boolean wplanDeleted=((c.getInt(12)==1) ? true:  false);
			boolean wplanSync=((c.getInt(13)==1) ? true:  false);
			long wplanNextSession=c.getLong(14);
			Date wplanLastmodified=new Date(c.getLong(15));
			long wplanTrainerId=c.getLong(16);
			long wplanRequestId=c.getLong(17);
			Date wplanTrainingStartDate=new Date(c.getLong(18));
			long wplanSyncTimestamp=c.getLong(19);
			wplanList.add(new WorkoutPlan(wplanId,wplanExtId, wplanDate, wPlanName, wplanScheduledDuration, wplanType, 
					wplanReadOnly, wplanReferencePace, wplanRacetime, wplanDistanceDb, wplanDescription, wplanCategory, 
					wplanDeleted, wplanSync, wplanNextSession, wplanLastmodified,wplanTrainerId,wplanRequestId, wplanTrainingStartDate, wplanSyncTimestamp));
		}while (c.moveToNext());
		c.close();
		return wplanList;
	}
	
	private int getWorkoutPlanCountByNameAndReadOnlyStatus(String wplan_name,boolean wplan_readonly,SQLiteDatabase db) {
		int wplanCount=0;		
		String sql="select count(*) from workout_plan where wplan_name LIKE ? AND wplan_readonly = ?";
		// The pattern gets only a trailing "%", so this counts plans whose name starts with
		// wplan_name, not names that merely contain it. The boolean is bound as "1" or "0", the
		// same encoding the readers decode.
		String[] args={wplan_name + "%",String.valueOf(wplan_readonly ? 1 : 0)};
		Cursor c=db.rawQuery(sql, args);
		// count(*) always returns exactly one row, even when nothing matches, so the result is
		// read without checking for an empty cursor.
		c.moveToFirst();
		wplanCount=c.getInt(0);
		c.close();
		Log.d(LOG_TAG, "WorkoutPlan count" + wplanCount);		
		return wplanCount;
	}
	
		private List<Long> getWorkoutPlanIdListToBeSync(long diff,SQLiteDatabase db){
		
		List<String> argList=new ArrayList<String>(3);
		argList.add("0");	
		int count=WorkoutPlan.Category.PLANS_CAT_WEB_SERVICE_GENERATED.size();
		for(int i=0;i<count;i++){
			argList.add(WorkoutPlan.Category.PLANS_CAT_WEB_SERVICE_GENERATED.get(i).getCategory());
		}
		// unsynced plans, excluding categories generated by the web service
		String whereClause="wplan_sync = ? AND wplan_category NOT IN (" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";		
		if(diff > 0){
			// The cutoff is now minus diff. For example, diff = 86400000 keeps only plans whose
			// wplan_date is more than one day in the past. With diff <= 0 there is no date filter
			// at all.
			long futurDate=System.currentTimeMillis()-diff;			
			// This argument is appended after the category arguments because its "?" comes last in
			// the where clause. Binding is by position.
			argList.add(String.valueOf(futurDate));
			whereClause+=" AND (?  > wplan_date)";					
		}
		String args[]=new String[argList.size()];
		argList.toArray(args);
		Cursor c=db.query(true, "workout_plan", new String[] {"wplan_id"}, whereClause, args, null, null,
				"wplan_date DESC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
			return new ArrayList<Long>(0);
		}
		List<Long> wplanIdList=new ArrayList<Long>(c.getCount());
		do{					
			// The column is looked up by name, so changing the projection order does not affect
			// this read.
			wplanIdList.add(c.getLong(c.getColumnIndex("wplan_id")));			
		}while(c.moveToNext());	
		c.close();
		return wplanIdList;
	
	}

	private WorkoutPlan getWorkoutPlanWithHierarchy(long wplanId,SQLiteDatabase db)
	{
		WorkoutPlan wp;
		try{
			// All plan, group and session reads run inside one transaction, so the whole hierarchy
			// is read together. If any step throws, setTransactionSuccessful is skipped and the
			// finally block still ends the transaction.
			db.beginTransaction();			
			wp=getWorkoutPlanById(wplanId);			
			List<Long> wgroupListId=getWorkoutGroupIdListByPlanId(wplanId);
			List<WorkoutGroup> wgList=new ArrayList<WorkoutGroup>(wgroupListId.size());
			for(long groupId : wgroupListId){
				WorkoutGroup wg=getWorkoutGroupWithHierarchy(groupId);
				wgList.add(wg);
			}
			// The groups are attached in the order of the id list returned for the plan.
			wp.setWplan_wgroupList(wgList);
			db.setTransactionSuccessful();
		} finally {				
			db.endTransaction();
		}
		return wp;
	}
	
	private List<WorkoutPlan> getWorkoutPlansFilteredByCategoryAndType(SQLiteDatabase db,boolean isSortDesc,WorkoutPlan.Category category,WorkoutPlan.Type wplanType,WorkoutPlan.Type wplanType2){
		String order=isSortDesc ? "DESC" : "ASC";
		// Only rows with wplan_deleted = 0 are returned, and only those whose type is one of the
		// two types passed in.
		String sql="wplan_deleted=? and wplan_category=? and (wplan_type=? or wplan_type=?)";
		String args[]={String.valueOf(0), category.getCategory(),wplanType.getType(),wplanType2.getType()};
		Cursor c=db.query("workout_plan",new String[] {"wplan_id","wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur"
				, "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", 
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session"
				, "wplan_lastmodified", "wplan_trainer_id","wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, 
				sql, args, null, null,
         "wplan_date " + order);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutPlan>(0);
        }
		ArrayList<WorkoutPlan> wpList=new ArrayList<WorkoutPlan>();
		
		do{
			long wplanId=c.getLong(0);
			long wplanExtId=c.getLong(1);
			Date wplanDate=new Date(c.getLong(2));
			String wPlanName=c.getString(3);
			int wplanScheduledDuration=c.getInt(4);
			WorkoutPlan.Type wplanTypeDb=WorkoutPlan.Type.valueOf(c.getString(5));
			boolean wplanReadOnly=((c.getInt(6)==1) ? true:  false);
			String wplanReferencePace=c.getString(7);
			String wplanRacetime=c.getString(8);
			double wplanDistance=c.getDouble(9);
			String wplanDescription=c.getString(10);
			WorkoutPlan.Category wplanCategory=WorkoutPlan.Category.valueOf(c.getString(11));
			boolean wplanDeleted=((c.getInt(12)==1) ? true:  false);
			boolean wplanSync=((c.getInt(13)==1) ? true:  false);
			long wplanNextSession=c.getLong(14);
			Date wplanLastmodified=new Date(c.getLong(15));
			long wplanTrainerId=c.getLong(16);
			long wplanRequestId=c.getLong(17);
			Date wplanTrainingStartDate=new Date(c.getLong(18));
			long wplanSyncTimestamp=c.getLong(19);
			wpList.add(new WorkoutPlan(wplanId,wplanExtId, wplanDate, wPlanName, wplanScheduledDuration, wplanTypeDb, 
					wplanReadOnly, wplanReferencePace, wplanRacetime, wplanDistance, wplanDescription, wplanCategory, 
					wplanDeleted, wplanSync, wplanNextSession, wplanLastmodified, wplanTrainerId, wplanRequestId, wplanTrainingStartDate, wplanSyncTimestamp));
		}while(c.moveToNext());
		c.close();
		return wpList;
	}
	
	private ArrayList<Long> getWorkoutPlansIdFilteredByCategory(SQLiteDatabase db,boolean isSortDesc,WorkoutPlan.Category category){
		String order=isSortDesc ? "DESC" : "ASC";
		String sql="wplan_deleted=? and wplan_category=? and (wplan_type=? or wplan_type=?)";
		// Unlike the type-filtered reader, the two types here are fixed to PLAN and
		// SIMPLE_WORKOUT, and the rows are ordered by name, not by date.
		String args[]={String.valueOf(0), category.getCategory(),WorkoutPlan.Type.PLAN.getType(),WorkoutPlan.Type.SIMPLE_WORKOUT.getType()};
		Cursor c=db.query("workout_plan",new String[] {"wplan_id"}, sql, args, null, null,
				"wplan_name " + order);
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<Long>(0);
        }
		ArrayList<Long> wpIdList=new ArrayList<Long>();
		
		do{
			wpIdList.add(c.getLong(c.getColumnIndex("wplan_id")));
		}while(c.moveToNext());
		c.close();
		return wpIdList;
	}
		
	
	private WorkoutRepetition getWorkoutRepetitionById(long rowId,SQLiteDatabase db){
		String[] args={String.valueOf(rowId)};
		Cursor c=db.query(true, "workout_repetition", new String[] {"wrepetition_id","wrepetition_wsession_id"
				,"wrepetition_external_id","wrepetition_number", "wrepetition_description","wrepetition_seq","wrepetition_deleted",
				"wrepetition_sync","wrepetition_wsession_ext_id"}, "wrepetition_id = ?", args, null, null,
         null, null);
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            throw new SQLException("No element found for row: " + rowId);
         }
		WorkoutRepetition wp;
		long wrepetitionId=c.getLong(0);
		long wrepetitionWsessionId=c.getLong(1);
		long wrepetitionExternalId=c.getLong(2);
		int wrepetitionNumber=c.getInt(3);
		String wrepetitionDescription=c.getString(4);
		int wrepetitionSeq=c.getInt(5);
		boolean wrepetitionDeleted=((c.getInt(6)==1) ? true:  false);
		boolean wrepetitionSync=((c.getInt(7)==1) ? true:  false);
		long wrepetitionWsessionExtId=c.getLong(8);
		
		wp=new WorkoutRepetition(wrepetitionId, wrepetitionWsessionId, wrepetitionExternalId, 
				wrepetitionNumber,wrepetitionDescription, wrepetitionSeq, wrepetitionDeleted, 
				wrepetitionSync, wrepetitionWsessionExtId);		
		c.close();
		return wp;	
	}
	
	private List<Long> getWorkoutRepetitionIdListBySessionId(long wsessionId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(wsessionId)};
		Cursor c=db.query(true, "workout_repetition", new String[] {"wrepetition_id"}, 
				"wrepetition_wsession_id = ?", args, null, null,
       "wrepetition_seq ASC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<Long>(0);
        }
		List<Long> wrepetitionIdList=new ArrayList<Long>(c.getCount());
		do{
			wrepetitionIdList.add(c.getLong(0));	
			}while(c.moveToNext());	
		c.close();		
		return wrepetitionIdList;
	}
	
	private List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long wsessionId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(wsessionId)};
		Cursor c=db.query(true, "workout_repetition", new String[] {"wrepetition_id","wrepetition_wsession_id"
				,"wrepetition_external_id","wrepetition_number", "wrepetition_description","wrepetition_seq","wrepetition_deleted",
				"wrepetition_sync","wrepetition_wsession_ext_id"}, "wrepetition_wsession_id = ?", args, null, null,
       "wrepetition_seq ASC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutRepetition>(0);
        }
		List<WorkoutRepetition> wrepetitionList=new ArrayList<WorkoutRepetition>(c.getCount());
		do{
			long wrepetitionId=c.getLong(0);
			long wrepetitionWsessionId=c.getLong(1);
			long wrepetitionExternalId=c.getLong(2);
			int wrepetitionNumber=c.getInt(3);
			String wrepetitionDescription=c.getString(4);
			int wrepetitionSeq=c.getInt(5);
			boolean wrepetitionDeleted=((c.getInt(6)==1) ? true:  false);
			boolean wrepetitionSync=((c.getInt(7)==1) ? true:  false);
			long wrepetitionWsessionExtId=c.getLong(8);
			wrepetitionList.add(new WorkoutRepetition(wrepetitionId, wrepetitionWsessionId, 
					wrepetitionExternalId, wrepetitionNumber,wrepetitionDescription, wrepetitionSeq, 
					wrepetitionDeleted, wrepetitionSync, wrepetitionWsessionExtId));	
		}while(c.moveToNext());	
		c.close();
		return wrepetitionList;	
	}
	
	private WorkoutSelected getWorkoutSelected(SQLiteDatabase db)
	{
		// There is no filter and no ordering, so when several rows exist only the first one the
		// query returns is used. An empty table throws.
		Cursor c=db.query(true, "workout_selected", new String[] {"wselected_id", "wselected_wplanid"}, null, null, null, null, null, null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            throw new SQLException("No element found");
         }
		long wselectedId=c.getLong(0);
		long wselecteWorkoutPlanId=c.getLong(1);
		c.close();
		return new WorkoutSelected(wselectedId, wselecteWorkoutPlanId);
	}
	
	private WorkoutSelected getWorkoutSelectedById(long rowId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(rowId)};
		// Looks up by the row's own id. The returned object also carries the plan id stored in
		// that row.
		Cursor c=db.query(true, "workout_selected", new String[] {"wselected_id", "wselected_wplanid"} , "wselected_id = ?", args, null, null,
          null, null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            throw new SQLException("No element found for row: " + rowId);
        }
		long wselectedId=c.getLong(0);
		long wselectedWorkoutPlanId=c.getLong(1);
		c.close();
		return new WorkoutSelected(wselectedId, wselectedWorkoutPlanId);		
	}

	
	private WorkoutSession getWorkoutSessionById(long rowId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(rowId)};		
		Cursor c=db.query(true, "workout_session", new String[] {"wsession_id"
				,"wsession_wgroup_id","wsession_external_id","wsession_name", "wsession_description"
				,"wsession_creation_time","wsession_done","wsession_seq","wsession_deleted","wsession_sync"
				,"wsession_wgroup_ext_id"}, "wsession_id = ?", args, null, null,
	         null, null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
	           throw new SQLException("No element found for row: " + rowId);
	        }		
		WorkoutSession wp;
		
			long wsessionId=c.getLong(0);
			long wSessionWGroupId=c.getLong(1);
			long wSessionExternalId=c.getLong(2);
			String  wSessionName=c.getString(3);
			String wSessionDescription=c.getString(4);
			Date wSessionCreationTime=new Date(c.getLong(5));
			// wsession_done is kept as an int, not converted to a boolean. The done count treats
			// any value above zero as done.
			int wSessionDone=c.getInt(6);
			int wSessionSeq=c.getInt(7);
			boolean wSessionDeleted=((c.getInt(8)==1) ? true:  false);
			boolean wSessionSync=((c.getInt(9)==1) ? true:  false);
			long wSessionWSessionExtId=c.getLong(10);
					
			wp=new WorkoutSession(wsessionId, wSessionWGroupId, wSessionExternalId, 
					wSessionName,wSessionDescription, wSessionCreationTime, wSessionDone, wSessionSeq, 
					wSessionDeleted, wSessionSync, wSessionWSessionExtId);			
		
		c.close();
		return wp;	
	}
	
	private int getWorkoutSessionDoneCountByGroupId(long wgroupId,SQLiteDatabase db) {
		int res=0;
		String[] args={String.valueOf(wgroupId),String.valueOf(0)};		
		Cursor c=db.query(true, "workout_session", new String[] {"wsession_id"}, 
				"wsession_wgroup_id = ? AND wsession_deleted = ? AND wsession_done > 0", args, null, null,
         null, null);
		// The result is the number of matching rows in the cursor. Only non-deleted sessions with
		// wsession_done above zero are counted.
		res=c.getCount();
		c.close();			
		return res;
	}


	private List<WorkoutSession> getWorkoutSessionListByGroupId(long wgroupId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(wgroupId)};		
		Cursor c=db.query(true, "workout_session", new String[] {"wsession_id"
				,"wsession_wgroup_id","wsession_external_id","wsession_name", "wsession_description"
				,"wsession_creation_time","wsession_done","wsession_seq","wsession_deleted","wsession_sync"
				,"wsession_wgroup_ext_id"}, "wsession_wgroup_id = ?", args, null, null,
	         "wsession_seq ASC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
	           return new ArrayList<WorkoutSession>(0);
	        }		
		List<WorkoutSession> wsList=new ArrayList<WorkoutSession>(c.getCount());
		do{
			long wsessionId=c.getLong(0);
			long wSessionWGroupId=c.getLong(1);
			long wSessionExternalId=c.getLong(2);
			String  wSessionName=c.getString(3);
			String wSessionDescription=c.getString(4);
			Date wSessionCreationTime=new Date(c.getLong(5));
			int wSessionDone=c.getInt(6);
			int wSessionSeq=c.getInt(7);
			boolean wSessionDeleted=((c.getInt(8)==1) ? true:  false);
			boolean wSessionSync=((c.getInt(9)==1) ? true:  false);
			long wSessionWSessionExtId=c.getLong(10);
			WorkoutSession wp=new WorkoutSession(wsessionId, wSessionWGroupId, wSessionExternalId, 
					wSessionName,wSessionDescription, wSessionCreationTime, wSessionDone, wSessionSeq, 
					wSessionDeleted, wSessionSync, wSessionWSessionExtId);
			wsList.add(wp);
		}while(c.moveToNext());		
		c.close();
		return wsList;	
	}
	


    /**
     * SQL database the one which is being used in the app
     */


    /**
     * Reads and writes inside a single transaction so the increment of wsession_done cannot be
     * lost between the read and the update. An exception propagates after endTransaction rolls
     * back.
     */
    private boolean incrementWorkoutSessionDoneCounterByOne(long sessionId, SQLiteDatabase db){
        boolean isRowUpdated = false;

        try {
            db.beginTransaction();
            WorkoutSession workoutSession = getWorkoutSessionById(sessionId, db);
            workoutSession.setWsession_done(workoutSession.getWsession_done() + 1);
            isRowUpdated = updateWorkoutSession(workoutSession);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        return isRowUpdated;
    }

    /**
     * Walks session, then group, then plan, and compares the plan type to FREE ignoring case. Any
     * exception, such as a missing row along the chain, is printed and the method returns false.
     */
    private boolean isFreeWorkout(long sessionId, SQLiteDatabase db){
        boolean isFreeType = false;
        try {
            db.beginTransaction();
            WorkoutSession session = getWorkoutSessionById(sessionId);
            WorkoutGroup group = getWorkoutGroupById(session.getWsession_wgroup_id());
            WorkoutPlan workoutPlan = getWorkoutPlanById(group.getWgroup_wplan_id());
            isFreeType = WorkoutPlan.Type.FREE.getType().equalsIgnoreCase(workoutPlan.getWplan_type().getType().toString());
            db.setTransactionSuccessful();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        return isFreeType;
    }

    /**
     * Applies the server's reply to a sent result inside one transaction on this.db. The local
     * item is marked synced with the server id, and the dashboard is set to the server totals plus
     * whatever local workouts are still unsynced and not deleted. On any early return,
     * setTransactionSuccessful is never reached, so endTransaction rolls back the work already
     * done.
     */
    private void manageSentResultResponse(long localResultId, ResultsResponse resultResponse, SQLiteDatabase db){
        try {
            this.db.beginTransaction();
            List<ResultResponseIdMapping> idList = resultResponse.getIdList();
            ResultResponseIdMapping mapping = null;

            if (idList != null && !idList.isEmpty()) {
                // Only the first mapping is used, and it must carry the same local id that was
                // sent. Otherwise nothing is changed.
                mapping = idList.get(0);
            }

            if (mapping == null) {
                Log.e(LOG_TAG, "No mapping between local and external workoutItem identifiers found = " + localResultId);
                return;
            } else if (mapping.getClientLocalId() != localResultId) {
                Log.e(LOG_TAG, "Local and external workoutItem identifier mismatch for: " + localResultId);
                return;
            }

            int updatedItems = updateWorkoutItemSyncStatus(localResultId, mapping.getServerLocalId(), true, db);
            if (updatedItems == 0) {
                Log.e(LOG_TAG, "It has not been possible to update the WorkoutItem with external workout session identifier = " + localResultId);
                return;
            }

            Log.i(LOG_TAG, "refreshDashboard - updateWorkoutItemSyncStatus: " + updatedItems);

            AggregatedStatistics localAggregatedStats = getAggregatedStatsNotDeletedNotSyncWorkouts(db);

            Log.i(LOG_TAG, "refreshDashboard - localAggregatedStats: " + localAggregatedStats);

            // The new totals are the server totals plus the local unsynced totals. For example, 10
            // workouts on the server plus 2 unsynced local ones gives 12.
            long newTotalWorkouts = localAggregatedStats.getTotalWorkouts() + resultResponse.getTotalWorkouts();
            long newTotalTime = localAggregatedStats.getTotalTime() + resultResponse.getTotalTime();
            int newTotalCalories = localAggregatedStats.getTotalBurnedKcalories() + resultResponse.getTotalCalories();
            double newTotalDistance = localAggregatedStats.getTotalDistance() + resultResponse.getTotalDistance();

            //Retrieve the DashBoardItem
            DashBoard dashBoard = getDashBoardItem(db);
            //Set new values
            dashBoard.setTotalWorkouts(newTotalWorkouts);
            dashBoard.setTotalTime(newTotalTime);
            dashBoard.setTotalCalories(newTotalCalories);
            dashBoard.setTotalDistance(newTotalDistance);

            boolean isSuccessful = updateDashBoardItem(dashBoard, db);
            Log.i(LOG_TAG, "refreshDashboard - updateDashBoardItem: " + isSuccessful);

            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Copies the server ids from a sent workout plan down the whole tree: plan, then groups,
     * sessions, repetitions and activities. It also points the dependent workout items, point
     * items and activity results from the client ids to the server ids. Everything runs in one
     * transaction on this.db, and every early return rolls the whole tree back.
     */
    private void manageSentWorkoutPlanResponse(WorkoutPlan workoutPlan, WorkoutSendResponse workoutSendResponse, SQLiteDatabase db) {
        try
        {
            this.db.beginTransaction();

            long localWorkoutPlanExternalId = workoutPlan.getWplan_external_id();
            long remoteWorkoutPlanExternalId = workoutSendResponse.getWplanId();
            // An external id of 0 means the plan has never been synced. Any other id must match
            // the one the server returned, otherwise the plan is left untouched.
            if (localWorkoutPlanExternalId != 0 && localWorkoutPlanExternalId != remoteWorkoutPlanExternalId) {
                Log.e(LOG_TAG, "A conflict has been detected! Do not update.");
                CrashReporter.logError("A conflict has been detected! Do not update." +
                        localWorkoutPlanExternalId + " ", null);
                return;
            }
            Log.d(LOG_TAG, "Update allowed - localWorkoutPlanExternalId " + localWorkoutPlanExternalId +
                    " remoteWorkoutPlanExternalId " + remoteWorkoutPlanExternalId);
            workoutPlan.setWplan_external_id(remoteWorkoutPlanExternalId);
            workoutPlan.setWplan_sync_timestamp(workoutSendResponse.getWplanSyncTimestamp());
            workoutPlan.setWplan_sync(true);
            if (!updateWorkoutPlan(workoutPlan, db)) {
                Log.e(LOG_TAG, "Error updating the workout plan");
                return;
            }

            List<WorkoutSendResponseGroupIdMapping> groupIdList = workoutSendResponse.getGroupsIdList();
            for (WorkoutSendResponseGroupIdMapping groupIdMapping : groupIdList) {
                long group_client_id = groupIdMapping.getClientGroupId();
                long group_server_id = groupIdMapping.getServerGroupId();

                int updatedGroupExtIds = updateWorkoutGroupExternalIds(group_client_id, group_server_id, remoteWorkoutPlanExternalId, db);

                // Each client id should match at most one row. More than one aborts and rolls
                // back. Zero updated rows is accepted and processing continues.
                if (updatedGroupExtIds > 1) {
                    Log.e(LOG_TAG, "More than one group updated. Updated groups: " + updatedGroupExtIds);
                    return;
                }

                List<WorkoutSendResponseSessionIdMapping> sessionIdList = groupIdMapping.getSessionsIdList();
                for (WorkoutSendResponseSessionIdMapping sessionIdMapping : sessionIdList) {
                    long session_client_id = sessionIdMapping.getClientSessionId();
                    long session_server_id = sessionIdMapping.getServerSessionId();

                    // A session records its group's server id, and each child below it is linked
                    // the same way by its parent's server id, so parents have to be mapped before
                    // their children.
                    int updatedSessionExtIds = updateWorkoutSessionExternalIds(session_client_id, session_server_id, groupIdMapping.getServerGroupId(), db);
                    if (updatedSessionExtIds > 1) {
                        Log.e(LOG_TAG, "More than one session updated. Updated sessions: " + updatedSessionExtIds);
                        return;
                    }

                    //Now all the workout items who are yet pointing to "session_client_id" in their wsession_externalID have to be updated with "session_server_id"
                    updateWorkoutItemWorkoutSessionExternalId(session_client_id, session_server_id, db);

                    List<WorkoutSendResponseRepetitionIdMapping> repetitionIdList = sessionIdMapping.getRepetitionsIdList();
                    for (WorkoutSendResponseRepetitionIdMapping repetitionIdMapping : repetitionIdList) {
                        int updatedRepetitionExtIds = updateWorkoutRepetitionExternalIds(repetitionIdMapping.getClientRepetitionId(), repetitionIdMapping.getServerRepetitionId(), sessionIdMapping.getServerSessionId(), db);

                        if (updatedRepetitionExtIds > 1) {
                            Log.e(LOG_TAG, "More than one repetition updated. Updated repetitions: " + updatedRepetitionExtIds);
                            return;
                        }

                        List<WorkoutSendResponseActivityIdMapping> activityIdList = repetitionIdMapping.getActivityIdList();
                        for (WorkoutSendResponseActivityIdMapping activityIdMapping : activityIdList) {
                            long activity_client_id = activityIdMapping.getClientActivityId();
                            long activity_server_id = activityIdMapping.getServerActivityId();

                            int updatedActivityExtIds = updateWorkoutActivityExternalIds(activity_client_id, activity_server_id, repetitionIdMapping.getServerRepetitionId(), db);

                            if (updatedActivityExtIds > 1) {
                                Log.e(LOG_TAG, "More than one activity updated. Updated activities: " + updatedActivityExtIds);
                                return;
                            }

                            //Now all the point items who are yet pointing to "activity_client_id" in their wactivity_external_id have to be updated with "activity_server_id"
                            updatePointItemWorkoutActivityExternalId(activity_client_id, activity_server_id, db);

                            //Now all the WorkoutActivityResult objects who are yet pointing to "activity_client_id" in their wactivity_external_id have to be updated with "activity_server_id"
                            updateWorkoutActivityResultActivityExternalId(activity_client_id, activity_server_id, db);
                            //End of the activity loop
                        }
                        //End of the repetition loop
                    }
                    //End of the session loop
                }
                //End of the group loop
            }
            this.db.setTransactionSuccessful();
        }
        finally {
            this.db.endTransaction();
        }
    }

    private boolean updateDashBoardItem(DashBoard db_values, SQLiteDatabase db) {
        // The row is matched by the dashboard id. The method returns true when at least one row
        // changed.
        String[] args = {String.valueOf(db_values.getId())};

        ContentValues values = new ContentValues();
        values.put("total_workouts", db_values.getTotalWorkouts());
        values.put("total_time", db_values.getTotalTime());
        values.put("total_calories", db_values.getTotalCalories());
        values.put("total_distance", db_values.getTotalDistance());

        int updatedRows = db.update("dashboard", values, "_id = ?", args);

        return updatedRows > 0;
    }

    @Deprecated
    private boolean updateDoneVsPlannedResultItem(DoneVsPlannedResultItem item, SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put("distanceplanned",  item.getDistancePlanned());
        cv.put("distancedone",     item.getDistanceDone());
        cv.put("speedplanned",     item.getSpeedPlanned());
        cv.put("speeddone",        item.getSpeedDone());
        cv.put("timeplanned",      item.getTimePlanned());
        cv.put("timedone",         item.getTimeDone());
        cv.put("wactivity_id",     item.getWactivityId());
        cv.put("deleted",          item.isDeleted());
        cv.put("sync",             item.isSync());
        cv.put("external_id",      item.getExternalId());
        cv.put("wactivity_ext_id", item.getWactivity_ext_id());
        cv.put("witem_ext_id",     item.getWitem_ext_id());

        // Matches the row by its id placed straight into the where clause, with no bound
        // arguments.
        int rowNum = db.update("doneVsPlannedResultItem", cv, "_id=" + item.getId(), null);

        return (rowNum > 0);
    }

    private int updateWorkoutActivityExternalIds(long activityId, long activityExternalId, long repetitionExtId, SQLiteDatabase db) {
        String[] args = {String.valueOf(activityId)};

        ContentValues values = new ContentValues();
        values.put("wactivity_external_id", activityExternalId);
        values.put("wactivity_repetition_ext_id", repetitionExtId);
        return db.update("workout_activity", values, "wactivity_id = ?", args);
    }

    private int updateWorkoutGroupExternalIds(long wgroup_id, long wgroup_external_id, long wplan_external_id, SQLiteDatabase db) {
        String[] args = {String.valueOf(wgroup_id)};

        ContentValues values = new ContentValues();
        values.put("wgroup_external_id", wgroup_external_id);
        values.put("wgroup_wplan_ext_id", wplan_external_id);
        return db.update("workout_group", values, "wgroup_id = ?", args);
    }

    /**
     * Returns the number of rows updated. The caller treats 0 as failure.
     */
    private int updateWorkoutItemSyncStatus(long workoutItemId, long externalId, boolean syncStatus, SQLiteDatabase db) {
        String[] args = {String.valueOf(workoutItemId)};

        ContentValues values = new ContentValues();
        values.put("sync", syncStatus);
        values.put("external_id", externalId);
        return db.update("workoutItem", values, "_id = ?", args);
    }

    private boolean updateWorkoutPlan(WorkoutPlan workoutPlan, SQLiteDatabase db) {
        String[] args = {String.valueOf(workoutPlan.getWplan_id())};

        ContentValues values = new ContentValues();
        values.put("wplan_external_id",          workoutPlan.getWplan_external_id());
        // The date, last-modified and training-start date fields are stored as epoch milliseconds,
        // and all three must be non-null. The type and category are stored as their code values.
        values.put("wplan_date",                 workoutPlan.getWplan_date().getTime());
        values.put("wplan_name",                 workoutPlan.getWplan_name());
        values.put("wplan_scheduled_dur",        workoutPlan.getWplan_scheduled_dur());
        values.put("wplan_type",                 workoutPlan.getWplan_type().getType());
        values.put("wplan_readonly",             workoutPlan.isWplan_readonly());
        values.put("wplan_reference_pace",       workoutPlan.getWplan_reference_pace());
        values.put("wplan_race_time",            workoutPlan.getWplan_race_time());
        values.put("wplan_distance",             workoutPlan.getWplan_distance());
        values.put("wplan_description",          workoutPlan.getWplan_description());
        values.put("wplan_category",             workoutPlan.getWplan_category().getCategory());
        values.put("wplan_deleted",              workoutPlan.isWplan_deleted());
        values.put("wplan_sync",                 workoutPlan.isWplan_sync());
        values.put("wplan_next_session",         workoutPlan.getWplan_next_session());
        values.put("wplan_lastmodified",         workoutPlan.getWplan_lastmodified().getTime());
        values.put("wplan_trainer_id",           workoutPlan.getWplan_trainer_id());
        values.put("wplan_request_id",           workoutPlan.getWplan_request_id());

        values.put("wplan_training_start_date",  workoutPlan.getWplan_training_start_date().getTime());
        values.put("wplan_sync_timestamp",       workoutPlan.getWplan_sync_timestamp());

        int updatedRows = db.update("workout_plan", values, "wplan_id = ?", args);

        return updatedRows > 0;
    }

    private int updateWorkoutRepetitionExternalIds(long repetitionId, long external_id, long workoutSessionExternalId, SQLiteDatabase db) {
        String[] args = {String.valueOf(repetitionId)};

        ContentValues values = new ContentValues();
        values.put("wrepetition_external_id", external_id);
        values.put("wrepetition_wsession_ext_id", workoutSessionExternalId);
        return db.update("workout_repetition", values, "wrepetition_id = ?", args);
    }

    private int updateWorkoutSessionExternalIds(long wsession_id, long wsession_external_id, long wgroup_external_id, SQLiteDatabase db) {
        String[] args = {String.valueOf(wsession_id)};

        ContentValues values = new ContentValues();
        values.put("wsession_external_id", wsession_external_id);
        values.put("wsession_wgroup_ext_id", wgroup_external_id);
        return db.update("workout_session", values, "wsession_id = ?", args);
    }

    /**
     * Writes one workout item and everything under it as a single JSON document into a private app
     * file, streamed piece by piece so the point and heart-rate rows never have to be held in
     * memory at once. Every fragment goes through URLEncoder before it is written, so the file
     * holds the URL-encoded form of the JSON, not raw JSON. The output stream is always flushed
     * and closed in the finally block, even when a write or a query throws.
     */
    private void writeWorkoutItemWithHierarchyToFile(UnsyncResultReference response, String fileName, SQLiteDatabase db) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        String UTF8_ENCODING = Charset.forName("UTF-8").name();
        BufferedOutputStream fosMain = null;
        try{
            fosMain = new BufferedOutputStream(MainApplication.getContext().openFileOutput(fileName,
                    Context.MODE_PRIVATE));

            long workoutItemId = response.getWorkoutItemId();
            WorkoutItem workoutItemDb = getWorkoutItem(workoutItemId, db);

            //Write the header of the JSON object and open the workoutItemList array
            String jsonString = "{\"sessionId\":" + workoutItemDb.getWsessionExtId() + ",\"wplanId\":" + response.getWorkoutPlanExtId() + ",\"wplanSyncTimestamp\":" + response.getWorkoutPlanSyncTimestamp() + ",\"workoutItemList\":[";
            // The header starts the outer object and opens workoutItemList. The matching "]}" is
            // written at the very end of the method.
            fosMain.write(URLEncoder.encode(jsonString, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            String separator = ",";
            byte[] separatorBytes = URLEncoder.encode(separator, UTF8_ENCODING).getBytes(UTF8_ENCODING);

            //Retrieve the activity results of the workout item
            List<WorkoutActivityResult> workoutActivityResults = getWorkoutActivityResultByWorkoutItemId(workoutItemId, db);
            int totalActivityResultsNumber = workoutActivityResults.size();

            //Write the workout item without its last curly brace, so that more keys can be added
            mapper.addMixInAnnotations(WorkoutItem.class, WorkoutItemSerializationMixIn.class);
            String workoutItemJson = mapper.writeValueAsString(workoutItemDb);
            // Cutting the last character removes the closing brace of the serialized workout item,
            // so the keys written after it (activityResults, listOfPoints, listOfCardiosFree) land
            // inside the same object. This relies on the mapper output ending exactly with "}" and
            // no trailing whitespace.
            fosMain.write(URLEncoder.encode(workoutItemJson.substring(0, workoutItemJson.length() - 1), UTF8_ENCODING)
                            .getBytes(UTF8_ENCODING)
            );

            // When there are no activity results, the empty activityResults key is written here,
            // right after the item fields. When there are results, the key is written later, after
            // listOfPoints, so either way the key appears exactly once.
            if(totalActivityResultsNumber == 0){
                // We have not found any activity results -> write [] in the activityResults key
                String activityResultsStr = ",\"activityResults\":[]";

                //Write to the file
                fosMain.write(URLEncoder.encode(activityResultsStr, UTF8_ENCODING)
                        .getBytes(UTF8_ENCODING));
            }

            fosMain.write(separatorBytes);


            //Now the list of points
            String listOfPoints = "\"listOfPoints\":";
            fosMain.write(URLEncoder.encode(listOfPoints, UTF8_ENCODING).getBytes(UTF8_ENCODING));

            int pointItemCount = getPointItemCount(workoutItemId, db);
            if(pointItemCount == 0) {
                String emptyJson = "[]";
                fosMain.write(URLEncoder.encode(emptyJson, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            }
            else {
                String jsonArrayOpen = "[";
                fosMain.write(URLEncoder.encode(jsonArrayOpen, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                // Points are read 2300 rows at a time. With 5000 points the pages hold 2300, 2300
                // and 400 rows, with a separator after the first two only. If a page comes back
                // short of the counted total, the loop keeps paging until writtenItems reaches the
                // count, so the count and the paged query must agree on the same rows.
                int limit = 2300;
                int offset = 0;
                int writtenItems = 0;
                do{
                    List<PointItem> pointItemList;
                    pointItemList = getPointItemByWorkoutItemId(workoutItemId, limit, offset, db);
                    int pointItemListSize = pointItemList.size();
                    writtenItems += pointItemListSize;

                    //Write list now
                    String jsonList = mapper.writeValueAsString(pointItemList);
                    // The substring drops the "[" and "]" that Jackson puts around each page, so
                    // successive pages join into one array that is opened and closed once outside
                    // the loop. An empty page yields an empty substring, and nothing is written
                    // for it.
                    fosMain.write(URLEncoder.encode(jsonList.substring(1, jsonList.length() - 1), UTF8_ENCODING)
                            .getBytes(UTF8_ENCODING)
                    );

                    // The separator goes only between pages, never after the last one, so the
                    // array stays valid JSON.
                    if(writtenItems < pointItemCount){
                        fosMain.write(separatorBytes);
                    }

                    offset += limit;
                }while(writtenItems < pointItemCount);

                String jsonArrayClose = "]";
                fosMain.write(URLEncoder.encode(jsonArrayClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            }


            // Which heart-rate key is written depends on whether there are results. With no
            // results, all of the item's heart-rate rows go under listOfCardiosFree. With results,
            // each result gets its own listOfCardios.
            if(totalActivityResultsNumber == 0){
                //We do not have results -> use listOfCardiosFree as key
                fosMain.write(separatorBytes);

                String listOfCardiosFreeStr = "\"listOfCardiosFree\":";
                fosMain.write(URLEncoder.encode(listOfCardiosFreeStr, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                int heartRateItemCount = getHeartRateItemCount(workoutItemId, db);
                if(heartRateItemCount == 0) {
                    String emptyJson = "[]";
                    fosMain.write(URLEncoder.encode(emptyJson, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                }
                else {
                    String jsonArrayOpen = "[";
                    fosMain.write(URLEncoder.encode(jsonArrayOpen, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                    int limit = 2300;
                    int offset = 0;
                    int writtenItems = 0;
                    do{
                        List<HeartRateItem> heartRateItemList;
                        heartRateItemList = getHeartRateItemListByWorkoutItemId(workoutItemId, limit, offset, db);
                        int heartRateItemListSize = heartRateItemList.size();
                        writtenItems += heartRateItemListSize;

                        //Write list now
                        String jsonList = mapper.writeValueAsString(heartRateItemList);
                        fosMain.write(URLEncoder.encode(jsonList.substring(1, jsonList.length() - 1), UTF8_ENCODING)
                                .getBytes(UTF8_ENCODING)
                        );

                        if(writtenItems < heartRateItemCount){
                            fosMain.write(separatorBytes);
                        }

                        offset += limit;
                    }while(writtenItems < heartRateItemCount);

                    String jsonArrayClose = "]";
                    fosMain.write(URLEncoder.encode(jsonArrayClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                }

            }
            else{
                //We have results start writing the list of results
                String activityResultStr = ",\"activityResults\":[";
                fosMain.write(URLEncoder.encode(activityResultStr, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                //Iterate over the list to retrieve the heart rate items and write the results
                int actualResultItem = 0;
                while(actualResultItem < totalActivityResultsNumber){
                    WorkoutActivityResult workoutActivityResult = workoutActivityResults.get(actualResultItem);
                    //Write the workoutActivityResult as a JSON object except once again the last curly brace and add the key
                    String workoutResultJson = mapper.writeValueAsString(workoutActivityResult);
                    fosMain.write(URLEncoder.encode(workoutResultJson.substring(0, workoutResultJson.length() - 1), UTF8_ENCODING)
                                    .getBytes(UTF8_ENCODING));

                    fosMain.write(separatorBytes);

                    String listOfCardiosStr = "\"listOfCardios\":";
                    fosMain.write(URLEncoder.encode(listOfCardiosStr, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                    int heartRateItemListCount = getHeartRateItemCountByWorkoutActivityResult(workoutActivityResult.getId());
                    if(heartRateItemListCount == 0) {
                        String emptyJson = "[]";
                        fosMain.write(URLEncoder.encode(emptyJson, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                    }
                    else {
                        String jsonArrayOpen = "[";
                        fosMain.write(URLEncoder.encode(jsonArrayOpen, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                        int limit = 2300;
                        int offset = 0;
                        int writtenItems = 0;
                        do{
                            List<HeartRateItem> heartRateItemList;
                            heartRateItemList = getHeartRateItemListByWorkoutActivityResultId(workoutActivityResult.getId(), limit, offset, db);
                            int heartRateItemListSize = heartRateItemList.size();
                            writtenItems += heartRateItemListSize;

                            //Write list now
                            String jsonList = mapper.writeValueAsString(heartRateItemList);
                            fosMain.write(URLEncoder.encode(jsonList.substring(1, jsonList.length() - 1), UTF8_ENCODING)
                                    .getBytes(UTF8_ENCODING)
                            );

                            if(writtenItems < heartRateItemListCount){
                                fosMain.write(separatorBytes);
                            }

                            offset += limit;
                        }while(writtenItems < heartRateItemListCount);

                        String jsonArrayClose = "]";
                        fosMain.write(URLEncoder.encode(jsonArrayClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
                    }

                    //The last curly brace
                    String jsonClose = "}";
                    fosMain.write(URLEncoder.encode(jsonClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));

                    //If this is the result not the last one, then write the separator
                    if(actualResultItem < totalActivityResultsNumber - 1){
                        fosMain.write(separatorBytes);
                    }

                    //Increase one
                    actualResultItem++;
                }

                //The end of the activityResults array
                String listOfCardiosStrClose = "]";
                fosMain.write(URLEncoder.encode(listOfCardiosStrClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));
            }

            //The last curly brace
            String jsonClose = "}";
            // Closes the workout item object opened by the truncated mapper output, then the
            // workoutItemList array and the outer header object.
            fosMain.write(URLEncoder.encode(jsonClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));

            //The closing curly brace for the list of workoutItems
            String workoutItemClose = "]}";
            fosMain.write(URLEncoder.encode(workoutItemClose, UTF8_ENCODING).getBytes(UTF8_ENCODING));


        }
        finally {
            if (fosMain != null) {
                try {
                    fosMain.flush();
                    fosMain.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }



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
    public int getNotDeletedWorkoutItemCount(long sessionId) {
        return getNotDeletedWorkoutItemCount(db,sessionId);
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


    private class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context) {
            // Schema version DATABASE_VERSION. Raising it requires a matching branch in onUpgrade,
            // and onCreate must then build the new schema directly.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TracksDbAdapter.LOG_TAG, "onCreate db version: " + db.getVersion());
            // A fresh install gets the full version 11 layout here, so none of the upgrade steps
            // run for it. Columns added by upgrades must also appear in these statements.
            db.execSQL("create table workoutItem(_id integer primary key autoincrement, name text not null, creationdate integer not null, duration integer, pausetime integer, distance real, avgspeed real, maxspeed real, minspeed real, avgaltitude real, maxaltitude real, minaltitude real, description text, pointsoffset integer, isfreeworkout integer not null, calories integer, wsession_id integer not null default 0, deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0, wsession_ext_id integer not null default 0, avg_hr real not null default 0, min_hr integer not null default 0, max_hr integer not null default 0, is_unstructured integer not null default 0);");
            db.execSQL("create table pointItem(_id integer primary key autoincrement, workoutid integer not null, latitude real not null, longitude real not null, altitude real not null, accuracy real not null, time integer not null, isastart integer not null, deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0, witem_ext_id integer not null default 0, wactivity_id integer not null default 0, wactivity_ext_id integer not null default 0);");
            db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
            UserProfileItem item = new UserProfileItem();
            // Uses the db passed in because the helper is still creating the database. The default
            // profile row must exist once the table is created.
            TracksDbAdapter.this.createNewUserProfileItem(item, db);
            // The version 5 tables must exist before the file migration at the end, which writes
            // into them.
            TracksDbAdapter.this.createNewTablesV5(db);
            db.execSQL("create table workout_activity_result(_id integer primary key autoincrement, distancedone real, speeddone real, timedone integer, wactivity_id integer not null default 0, witem_id integer not null default 0, deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0, wactivity_ext_id integer not null default 0, witem_ext_id integer not null default 0);");
            // Runs last in onCreate so that every table it may touch already exists.
            TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
            // Each branch matches one exact oldVersion and runs the whole chain up to version 11
            // itself. Branches never fall through into each other, so a new schema change must be
            // added to every branch.
            if (oldVersion == 1) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                // Plain ALTER ADD without NOT NULL. Existing rows get NULL for pointsoffset.
                db.execSQL("ALTER TABLE workoutItem ADD pointsoffset integer;");
                // Version 1 databases still hold doneVsPlannedResultItem. Its columns are added
                // before alterDoneVsPlannedResultItemToV5 and the later migration read it.
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timeplanned integer;");
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timedone integer;");
                // SQLite only accepts ADD with NOT NULL when a default is given. Existing rows
                // become 0.
                db.execSQL("ALTER TABLE workoutItem ADD isfreeworkout integer not null DEFAULT 0;");
                db.execSQL("ALTER TABLE workoutItem ADD calories integer DEFAULT 0;");
                // Created directly with the deleted, sync and external_id columns, so these
                // branches skip alterUserProfileItemToV5.
                db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                // New tables must exist before the mapping and migration steps below fill them.
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.updateFields2To3(db);
                TracksDbAdapter.this.updateFields3To4(db);
                // Old results are mapped to plan entities first. The next step moves
                // done-vs-planned data into workout_activity_result and relies on that mapping.
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                // The deletion triggers are dropped only after the data has been moved out of the
                // old tables.
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                // Runs last so that plans created by the earlier steps are covered too.
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // Version 2 already has pointsoffset, so it starts one column later than version 1 and
            // skips updateFields2To3.
            if (oldVersion == 2) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timeplanned integer;");
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timedone integer;");
                db.execSQL("ALTER TABLE workoutItem ADD isfreeworkout integer not null DEFAULT 0;");
                db.execSQL("ALTER TABLE workoutItem ADD calories integer DEFAULT 0;");
                db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.updateFields2To3(db);
                TracksDbAdapter.this.updateFields3To4(db);
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // Version 3 already has isfreeworkout and the doneVsPlannedResultItem time columns.
            // Only calories and the later steps remain.
            if (oldVersion == 3) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE workoutItem ADD calories integer DEFAULT 0;");
                db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.updateFields3To4(db);
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // userprofileItem already exists here without the sync columns, so it is altered
            // rather than created.
            if (oldVersion == 4) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade from version " + oldVersion + " to " + newVersion);
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                TracksDbAdapter.this.alterUserProfileItemToV5(db);
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // From version 5 on, the workout_plan and user tables exist and are only extended.
            if (oldVersion == 5) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                // The NOT NULL default 0 leaves existing plans with 0 until a value is written.
                db.execSQL("ALTER TABLE workout_plan ADD wplan_training_start_date integer not null default 0");
                db.execSQL("ALTER TABLE workout_plan ADD wplan_sync_timestamp integer not null default 0");
                // Both recomputations read workout_plan and run after the new columns exist.
                TracksDbAdapter.this.computeSessionDoneFromResults(db);
                TracksDbAdapter.this.updateSyncFlagForBoughtPlans(db);
                // The heart-rate table must exist before the workoutItem heart-rate columns are
                // added alongside it.
                db.execSQL("create table heartrateItem(_id integer primary key autoincrement, external_id integer not null default 0, witem_id integer not null default 0, rate integer not null default 0, time integer not null, deleted integer not null default 0, sync integer not null default 0, witem_ext_id integer not null default 0, wactivity_result_id integer not null default 0, wactivity_result_ext_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemTableWithHeartRateFields(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Same as version 5 minus wplan_training_start_date, which version 6 already has.
            if (oldVersion == 6) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE workout_plan ADD wplan_sync_timestamp integer not null default 0");
                TracksDbAdapter.this.computeSessionDoneFromResults(db);
                TracksDbAdapter.this.updateSyncFlagForBoughtPlans(db);
                db.execSQL("create table heartrateItem(_id integer primary key autoincrement, external_id integer not null default 0, witem_id integer not null default 0, rate integer not null default 0, time integer not null, deleted integer not null default 0, sync integer not null default 0, witem_ext_id integer not null default 0, wactivity_result_id integer not null default 0, wactivity_result_ext_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemTableWithHeartRateFields(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Version 7 still lacks the heart-rate table and columns.
            if (oldVersion == 7) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("create table heartrateItem(_id integer primary key autoincrement, external_id integer not null default 0, witem_id integer not null default 0, rate integer not null default 0, time integer not null, deleted integer not null default 0, sync integer not null default 0, witem_ext_id integer not null default 0, wactivity_result_id integer not null default 0, wactivity_result_ext_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemTableWithHeartRateFields(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Only the plan-name repair, the user column and the final step remain.
            if (oldVersion == 8) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            if (oldVersion == 9) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Only the last step remains.
            if (oldVersion == 10) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
        }
    }

    /**
     * Returns the activities of one repetition, ordered by wactivity_seq, leaving out those whose
     * stored type equals typeToAvoid. The deleted flag is not filtered.
     */
    private List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, SQLiteDatabase database, WorkoutActivity.WorkoutActivityTypes typeToAvoid) {
        String[] args = {String.valueOf(workoutActivityId), typeToAvoid.getActivityType()};
        // The first argument true makes the query DISTINCT.
        Cursor cursor = database.query(true, "workout_activity", new String[]{"wactivity_id", "wactivity_repetition_id", "wactivity_external_id", "wactivity_type", "wactivity_time", "wactivity_distance", "wactivity_speed", "wactivity_pace", "wactivity_label", "wactivity_comment", "wactivity_read_comment", "wactivity_seq", "wactivity_deleted", "wactivity_sync", "wactivity_repetition_ext_id"}, "wactivity_repetition_id = ? and wactivity_type!=?", args, null, null, "wactivity_seq ASC", null);
        // An empty result closes the cursor and returns a new empty list, never null.
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>(0);
        }
        List<WorkoutActivity> workoutActivities = new ArrayList<>(cursor.getCount());
        do {
            long internalId = cursor.getLong(0);
            long repetitionId = cursor.getLong(1);
            long externalId = cursor.getLong(2);
            // valueOf throws IllegalArgumentException if the stored text is not a constant name,
            // and NullPointerException if it is NULL.
            WorkoutActivity.WorkoutActivityTypes type = WorkoutActivity.WorkoutActivityTypes.valueOf(cursor.getString(3));
            long time = cursor.getLong(4);
            double distance = cursor.getDouble(5);
            double speed = cursor.getDouble(6);
            int pace = cursor.getInt(7);
            WorkoutActivity.WorkoutActivityLabels label = WorkoutActivity.WorkoutActivityLabels.valueOf(cursor.getString(8));
            String comment = cursor.getString(9);
            // Only the value 1 reads as true. Any other integer, and NULL read as 0, gives false.
            boolean readComment = cursor.getInt(10) == 1;
            int seq = cursor.getInt(11);
            boolean deleted = cursor.getInt(12) == 1;
            boolean sync = cursor.getInt(13) == 1;
            long workoutRepetitionExtId = cursor.getLong(14);
            workoutActivities.add(new WorkoutActivity(internalId, repetitionId, externalId, type, time, distance, speed, pace, label, comment, readComment, seq, deleted, sync, workoutRepetitionExtId));
        } while (cursor.moveToNext());
        cursor.close();
        return workoutActivities;
    }

    /**
     * The caller supplies the plans, so no plan lookup is made here.
     */
    @Override
    public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean sortDescending, WorkoutPlan.Category category, WorkoutPlan.Type type, List<WorkoutPlan> listSelectedWP) {
        return getFilteredSchemeItemsByCategoryAndType(this.db, sortDescending, category, type, listSelectedWP);
    }

    @Override
    public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean sortDescending, WorkoutPlan.Category category, WorkoutPlan.Type type) {
        List<WorkoutPlan> listSelectedWP;
        // Bought plans come from their own query. Every other category is filtered by category and
        // type.
        if (category == WorkoutPlan.Category.BOUGHT) {
            listSelectedWP = getBoughtWorkoutPlansFilteredByType(this.db, true, type);
        } else {
            listSelectedWP = getWorkoutPlansFilteredByCategoryAndType(sortDescending, category, type);
        }
        // The same filter runs on whichever plan list was chosen above.
        return getFilteredSchemeItemsByCategoryAndType(this.db, sortDescending, category, type, listSelectedWP);
    }

    @Override
    public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutRepetitionId, boolean deleted) {
        return getWorkoutActivityByRepetitionId(workoutRepetitionId, this.db, deleted);
    }

    /**
     * Returns a repetition's activities whose deleted flag matches deleted, with no type
     * exclusion, ordered by wactivity_seq.
     */
    private List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, SQLiteDatabase database, boolean deleted) {
        // The flag is stored as 1 or 0, so the boolean is passed as that text.
        String[] args = {String.valueOf(workoutActivityId), String.valueOf(deleted ? 1 : 0)};
        Cursor cursor = database.query(true, "workout_activity", new String[]{"wactivity_id", "wactivity_repetition_id", "wactivity_external_id", "wactivity_type", "wactivity_time", "wactivity_distance", "wactivity_speed", "wactivity_pace", "wactivity_label", "wactivity_comment", "wactivity_read_comment", "wactivity_seq", "wactivity_deleted", "wactivity_sync", "wactivity_repetition_ext_id"}, "wactivity_repetition_id = ? and wactivity_deleted = ?", args, null, null, "wactivity_seq ASC", null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>(0);
        }
        List<WorkoutActivity> workoutActivities = new ArrayList<>(cursor.getCount());
        do {
            long internalId = cursor.getLong(0);
            long repetitionId = cursor.getLong(1);
            long externalId = cursor.getLong(2);
            WorkoutActivity.WorkoutActivityTypes type = WorkoutActivity.WorkoutActivityTypes.valueOf(cursor.getString(3));
            long time = cursor.getLong(4);
            double distance = cursor.getDouble(5);
            double speed = cursor.getDouble(6);
            int pace = cursor.getInt(7);
            WorkoutActivity.WorkoutActivityLabels label = WorkoutActivity.WorkoutActivityLabels.valueOf(cursor.getString(8));
            String comment = cursor.getString(9);
            boolean readComment = cursor.getInt(10) == 1;
            int seq = cursor.getInt(11);
            boolean workoutActivityDeleted = cursor.getInt(12) == 1;
            boolean sync = cursor.getInt(13) == 1;
            long workoutRepetitionExtId = cursor.getLong(14);
            workoutActivities.add(new WorkoutActivity(internalId, repetitionId, externalId, type, time, distance, speed, pace, label, comment, readComment, seq, workoutActivityDeleted, sync, workoutRepetitionExtId));
        } while (cursor.moveToNext());
        cursor.close();
        return workoutActivities;
    }

    /**
     * Combines both filters: it leaves out typeToAvoid and keeps only rows whose deleted flag
     * matches.
     */
    private List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, SQLiteDatabase database, WorkoutActivity.WorkoutActivityTypes typeToAvoid, boolean deleted) {
        String[] args = {String.valueOf(workoutActivityId), typeToAvoid.getActivityType(), String.valueOf(deleted ? 1 : 0)};
        Cursor cursor = database.query(true, "workout_activity", new String[]{"wactivity_id", "wactivity_repetition_id", "wactivity_external_id", "wactivity_type", "wactivity_time", "wactivity_distance", "wactivity_speed", "wactivity_pace", "wactivity_label", "wactivity_comment", "wactivity_read_comment", "wactivity_seq", "wactivity_deleted", "wactivity_sync", "wactivity_repetition_ext_id"}, "wactivity_repetition_id = ? and wactivity_type!=? and wactivity_deleted = ?", args, null, null, "wactivity_seq ASC", null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>(0);
        }
        List<WorkoutActivity> workoutActivities = new ArrayList<>(cursor.getCount());
        do {
            long internalId = cursor.getLong(0);
            long repetitionId = cursor.getLong(1);
            long externalId = cursor.getLong(2);
            WorkoutActivity.WorkoutActivityTypes type = WorkoutActivity.WorkoutActivityTypes.valueOf(cursor.getString(3));
            long time = cursor.getLong(4);
            double distance = cursor.getDouble(5);
            double speed = cursor.getDouble(6);
            int pace = cursor.getInt(7);
            WorkoutActivity.WorkoutActivityLabels label = WorkoutActivity.WorkoutActivityLabels.valueOf(cursor.getString(8));
            String comment = cursor.getString(9);
            boolean readComment = cursor.getInt(10) == 1;
            int seq = cursor.getInt(11);
            boolean workoutActivityDeleted = cursor.getInt(12) == 1;
            boolean sync = cursor.getInt(13) == 1;
            long workoutRepetitionExtId = cursor.getLong(14);
            workoutActivities.add(new WorkoutActivity(internalId, repetitionId, externalId, type, time, distance, speed, pace, label, comment, readComment, seq, workoutActivityDeleted, sync, workoutRepetitionExtId));
        } while (cursor.moveToNext());
        cursor.close();
        return workoutActivities;
    }

    /**
     * Does nothing. The database is left open.
     */
    @Deprecated
    public void close() {
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // declared return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
