package com.aldano.everywhererun.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.aldano.everywhererun.db.WorkoutActivity.WorkoutActivityLabels;
import com.aldano.everywhererun.db.WorkoutActivity.WorkoutActivityTypes;
import com.aldano.everywhererun.db.synchronization.UnsyncResultReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// Private query helpers that read points, users, workout activities, activity results, groups and
// workout items from the SQLite database, and one that lists workout items awaiting sync.
public class TracksDbAdapter implements ITracksDbAdapter {

	private static final String LOG_TAG;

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

    	User user2 = new User(rowId, fullName, email, hashPassword, sessionId, isATrainer, pictureUrl, lastLogin, consentProvided, city, isFidal);
    	return user2;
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
	
}
