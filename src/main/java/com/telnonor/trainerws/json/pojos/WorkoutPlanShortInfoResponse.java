/*
 * Summarizes one workout plan from a response: its id, a sync timestamp and a category string.
 * Jackson binds all three through the setters, and the primitive longs read as 0 if their keys are
 * absent.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutPlanShortInfoResponse {
	
	private long wplanId;
	/**
	 * The timestamp is a plain long, and no unit or epoch is defined in this class.
	 */
	private long wplanSyncTimestamp;
	private String wplanCategory;

	// Getters and Setters
	
	public String getWplanCategory() {
		return wplanCategory;
	}

	public long getWplanId() {
		return wplanId;
	}

	public long getWplanSyncTimestamp() {
		return wplanSyncTimestamp;
	}
	public void setWplanCategory(String wplanCategory) {
		this.wplanCategory = wplanCategory;
	}
	public void setWplanId(long wplanId) {
		this.wplanId = wplanId;
	}
	public void setWplanSyncTimestamp(long wplanSyncTimestamp) {
		this.wplanSyncTimestamp = wplanSyncTimestamp;
	}
	
	// toString
	
	@Override
	public String toString() {
		return 	"WorkoutPlanShortInfoResponse [" +
				"wplanId = " + wplanId + ", " +
				"wplanSyncTimestamp = " + wplanSyncTimestamp + ", " +
				"wplanCategory = " + wplanCategory + "]";
	}

}
