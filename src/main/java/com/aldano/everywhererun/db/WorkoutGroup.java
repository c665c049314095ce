/*
 * A bean that Jackson fills through its default constructor and setters, with @JsonProperty
 * renaming most fields for the sync JSON. Jackson links each renamed field to its getter and
 * setter. For example, the field wgroup_id and the method getWgroup_id share the implicit name
 * "wgroup_id", so the whole property is written and read as "clientGroupId". The wgroup_wplan_id
 * and wgroup_sync fields carry no annotation, so their public getters expose them under those
 * exact names.
 */
package com.aldano.everywhererun.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Maps one row of the workout_group table and doubles as the JSON shape for sync; unknown JSON
 * properties are skipped so extra server fields do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutGroup {

	/**
	 * The local row id travels as clientGroupId, while the external id below takes the name
	 * wgroupId. Swapping the two annotations would swap the ids on the wire.
	 */
	@JsonProperty("clientGroupId")
	private long wgroup_id;

	private long wgroup_wplan_id;

	@JsonProperty("wgroupId")
	private long wgroup_external_id;

	@JsonProperty("wgroupName")
	private String wgroup_name;

	/**
	 * WorkoutGroupNameUtils dates each group by its position in the list, not by this value. Its
	 * names follow this order only when the list it is given is already sorted by it.
	 */
	@JsonProperty("wgroupSeq")
	private int wgroup_seq;

	@JsonProperty("wgroupDeleted")
	private boolean wgroup_deleted;

	private boolean wgroup_sync;

	@JsonProperty("wgroupSlots")
	private int wgroup_slots;

	@JsonProperty("wgroupWplanId")
	private long wgroup_wplan_ext_id;

	/**
	 * Neither constructor sets this list, so it stays null until a setter or Jackson fills it.
	 * Callers iterating it must handle null.
	 */
	@JsonProperty("listOfSessions")
	private List<WorkoutSession> wgroup_wsessionList;

	public WorkoutGroup() {

	}

	/**
	 * Arguments are positional and mostly longs. The local plan id comes second, but the external
	 * plan id comes last, after the slots, so a mix-up still compiles.
	 */
	public WorkoutGroup(long wgroup_id, long wgroup_wplan_id, long wgroup_external_id, String wgroup_name, int wgroup_seq,
			boolean wgroup_deleted, boolean wgroup_sync, int wgroup_slots, long wgroup_wplan_ext_id) {
		this.wgroup_id = wgroup_id;
		this.wgroup_wplan_id = wgroup_wplan_id;
		this.wgroup_external_id = wgroup_external_id;
		this.wgroup_name = wgroup_name;
		this.wgroup_seq = wgroup_seq;
		this.wgroup_deleted = wgroup_deleted;
		this.wgroup_sync = wgroup_sync;
		this.wgroup_slots = wgroup_slots;
		this.wgroup_wplan_ext_id = wgroup_wplan_ext_id;
	}

	public long getWgroup_id() {
		return wgroup_id;
	}

	public void setWgroup_id(long wgroup_id) {
		this.wgroup_id = wgroup_id;
	}

	public long getWgroup_wplan_id() {
		return wgroup_wplan_id;
	}

	public void setWgroup_wplan_id(long wgroup_wplan_id) {
		this.wgroup_wplan_id = wgroup_wplan_id;
	}

	public long getWgroup_external_id() {
		return wgroup_external_id;
	}

	public void setWgroup_external_id(long wgroup_external_id) {
		this.wgroup_external_id = wgroup_external_id;
	}

	public String getWgroup_name() {
		return wgroup_name;
	}

	public void setWgroup_name(String wgroup_name) {
		this.wgroup_name = wgroup_name;
	}

	public int getWgroup_seq() {
		return wgroup_seq;
	}

	public void setWgroup_seq(int wgroup_seq) {
		this.wgroup_seq = wgroup_seq;
	}

	public boolean isWgroup_deleted() {
		return wgroup_deleted;
	}

	public void setWgroup_deleted(boolean wgroup_deleted) {
		this.wgroup_deleted = wgroup_deleted;
	}

	public boolean isWgroup_sync() {
		return wgroup_sync;
	}

	public void setWgroup_sync(boolean wgroup_sync) {
		this.wgroup_sync = wgroup_sync;
	}

	public int getWgroup_slots() {
		return wgroup_slots;
	}

	public void setWgroup_slots(int wgroup_slots) {
		this.wgroup_slots = wgroup_slots;
	}

	public long getWgroup_wplan_ext_id() {
		return wgroup_wplan_ext_id;
	}

	public void setWgroup_wplan_ext_id(long wgroup_wplan_ext_id) {
		this.wgroup_wplan_ext_id = wgroup_wplan_ext_id;
	}

	public List<WorkoutSession> getWgroup_wsessionList() {
		return wgroup_wsessionList;
	}

	public void setWgroup_wsessionList(List<WorkoutSession> wgroup_wsessionList) {
		this.wgroup_wsessionList = wgroup_wsessionList;
	}
}
