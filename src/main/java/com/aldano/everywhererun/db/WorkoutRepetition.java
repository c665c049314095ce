/*
 * Describes one repetition row in the workout_repetition table and its JSON form; the create
 * statement, the zero-based column indexes and the full constructor all follow the same
 * nine-column order. Each row refers to its session twice, by the local session id and by the
 * session's external id, and holds its own local and external ids as well. The activity list is
 * carried only in JSON and memory, with no column behind it.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Extra properties in incoming JSON are ignored rather than failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutRepetition{

	public static final String DATABASE_TABLE_WORKOUT_REPETITION = "workout_repetition";
	public static final String KEY_WREPETITION_ID = "wrepetition_id";
	public static final String KEY_WREPETITION_WSESSION_ID = "wrepetition_wsession_id";
	public static final String KEY_WREPETITION_EXTERNAL_ID = "wrepetition_external_id";
	public static final String KEY_WREPETITION_NUMBER = "wrepetition_number";
	public static final String KEY_WREPETITION_DESCRIPTION = "wrepetition_description";
	public static final String KEY_WREPETITION_SEQ = "wrepetition_seq";
	public static final String KEY_WREPETITION_DELETED = "wrepetition_deleted";
	public static final String KEY_WREPETITION_SYNC = "wrepetition_sync";
	public static final String KEY_WREPETITION_WSESSION_EXT_ID = "wrepetition_wsession_ext_id";

	// Database creation SQL statement
	public static final String DATABASE_CREATE_TABLE_WORKOUT_REPETITION = "create table "
			+ DATABASE_TABLE_WORKOUT_REPETITION
			+ "("
			+ KEY_WREPETITION_ID + " integer primary key autoincrement, "
			+ KEY_WREPETITION_WSESSION_ID + " integer not null, "
			+ KEY_WREPETITION_EXTERNAL_ID + " integer not null default 0, "
			+ KEY_WREPETITION_NUMBER + " integer not null, "
			+ KEY_WREPETITION_DESCRIPTION + " text, "
			+ KEY_WREPETITION_SEQ + " integer not null, "
			+ KEY_WREPETITION_DELETED + " integer not null default 0, "
			+ KEY_WREPETITION_SYNC + " integer not null default 0, "
			+ KEY_WREPETITION_WSESSION_EXT_ID + " integer not null default 0"
			+");";

	/**
	 * Positions follow the create statement, from the local id at 0 to the external session id at
	 * 8; changing the column order means changing these and the constructor's parameter order too.
	 */
	public static final int WREPETITION_ID_COLUMN = 0;
	public static final int WREPETITION_WSESSION_ID_COLUMN = 1;
	public static final int WREPETITION_EXTERNAL_ID_COLUMN = 2;
	public static final int WREPETITION_NUMBER_COLUMN = 3;
	public static final int WREPETITION_DESCRIPTION_COLUMN = 4;
	public static final int WREPETITION_SEQ_COLUMN = 5;
	public static final int WREPETITION_DELETED_COLUMN = 6;
	public static final int WREPETITION_SYNC_COLUMN = 7;
	public static final int WREPETITION_WSESSION_EXT_ID_COLUMN = 8;


	/**
	 * The local autoincrement id goes out in JSON as clientRepetitionId, while wrepetitionId below
	 * is the external id, so wrepetitionId must not be read as this value.
	 */
	@JsonProperty("clientRepetitionId")
	private long wrepetition_id;

	/**
	 * The local session id column is not null with no default, so it must be set before insert; it
	 * has no JSON name, and JSON links to the session only through wrepetitionWsessionId.
	 */
	private long wrepetition_wsession_id;

	@JsonProperty("wrepetitionId")
	private long wrepetition_external_id;

	/**
	 * The number and seq columns are both not null without a default, so both must be given on
	 * insert; neither is derived from the other here.
	 */
	@JsonProperty("wrepetitionNumber")
	private int wrepetition_number;

	@JsonProperty("wrepetitionDescription")
	private String wrepetition_description;

	@JsonProperty("wrepetitionSeq")
	private int wrepetition_seq;

	@JsonProperty("wrepetitionDeleted")
	private boolean wrepetition_deleted;

	private boolean wrepetition_sync;

	@JsonProperty("wrepetitionWsessionId")
	private long wrepetition_wsession_ext_id;

	/**
	 * No column stores this list and the full constructor does not set it, so it stays null until
	 * set or deserialized.
	 */
	@JsonProperty("listOfActivities")
	private List<WorkoutActivity> wrepetition_wactivityList;

	/**
	 * Jackson uses this constructor before filling fields; ids and numbers start at 0, flags at
	 * false, and the description and list at null.
	 */
	public WorkoutRepetition(){
		//Nothing to do
	}
	public String getWrepetition_description(){
		return wrepetition_description;
	}
	public long getWrepetition_external_id(){
		return wrepetition_external_id;
	}
	public long getWrepetition_id(){
		return wrepetition_id;
	}
	public int getWrepetition_number(){
		return wrepetition_number;
	}
	public int getWrepetition_seq(){
		return wrepetition_seq;
	}
	public List<WorkoutActivity> getWrepetition_wactivityList(){
		return wrepetition_wactivityList;
	}
	public long getWrepetition_wsession_ext_id(){
		return wrepetition_wsession_ext_id;
	}
	public long getWrepetition_wsession_id(){
		return wrepetition_wsession_id;
	}
	public boolean isWrepetition_deleted(){
		return wrepetition_deleted;
	}

	public boolean isWrepetition_sync(){
		return wrepetition_sync;
	}

	public void setWrepetition_deleted(boolean wrepetition_deleted){
		this.wrepetition_deleted = wrepetition_deleted;
	}
	public void setWrepetition_description(String wrepetition_description){
		this.wrepetition_description = wrepetition_description;
	}
	public void setWrepetition_external_id(long wrepetition_external_id){
		this.wrepetition_external_id = wrepetition_external_id;
	}
	public void setWrepetition_id(long wrepetition_id){
		this.wrepetition_id = wrepetition_id;
	}
	public void setWrepetition_number(int wrepetition_number){
		this.wrepetition_number = wrepetition_number;
	}
	public void setWrepetition_seq(int wrepetition_seq){
		this.wrepetition_seq = wrepetition_seq;
	}

	public void setWrepetition_sync(boolean wrepetition_sync){
		this.wrepetition_sync = wrepetition_sync;
	}

	/**
	 * Stores the caller's list itself, so later changes to it are visible here.
	 */
	public void setWrepetition_wactivityList(List<WorkoutActivity> awrepetition_wactivityList){
		wrepetition_wactivityList = awrepetition_wactivityList;
	}
	public void setWrepetition_wsession_ext_id(long wrepetition_wsession_ext_id){
		this.wrepetition_wsession_ext_id = wrepetition_wsession_ext_id;
	}
	public void setWrepetition_wsession_id(long wrepetition_wsession_id){
		this.wrepetition_wsession_id = wrepetition_wsession_id;
	}

	@Override
	public String toString(){
		return "WorkoutRepetition [wrepetition_id = " + wrepetition_id + ", " +
				"wrepetition_wsession_id = " + wrepetition_wsession_id + ", " +
				"wrepetition_external_id = " + wrepetition_external_id + ", " +
				"wrepetition_number = " + wrepetition_number + ", " +
				"wrepetition_description = " + wrepetition_description + ", " +
				"wrepetition_seq = " + wrepetition_seq + ", " +
				"wrepetition_deleted = " + wrepetition_deleted + ", " +
				"wrepetition_sync = " + wrepetition_sync + ", " +
				"wrepetition_wsession_ext_id = " + wrepetition_wsession_ext_id + ", " +
				"wrepetition_wactivityList = " + wrepetition_wactivityList + "]";
	}

	/**
	 * Parameters follow column order 0 to 8, so a row's values can be passed across in index
	 * order; the activity list is left null.
	 */
	public WorkoutRepetition(long aWrepetition_id, long aWrepetition_wsession_id, long aWrepetition_external_id, int aWrepetition_number,
			String aWrepetition_description, int aWrepetition_seq, boolean aWrepetition_deleted, boolean aWrepetition_sync,
			long aWrepetition_wsession_ext_id){
		wrepetition_id = aWrepetition_id;
		wrepetition_wsession_id = aWrepetition_wsession_id;
		wrepetition_external_id = aWrepetition_external_id;
		wrepetition_number = aWrepetition_number;
		wrepetition_description = aWrepetition_description;
		wrepetition_seq = aWrepetition_seq;
		wrepetition_deleted = aWrepetition_deleted;
		wrepetition_sync = aWrepetition_sync;
		wrepetition_wsession_ext_id = aWrepetition_wsession_ext_id;
	}

}
