/*
 * Carries one activity's planned figures next to the ones actually done (time, distance and
 * speed), along with its ids, type, label and comment, as plain values that Jackson can build and
 * read through the no-argument constructor, getters and setters. Type and label are plain strings
 * rather than the WorkoutActivity enums, and unknown JSON properties are ignored.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutActivityDoneVsPlannedResult {
	
	private long activityId;
	private long repetitionId;
	/**
	 * Held as text, so any string is accepted, not only the names of WorkoutActivityTypes
	 * constants.
	 */
	private String activityType;
	/**
	 * Times are int here, while WorkoutActivity keeps its time as long.
	 */
	private int timePlanned;
	private int timeDone;
	private double distancePlanned;
	private double distanceDone;
	private double speedPlanned;
	private double speedDone;
	private String activityComment;
	private String activityLabel;
	
	//Constructor needed from Jackson for JSON deserialization 
	public WorkoutActivityDoneVsPlannedResult(){
		
	}

	/**
	 * The label parameter comes before the comment parameter, the reverse of the field order, so
	 * two String arguments swapped by mistake still compile.
	 */
	public WorkoutActivityDoneVsPlannedResult(long activityId, long repetitionId, String activityType, int timePlanned,
			int timeDone, double distancePlanned, double distanceDone, double speedPlanned, double speedDone,
			String activityLabel, String activityComment) {
		super();
		this.activityId = activityId;
		this.repetitionId = repetitionId;
		this.activityType = activityType;
		this.timePlanned = timePlanned;
		this.timeDone = timeDone;
		this.distancePlanned = distancePlanned;
		this.distanceDone = distanceDone;
		this.speedPlanned = speedPlanned;
		this.speedDone = speedDone;
		this.activityComment = activityComment;
		this.activityLabel = activityLabel;
	}
	
	/**
	 * Fills in RUNNING's label string and an empty comment, so results built this way start with
	 * neither as null; for example new WorkoutActivityDoneVsPlannedResult(1, 2, "TIME", 600, 590,
	 * 0, 0, 0, 0) gets label RUNNING and comment "".
	 */
	public WorkoutActivityDoneVsPlannedResult(long activityId, long repetitionId, String activityType, int timePlanned,
			int timeDone, double distancePlanned, double distanceDone, double speedPlanned, double speedDone) {
		this(activityId, repetitionId, activityType, timePlanned, timeDone, distancePlanned, distanceDone, speedPlanned, speedDone,
			WorkoutActivity.WorkoutActivityLabels.RUNNING.getLabel(), "");
	}

	/**
	 * Set to an empty string by the shorter constructor but left null by the no-argument one until
	 * a setter or Jackson fills it.
	 */
	public String getActivityComment() {
		return activityComment;
	}

	public long getActivityId() {
		return activityId;
	}

	public String getActivityLabel() {
		return activityLabel;
	}

	public String getActivityType() {
		return activityType;
	}

	public double getDistanceDone() {
		return distanceDone;
	}

	public double getDistancePlanned() {
		return distancePlanned;
	}

	public long getRepetitionId() {
		return repetitionId;
	}
	
	public double getSpeedDone() {
		return speedDone;
	}

	public double getSpeedPlanned() {
		return speedPlanned;
	}

	public int getTimeDone() {
		return timeDone;
	}

	public int getTimePlanned() {
		return timePlanned;
	}

	public void setActivityComment(String activityComment) {
		this.activityComment = activityComment;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public void setActivityLabel(String activityLabel) {
		this.activityLabel = activityLabel;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public void setDistanceDone(double distanceDone) {
		this.distanceDone = distanceDone;
	}

	public void setDistancePlanned(double distancePlanned) {
		this.distancePlanned = distancePlanned;
	}

	public void setRepetitionId(long repetitionId) {
		this.repetitionId = repetitionId;
	}

	public void setSpeedDone(double speedDone) {
		this.speedDone = speedDone;
	}

	public void setSpeedPlanned(double speedPlanned) {
		this.speedPlanned = speedPlanned;
	}

	public void setTimeDone(int timeDone) {
		this.timeDone = timeDone;
	}

	public void setTimePlanned(int timePlanned) {
		this.timePlanned = timePlanned;
	}

	@Override
	public String toString() {
		return "WorkoutActivityResult [activityId = " + activityId + ", repetitionId = " + repetitionId
				+ ", activityType = " + activityType + ", timePlanned = " + timePlanned + ", timeDone = " + timeDone
				+ ", distancePlanned = " + distancePlanned + ", distanceDone = " + distanceDone + ", speedPlanned = "
				+ speedPlanned + ", speedDone = " + speedDone + ", activityLabel = " + activityLabel
				+ ", activityComment = " + "]";
	}

}
