package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Remembers the workout being recorded until the save screen finalizes it, so a run cut short
 * (crash, killed process) is found at the next start.
 */
public class WorkoutNotFinalizedDetector {

	private static final String KEY_STATE = "WORKOUT_FINALIZATION_STATE";
	private static final String KEY_WORKOUT_ID = "WORKOUT_FINALIZATION_WORKOUT_ID";

	private final SharedPreferences preferences;
	/**
	 * Every read and write goes under this lock, so the state and the workout id are always seen
	 * as a pair.
	 */
	private final ReentrantLock lock;

	public WorkoutNotFinalizedDetector(SharedPreferences preferences, ReentrantLock lock) {
		this.preferences = preferences;
		this.lock = lock;
	}

	public void markNotFinalized(long workoutItemId) {
		lock.lock();
		try {
			// commit() writes before returning, so the mark is on disk even if the process is
			// killed right after.
			preferences.edit()
					.putString(KEY_STATE, FinalizationState.NOT_FINALIZED.name())
					.putLong(KEY_WORKOUT_ID, workoutItemId)
					.commit();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Only the workout marked last is finalized; another id leaves the mark in place.
	 */
	public void markFinalized(long workoutItemId) {
		lock.lock();
		try {
			// -1 is the default when no id is stored, so without a mark nothing is finalized.
			if (preferences.getLong(KEY_WORKOUT_ID, -1L) == workoutItemId) {
				preferences.edit().putString(KEY_STATE, FinalizationState.FINALIZED.name()).commit();
			}
		} finally {
			lock.unlock();
		}
	}

	public boolean isFinalized() {
		lock.lock();
		try {
			// A missing state counts as finalized: after clear() or on a fresh install there is
			// nothing to recover.
			return !FinalizationState.NOT_FINALIZED.name().equals(
					preferences.getString(KEY_STATE, FinalizationState.FINALIZED.name()));
		} finally {
			lock.unlock();
		}
	}

	public long getWorkoutItemId() {
		lock.lock();
		try {
			// -1 when no workout was ever marked or after clear().
			return preferences.getLong(KEY_WORKOUT_ID, -1L);
		} finally {
			lock.unlock();
		}
	}

	public void clear() {
		lock.lock();
		try {
			// Both keys go in one commit, so neither is left behind alone.
			preferences.edit().remove(KEY_STATE).remove(KEY_WORKOUT_ID).commit();
		} finally {
			lock.unlock();
		}
	}

	public void showAdvisorActivity(Activity activity) {
		WorkoutNotFinalizedAdvisorActivity.Companion.start(activity);
	}
}
