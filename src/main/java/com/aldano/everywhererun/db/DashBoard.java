/*
 * Holds one row of running totals (workouts, time, calories, distance) and defines the SQLite
 * table that stores it. Beside the table it gives the column names and the positional indexes used
 * to read a cursor row. The constructor fills all five values, and setters let the totals be
 * updated in place before the row is written back.
 */
package com.aldano.everywhererun.db;

public class DashBoard {

    private long id;
    private long totalWorkouts;
    private long totalTime;
    private int totalCalories;
    private double totalDistance;

    /**
     * Takes the row id first, then the totals in the same order as the table columns, so arguments
     * can be read straight from the column indexes below.
     */
    public DashBoard(long id, long totalWorkouts, long totalTime, int totalCalories, double totalDistance) {
        this.id = id;
        this.totalWorkouts = totalWorkouts;
        this.totalTime = totalTime;
        this.totalCalories = totalCalories;
        this.totalDistance = totalDistance;
    }

    // ////////////////////////////////////////// SQL Database

    // Database table
    public static final String DATABASE_TABLE_DASHBOARD = "dashboard";

    // Table columns
    public static final String KEY_ID = "_id";
    /**
     * Every total column is declared not null with default 0, so a row inserted with only an id
     * starts at zero.
     */
    public static final String KEY_TOTAL_WORKOUTS = "total_workouts";
    public static final String KEY_TOTAL_TIME = "total_time";
    public static final String KEY_TOTAL_CALORIES = "total_calories";
    public static final String KEY_TOTAL_DISTANCE = "total_distance";

    // Database creation SQL statement
    public static final String DATABASE_CREATE_TABLE_DASHBOARD = "create table " +
            DATABASE_TABLE_DASHBOARD + "(" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_TOTAL_WORKOUTS + " integer not null default 0, " +
            KEY_TOTAL_TIME + " integer not null default 0, " +
            KEY_TOTAL_CALORIES + " integer not null default 0, " +
            KEY_TOTAL_DISTANCE + " real not null default 0); ";

    // Column indexes
    public static final int ID_COLUMN = 0;
    /**
     * Indexes follow the column order of the create statement, from _id at 0 to total_distance at
     * 4. A new column must be appended to both, or cursor reads by index pick the wrong value.
     */
    public static final int TOTAL_WORKOUTS_COLUMN = 1;
    public static final int TOTAL_TIME_COLUMN = 2;
    public static final int TOTAL_CALORIES_COLUMN = 3;
    public static final int TOTAL_DISTANCE_COLUMN = 4;


    // ////////////////////////////////////////// GETTERS & SETTERS

    public long getId() {
        return id;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getTotalWorkouts() {
        return totalWorkouts;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalWorkouts(long totalWorkouts) {
        this.totalWorkouts = totalWorkouts;
    }

    @Override
    public String toString() {
        return "DashBoard [id = " + id + ", totalWorkouts = " + totalWorkouts
                + ", totalTime = " + totalTime + ", totalCalories = "
                + totalCalories + ", totalDistance = " + totalDistance + "]";
    }
}
