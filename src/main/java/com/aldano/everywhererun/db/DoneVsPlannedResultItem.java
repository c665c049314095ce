/*
 * Describes the SQLite table that records, per workout, planned against achieved distance, speed
 * and time, and the row object read from or written to it. The string constants name the columns,
 * the create statement fixes their order, and the integer constants give the positions used to
 * read each column from a cursor row. Beside the measures, each row links to a workout and a
 * workout activity by local id and carries deleted and sync flags. It also stores server-side ids
 * for itself, its workout activity and its workout item.
 */
package com.aldano.everywhererun.db;

/**
 * Marked deprecated, so every use of the class draws a compiler warning.
 */
@Deprecated
public class DoneVsPlannedResultItem {

    /////////////////////////////////////// SQL Database ////////////////////////////////////////////////////////////////////

    // Database table
    public static final String DATABASE_TABLE_DONE_VS_PLANNED_RESULT_ITEM = "doneVsPlannedResultItem";

    // Table columns
    public static final String KEY_ID = "_id";
    public static final String KEY_WORKOUT_ID = "workoutid";
    /**
     * The six planned and done columns are declared without not null or a default, so they may
     * hold NULL, unlike the link and flag columns that default to 0.
     */
    public static final String KEY_DISTANCE_PLANNED = "distanceplanned";
    public static final String KEY_DISTANCE_DONE = "distancedone";
    public static final String KEY_SPEED_PLANNED = "speedplanned";
    public static final String KEY_SPEED_DONE = "speeddone";
    public static final String KEY_TIME_PLANNED = "timeplanned";
    public static final String KEY_TIME_DONE = "timedone";
    public static final String KEY_WACTIVITY_ID = "wactivity_id";
    /**
     * SQLite has no boolean type, so the deleted and sync flags are integer columns defaulting to
     * 0, which corresponds to false in the boolean fields.
     */
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_SYNC = "sync";
    public static final String KEY_EXTERNAL_ID = "external_id";
    public static final String KEY_WORKOUTITEM_EXT_ID = "witem_ext_id";
    public static final String KEY_WACTIVITY_EXT_ID = "wactivity_ext_id";
    /**
     * Equals the column default of wactivity_ext_id, so a field value of 0 matches a row where
     * that id was never set.
     */
    public static final long DEFAULT_WACTIVITY_EXT_ID_VALUE = 0;


    // Database creation SQL statement
    public static final String DATABASE_CREATE_DONE_VS_PLANNED_RESULT_ITEM = "create table "
            + DATABASE_TABLE_DONE_VS_PLANNED_RESULT_ITEM + "(" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_WORKOUT_ID + " integer not null, " +
            KEY_DISTANCE_PLANNED + " real, " +
            KEY_DISTANCE_DONE + " real, " +
            KEY_SPEED_PLANNED + " real, " +
            KEY_SPEED_DONE + " real, " +
            KEY_TIME_PLANNED + " integer, " +
            KEY_TIME_DONE + " integer, " +
            KEY_WACTIVITY_ID + " integer not null default 0, " +
            KEY_DELETED + " integer not null default 0, " +
            KEY_SYNC + " integer not null default 0, " +
            KEY_EXTERNAL_ID + " integer not null default 0, " +
            KEY_WACTIVITY_EXT_ID + " integer not null default 0, " +
            KEY_WORKOUTITEM_EXT_ID + " integer not null default 0);";

    // Column indexes
    public static final int ID_COLUMN = 0;
    /**
     * Each index is the position of its column in the create statement, from _id at 0 to
     * witem_ext_id at 13.
     */
    public static final int WORKOUT_ID_COLUMN = 1;
    public static final int DISTANCE_PLANNED_COLUMN = 2;
    public static final int DISTANCE_DONE_COLUMN = 3;
    public static final int SPEED_PLANNED_COLUMN = 4;
    public static final int SPEED_DONE_COLUMN = 5;
    public static final int TIME_PLANNED_COLUMN = 6;
    public static final int TIME_DONE_COLUMN = 7;
    public static final int WACTIVITY_ID_COLUMN = 8;
    public static final int DELETED_COLUMN = 9;
    public static final int SYNC_COLUMN = 10;
    public static final int EXTERNAL_ID_COLUMN = 11;
    /**
     * wactivity_ext_id is 12 and witem_ext_id is 13 because the create statement lists them in
     * that order, the reverse of the order their key constants are declared in.
     */
    public static final int WACTIVITY_EXT_ID_COLUMN = 12;
    public static final int WORKOUTITEM_EXT_ID_COLUMN = 13;

