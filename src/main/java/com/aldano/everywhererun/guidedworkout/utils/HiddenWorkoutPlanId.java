package com.aldano.everywhererun.guidedworkout.utils;

/**
 * Local id of a workout plan the user has hidden from the guided workout lists.
 */
public class HiddenWorkoutPlanId {

	/**
	 * Immutable. equals is not overridden, so two instances with the same id are not equal.
	 */
	private final long id;

	public HiddenWorkoutPlanId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
