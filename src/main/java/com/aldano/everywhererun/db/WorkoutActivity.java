/*
 * Describes one activity within a repetition, both as a row of the workout_activity table and as a
 * JSON object read and written by Jackson. Two nested enums give the allowed activity types and
 * labels, and a type can also be looked up by its position in declaration order. Column names,
 * column positions and the create-table SQL sit side by side, so the schema and the code reading
 * it share the same constants. Most fields carry a @JsonProperty name that differs from their
 * column name, and unknown JSON properties are skipped instead of failing the read.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutActivity {
	
	/**
	 * Each constant's type string is identical to its name, so getActivityType and name() give the
	 * same text for every constant.
	 */
	public enum WorkoutActivityTypes{
		
		DISTANCE("DISTANCE"),
		TIME("TIME"),
		DISTANCE_SPEED("DISTANCE_SPEED"),
		DISTANCE_TIME("DISTANCE_TIME"),
		TIME_SPEED("TIME_SPEED"),
		FREE("FREE"),
		EXTRA("EXTRA");
		
		/**
		 * Declared after the constants, so values() is already filled in when
		 * createWorkoutActivityTypesWithPositionMap runs during class initialisation.
		 */
		private static final Map<Integer, WorkoutActivityTypes> workoutActivityTypesMap = createWorkoutActivityTypesWithPositionMap();
		private final String type;
		
		private WorkoutActivityTypes(String type){ 
			this.type = type;
		}
		
		/**
		 * Maps each constant to its index in values(), which is the declaration order: 0 is
		 * DISTANCE, 3 is DISTANCE_TIME and 6 is EXTRA. Reordering or inserting constants shifts
		 * these positions for every caller.
		 */
		private static Map<Integer, WorkoutActivityTypes> createWorkoutActivityTypesWithPositionMap(){
			Map<Integer, WorkoutActivityTypes> map = new HashMap<Integer, WorkoutActivityTypes>();
            int i = 0;
            for (WorkoutActivityTypes workoutActivityType : WorkoutActivityTypes.values()) {
                map.put(i++, workoutActivityType);
            }

            return map;
		}
		
		/**
		 * A position outside 0 to 6 returns null, as HashMap.get does for a missing key; for
		 * example 7 or -1 give null, not an exception.
		 */
		public static WorkoutActivityTypes getWorkoutActivityTypesFromPosition(int p){
			return workoutActivityTypesMap.get(p);
		}
		
		public String getActivityType(){
			return this.type;
		}
	}
	
	/**
	 * There is no position lookup here, unlike the types; like the types, each label string equals
	 * the constant's name.
	 */
	public enum WorkoutActivityLabels{
		
		RUNNING("RUNNING"),
		WALKING("WALKING"),
		REST("REST"),
		UNKNOWN("UNKNOWN");
		
		private final String label;
		
		private WorkoutActivityLabels(String label){ 
			this.label = label;
		}
		
		public String getLabel(){
			return label;
		}
		
	}
	
	//db table name
	public static final String DATABASE_TABLE_WORKOUT_ACTIVITY = "workout_activity";
	
	//workout_activity table column variable names
	public static final String KEY_WACTIVITY_ID = "wactivity_id";
	/**
	 * Together with KEY_WACTIVITY_ID above, these names are joined verbatim into
	 * DATABASE_CREATE_TABLE_WORKOUT_ACTIVITY, so a rename changes the column the table is created
	 * with.
	 */
	public static final String KEY_WACTIVITY_REPETITION_ID = "wactivity_repetition_id";
	public static final String KEY_WACTIVITY_EXTERNAL_ID = "wactivity_external_id";
	public static final String KEY_WACTIVITY_TYPE = "wactivity_type";
	public static final String KEY_WACTIVITY_TIME = "wactivity_time";
	public static final String KEY_WACTIVITY_DISTANCE = "wactivity_distance";
	public static final String KEY_WACTIVITY_SPEED = "wactivity_speed";
	public static final String KEY_WACTIVITY_PACE = "wactivity_pace";
	public static final String KEY_WACTIVITY_LABEL = "wactivity_label";
	public static final String KEY_WACTIVITY_COMMENT = "wactivity_comment";
	public static final String KEY_WACTIVITY_READ_COMMENT = "wactivity_read_comment";
	public static final String KEY_WACTIVITY_SEQ = "wactivity_seq";
	public static final String KEY_WACTIVITY_DELETED = "wactivity_deleted";
	public static final String KEY_WACTIVITY_SYNC = "wactivity_sync";
	public static final String KEY_WACTIVITY_REPETITION_EXT_ID = "wactivity_repetition_ext_id";
	 
	//workout_activity table columns id
	public static final int WACTIVITY_ID_COLUMN = 0;
	/**
	 * Positions 0 to 14 follow the column order of the create statement and the parameter order of
	 * the full constructor. In that statement, external id, read comment, deleted, sync and
	 * repetition external id default to 0, while repetition id, type and seq are required with no
	 * default; time, distance, speed, pace, label and comment may be null.
	 */
	public static final int WACTIVITY_REPETITION_ID_COLUMN = 1;
	public static final int WACTIVITY_EXTERNAL_ID_COLUMN = 2;
	public static final int WACTIVITY_TYPE_COLUMN = 3;
	public static final int WACTIVITY_TIME_COLUMN = 4;
	public static final int WACTIVITY_DISTANCE_COLUMN = 5;
	public static final int WACTIVITY_SPEED_COLUMN = 6;
	public static final int WACTIVITY_PACE_COLUMN = 7;
	public static final int WACTIVITY_LABEL_COLUMN = 8;
	public static final int WACTIVITY_COMMENT_COLUMN = 9;
	public static final int WACTIVITY_READ_COMMENT_COLUMN = 10;
	public static final int WACTIVITY_SEQ_COLUMN = 11;
	public static final int WACTIVITY_DELETED_COLUMN = 12;
	public static final int WACTIVITY_SYNC_COLUMN = 13;
	public static final int WACTIVITY_REPETITION_EXT_ID_COLUMN = 14;
	
	/**
	 * The local autoincrement key is exchanged in JSON as clientActivityId, while the JSON name
	 * wactivityId fills wactivity_external_id below.
	 */
	@JsonProperty("clientActivityId")
	private long wactivity_id;
	private long wactivity_repetition_id;
	
	
	@JsonProperty("wactivityId")
	private long wactivity_external_id;
	
	
	/**
	 * Stored in a text column declared not null, so a row needs a type even though the no-argument
	 * constructor leaves this field null.
	 */
	@JsonProperty("wactivityType")
	private WorkoutActivityTypes wactivity_type;
	
	
	/**
	 * Kept as long here, while WorkoutActivityDoneVsPlannedResult holds its planned and done times
	 * as int.
	 */
	@JsonProperty("wactivityTime")
	private long wactivity_time;
	
	
	@JsonProperty("wactivityDistance")
	private double wactivity_distance;
	
	
	@JsonProperty("wactivitySpeed")
	private double wactivity_speed;
	
	
	@JsonProperty("wactivityPace")
	private int wactivity_pace;
	
	
	@JsonProperty("wactivityLabel")
	private WorkoutActivityLabels wactivity_label;
	
	
	@JsonProperty("wactivityComment")
	private String wactivity_comment;
	
	
	@JsonProperty("wactivityReadComment")
	private boolean wactivity_read_comment;
	
	@JsonProperty("wactivitySeq")
	private int wactivity_seq;

	/**
	 * Read from JSON as wactivityDeleted; the table defaults it to 0 on insert when no value is
	 * given.
	 */
	@JsonProperty("wactivityDeleted")
	private boolean wactivity_deleted;
	private boolean wactivity_sync;
	
	@JsonProperty("wactivityRepetitionId")
	private long wactivity_repetition_ext_id;
	
	//Constructor needed from Jackson for JSON deserialization 
	public WorkoutActivity(){
		
	}
	
	
	
	
	/**
	 * Copies every argument straight into its field with no checks; the parameters run in the same
	 * order as the column positions, so wactivity_sync comes just before
	 * wactivity_repetition_ext_id.
	 */
	public WorkoutActivity(long wactivity_id, long wactivity_repetition_id, long wactivity_external_id,
			WorkoutActivityTypes wactivity_type, long wactivity_time, double wactivity_distance, double wactivity_speed,
			int wactivity_pace, WorkoutActivityLabels wactivity_label, String wactivity_comment,
			boolean wactivity_read_comment, int wactivity_seq, boolean wactivity_deleted, 
			boolean wactivity_sync, long wactivity_repetition_ext_id) {
		super();
		this.wactivity_id = wactivity_id;
		this.wactivity_repetition_id = wactivity_repetition_id;
		this.wactivity_external_id = wactivity_external_id;
		this.wactivity_type = wactivity_type;
		this.wactivity_time = wactivity_time;
		this.wactivity_distance = wactivity_distance;
		this.wactivity_speed = wactivity_speed;
		this.wactivity_pace = wactivity_pace;
		this.wactivity_label = wactivity_label;
		this.wactivity_comment = wactivity_comment;
		this.wactivity_read_comment = wactivity_read_comment;
		this.wactivity_seq = wactivity_seq;
		this.wactivity_deleted = wactivity_deleted;
		this.wactivity_sync = wactivity_sync;
		this.wactivity_repetition_ext_id = wactivity_repetition_ext_id;
	}




	public String getWactivity_comment() {
		return wactivity_comment;
	}

	public double getWactivity_distance() {
		return wactivity_distance;
	}

	public long getWactivity_external_id() {
		return wactivity_external_id;
	}

	public long getWactivity_id() {
		return wactivity_id;
	}

	public WorkoutActivityLabels getWactivity_label() {
		return wactivity_label;
	}

	public int getWactivity_pace() {
		return wactivity_pace;
	}
	
	public long getWactivity_repetition_ext_id() {
		return wactivity_repetition_ext_id;
	}

	public long getWactivity_repetition_id() {
		return wactivity_repetition_id;
	}

	public int getWactivity_seq() {
		return wactivity_seq;
	}

	public double getWactivity_speed() {
		return wactivity_speed;
	}

	public long getWactivity_time() {
		return wactivity_time;
	}

	public WorkoutActivityTypes getWactivity_type() {
		return wactivity_type;
	}

	public boolean isWactivity_deleted() {
		return wactivity_deleted;
	}
	
	public boolean isWactivity_read_comment() {
		return wactivity_read_comment;
	}
	
	public boolean isWactivity_sync() {
		return wactivity_sync;
	}
	
	public void setWactivity_comment(String wactivity_comment) {
		this.wactivity_comment = wactivity_comment;
	}
	
	public void setWactivity_deleted(boolean wactivity_deleted) {
		this.wactivity_deleted = wactivity_deleted;
	}
	
	public void setWactivity_distance(double wactivity_distance) {
		this.wactivity_distance = wactivity_distance;
	}
	
	public void setWactivity_external_id(long wactivity_external_id) {
		this.wactivity_external_id = wactivity_external_id;
	}
	
	public void setWactivity_id(long wactivity_id) {
		this.wactivity_id = wactivity_id;
	}
	
	public void setWactivity_label(WorkoutActivityLabels wactivity_label) {
		this.wactivity_label = wactivity_label;
	}
	
	public void setWactivity_pace(int wactivity_pace) {
		this.wactivity_pace = wactivity_pace;
	}

	public void setWactivity_read_comment(boolean wactivity_read_comment) {
		this.wactivity_read_comment = wactivity_read_comment;
	}
	
	public void setWactivity_repetition_ext_id(long wactivity_repetition_ext_id) {
		this.wactivity_repetition_ext_id = wactivity_repetition_ext_id;
	}

	public void setWactivity_repetition_id(long wactivity_repetition_id) {
		this.wactivity_repetition_id = wactivity_repetition_id;
	}

	public void setWactivity_seq(int wactivity_seq) {
		this.wactivity_seq = wactivity_seq;
	}

	public void setWactivity_speed(double wactivity_speed) {
		this.wactivity_speed = wactivity_speed;
	}
	
	public void setWactivity_sync(boolean wactivity_sync) {
		this.wactivity_sync = wactivity_sync;
	}

	public void setWactivity_time(long wactivity_time) {
		this.wactivity_time = wactivity_time;
	}

	public void setWactivity_type(WorkoutActivityTypes wactivity_type) {
		this.wactivity_type = wactivity_type;
	}

	//database workout_activity table sql create statement creation
	public static final String DATABASE_CREATE_TABLE_WORKOUT_ACTIVITY =
									"create table " + DATABASE_TABLE_WORKOUT_ACTIVITY
									+"("
									+KEY_WACTIVITY_ID + " integer primary key autoincrement, "
									+KEY_WACTIVITY_REPETITION_ID + " integer not null, "
									+KEY_WACTIVITY_EXTERNAL_ID + " integer not null default 0, "
									+KEY_WACTIVITY_TYPE + " text not null, "
									+KEY_WACTIVITY_TIME + " integer, "
									+KEY_WACTIVITY_DISTANCE + " real, "
									+KEY_WACTIVITY_SPEED + " real, "
									+KEY_WACTIVITY_PACE + " integer, "
									+KEY_WACTIVITY_LABEL + " text, "
									+KEY_WACTIVITY_COMMENT + " text, "
									+KEY_WACTIVITY_READ_COMMENT + " integer not null default 0, "
									+KEY_WACTIVITY_SEQ + " integer not null, "
									+KEY_WACTIVITY_DELETED + " integer not null default 0, "
									+KEY_WACTIVITY_SYNC + " integer not null default 0, "
									+KEY_WACTIVITY_REPETITION_EXT_ID + " integer not null default 0);";
	
	/**
	 * Lists all fifteen fields in column order; the enums print through their default toString,
	 * which is the constant name.
	 */
	@Override
	public String toString() {
		return "WorkoutActivity [wactivity_id = " + wactivity_id + ", wactivity_repetition_id = " + wactivity_repetition_id
				+ ", wactivity_external_id = " + wactivity_external_id + ", wactivity_type = " + wactivity_type
				+ ", wactivity_time = " + wactivity_time + ", wactivity_distance = " + wactivity_distance
				+ ", wactivity_speed = " + wactivity_speed + ", wactivity_pace = " + wactivity_pace
				+ ", wactivity_label = " + wactivity_label + ", wactivity_comment = " + wactivity_comment
				+ ", wactivity_read_comment = " + wactivity_read_comment + ", wactivity_seq = " + wactivity_seq
				+ ", wactivity_deleted = " + wactivity_deleted + ", wactivity_sync = " + wactivity_sync
				+ ", wactivity_repetition_ext_id = " + wactivity_repetition_ext_id + "]";
	}

}
