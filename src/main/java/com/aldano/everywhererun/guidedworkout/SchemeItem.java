/*
 * Describes one workout plan or simple workout as shown in a scheme list. It holds the database
 * id, display text, size counters, progress status and flags for weekly, erasable, read-only and
 * newly created. Most fields are fixed at construction, and only the id, status and new-plan flag
 * have setters.
 */
package com.aldano.everywhererun.guidedworkout;

import com.aldano.everywhererun.db.WorkoutPlan;

import java.util.Comparator;

public class SchemeItem {

	/** Comparator for sorting items by their id. */
	static final Comparator<SchemeItem> ID_COMPARATOR = new Comparator<SchemeItem>() {
		@Override
		public int compare(SchemeItem item1, SchemeItem item2) {
			Long id1 = item1.getId();
			Long id2 = item2.getId();
			return id1.compareTo(id2);
		}
	};

	private String name;
	private int weekNumbers;
	private int traitsNumber;
	private String description;
	private boolean weekly;
	private long id;
	private int sessionDone; // Number of sessions already done.
	private WorkoutPlan.WorkoutPlanCurrentStatus planStatus;
	private boolean erasable;
	private boolean readonly;

	/**
	 * Printed under the label name2 in toString.
	 */
	@Deprecated
	private String legacyName;

	private boolean newPlan;

	/**
	 * Argument order matters: weekNumbers, traitsNumber and sessionsDone are all ints, and so are
	 * the three trailing booleans, so swapped values still compile.
	 */
	public SchemeItem(long id, String name, int weekNumbers, int traitsNumber, String description, boolean isWeekly,
	                  int sessionsDone, WorkoutPlan.WorkoutPlanCurrentStatus planStatus, boolean erasable, boolean readonly,
	                  boolean newPlan) {
		setId(id);
		this.name = name;
		this.weekNumbers = weekNumbers;
		this.traitsNumber = traitsNumber;
		this.description = description;
		this.weekly = isWeekly;
		this.sessionDone = sessionsDone;
		this.planStatus = planStatus;
		this.erasable = erasable;
		this.readonly = readonly;
		this.newPlan = newPlan;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public WorkoutPlan.WorkoutPlanCurrentStatus getPlanStatus() {
		return planStatus;
	}

	public int getSessionDone() {
		return sessionDone;
	}

	public int getTraitsNumber() {
		return traitsNumber;
	}

	public int getWeekNumbers() {
		return weekNumbers;
	}

	public boolean isErasable() {
		return erasable;
	}

	public boolean isNewPlan() {
		return newPlan;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isWeekly() {
		return weekly;
	}

	/**
	 * The debug text lists every field, including the legacy name.
	 */
	@Override
	public String toString() {
		return "SchemeItem{" +
				"name='" + name + '\'' +
				", weekNumbers=" + weekNumbers +
				", traitsNumber=" + traitsNumber +
				", description='" + description + '\'' +
				", isWeekly=" + weekly +
				", name2='" + legacyName + '\'' +
				", id=" + id +
				", sessionDone=" + sessionDone +
				", planStatus=" + planStatus +
				", erasable=" + erasable +
				", readonly=" + readonly +
				", newPlan=" + newPlan +
				'}';
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Lets a caller restore a status on a freshly loaded copy, for example keeping SELECTED when
	 * an item is replaced with new data from the database.
	 */
	public void setPlanStatus(WorkoutPlan.WorkoutPlanCurrentStatus planStatus) {
		this.planStatus = planStatus;
	}

	/**
	 * Carries the new-plan flag over when an item is replaced by a copy reloaded from the
	 * database.
	 */
	public void setNewPlan(boolean newPlan) {
		this.newPlan = newPlan;
	}
}
