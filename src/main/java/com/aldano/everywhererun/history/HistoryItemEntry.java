/*
 * Extends a WorkoutItem with one mutable int position. The constructor passes its first
 * twenty-five arguments straight to the WorkoutItem constructor in the same order and stores
 * position in this class.
 */
package com.aldano.everywhererun.history;

import com.aldano.everywhererun.db.WorkoutItem;

import java.util.Date;

public class HistoryItemEntry extends WorkoutItem {
    /**
     * The one field this class adds. It is set at construction, can be changed later through
     * setPosition, and has no range check.
     */
    private int position;

    public HistoryItemEntry(long id, String location, Date creationDate, long startTime, long duration,
                            double distance, double averageSpeed, double maxSpeed, double minSpeed,
                            double pointsClimb, double pointsDescent, double calories, String notes,
                            long profileId, boolean isCustomPlan, int planId, long pauseTime,
                            boolean isTracked, boolean isUploaded, long finishTime, long workoutId,
                            double averageHeartRate, int ffpReferenceId, int isViewed, boolean isDeleted,
                            int position) {

        super(id, location, creationDate, startTime, duration, distance,
                averageSpeed, maxSpeed, minSpeed, pointsClimb, pointsDescent, calories, notes,
                profileId, isCustomPlan, planId, pauseTime, isTracked, isUploaded, finishTime,
                workoutId, averageHeartRate, ffpReferenceId, isViewed, isDeleted);

        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
