/*
 * Models one recorded workout as a single row of the SQLite workout table and as a JSON object,
 * and is read and written through Jackson annotations and plain accessors. The KEY_ constants name
 * the columns, the *_COLUMN indexes give their positions, and the full constructor takes values in
 * that same column order. The shorter constructors chain into the full one and fill every
 * statistic with zero, false or an empty string. The point list and activity results are held on
 * the object only; they have no column in the table.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * Jackson skips JSON properties that have no matching field or accessor here, instead of failing
 * the whole read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutItem {

    public static final String DATABASE_TABLE_WORKOUT_ITEM = "workoutItem";
    /**
     * Defines 25 columns, from _id to is_unstructured. Booleans are stored as integers. The last
     * nine columns are declared not null with default 0, so an insert that leaves them out still
     * produces a valid row with 0 in each.
     */
    public static final String DATABASE_CREATE_WORKOUT_ITEM =
            "create table " + DATABASE_TABLE_WORKOUT_ITEM
                    + "(_id integer primary key autoincrement, "
                    + "name text not null, "
                    + "creationdate integer not null, "
                    + "duration integer, "
                    + "pausetime integer, "
                    + "distance real, "
                    + "avgspeed real, "
                    + "maxspeed real, "
                    + "minspeed real, "
                    + "avgaltitude real, "
                    + "maxaltitude real, "
                    + "minaltitude real, "
                    + "description text, "
                    + "pointsoffset integer, "
                    + "isfreeworkout integer not null, "
                    + "calories integer, "
                    + "wsession_id integer not null default 0, "
                    + "deleted integer not null default 0, "
                    + "sync integer not null default 0, "
                    + "external_id integer not null default 0, "
                    + "wsession_ext_id integer not null default 0, "
                    + "avg_hr real not null default 0, "
                    + "min_hr integer not null default 0, "
                    + "max_hr integer not null default 0, "
                    + "is_unstructured integer not null default 0"
                    + ");";

    /**
     * Each key must stay identical to its column name in DATABASE_CREATE_WORKOUT_ITEM, because
     * queries and inserts address columns by these strings.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_CREATION_DATE = "creationdate";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_TOTAL_PAUSE_TIME = "pausetime";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_AVG_SPEED = "avgspeed";
    public static final String KEY_MAX_SPEED = "maxspeed";
    public static final String KEY_MIN_SPEED = "minspeed";
    public static final String KEY_AVG_ALTITUDE = "avgaltitude";
    public static final String KEY_MAX_ALTITUDE = "maxaltitude";
    public static final String KEY_MIN_ALTITUDE = "minaltitude";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_POINTS_OFFSET = "pointsoffset";
    public static final String KEY_IS_FREE_WORKOUT = "isfreeworkout";
    public static final String KEY_CALORIES = "calories";

    public static final String KEY_WSESSION_ID = "wsession_id";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_SYNC = "sync";
    public static final String KEY_EXTERNAL_ID = "external_id";

    public static final String KEY_WSESSION_EXT_ID = "wsession_ext_id";
    public static final String KEY_AVERAGE_HEART_RATE = "avg_hr";
    public static final String KEY_MIN_HEART_RATE = "min_hr";
    public static final String KEY_MAX_HEART_RATE = "max_hr";
    public static final String KEY_IS_UNSTRUCTURED = "is_unstructured";

    /**
     * These indexes equal each column's position in the create statement, from _id at 0 to
     * is_unstructured at 24. They are only right for a cursor whose projection lists every column
     * in that order, such as select *. Adding a column anywhere but the end shifts every later
     * index.
     */
    public static final int ID_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int CREATION_DATE_COLUMN = 2;
    public static final int DURATION_COLUMN = 3;
    public static final int TOTAL_PAUSE_TIME_COLUMN = 4;
    public static final int DISTANCE_COLUMN = 5;
    public static final int AVG_SPEED_COLUMN = 6;
    public static final int MAX_SPEED_COLUMN = 7;
    public static final int MIN_SPEED_COLUMN = 8;
    public static final int AVG_ALTITUDE_COLUMN = 9;
    public static final int MAX_ALTITUDE_COLUMN = 10;
    public static final int MIN_ALTITUDE_COLUMN = 11;
    public static final int DESCRIPTION_COLUMN = 12;
    public static final int POINTS_OFFSET_COLUMN = 13;
    public static final int IS_FREE_WORKOUT_COLUMN = 14;
    public static final int CALORIES_COLUMN = 15;

    public static final int WSESSION_ID_COLUMN = 16;
    public static final int DELETED_COLUMN = 17;
    public static final int SYNC_COLUMN = 18;
    public static final int EXTERNAL_ID_COLUMN = 19;
    public static final int WSESSION_EXT_ID_COLUMN = 20;
    public static final int AVERAGE_HEART_RATE_COLUMN = 21;
    public static final int MIN_HEART_RATE_COLUMN = 22;
    public static final int MAX_HEART_RATE_COLUMN = 23;
    /**
     * This is the index of the is_unstructured column, although it lacks the _COLUMN suffix the
     * others carry.
     */
    public static final int IS_UNSTRUCTURED = 24;

    /**
     * Compared with 1 in the six-argument constructor, so the default of 0 yields isUnstructured
     * false.
     */
    static final long DEFAULT_IS_UNSTRUCTURED_VALUE = 0L;
    public static final long DEFAULT_WSESSION_EXT_ID_VALUE = 0L;

    /**
     * The local row id appears in JSON as clientLocalId. The two-argument constructor sets it to
     * -1 until the row is stored and setId is called.
     */
    @JsonProperty("clientLocalId")
    private long id;
    private String name;
    @JsonProperty("creationdate")
    private Date creationDate;
    private long duration;
    /**
     * These JSON names reuse the lowercase column names, while name, duration, distance,
     * description and calories are matched through their public getters and setters.
     */
    @JsonProperty("pausetime")
    private long totalPauseTime;
    private double distance;
    @JsonProperty("avgspeed")
    private double avgSpeed;
    @JsonProperty("maxspeed")
    private double maxSpeed;
    @JsonProperty("minspeed")
    private double minSpeed;
    @JsonProperty("avgaltitude")
    private double avgAltitude;
    @JsonProperty("maxaltitude")
    private double maxAltitude;
    @JsonProperty("minaltitude")
    private double minAltitude;
    private String description;
    @JsonProperty("pointsoffset")
    private long pointsOffset;
    /**
     * Only package-private, deprecated accessors reach this flag, yet the create statement still
     * requires a value for isfreeworkout.
     */
    @Deprecated
    private boolean isFreeWorkout;
    private int calories;

    private long wsessionId;
    private boolean deleted;
    private boolean sync;

    /**
     * The external id travels in JSON as workoutItemId. It is 0 from the shorter constructors, and
     * the column default is also 0.
     */
    @JsonProperty("workoutItemId")
    private long externalId;

    /**
     * The session's external id travels in JSON as sessionId, while wsessionId holds the local
     * session link.
     */
    @JsonProperty("sessionId")
    private long wsessionExtId;
    /**
     * The average heart rate is a double and the minimum and maximum are ints, matching the real
     * and integer types of avg_hr, min_hr and max_hr.
     */
    @JsonProperty("avgbpm")
    private double avgHeartRate;
    @JsonProperty("minbpm")
    private int minHeartRate;
    @JsonProperty("maxbpm")
    private int maxHeartRate;
    @JsonProperty("isAFitResult")
    private boolean isUnstructured;
    /**
     * Neither list is set by any constructor, so both stay null until a setter fills them. They
     * are not part of the table.
     */
    private List<PointItem> listOfPoints;
    private List<WorkoutActivityResult> activityResults;

    public WorkoutItem() {
    }

    /**
     * The parameters follow the column order ID_COLUMN through IS_UNSTRUCTURED, so a full cursor
     * row can be passed through in index order. Pause time and points offset are set through their
     * setters; every other field is assigned directly.
     */
    public WorkoutItem(long id, String name, Date creationDate, long duration, long totalPauseTime,
                       double distance, double avgSpeed, double maxSpeed, double minSpeed, double avgAltitude,
                       double maxAltitude, double minAltitude, String description,
                       long pointsOffset, boolean isFreeWorkout, int calories, long wsessionId, boolean deleted,
                       boolean sync, long externalId, long wsessionExtId, double avgHeartRate, int minHeartRate,
                       int maxHeartRate, boolean isUnstructured) {
        this.id = id;
        this.name = name;
        this.creationDate = creationDate;
        this.duration = duration;
        setTotalPauseTime(totalPauseTime);
        this.distance = distance;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.avgAltitude = avgAltitude;
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.description = description;
        setPointsOffset(pointsOffset);
        this.isFreeWorkout = isFreeWorkout;
        this.calories = calories;

        this.wsessionId = wsessionId;
        this.deleted = deleted;
        this.sync = sync;
        this.externalId = externalId;
        this.wsessionExtId = wsessionExtId;
        this.avgHeartRate = avgHeartRate;
        this.minHeartRate = minHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.isUnstructured = isUnstructured;
    }

    /**
     * Builds an unsaved workout for a session: id -1, empty name, creation time now and the free
     * flag true. Every statistic is zeroed by the six-argument constructor.
     */
    public WorkoutItem(long wsessionId, long wsessionExtId) {
        this(-1L, "", new Date(), true, wsessionId, wsessionExtId);
    }

    /**
     * Passes 0 for every duration, distance, speed, altitude, calorie, heart-rate and external-id
     * argument, and an empty description. Deleted and sync are false, and isUnstructured is false
     * because 0L == 1 is false.
     */
    public WorkoutItem(long id, String name, Date creationDate, boolean isFreeWorkout, long wsessionId, long wsessionExtId) {
        this(id, name, creationDate, 0, 0, 0, 0, 0, 0,
                0, 0, 0, "",
                0, isFreeWorkout, 0,
                wsessionId, false, false,
                0, wsessionExtId, 0, 0, 0, DEFAULT_IS_UNSTRUCTURED_VALUE == 1);
    }

    public List<PointItem> getListOfPoints() {
        return listOfPoints;
    }

    public void setListOfPoints(List<PointItem> listOfPoints) {
        this.listOfPoints = listOfPoints;
    }

    public List<WorkoutActivityResult> getActivityResults() {
        return activityResults;
    }

    public void setActivityResults(List<WorkoutActivityResult> activityResults) {
        this.activityResults = activityResults;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTotalPauseTime() {
        return totalPauseTime;
    }

    public void setTotalPauseTime(long totalPauseTime) {
        this.totalPauseTime = totalPauseTime;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public double getAvgAltitude() {
        return avgAltitude;
    }

    public void setAvgAltitude(double avgAltitude) {
        this.avgAltitude = avgAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getPointsOffset() {
        return pointsOffset;
    }

    public void setPointsOffset(long pointsOffset) {
        this.pointsOffset = pointsOffset;
    }

    /**
     * Deprecated and package-private, so only code in this package can read the free flag.
     */
    @Deprecated
    boolean isFreeWorkout() {
        return isFreeWorkout;
    }

    @Deprecated
    void setFreeWorkout(boolean isFreeWorkout) {
        this.isFreeWorkout = isFreeWorkout;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public long getWsessionId() {
        return wsessionId;
    }

    public void setWsessionId(long wsessionId) {
        this.wsessionId = wsessionId;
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

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getExternalId() {
        return externalId;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public long getWsessionExtId() {
        return wsessionExtId;
    }

    public void setWsessionExtId(long wsessionExtId) {
        this.wsessionExtId = wsessionExtId;
    }

    public double getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(double avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public boolean isUnstructured() {
        return isUnstructured;
    }

    /**
     * Sets the flag that Jackson maps to isAFitResult on the field.
     */
    public void setUnstructured(boolean unstructured) {
        isUnstructured = unstructured;
    }

    /**
     * Includes both lists through their own toString, so the output grows with every point item. A
     * list that was never set prints as null.
     */
    @Override
    public String toString() {
        return "WorkoutItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", creationDate=" + creationDate +
                ", duration=" + duration +
                ", totalPauseTime=" + totalPauseTime +
                ", distance=" + distance +
                ", avgSpeed=" + avgSpeed +
                ", maxSpeed=" + maxSpeed +
                ", minSpeed=" + minSpeed +
                ", avgAltitude=" + avgAltitude +
                ", maxAltitude=" + maxAltitude +
                ", minAltitude=" + minAltitude +
                ", description='" + description + '\'' +
                ", pointsOffset=" + pointsOffset +
                ", isFreeWorkout=" + isFreeWorkout +
                ", calories=" + calories +
                ", wsessionId=" + wsessionId +
                ", deleted=" + deleted +
                ", sync=" + sync +
                ", externalId=" + externalId +
                ", wsessionExtId=" + wsessionExtId +
                ", avgHeartRate=" + avgHeartRate +
                ", minHeartRate=" + minHeartRate +
                ", maxHeartRate=" + maxHeartRate +
                ", isUnstructured=" + isUnstructured +
                ", listOfPoints=" + listOfPoints +
                ", activityResults=" + activityResults +
                '}';
    }
}
