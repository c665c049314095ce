/*
 * Third level of the id-mapping tree, below sessions: one repetition's server id and client id,
 * together with the activity mappings under it. The ids are primitive longs and default to 0 when
 * absent, while activityIdList stays null if its key is missing.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutSendResponseRepetitionIdMapping {

	private long serverRepetitionId;
	private long clientRepetitionId;

	private List<WorkoutSendResponseActivityIdMapping> activityIdList;		// List containing ids of all types of exerciseActivity objects
	
	// Getters and setters
	
	public List<WorkoutSendResponseActivityIdMapping> getActivityIdList() {
		return activityIdList;
	}
	public long getClientRepetitionId() {
		return clientRepetitionId;
	}
	public long getServerRepetitionId() {
		return serverRepetitionId;
	}
	public void setActivityIdList(
			List<WorkoutSendResponseActivityIdMapping> activityIdList) {
		this.activityIdList = activityIdList;
	}
	public void setClientRepetitionId(long clientRepetitionId) {
		this.clientRepetitionId = clientRepetitionId;
	}
	public void setServerRepetitionId(long serverRepetitionId) {
		this.serverRepetitionId = serverRepetitionId;
	}
	
	// toString() method

	@Override
	public String toString() {
	
		// The nested activity mappings print through their own toString, so the output grows with
		// the size of the subtree.
		return "WorkoutSendResponseRepetitionIdMapping{" +
				"serverRepetitionId=" + serverRepetitionId +
				", clientRepetitionId=" + clientRepetitionId +
				", activityIdList=" + activityIdList +
				'}';
	}

}
