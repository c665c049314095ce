/*
 * Describes a stored workout plan in three ways at once: the SQLite table workout_plan through its
 * name, column-key constants and create statement; zero-based column positions through the index
 * constants; and a JSON form through the Jackson annotations on the fields. The create statement,
 * the *_COLUMN indexes and the full constructor's parameters all follow one order of twenty
 * columns, so a column added or moved must change in all three. The group list travels only in
 * JSON, memory and toString, with no column behind it. Nested enums supply the plan type and
 * category values, and each constant carries a string equal to its own name.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Unknown properties in incoming JSON are skipped during deserialization instead of raising an
 * error, so extra fields do not stop a plan from being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutPlan{

	/**
	 * Each constant's string equals its own name, so Category.valueOf(c.getCategory()) returns c
	 * again; renaming a constant without its string would break that round trip.
	 */
	public static enum Category{ MINE("MINE"), EXAMPLES("EXAMPLES"), RECEIVED("RECEIVED"), BOUGHT("BOUGHT"), OLD_RESULT("OLD_RESULT"), EVENT("EVENT"),
		MINE_NOT_OWNED("MINE_NOT_OWNED"), RECEIVED_NOT_OWNED("RECEIVED_NOT_OWNED");

		private final String category;

		private Category(String category){
			this.category = category;
		}

		/**
		 * These lists come after the constants because an enum's constants are initialized before
		 * its other static fields. They are unmodifiable views, so add() on them throws
		 * UnsupportedOperationException. EVENT is in both lists, so both membership tests can be
		 * true for the same plan.
		 */
		public final static List<Category> PLANS_CAT_WEB_SERVICE_GENERATED  = Collections.unmodifiableList(Arrays.asList(BOUGHT, EVENT));
		public final static List<Category> EVENT_STANDARD_CAT_PLANS  = Collections.unmodifiableList(Arrays.asList(RECEIVED, EVENT));

		public String getCategory(){
			return category;
		}
	}

	/**Current status related to a plan at a given time.
	 * 
	 */
	public static enum WorkoutPlanCurrentStatus{
		DONE,
		NOT_DONE,
		ONGOING,
		SELECTED
	}

	/**
	 * As with Category, getType() returns the constant's own name, so valueOf(getType()) maps back
	 * to the same constant.
	 */
	public static enum Type{ PLAN("PLAN"), SIMPLE_WORKOUT("SIMPLE_WORKOUT"), FREE("FREE");

		private final String type;

		private Type(String type){
			this.type = type;
		}

		public String getType(){
			return type;
		}
	}

	public static final String DATABASE_TABLE_WORKOUT_PLAN = "workout_plan";
	public static final String KEY_WPLAN_ID = "wplan_id";
	public static final String KEY_WPLAN_EXTERNAL_ID = "wplan_external_id";
	public static final String KEY_WPLAN_DATE = "wplan_date";
	public static final String KEY_WPLAN_NAME = "wplan_name";
	public static final String KEY_WPLAN_SCHEDULED_DUR = "wplan_scheduled_dur";
	public static final String KEY_WPLAN_TYPE = "wplan_type";
	public static final String KEY_WPLAN_READONLY = "wplan_readonly";
	public static final String KEY_WPLAN_REFERENCE_PACE = "wplan_reference_pace";
	public static final String KEY_WPLAN_RACE_TIME = "wplan_race_time";
	public static final String KEY_WPLAN_DISTANCE = "wplan_distance";
	public static final String KEY_WPLAN_DESCRIPTION = "wplan_description";
	public static final String KEY_WPLAN_CATEGORY = "wplan_category";
	public static final String KEY_WPLAN_DELETED = "wplan_deleted";
	public static final String KEY_WPLAN_SYNC = "wplan_sync";
	public static final String KEY_WPLAN_NEXT_SESSION = "wplan_next_session";
	public static final String KEY_WPLAN_LASTMODIFIED = "wplan_lastmodified";
	public static final String KEY_WPLAN_TRAINER_ID = "wplan_trainer_id";
	public static final String KEY_WPLAN_REQUEST_ID = "wplan_request_id";
	public static final String KEY_WPLAN_TRAINING_START_DATE = "wplan_training_start_date";
	public static final String KEY_WPLAN_SYNC_TIMESTAMP = "wplan_sync_timestamp";

	/**
	 * Used as the SQL default of the external id column, so a row inserted without one reads back
	 * 0, the same value a plan built with the no-argument constructor holds.
	 */
	public static final long DEFAULT_WPLAN_EXT_ID_VALUE = 0;

	// Database creation SQL statement
	public static final String DATABASE_CREATE_TABLE_WORKOUT_PLAN = "create table "
			+ DATABASE_TABLE_WORKOUT_PLAN
			+ "("
			+ KEY_WPLAN_ID + " integer primary key autoincrement, "
			+ KEY_WPLAN_EXTERNAL_ID + " integer not null default " + DEFAULT_WPLAN_EXT_ID_VALUE + ", "
			+ KEY_WPLAN_DATE + " integer not null, "
			+ KEY_WPLAN_NAME + " text not null, "
			+ KEY_WPLAN_SCHEDULED_DUR + " integer, "
			+ KEY_WPLAN_TYPE + " text not null, "//PLAN or others
			+ KEY_WPLAN_READONLY + " integer not null default 0, "
			+ KEY_WPLAN_REFERENCE_PACE + " text, "
			+ KEY_WPLAN_RACE_TIME + " text, "
			+ KEY_WPLAN_DISTANCE + " real not null default 0, "
			+ KEY_WPLAN_DESCRIPTION + " text, "
			+ KEY_WPLAN_CATEGORY + " text not null, "
			+ KEY_WPLAN_DELETED + " integer not null default 0, "
			+ KEY_WPLAN_SYNC + " integer not null default 0, "
			+ KEY_WPLAN_NEXT_SESSION + " integer not null default 0, "
			+ KEY_WPLAN_LASTMODIFIED + " integer not null, "
			+ KEY_WPLAN_TRAINER_ID + " integer not null default 0, "
			+ KEY_WPLAN_REQUEST_ID + " integer not null default 0, "
			+ KEY_WPLAN_TRAINING_START_DATE + " integer not null, "
			+ KEY_WPLAN_SYNC_TIMESTAMP + " integer not null"
			+");";
	// Index
	public static final int WPLAN_ID_COLUMN = 0;
	/**
	 * Positions count columns in create-statement order, from 0 for the local id to 19 for the
	 * sync timestamp. They are valid only for a result whose columns come in exactly that order,
	 * such as all columns of this table selected in declaration order.
	 */
	public static final int WPLAN_EXTERNAL_ID_COLUMN = 1;
	public static final int WPLAN_DATE_COLUMN = 2;
	public static final int WPLAN_NAME_COLUMN = 3;
	public static final int WPLAN_SCHEDULED_DUR_COLUMN = 4;
	public static final int WPLAN_TYPE_COLUMN = 5;
	public static final int WPLAN_READONLY_COLUMN = 6;
	public static final int WPLAN_REFERENCE_PACE_COLUMN = 7;
	public static final int WPLAN_RACE_TIME_COLUMN = 8;
	public static final int WPLAN_DISTANCE_COLUMN = 9;
	public static final int WPLAN_DESCRIPTION_COLUMN = 10;
	public static final int WPLAN_CATEGORY_COLUMN = 11;
	public static final int WPLAN_DELETED_COLUMN = 12;
	public static final int WPLAN_SYNC_COLUMN = 13;
	public static final int WPLAN_NEXT_SESSION_COLUMN = 14;
	public static final int WPLAN_LASTMODIFIED_COLUMN = 15;
	public static final int WPLAN_TRAINER_ID_COLUMN = 16;
	public static final int WPLAN_REQUEST_ID_COLUMN = 17;
	public static final int WPLAN_TRAINING_START_DATE_COLUMN = 18;
	public static final int WPLAN_SYNC_TIMESTAMP_COLUMN = 19;

	/**
	 * Local primary key from the autoincrement column, separate from the external id below; a plan
	 * made with the no-argument constructor holds 0 here.
	 */
	private long wplan_id;

	/**
	 * The JSON name wplanId maps to this external id, not to the local wplan_id, so the two ids
	 * must not be confused when mapping JSON to rows.
	 */
	@JsonProperty("wplanId")
	private long wplan_external_id;
	
	/**
	 * Its column is integer not null, so a row cannot be inserted while this Date is null.
	 */
	@JsonProperty("wplanDate")
	private Date wplan_date;
	
	@JsonProperty("wplanName")
	private String wplan_name;
	
	/**
	 * Unlike the other integer columns apart from the key, this one allows NULL in the table,
	 * although this int field cannot hold null.
	 */
	@JsonProperty("wplanScheduledDur")
	private int wplan_scheduled_dur;
	
	@JsonProperty("wplanType")
	private Type wplan_type;
	
	@JsonProperty("wplanReadonly")
	private boolean wplan_readonly;
	
	/**
	 * Pace and race time are held as strings in nullable text columns, so null is a valid stored
	 * value for both.
	 */
	@JsonProperty("wplanReferencePace")
	private String wplan_reference_pace;
	
	@JsonProperty("wplanRaceTime")
	private String wplan_race_time;
	
	/**
	 * The distance column defaults to 0 when an insert leaves it out.
	 */
	@JsonProperty("wplanDistance")
	private double wplan_distance;
	
	@JsonProperty("wplanDescription")
	private String wplan_description;
	
	/**
	 * The category column is text not null, so a plan needs a category before insert; Jackson
	 * reads and writes enum values by constant name.
	 */
	@JsonProperty("wplanCategory")
	private Category wplan_category;
	
	/**
	 * The deleted, readonly and sync flags map to integer columns that default to 0, that is
	 * false.
	 */
	@JsonProperty("wplanDeleted")
	private boolean wplan_deleted;
	
	private boolean wplan_sync;
	
	private long wplan_next_session;
	
	/**
	 * The last-modified and sync-timestamp columns are both not null with no default, so every
	 * insert must supply them; here one is a Date and the other a raw long.
	 */
	@JsonProperty("wplanLastmodified")
	private Date wplan_lastmodified;
	
	/**
	 * The JSON name is trainerId, without the wplan prefix that the neighbouring names carry.
	 */
	@JsonProperty("trainerId")
	private long wplan_trainer_id;
	
	@JsonProperty("wplanRequestId")
	private long wplan_request_id;
	
	/**
	 * The field name differs from its column wplan_training_start_date and from its accessors
	 * getWplan_training_start_date and setWplan_training_start_date, while JSON calls it
	 * wplanStartDate; all four refer to this one value.
	 */
	@JsonProperty("wplanStartDate")
	private Date wplan_start_date;
	
	@JsonProperty("wplanSyncTimestamp")
	private long wplan_sync_timestamp;

	/**
	 * Groups exist only in JSON and in memory; no column holds them and neither constructor fills
	 * them, so the list stays null until setWplan_wgroupList or deserialization sets it.
	 */
	@JsonProperty("listOfGroups")
	private List<WorkoutGroup> wplan_wgroupList;

	/**
	 * Jackson uses this no-argument constructor to create the object before filling its fields;
	 * every field keeps its Java default of 0, false or null.
	 */
	public WorkoutPlan(){
		//Nothing to do
	}
	public Category getWplan_category(){
		return wplan_category;
	}
	/**
	 * Returns the stored Date itself, not a copy, so changing it changes this plan; the other Date
	 * and List getters behave the same way.
	 */
	public Date getWplan_date(){
		return wplan_date;
	}
	public String getWplan_description(){
		return wplan_description;
	}
	public double getWplan_distance(){
		return wplan_distance;
	}
	public long getWplan_external_id(){
		return wplan_external_id;
	}
	public long getWplan_id(){
		return wplan_id;
	}
	public Date getWplan_lastmodified(){
		return wplan_lastmodified;
	}
	public String getWplan_name(){
		return wplan_name;
	}
	public long getWplan_next_session(){
		return wplan_next_session;
	}
	public String getWplan_race_time(){
		return wplan_race_time;
	}
	public String getWplan_reference_pace(){
		return wplan_reference_pace;
	}
	public long getWplan_request_id(){
		return wplan_request_id;
	}
	public int getWplan_scheduled_dur(){
		return wplan_scheduled_dur;
	}
	public long getWplan_sync_timestamp(){
		return wplan_sync_timestamp;
	}
	public long getWplan_trainer_id(){
		return wplan_trainer_id;
	}

	/**
	 * Reads wplan_start_date; the accessor name follows the column rather than the field.
	 */
	public Date getWplan_training_start_date(){
		return wplan_start_date;
	}

	public Type getWplan_type(){
		return wplan_type;
	}
	public List<WorkoutGroup> getWplan_wgroupList(){
		return wplan_wgroupList;
	}
	public boolean isWplan_deleted(){
		return wplan_deleted;
	}
	public boolean isWplan_readonly(){
		return wplan_readonly;
	}
	public boolean isWplan_sync(){
		return wplan_sync;
	}
	public void setWplan_category(Category wplan_category){
		this.wplan_category = wplan_category;
	}
	public void setWplan_date(Date wplan_date){
		this.wplan_date = wplan_date;
	}
	public void setWplan_deleted(boolean wplan_deleted){
		this.wplan_deleted = wplan_deleted;
	}
	public void setWplan_description(String wplan_description){
		this.wplan_description = wplan_description;
	}
	public void setWplan_distance(double wplan_distance){
		this.wplan_distance = wplan_distance;
	}
	public void setWplan_external_id(long wplan_external_id){
		this.wplan_external_id = wplan_external_id;
	}

	public void setWplan_id(long wplan_id){
		this.wplan_id = wplan_id;
	}

	public void setWplan_lastmodified(Date wplan_lastmodified){
		this.wplan_lastmodified = wplan_lastmodified;
	}
	public void setWplan_name(String wplan_name){
		this.wplan_name = wplan_name;
	}
	public void setWplan_next_session(long wplan_next_session){
		this.wplan_next_session = wplan_next_session;
	}
	public void setWplan_race_time(String wplan_race_time){
		this.wplan_race_time = wplan_race_time;
	}
	public void setWplan_readonly(boolean wplan_readonly){
		this.wplan_readonly = wplan_readonly;
	}
	public void setWplan_reference_pace(String wplan_reference_pace){
		this.wplan_reference_pace = wplan_reference_pace;
	}
	public void setWplan_request_id(long wplan_request_id){
		this.wplan_request_id = wplan_request_id;
	}
	public void setWplan_scheduled_dur(int wplan_scheduled_dur){
		this.wplan_scheduled_dur = wplan_scheduled_dur;
	}

	public void setWplan_sync(boolean wplan_sync){
		this.wplan_sync = wplan_sync;
	}

	public void setWplan_sync_timestamp(long wplan_sync_timestamp){
		this.wplan_sync_timestamp = wplan_sync_timestamp;
	}

	public void setWplan_trainer_id(long wplan_trainer_id){
		this.wplan_trainer_id = wplan_trainer_id;
	}

	public void setWplan_training_start_date(Date wplan_start_date){
		this.wplan_start_date = wplan_start_date;
	}
	public void setWplan_type(Type wplan_type){
		this.wplan_type = wplan_type;
	}
	/**
	 * Keeps the caller's list reference as it is, so later changes to that list show up in this
	 * plan.
	 */
	public void setWplan_wgroupList(List<WorkoutGroup> wplan_wgroupList){
		this.wplan_wgroupList = wplan_wgroupList;
	}

	@Override
	public String toString(){
		// The group list is appended through List.toString, which calls toString on each group, so
		// the groups' own text is nested in this result.
		return "WorkoutPlan [wplan_id = " + wplan_id + ", " +
				"wplan_external_id = " + wplan_external_id + ", " +
				"wplan_date = " + wplan_date + ", " +
				"wplan_name = " + wplan_name + ", " +
				"wplan_scheduled_dur = " + wplan_scheduled_dur + ", " +
				"wplan_type = " + wplan_type + ", " +
				"wplan_readonly = " + wplan_readonly + ", " +
				"wplan_reference_pace = " + wplan_reference_pace + ", " +
				"wplan_race_time = " + wplan_race_time + ", " +
				"wplan_distance = " + wplan_distance + ", " +
				"wplan_description = " + wplan_description + ", " +
				"wplan_category = " + wplan_category + ", " +
				"wplan_deleted = " + wplan_deleted + ", " +
				"wplan_sync = " + wplan_sync + ", " +
				"wplan_next_session = " + wplan_next_session + ", " +
				"wplan_lastmodified = " + wplan_lastmodified + ", " +
				"wplan_trainer_id = " + wplan_trainer_id + ", " +
				"wplan_request_id = " + wplan_request_id + ", " +
				"wplan_training_start_date = " + wplan_start_date + ", " +
				"wplan_wgroupList = " + wplan_wgroupList + "]";
	}

	/**
	 * Takes the twenty stored values in the same order as the columns and *_COLUMN indexes, so a
	 * caller can pass a row's values in index order; the group list is left null.
	 */
	public WorkoutPlan(long aWplan_id, long aWplan_external_id, Date aWplan_date, String aWplan_name, int aWplan_scheduled_dur,
			Type aWplan_type, boolean aWplan_readonly, String aWplan_reference_pace, String aWplan_race_time, double aWplan_distance,
			String aWplan_description, Category aWplan_category, boolean aWplan_deleted, boolean aWplan_sync, long aWplan_next_session,
			Date aWplan_lastmodified, long aWplan_trainer_id, long aWplan_request_id, Date aWplan_start_date, long aWplan_sync_timestamp){
		wplan_id = aWplan_id;
		wplan_external_id = aWplan_external_id;
		wplan_date = aWplan_date;
		wplan_name = aWplan_name;
		wplan_scheduled_dur = aWplan_scheduled_dur;
		wplan_type = aWplan_type;
		wplan_readonly = aWplan_readonly;
		wplan_reference_pace = aWplan_reference_pace;
		wplan_race_time = aWplan_race_time;
		wplan_distance = aWplan_distance;
		wplan_description = aWplan_description;
		wplan_category = aWplan_category;
		wplan_deleted = aWplan_deleted;
		wplan_sync = aWplan_sync;
		wplan_next_session = aWplan_next_session;
		wplan_lastmodified = aWplan_lastmodified;
		wplan_trainer_id = aWplan_trainer_id;
		wplan_request_id = aWplan_request_id;
		wplan_start_date = aWplan_start_date;
		wplan_sync_timestamp = aWplan_sync_timestamp;
	}

}
