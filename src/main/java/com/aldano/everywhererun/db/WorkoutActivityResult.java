/*
 * A mutable bean whose default constructor and public getters and setters let Jackson read and
 * write it. Because there is no @JsonProperty, the JSON names come from the accessors: getId gives
 * "id", getWactivityId gives "wactivityId", isDeleted gives "deleted" and isSync gives "sync". The
 * ignoreUnknown setting lets extra JSON fields pass without failing. Each local id (id,
 * wactivityId, witemId) has an external counterpart (externalId, wactivityExtId, witemExtId), and
 * both sides are kept together.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Maps one row of the workout_activity_result table: what was done for one activity of a workout
 * item. It is also written into the results file sent at sync.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutActivityResult {

	private long id;
	private double distanceDone;
	private double speedDone;
	private long timeDone;
	private long wactivityId;
	private long witemId;
	private boolean deleted;
	private boolean sync;
	private long externalId;
	private long wactivityExtId;
	private long witemExtId;

	public WorkoutActivityResult() {

	}

	/**
	 * Arguments are positional, and several neighbouring ones share a type. Swapping wactivityId
	 * and witemId, or externalId and wactivityExtId, still compiles but stores the wrong link.
	 */
	public WorkoutActivityResult(long id, double distanceDone, double speedDone, long timeDone, long wactivityId,
			long witemId, boolean deleted, boolean sync, long externalId, long wactivityExtId, long witemExtId) {
		this.id = id;
		this.distanceDone = distanceDone;
		this.speedDone = speedDone;
		this.timeDone = timeDone;
		this.wactivityId = wactivityId;
		this.witemId = witemId;
		this.deleted = deleted;
		this.sync = sync;
		this.externalId = externalId;
		this.wactivityExtId = wactivityExtId;
		this.witemExtId = witemExtId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getDistanceDone() {
		return distanceDone;
	}

	public void setDistanceDone(double distanceDone) {
		this.distanceDone = distanceDone;
	}

	public double getSpeedDone() {
		return speedDone;
	}

	public void setSpeedDone(double speedDone) {
		this.speedDone = speedDone;
	}

	public long getTimeDone() {
		return timeDone;
	}

	public void setTimeDone(long timeDone) {
		this.timeDone = timeDone;
	}

	public long getWactivityId() {
		return wactivityId;
	}

	public void setWactivityId(long wactivityId) {
		this.wactivityId = wactivityId;
	}

	public long getWitemId() {
		return witemId;
	}

	public void setWitemId(long witemId) {
		this.witemId = witemId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public long getExternalId() {
		return externalId;
	}

	public void setExternalId(long externalId) {
		this.externalId = externalId;
	}

	public long getWactivityExtId() {
		return wactivityExtId;
	}

	public void setWactivityExtId(long wactivityExtId) {
		this.wactivityExtId = wactivityExtId;
	}

	public long getWitemExtId() {
		return witemExtId;
	}

	public void setWitemExtId(long witemExtId) {
		this.witemExtId = witemExtId;
	}
}
