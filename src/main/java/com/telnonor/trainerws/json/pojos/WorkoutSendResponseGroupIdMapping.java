/*
 * Top level of the nested id mapping under WorkoutSendResponse: one group's server id and client
 * id, plus the session mappings that belong to that group. Jackson builds the whole subtree in one
 * pass, binding each list element into WorkoutSendResponseSessionIdMapping.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutSendResponseGroupIdMapping {

	private long serverGroupId;
	private long clientGroupId;

	/**
	 * A missing key leaves this null, not an empty list, so traversal code has to check it before
	 * iterating.
	 */
	private List<WorkoutSendResponseSessionIdMapping> sessionsIdList;		// List containing ids of all types of session objects
	
	// Getters and setters

	public long getClientGroupId() {
		return clientGroupId;
	}

	public long getServerGroupId() {
		return serverGroupId;
	}

	public List<WorkoutSendResponseSessionIdMapping> getSessionsIdList() {
		return sessionsIdList;
	}

	public void setClientGroupId(long clientGroupId) {
		this.clientGroupId = clientGroupId;
	}

	public void setServerGroupId(long serverGroupId) {
		this.serverGroupId = serverGroupId;
	}

	public void setSessionsIdList(
			List<WorkoutSendResponseSessionIdMapping> sessionsIdList) {
		this.sessionsIdList = sessionsIdList;
	}
	
	// toString() method
	
	@Override
	public String toString() {
	
		// The nested session mappings print through their own toString, so the output includes the
		// entire subtree below this group.
		return "WorkoutSendResponseGroupIdMapping{" +
				"serverGroupId=" + serverGroupId +
				", clientGroupId=" + clientGroupId +
				", sessionsIdList=" + sessionsIdList +
				'}';
	}

}
