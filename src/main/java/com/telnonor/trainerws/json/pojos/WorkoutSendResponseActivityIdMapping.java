/*
 * Leaf of the id-mapping tree: pairs one activity's server id with its client id, with no further
 * nesting. Both ids are primitive longs, so a key missing from the JSON reads as 0, not null.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkoutSendResponseActivityIdMapping {

	private long serverActivityId;
	private long clientActivityId;

	// Getters and setters

	public long getClientActivityId() {
		return clientActivityId;
	}

	public long getServerActivityId() {
		return serverActivityId;
	}

	public void setClientActivityId(long clientActivityId) {
		this.clientActivityId = clientActivityId;
	}

	public void setServerActivityId(long serverActivityId) {
		this.serverActivityId = serverActivityId;
	}

	// toString() method

	@Override
	public String toString() {
		return "WorkoutSendResponseActivityIdMapping{" +
				"serverActivityId=" + serverActivityId +
				", clientActivityId=" + clientActivityId +
				'}';
	}

}
