/*
 * Fills a home-screen workout panel and a title view from the selected workout info, and sends the
 * panel's two row clicks to a workout screen, a plan screen or a guided-workout category.
 * setWorkout stores the info and redraws the panel, or shows a "no plan" state when given null.
 * The click listener reads the workout field at click time, so the latest setWorkout call decides
 * where each click goes. The constructor binds the listener and loads noPlanText before any
 * setWorkout call can use it.
 */
package com.aldano.everywhererun;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.aldano.everywhererun.db.HomeSelectWorkoutInfo;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.guidedworkout.GuidedWorkout;
import com.aldano.everywhererun.racecustom.WorkoutActivityResolver;

class HomeWorkoutPresenter {

    private Context context;
    private HomeSelectWorkoutInfo workout;
    private String noPlanText;
    private TextView titleView;
    private HomeSelectWorkoutPanel panel;
    /**
     * Starts true and changes only when a non-null workout is set, so setWorkout(null) keeps the
     * previous value.
     */
    private boolean workoutEmpty = true;

    HomeWorkoutPresenter(Context context, HomeSelectWorkoutPanel panel, TextView titleView) {
        this.context = context;
        this.panel = panel;
        this.titleView = titleView;
        bindPanelCallbacks();
    }

    private void bindPanelCallbacks() {
        // Loaded here because showNoPlanSelected writes it to the title view when setWorkout(null)
        // is called.
        noPlanText = context.getString(R.string.home_train_with_no_plan_selection);

        panel.setListener(new HomeSelectWorkoutPanel.SelectWorkoutListener() {
            @Override
            public void onWorkoutRowClicked() {
                // Only PLAN and SIMPLE_WORKOUT have something to start; a null workout or any
                // other type falls back to the MINE category.
                if(workout != null
                        && (workout.getWorkoutPlanType() == WorkoutPlan.Type.PLAN || workout.getWorkoutPlanType() == WorkoutPlan.Type.SIMPLE_WORKOUT )) {
                    // A completed workout opens the plan activity with the weekly action instead
                    // of starting another session.
                    if(workout.isCompleted()) {
                        startWeeklyWorkoutActivity();
                    }
                    else {
                        startWorkoutActivity();
                    }
                } else {
                    openWorkoutCategory(WorkoutPlan.Category.MINE);
                }
            }

            @Override
            public void onPlanRowClicked() {
                // Opens the workout's own category, falling back to MINE when there is no workout
                // or its category is null.
                if(workout != null && workout.getWorkoutPlanCategory() != null) {
                    openWorkoutCategory(workout.getWorkoutPlanCategory());
                } else {
                    openWorkoutCategory(WorkoutPlan.Category.MINE);
                }
            }
        });
    }

    /**
     * Always passes the plan id; PLAN adds the session id and the weekly action, SIMPLE_WORKOUT
     * gets the simple action, and any other type gets no action.
     */
    private void startWorkoutActivity() {
        Intent intent = new Intent(context, WorkoutActivityResolver.getWorkoutActivityClass());
        intent.putExtra("KEY_WORKOUT_PLAN_ID", workout.getPlanId());
        if(workout.getWorkoutPlanType() == WorkoutPlan.Type.PLAN) {
            intent.putExtra("KEY_SESSION_ID", workout.getSessionId());
            intent.setAction("ActionWeeklyWorkout");
        }
        else if(workout.getWorkoutPlanType() == WorkoutPlan.Type.SIMPLE_WORKOUT) {
            intent.setAction("ActionSimpleWorkout");
        }

        context.startActivity(intent);
    }

    /**
     * Sends only the plan id and the weekly action, with no session id, to the plan activity.
     */
    private void startWeeklyWorkoutActivity() {
        Intent intent = new Intent(context, WorkoutActivityResolver.getWorkoutPlanActivityClass());
        intent.putExtra("KEY_WORKOUT_PLAN_ID", workout.getPlanId());
        intent.setAction("ActionWeeklyWorkout");
        context.startActivity(intent);
    }

    /**
     * Hides the workout row and shows fixed no-plan texts in the panel and the title view.
     */
    private void showNoPlanSelected() {
        panel.setWorkoutRowVisible(false);
        String title = context.getString(R.string.home_no_plan_selected_title);
        String desc = context.getString(R.string.home_no_plan_selected_description);
        panel.setSelectedPlanTitle(title);
        panel.setSelectedPlanDescription(desc);
        titleView.setText(noPlanText);
    }

    public boolean hasNoWorkout() {
        return workout == null;
    }

    boolean isWorkoutEmpty() {
        return workoutEmpty;
    }

    /**
     * Returns 0 when no workout is set.
     */
    public long getSessionId()
    {
        if(this.workout!=null)
            return this.workout.getSessionId();
        return 0;
    }

    /**
     * Stores the workout first so that later clicks act on it. The session name is shown both as
     * the row text and as the title, and a completed PLAN replaces it with the plan_completed
     * text.
     */
    void setWorkout(HomeSelectWorkoutInfo workout) {
        this.workout = workout;
        if(workout == null) {
            showNoPlanSelected();
        }
        else {
            panel.setWorkoutRowVisible(true);
            workoutEmpty = workout.isEmpty();
            String title = workout.getWorkoutPlanName();
            String description = workout.getWorkoutPlanDescription();
            String info = workout.getWorkoutSessionName();

            if(workout.getWorkoutPlanType() == WorkoutPlan.Type.PLAN) {
                // Only plans get a fallback text; for other types a null description becomes
                // empty.
                if(TextUtils.isEmpty(description)) {
                    description = context.getString(R.string.no_description);
                }
                if(workout.isCompleted()) {
                    info = context.getString(R.string.plan_completed);
                }
                panel.setSelectedPlanDescriptionVisible(true);
            } else {
                // A null description for a non-plan type becomes "" so that replaceAll below does
                // not get null; a PLAN description is already non-empty because of the fallback
                // above.
                if(description == null) {
                    description = "";
                }
                panel.setSelectedPlanDescriptionVisible(false);
            }
            // Tags are removed before Html.fromHtml, so only entities such as &amp; are still
            // decoded.
            String plainText = description.replaceAll("\\<.*?>", "");
            // Example: "<b>Run &amp; walk</b>" loses both tags through the non-greedy pattern and
            // is then shown as "Run & walk".
            panel.setSelectedPlanDescriptionSpanned(Html.fromHtml(plainText));
            panel.setSelectedPlanTitle(title);
            panel.setWorkoutDescription(info);
            titleView.setText(info);
        }
    }

    /**
     * Every fallback and category click goes through this call.
     */
    private void openWorkoutCategory(WorkoutPlan.Category category) {
        GuidedWorkout.launch(category, context);
    }
}
