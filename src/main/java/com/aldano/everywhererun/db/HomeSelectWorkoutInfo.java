/*
 * Bundles the selection of a workout plan and session: the two ids, the plan and session names,
 * the plan description, WorkoutPlan's Type and Category values, and flags for empty and completed.
 * The full constructor sets all nine values. Setters exist for every value except the completed
 * flag, which only a constructor can set.
 */
package com.aldano.everywhererun.db;

public class HomeSelectWorkoutInfo {

    private long planId;
    private long sessionId;
    private String workoutPlanName;
    private String workoutSessionName;
    private String workoutPlanDescription;
    private WorkoutPlan.Type workoutPlanType;
    private WorkoutPlan.Category workoutPlanCategory;
    private boolean isEmpty;
    private boolean isCompleted;

    /**
     * Defaults to zero ids, empty strings for the three texts and null for type and category, so
     * callers must check those two for null before use.
     */
    public HomeSelectWorkoutInfo() {
        this(0, 0, "", "", "", null, null, false, false);
    }

    public long getPlanId() {
        return planId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public WorkoutPlan.Category getWorkoutPlanCategory() {
        return workoutPlanCategory;
    }

    public String getWorkoutPlanDescription() {
        return workoutPlanDescription;
    }

    public String getWorkoutPlanName() {
        return workoutPlanName;
    }

    public WorkoutPlan.Type getWorkoutPlanType() {
        return workoutPlanType;
    }

    public String getWorkoutSessionName() {
        return workoutSessionName;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * The parameter has the same name as the isEmpty field, so the assignment needs this to reach
     * the field.
     */
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setWorkoutPlanCategory(WorkoutPlan.Category workoutPlanCategory) {
        this.workoutPlanCategory = workoutPlanCategory;
    }

    public void setWorkoutPlanDescription(String workoutPlanDescription) {
        this.workoutPlanDescription = workoutPlanDescription;
    }

    public void setWorkoutPlanName(String workoutPlanName) {
        this.workoutPlanName = workoutPlanName;
    }

    public void setWorkoutPlanType(WorkoutPlan.Type workoutPlanType) {
        this.workoutPlanType = workoutPlanType;
    }

    public void setWorkoutSessionName(String workoutSessionName) {
        this.workoutSessionName = workoutSessionName;
    }

    /**
     * Stores every argument as given, with no null or range checks; sessionId is assigned last,
     * but the order has no effect because the fields do not depend on each other.
     */
    public HomeSelectWorkoutInfo(long planId, long sessionId,
                                 String workoutPlanName, String workoutSessionName,
                                 String workoutPlanDescription,
                                 WorkoutPlan.Type workoutPlanType,
                                 WorkoutPlan.Category workoutPlanCategory,
                                 boolean isEmpty, boolean isCompleted) {

        this.planId = planId;
        this.workoutPlanName = workoutPlanName;
        this.workoutSessionName = workoutSessionName;
        this.workoutPlanDescription = workoutPlanDescription;
        this.workoutPlanType = workoutPlanType;
        this.workoutPlanCategory = workoutPlanCategory;
        this.isEmpty = isEmpty;
        this.isCompleted = isCompleted;
        this.sessionId = sessionId;
    }
}
