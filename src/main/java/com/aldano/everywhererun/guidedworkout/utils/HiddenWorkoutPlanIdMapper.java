package com.aldano.everywhererun.guidedworkout.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the hidden workout plans as a JSON array in the shared preferences.
 */
public class HiddenWorkoutPlanIdMapper {

	private static final String PREFS_NAME = "hidden_workout_plans";
	private static final String KEY_IDS = "hidden_workout_plan_ids";

	private HiddenWorkoutPlanIdMapper() {
	}

	/**
	 * Nothing stored reads as an empty list. A stored value that is not a JSON array of numbers
	 * throws JSONException.
	 */
	public static List<HiddenWorkoutPlanId> getHiddenWorkoutPlanIds(Context context) throws JSONException {
		JSONArray ids = new JSONArray(prefs(context).getString(KEY_IDS, "[]"));
		List<HiddenWorkoutPlanId> hiddenIds = new ArrayList<HiddenWorkoutPlanId>(ids.length());
		for (int i = 0; i < ids.length(); i++) {
			hiddenIds.add(new HiddenWorkoutPlanId(ids.getLong(i)));
		}
		return hiddenIds;
	}

	/**
	 * Adds the plan id to the hidden ones; an id already hidden is not stored twice.
	 */
	public static void addHiddernWorkoutPlanId(Context context, long workoutPlanId) throws JSONException {
		JSONArray ids = new JSONArray(prefs(context).getString(KEY_IDS, "[]"));
		for (int i = 0; i < ids.length(); i++) {
			// Linear scan; the whole array is read and written back on every add.
			if (ids.getLong(i) == workoutPlanId) {
				return;
			}
		}
		ids.put(workoutPlanId);
		// apply() writes to disk in the background, but a read right after already sees the new
		// value.
		prefs(context).edit().putString(KEY_IDS, ids.toString()).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
