/*
 * Root of the response to sending a workout plan: the plan's id and sync timestamp plus a list of
 * group id mappings. The mappings nest group, then session, then repetition, then activity. Each
 * level pairs a server id with a client id, so each record at each level can be matched by its
 * client id.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutSendResponse {
	
	/**
	 * These two fields are package-private rather than private; Jackson binds them through the
	 * setters below either way.
	 */
	long wplanId;
	long wplanSyncTimestamp;
	
	/**
	 * A missing key leaves this list null instead of empty.
	 */
	private List<WorkoutSendResponseGroupIdMapping> groupsIdList;		// List containing ids of all types of groups objects
	
	public List<WorkoutSendResponseGroupIdMapping> getGroupsIdList() {
		return groupsIdList;
	}
	
	public long getWplanId() {
		return wplanId;
	}
	
	public long getWplanSyncTimestamp() {
		return wplanSyncTimestamp;
	}

	public void setGroupsIdList(List<WorkoutSendResponseGroupIdMapping> groupsIdList) {
		this.groupsIdList = groupsIdList;
	}

	public void setWplanId(long wplanId) {
		this.wplanId = wplanId;
	}

	public void setWplanSyncTimestamp(long wplanSyncTimestamp) {
		this.wplanSyncTimestamp = wplanSyncTimestamp;
	}

	@Override
	public String toString() {
	
		return "WorkoutSendResponse{" +
				"wplanId=" + wplanId +
				", wplanSyncTimestamp=" + wplanSyncTimestamp +
				", groupsIdList=" + groupsIdList +
				'}';
	}
	
}
