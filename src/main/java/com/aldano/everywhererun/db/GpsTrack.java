/*
 * Groups one workout item with its GPS track segments and its done-versus-planned result items.
 * Nothing is created up front, so each getter returns null until its setter runs, and the setters
 * keep the caller's list itself rather than a copy.
 */
package com.aldano.everywhererun.db;

import java.util.ArrayList;

public class GpsTrack {

    private WorkoutItem workoutItem;
    private ArrayList<GpsTrackSegment> gpsTrackSegments;
    private ArrayList<DoneVsPlannedResultItem> doneVsPlannedResultItems;

    public ArrayList<DoneVsPlannedResultItem> getDoneVsPlannedResultItems() {
        return doneVsPlannedResultItems;
    }

    public ArrayList<GpsTrackSegment> getTrackSegments() {
        return gpsTrackSegments;
    }

    public WorkoutItem getWorkoutItem() {
        return workoutItem;
    }

    public void setDoneVsPlannedResultItems(
            ArrayList<DoneVsPlannedResultItem> doneVsPlannedResultItems) {
        this.doneVsPlannedResultItems = doneVsPlannedResultItems;
    }

    public void setTrackSegments(ArrayList<GpsTrackSegment> gpsTrackSegments) {
        this.gpsTrackSegments = gpsTrackSegments;
    }

    public void setWorkoutItem(WorkoutItem workoutItem) {
        this.workoutItem = workoutItem;
    }
}
