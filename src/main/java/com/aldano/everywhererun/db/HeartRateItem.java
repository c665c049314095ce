/*
 * Represents one heart-rate sample tied to a workout item and to a workout activity result, each
 * by local id and by server id, and serves two stores at once. Static constants define the
 * heartrateItem SQLite table, its column names and the positional indexes for reading a cursor
 * row. Jackson annotations decide which fields appear in JSON and under which names. Local-only
 * values (the row id, the local links and the sync flag) stay out of JSON, and server ids are
 * renamed to the server's field names.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown properties in incoming JSON are skipped instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HeartRateItem {

    /////////////////////////////////////// SQL Database ////////////////////////////////////////////////////////////////////

    // Database table
    public static final String DATABASE_TABLE_HEART_RATE_ITEM = "heartrateItem";

    // Table columns
    public static final String KEY_ID = "_id";
    public static final String KEY_EXTERNAL_ID = "external_id";
    public static final String KEY_WORKOUT_ITEM_ID = "witem_id";
    public static final String KEY_RATE = "rate";
    /**
     * Unlike the other columns, time is not null and has no default, so every insert has to supply
     * it.
     */
    public static final String KEY_TIME = "time";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_SYNC = "sync";
    public static final String KEY_WORKOUTITEM_EXT_ID = "witem_ext_id";
    public static final String KEY_WACTIVITY_RESULT_ID = "wactivity_result_id";
    public static final String KEY_WACTIVITY_RESULT_EXT_ID = "wactivity_result_ext_id";
    /**
     * Equals the column default of wactivity_result_ext_id.
     */
    public static final long DEFAULT_WACTIVITY_RESULT_EXT_ID_VALUE = 0;

    // Database creation SQL statement
    public static final String DATABASE_CREATE_HEART_RATE_ITEM_TABLE = "create table " +
            DATABASE_TABLE_HEART_RATE_ITEM + "(" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_EXTERNAL_ID + " integer not null default 0, " +
            KEY_WORKOUT_ITEM_ID + " integer not null default 0, " +
            KEY_RATE + " integer not null default 0, " +
            KEY_TIME + " integer not null, " +
            KEY_DELETED + " integer not null default 0, " +
            KEY_SYNC + " integer not null default 0, " +
            KEY_WORKOUTITEM_EXT_ID + " integer not null default 0, " +
            KEY_WACTIVITY_RESULT_ID + " integer not null default 0, " +
            KEY_WACTIVITY_RESULT_EXT_ID + " integer not null default 0);";


    // Column indexes
    public static final int ID_COLUMN = 0;
    /**
     * Indexes follow the column order of the create statement, from _id at 0 to
     * wactivity_result_ext_id at 9. The rate and workout-item positions are named
     * INSTANT_RATE_COLUMN and WORKOUTITEM_ID rather than after their key constants.
     */
    public static final int EXTERNAL_ID_COLUMN = 1;
    public static final int WORKOUTITEM_ID = 2;
    public static final int INSTANT_RATE_COLUMN = 3;
    public static final int TIME_COLUMN = 4;
    public static final int DELETED_COLUMN = 5;
    public static final int SYNC_COLUMN = 6;
    public static final int WORKOUTITEM_EXT_ID_COLUMN = 7;
    public static final int WACTIVITY_RESULT_ID_COLUMN = 8;
    public static final int WACTIVITY_RESULT_EXT_ID_COLUMN = 9;



    ////////////////////////////////////////// FIELDS ////////////////////////////////////////////////////////////////////

    /**
     * The Database Row ID. The ID of item
     * in a Database Table
     */
    @JsonIgnore
    private long id;

    /**
     * Appears in JSON as hrItemId. rate and deleted carry no annotation, so Jackson picks them up
     * through their getters under the names rate and deleted.
     */
    @JsonProperty("hrItemId")
    /**
     * External ID aka "server ID"
     */
    private long externalId;

    @JsonProperty("wItemId")
    /**
     * External (server-based) ID of the workout item
     */
    private long witemExtId;

    /**
     * The local workout item id stays out of JSON; only the server id travels, as wItemId.
     */
    @JsonIgnore
    /**
     * ID of the workout item
     */
    private long witemId;


    /**
     * Instant heart rate
     */
    private int rate;

    /**
     * Serialized under the name time, the same name as its table column.
     */
    @JsonProperty("time")
    /**
     * Instant time of the measurement in milliseconds
     */
    private long timeInMillis;

    /**
     * Flag showing whether the item was deleted
     */
    private boolean deleted;

    /**
     * Kept out of JSON, so the sync flag is never sent to or read from the server payload.
     */
    @JsonIgnore
    /**
     * Flag showing whether the item needs syncing
     * with server.
     */
    private boolean sync;

    @JsonIgnore
    /**
     * ID of  WorkoutActivityResult to which this HeartRateItem belongs
     */
    private long wactivityResultId;

    /**
     * The result's server id is sent as wActivityResultId, while its local id stays out of JSON.
     */
    @JsonProperty("wActivityResultId")
    /**
     * WorkoutActivityResult external (server-based) ID
     */
    private long wactivityResultExtId;

    ////////////////////////////////////////// CONSTRUCTOR ////////////////////////////////////////////////////////////////////

    public HeartRateItem(long id,
                         long externalId,
                         long witemId,
                         int rate,
                         long timeInMillis,
                         boolean deleted,
                         boolean sync,
                         long witemExtId,
                         long wactivityResultId,
                         long wactivityResultExtId) {

        // Parameters follow the table column order exactly, so a cursor row can be passed index by
        // index.
        this.id = id;
        this.externalId = externalId;
        this.witemId = witemId;
        this.rate = rate;
        this.timeInMillis = timeInMillis;
        this.deleted = deleted;
        this.sync = sync;
        this.witemExtId = witemExtId;
        this.wactivityResultExtId = wactivityResultExtId;
        this.wactivityResultId = wactivityResultId;
    }


    /**
     * Has no row id parameter and ends with result server id, result local id, workout item server
     * id. That is the reverse of the ten-argument constructor's last three, so moving between the
     * two constructors means reordering those arguments.
     */
    public HeartRateItem(long externalId,
                         long witemId,
                         int rate,
                         long timeInMillis,
                         boolean deleted,
                         boolean sync,
                         long wactivityResultExtId,
                         long wactivityResultId,
                         long witemExtId) {
        this.deleted = deleted;
        this.externalId = externalId;
        this.witemId = witemId;
        this.id = id;
        this.rate = rate;
        this.sync = sync;
        this.timeInMillis = timeInMillis;
        this.wactivityResultExtId = wactivityResultExtId;
        this.wactivityResultId = wactivityResultId;
        this.witemExtId = witemExtId;
    }

    /**
     * Delegates to the nine-argument constructor with every id, rate and time at 0 and both flags
     * false.
     */
    public HeartRateItem() {
        this(0, 0, 0, 0, false, false, 0, 0, 0);
    }


    ////////////////////////////////////////// GETTERS & SETTERS ////////////////////////////////////////////////////////////////////

    public long getExternalId() {
        return externalId;
    }

    public long getId() {
        return id;
    }

    public int getRate() {
        return rate;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public long getWactivityResultExtId() {
        return wactivityResultExtId;
    }

    public long getWactivityResultId() {
        return wactivityResultId;
    }

    public long getWitemExtId() {
        return witemExtId;
    }

    public long getWitemId() {
        return witemId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSync() {
        return sync;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setWactivityResultExtId(long wactivityResultExtId) {
        this.wactivityResultExtId = wactivityResultExtId;
    }

    public void setWactivityResultId(long wactivityResultId) {
        this.wactivityResultId = wactivityResultId;
    }

    public void setWitemExtId(long witemExtId) {
        this.witemExtId = witemExtId;
    }

    public void setWitemId(long witemId) {
        this.witemId = witemId;
    }

    /**
     * Ends with a space and a newline, so printing several items in a row puts each on its own
     * line.
     */
    @Override
    public String toString() {
        return "HeartRateItem{" +
                "id=" + id +
                ", externalId=" + externalId +
                ", witemId=" + witemId +
                ", rate=" + rate +
                ", timeInMillis=" + timeInMillis +
                ", deleted=" + deleted +
                ", sync=" + sync +
                ", witemExtId=" + witemExtId +
                ", wactivityResultId=" + wactivityResultId +
                ", wactivityResultExtId=" + wactivityResultExtId +
                "} \n";
    }
}
