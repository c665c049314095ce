package com.aldano.everywhererun.guidedworkout;

import com.aldano.everywhererun.db.WorkoutPlan;

/**
 * Special scheme item that has a trainer name instead of regular (plan or simple) workout name.
 */
public class PurchasedSchemeItem extends SchemeItem {

	private String trainerUsername;
	private long trainerId;

	public PurchasedSchemeItem(String name, String description, boolean isWeekly, String trainerUsername, long requestId, long trainerId) {
		// Every purchased item shares the fixed id -100, is not erasable and is read-only, so id
		// lookups cannot tell them apart.
		super(-100L, name, 0, 0, description, isWeekly, 0, WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE,
				false, true, false);
		this.trainerId = trainerId;
		setTrainerUsername(trainerUsername);
	}

	public void setTrainerUsername(String trainerUsername) {
		this.trainerUsername = trainerUsername;
	}

	public long getTrainerId() {
		return trainerId;
	}

	public String getTrainerUsername() {
		return trainerUsername;
	}
}
