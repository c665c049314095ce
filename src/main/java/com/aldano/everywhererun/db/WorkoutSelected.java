/*
 * Defines the two-column workout_selected table, each row holding its own id and a
 * wselected_wplanid value, plus a plain holder for one such row. The index constants follow the
 * create-statement order.
 */
package com.aldano.everywhererun.db;

public class WorkoutSelected{

	public static final String DATABASE_TABLE_WORKOUT_SELECTED = "workout_selected";
	public static final String KEY_WSELECTED_ID = "wselected_id";
	public static final String KEY_WSELECTED_WPLANID = "wselected_wplanid";

	// Database creation SQL statement
	public static final String DATABASE_CREATE_TABLE_WORKOUT_SELECTED = "create table "
			+ DATABASE_TABLE_WORKOUT_SELECTED
			+ "("
			+ KEY_WSELECTED_ID + " integer primary key autoincrement, "
			+ KEY_WSELECTED_WPLANID + " integer not null"
			+");";
	/**
	 * Positions 0 and 1 match the column order in the create statement.
	 */
	public static final int WSELECTED_ID_COLUMN = 0;
	public static final int WSELECTED_WPLANID_COLUMN = 1;

	private long wselected_id;

	private long wselected_wplanid;

	public WorkoutSelected(){
		// Delegates to the two-argument constructor, so a fresh instance has id -1 rather than the
		// 0 a field default would give, and wselected_wplanid 0.
		this(-1, 0);
	}

	public long getWselected_id(){
		return wselected_id;
	}

	public long getWselected_wplanid(){
		return wselected_wplanid;
	}

	public void setWselected_id(long awselected_id){
		wselected_id = awselected_id;
	}
	public void setWselected_wplanid(long awselected_wplanid){
		wselected_wplanid = awselected_wplanid;
	}

	@Override
	public String toString(){
		return "WorkoutSelected [wselected_id = " + wselected_id + ", " +
				"wselected_wplanid = " + wselected_wplanid + "]";
	}

	public WorkoutSelected(long aWselected_id, long aWselected_wplanid){
		wselected_id = aWselected_id;
		wselected_wplanid = aWselected_wplanid;
	}

}
