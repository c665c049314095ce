/*
 * Holds one recorded GPS sample: position, altitude, accuracy, timestamp, start marker, deleted
 * and sync flags, plus local and server ids for its workout and activity. Jackson annotations
 * shape its JSON form: local ids and the sync flag are left out, and several fields get names that
 * match the server's fields. Static constants describe the SQLite table for these points: its
 * name, column names, column positions and the create statement, whose column order the positions
 * follow.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra server fields
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointItem {

	/**
	 * Local row ids stay out of JSON; the server side is addressed through the external ids below.
	 */
	@JsonIgnore
	private long id;
	@JsonIgnore
	private long workoutId;
	private double latitude;
	private double longitude;
	private double altitude;
	private double accuracy;
	/**
	 * Serialized as time, which is also the column name in KEY_POINT_TIME.
	 */
	@JsonProperty("time")
	private long timeMillis;
	/**
	 * Field and getter both carry isastart so Jackson binds the isAStart and setAStart accessors
	 * to this one name.
	 */
	@JsonProperty("isastart")
	private boolean isAStart;
	/**
	 * No annotation, so it is serialized under its field name, deleted.
	 */
	private boolean deleted;
	@JsonIgnore
	private boolean sync;
	// id nel db remoto
	@JsonProperty("pointItemId")
	private long externalId;
	@JsonProperty("workoutItemId")
	private long witemExtId;
	@JsonIgnore
	private long wactivityId;
	@JsonProperty("workoutActivityId")
	private long wactivityExtId;

	/**
	 * Jackson needs a no-argument constructor here; this one delegates to the 13-argument
	 * constructor with zeros and false, so id also stays 0.
	 */
	public PointItem() {
		this(0, 0, 0, 0, 0, 0, false, false, false, 0, 0, 0, 0);
	}

	/**
	 * Full form including the row id; the trackId argument is stored as workoutId.
	 */
	public PointItem(long id, long trackId, double latitude, double longitude, double altitude, double accuracy,
			long timeMillis, boolean isAStart, boolean deleted, boolean sync, long externalId,
			long witemExtId, long wactivityId, long wactivityExtId) {
		this.id = id;
		this.workoutId = trackId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
		this.timeMillis = timeMillis;
		setAStart(isAStart);
		this.deleted = deleted;
		this.sync = sync;
		this.externalId = externalId;
		this.witemExtId = witemExtId;
		this.wactivityId = wactivityId;
		this.wactivityExtId = wactivityExtId;
	}

	/**
	 * Same as above without an id, so id keeps its default 0 until setId is called.
	 */
	public PointItem(long trackId, double latitude, double longitude, double altitude, double accuracy,
			long timeMillis, boolean isAStart, boolean deleted, boolean sync, long externalId,
			long witemExtId, long wactivityId, long wactivityExtId) {
		this.workoutId = trackId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.accuracy = accuracy;
		this.timeMillis = timeMillis;
		setAStart(isAStart);
		this.deleted = deleted;
		this.sync = sync;
		this.externalId = externalId;
		this.witemExtId = witemExtId;
		this.wactivityId = wactivityId;
		this.wactivityExtId = wactivityExtId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getWorkoutId() {
		return workoutId;
	}

	public void setWorkoutId(long trackId) {
		this.workoutId = trackId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	@JsonProperty("isastart")
	public boolean isAStart() {
		return isAStart;
	}

	public void setAStart(boolean isAStart) {
		this.isAStart = isAStart;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSynch(boolean sync) {
		this.sync = sync;
	}

	public long getExternalId() {
		return externalId;
	}

	public void setExternalId(long externalId) {
		this.externalId = externalId;
	}

	public long getWitemExtId() {
		return witemExtId;
	}

	public void setWitemExtId(long witemExtId) {
		this.witemExtId = witemExtId;
	}

	public long getWactivityId() {
		return wactivityId;
	}

	public void setWactivityId(long wactivityId) {
		this.wactivityId = wactivityId;
	}

	public long getWactivityExtId() {
		return wactivityExtId;
	}

	public void setWactivityExtId(long wactivityExtId) {
		this.wactivityExtId = wactivityExtId;
	}

	@Override
	public String toString() {
		return "PointItem [id = " + id + ", workoutId = " + workoutId + ", latitude = " + latitude + ", longitude = "
				+ longitude + ", altitude = " + altitude + ", accuracy = " + accuracy + ", timeMillis = " + timeMillis
				+ ", isAStart = " + isAStart + ", deleted = " + deleted + ", sync = " + sync + ", externalId = "
				+ externalId + ", witemExtId = " + witemExtId + ", wactivityId = " + wactivityId
				+ ", wactivityExtId = " + wactivityExtId + "]";
	}

	// DATABASE_TABLE_POINT_ITEM
	public static final String KEY_ID_POINT = "_id";
	public static final String KEY_WORKOUT_ID = "workoutid";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_ALTITUDE = "altitude";
	public static final String KEY_ACCURACY = "accuracy";
	public static final String KEY_POINT_TIME = "time";
	public static final String KEY_IS_A_START = "isastart";
	public static final String KEY_DELETED = "deleted";
	public static final String KEY_SYNC = "sync";
	public static final String KEY_EXTERNAL_ID = "external_id";
	public static final String KEY_WORKOUTITEM_EXT_ID = "witem_ext_id";
	public static final String KEY_WACTIVITY_ID = "wactivity_id";
	public static final String KEY_WACTIVITY_EXT_ID = "wactivity_ext_id";

	/**
	 * Positions follow the column order in DATABASE_CREATE_POINT_ITEM, from _id at 0 to
	 * wactivity_ext_id at 13, so they hold for a query returning all columns in table order; a
	 * projection in another order needs its own indexes.
	 */
	public static final int ID_POINT_COLUMN = 0; // primary key
	public static final int WORKOUT_ID_COLUMN = 1;
	public static final int LATITUDE_COLUMN = 2;
	public static final int LONGITUDE_COLUMN = 3;
	public static final int ALTITUDE_COLUMN = 4;
	public static final int ACCURACY_COLUMN = 5;
	public static final int POINT_TIME_COLUMN = 6;
	public static final int IS_A_START_COLUMN = 7;
	public static final int DELETED_COLUMN = 8;
	public static final int SYNC_COLUMN = 9;
	public static final int EXTERNAL_ID_COLUMN = 10;
	public static final int WORKOUTITEM_EXT_ID_COLUMN = 11;
	public static final int WACTIVITY_ID_COLUMN = 12;
	public static final int WACTIVITY_EXT_ID_COLUMN = 13;

	public static final String DATABASE_TABLE_POINT_ITEM = "pointItem";

	/**
	 * Matches the column default of 0 for wactivity_ext_id in the create statement.
	 */
	public static final long DEFAULT_WACTIVITY_EXT_ID_VALUE = 0;

	/**
	 * _id is autoincrement; position, accuracy, time and isastart have no default and must be
	 * supplied on insert, while the flags and ids default to 0. Booleans are stored as integers, 0
	 * for false and 1 for true.
	 */
	public static final String DATABASE_CREATE_POINT_ITEM = "create table "
			+ DATABASE_TABLE_POINT_ITEM
			+ "("
			+ KEY_ID_POINT
			+ " integer primary key autoincrement, "
			+ KEY_WORKOUT_ID
			+ " integer not null, "
			+ KEY_LATITUDE
			+ " real not null, "
			+ KEY_LONGITUDE
			+ " real not null, "
			+ KEY_ALTITUDE
			+ " real not null, "
			+ KEY_ACCURACY
			+ " real not null, "
			+ KEY_POINT_TIME
			+ " integer not null, "
			+ KEY_IS_A_START
			+ " integer not null, "
			+ KEY_DELETED
			+ " integer not null default 0, "
			+ KEY_SYNC
			+ " integer not null default 0, "
			+ KEY_EXTERNAL_ID
			+ " integer not null default 0, "
			+ KEY_WORKOUTITEM_EXT_ID
			+ " integer not null default 0, "
			+ KEY_WACTIVITY_ID
			+ " integer not null default 0, "
			+ KEY_WACTIVITY_EXT_ID + " integer not null default 0);";

}