    ////////////////////////////////////////// FIELDS ////////////////////////////////////////////////////////////////////

    /**
     * The Database Row ID
     */
    private long id;

    /**
     * Id of Workout to which this belongs
     */
    private long workoutId;

    /**
     * Planned distance
     */
    private double distancePlanned;

    /**
     * Done distance
     */
    private double distanceDone;

    /**
     * Planned Speed
     */
    private double speedPlanned;

    /**
     * Done Speed
     */
    private double speedDone;

    /**
     * Planned time
     */
    private long timePlanned;

    /**
     * Done time
     */
    private long timeDone;

    /**
     * WorkoutActivity ID
     */
    private long wactivityId;

    /**
     * Flag showing whether the result item was deleted
     */
    private boolean deleted;

    /**
     * Flag showing whether the result item needs syncing
     * with server.
     */
    private boolean sync;

    /**
     * External (server-based) ID
     */
    private long externalId;

    /**
     * WorkoutActivity external (server-based) ID
     */
    private long wactivity_ext_id;

    /**
     * WorkoutItem external (server-based) ID
     */
    private long witem_ext_id;


    ////////////////////////////////////////// CONSTRUCTOR ////////////////////////////////////////////////////////////////////

    public DoneVsPlannedResultItem(long id,
                                   long workoutId,
                                   double distancePlanned,
                                   double distanceDone,
                                   double speedPlanned,
                                   double speedDone,
                                   long timePlanned,
                                   long timeDone,
                                   long wactivityId,
                                   boolean deleted,
                                   boolean sync,
                                   long externalId,
                                   long wactivity_ext_id,
                                   long witem_ext_id) {
        // Ids, links and flags are assigned directly, while the six planned and done measures go
        // through their setters. Those setters only assign, so any check later added to them also
        // runs at construction.
        this.id = id;
        this.workoutId = workoutId;
        setDistancePlanned(distancePlanned);
        setDistanceDone(distanceDone);
        setSpeedPlanned(speedPlanned);
        setSpeedDone(speedDone);
        setTimePlanned(timePlanned);
        setTimeDone(timeDone);
        this.wactivityId = wactivityId;
        this.deleted = deleted;
        this.sync = sync;
        this.externalId = externalId;
        this.wactivity_ext_id = wactivity_ext_id;
        this.witem_ext_id = witem_ext_id;
    }

    /**
     * Builds an empty item with every id, link and measure at 0 and both flags false, matching the
     * defaults of the columns that have one.
     */
    public DoneVsPlannedResultItem() {
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, 0, 0, 0);
    }


    ////////////////////////////////////////// GETTERS & SETTERS ////////////////////////////////////////////////////////////////////

    public double getDistanceDone() {
        return distanceDone;
    }

    public double getDistancePlanned() {
        return distancePlanned;
    }

    public long getExternalId() {
        return externalId;
    }

    public long getId() {
        return id;
    }

    public double getSpeedDone() {
        return speedDone;
    }

    public double getSpeedPlanned() {
        return speedPlanned;
    }

    public long getTimeDone() {
        return timeDone;
    }

    public long getTimePlanned() {
        return timePlanned;
    }

    public long getWactivityId() {
        return wactivityId;
    }

    /**
     * These accessors keep the underscore names of their fields, so they differ in style from the
     * other getters and setters.
     */
    public long getWactivity_ext_id() {
        return wactivity_ext_id;
    }

    public long getWitem_ext_id() {
        return witem_ext_id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSync() {
        return sync;
    }

    /**
     * Only changes the field; nothing in this class writes to the table.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDistanceDone(double distanceDone) {
        this.distanceDone = distanceDone;
    }

    public void setDistancePlanned(double distancePlanned) {
        this.distancePlanned = distancePlanned;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    /**
     * Lets the row id be set after construction, for example to the value that the autoincrement
     * _id column assigned.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setSpeedDone(double speedDone) {
        this.speedDone = speedDone;
    }

    public void setSpeedPlanned(double speedPlanned) {
        this.speedPlanned = speedPlanned;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setTimeDone(long timeDone) {
        this.timeDone = timeDone;
    }

    public void setTimePlanned(long timePlanned) {
        this.timePlanned = timePlanned;
    }

    public void setWactivityId(long wactivityId) {
        this.wactivityId = wactivityId;
    }

    public void setWactivity_ext_id(long wactivity_ext_id) {
        this.wactivity_ext_id = wactivity_ext_id;
    }

    public void setWitem_ext_id(long witem_ext_id) {
        this.witem_ext_id = witem_ext_id;
    }

}
