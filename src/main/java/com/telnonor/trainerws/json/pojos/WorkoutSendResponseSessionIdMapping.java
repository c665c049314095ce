/*
 * Second level of the id-mapping tree, between groups and repetitions: one session's server and
 * client id plus the repetition mappings under it. Jackson fills it from the sessionsIdList
 * elements of a group mapping and recurses into repetitionsIdList. The ids default to 0 when
 * absent, and the list stays null.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutSendResponseSessionIdMapping {

	private long serverSessionId;
	private long clientSessionId;
	
	private List<WorkoutSendResponseRepetitionIdMapping> repetitionsIdList;		// List containing ids of all types of repetition objects
	
	// Getters and setters
	
	public long getClientSessionId() {
		return clientSessionId;
	}
	public List<WorkoutSendResponseRepetitionIdMapping> getRepetitionsIdList() {
		return repetitionsIdList;
	}
	public long getServerSessionId() {
		return serverSessionId;
	}
	public void setClientSessionId(long clientSessionId) {
		this.clientSessionId = clientSessionId;
	}
	public void setRepetitionsIdList(
			List<WorkoutSendResponseRepetitionIdMapping> repetitionsIdList) {
		this.repetitionsIdList = repetitionsIdList;
	}
	public void setServerSessionId(long serverSessionId) {
		this.serverSessionId = serverSessionId;
	}
	
	// toString() method

	@Override
	public String toString() {
		// The leading empty string only starts the concatenation; the result is the same without
		// it.
		return "" +
				"WorkoutSendResponseSessionIdMapping{" +
				"serverSessionId=" + serverSessionId +
				", clientSessionId=" + clientSessionId +
				", repetitionsIdList=" + repetitionsIdList +
				'}';
	}

}
