/*
 * Mutable holder for one workout result awaiting upload: the owning plan's external id, category
 * and sync timestamp, plus the workout item id and its session external id. TracksDbAdapter
 * returns a list of these, and SynchronizationService passes each one to
 * SynchUtils.syncResultItem.
 */
package com.aldano.everywhererun.db.synchronization;

import com.aldano.everywhererun.db.WorkoutPlan;

public class UnsyncResultReference {
    /**
     * The long fields default to 0 and the category to null until their setters are called;
     * nothing here validates the values.
     */
    private long workoutPlanExtId;
    private WorkoutPlan.Category workoutPlanCategory;
    private long workoutPlanSyncTimestamp;
    private long workoutItemId;
    private long workoutItemWorkoutSessionExtId;

    public long getWorkoutItemId() {
        return workoutItemId;
    }

    public long getWorkoutItemWorkoutSessionExtId() {
        return workoutItemWorkoutSessionExtId;
    }

    public WorkoutPlan.Category getWorkoutPlanCategory() {
        return workoutPlanCategory;
    }

    public long getWorkoutPlanExtId() {
        return workoutPlanExtId;
    }

    public long getWorkoutPlanSyncTimestamp() {
        return workoutPlanSyncTimestamp;
    }

    public void setWorkoutItemId(long workoutItemId) {
        this.workoutItemId = workoutItemId;
    }

    public void setWorkoutItemWorkoutSessionExtId(long workoutItemWorkoutSessionExtId) {
        this.workoutItemWorkoutSessionExtId = workoutItemWorkoutSessionExtId;
    }

    public void setWorkoutPlanCategory(WorkoutPlan.Category workoutPlanCategory) {
        this.workoutPlanCategory = workoutPlanCategory;
    }

    public void setWorkoutPlanExtId(long workoutPlanExtId) {
        this.workoutPlanExtId = workoutPlanExtId;
    }

    public void setWorkoutPlanSyncTimestamp(long workoutPlanSyncTimestamp) {
        this.workoutPlanSyncTimestamp = workoutPlanSyncTimestamp;
    }

    @Override
    public String toString() {
        // Renders every field in declaration order inside braces, for example {workoutPlanExtId=7,
        // workoutPlanCategory=null, ...}, followed by three line breaks.
        final StringBuilder builder = new StringBuilder();
        builder
            .append("{workoutPlanExtId=")
            .append(workoutPlanExtId)
            .append(", workoutPlanCategory=")
            .append(workoutPlanCategory)
            .append(", workoutPlanSyncTimestamp=")
            .append(workoutPlanSyncTimestamp)
            .append(", workoutItemId=")
            .append(workoutItemId)
            .append(", workoutItemWorkoutSessionExtId=")
            .append(workoutItemWorkoutSessionExtId)
            .append("}\n\n\n");
        return builder.toString();
    }
}
