/*
 * Holds the outcome for one repetition: its number, its id and a list of done-versus-planned
 * activity results. It has no table, and with no @JsonProperty names Jackson derives the JSON
 * names from the getters.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Unknown JSON properties are skipped on read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutRepetitionResult{

	private int repetitionNumber;

	private long repetitionId;

	private List<WorkoutActivityDoneVsPlannedResult> workoutActivityDoneVsPlannedResultList;

	public WorkoutRepetitionResult(){
		//Nothing to do
	}
	public long getRepetitionId(){
		return repetitionId;
	}
	public int getRepetitionNumber(){
		return repetitionNumber;
	}
	public List<WorkoutActivityDoneVsPlannedResult> getWorkoutActivityDoneVsPlannedResultList(){
		return workoutActivityDoneVsPlannedResultList;
	}
	public void setRepetitionId(long repetitionId){
		this.repetitionId = repetitionId;
	}
	public void setRepetitionNumber(int repetitionNumber){
		this.repetitionNumber = repetitionNumber;
	}
	public void setWorkoutActivityDoneVsPlannedResultList(List<WorkoutActivityDoneVsPlannedResult> workoutActivityDoneVsPlannedResultList){
		this.workoutActivityDoneVsPlannedResultList = workoutActivityDoneVsPlannedResultList;
	}

	@Override
	public String toString(){
		return "WorkoutRepetitionResult [repetitionId = " + repetitionId + ", " +
				"repetitionNumber = " + repetitionNumber + ", " +
				"workoutActivityDoneVsPlannedResultList = " + workoutActivityDoneVsPlannedResultList + "]";
	}

	/**
	 * Parameters come as id, number, list, unlike the field order; the list is stored as given,
	 * not copied.
	 */
	public WorkoutRepetitionResult(long aRepetitionId, int aRepetitionNumber, List<WorkoutActivityDoneVsPlannedResult> aWorkoutActivityDoneVsPlannedResultList){
		repetitionId = aRepetitionId;
		repetitionNumber = aRepetitionNumber;
		workoutActivityDoneVsPlannedResultList = aWorkoutActivityDoneVsPlannedResultList;
	}

}
