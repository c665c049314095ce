/*
 * Chooses which workout and workout-plan editor activity class to launch from the device API
 * level. Honeycomb or later gets the dynamic list view variants, and older devices get the plain
 * ones.
 */
package com.aldano.everywhererun.racecustom;

import android.os.Build;

public final class WorkoutActivityResolver
{
    public static Class<?> getWorkoutActivityClass()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? RaceOfflineCustomCreateWorkoutWithDynamicListView.class : RaceOfflineCustomCreateWorkout.class;

    }

    public static Class<?> getWorkoutPlanActivityClass()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? RaceOfflineCustomCreateWorkoutPlanWithDynamicExpandableListView.class : RaceOfflineCustomCreateWorkoutPlan.class;
    }
}
