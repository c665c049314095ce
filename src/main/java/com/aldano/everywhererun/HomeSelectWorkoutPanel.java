/*
 * A home-screen panel that inflates its layout and binds its child views once in the constructor.
 * It forwards taps on the plan row and the workout row to a SelectWorkoutListener. Callers fill
 * the texts and toggle visibility through the setters, and the text setters print any exception
 * instead of throwing it. setListener should be called before the rows can be tapped, because the
 * click handlers call the listener without a check.
 */
package com.aldano.everywhererun;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A custom-view showing a box with two clickable rows.<br>
 * The "Plan" row shows the title and description of the selected plan, the
 * "Activity" row shows the description of the selected workout.<br>
 * Clicks on the rows are reported to a {@link SelectWorkoutListener}.
 */
public class HomeSelectWorkoutPanel extends LinearLayout {

    /**
     * Sends plan-row taps to onPlanRowClicked on the current listener.
     */
    private View.OnClickListener workoutPlanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            listener.onPlanRowClicked();
        }
    };

    private View.OnClickListener workoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            listener.onWorkoutRowClicked();
        }
    };

    /**
     * Callback for the two rows; each method matches one row's tap.
     */
    public interface SelectWorkoutListener {
        void onWorkoutRowClicked();

        void onPlanRowClicked();
    }

    private LinearLayout workoutPlanRow;
    private LinearLayout workoutRow;
    private TextView selectedPlanTitle;
    private TextView selectedPlanDescription;
    private TextView workoutDescription;
    private TextView planLabel;
    private TextView activityLabel;
    /**
     * Set only through setListener, which ignores null, so once set it can be replaced but never
     * cleared.
     */
    private SelectWorkoutListener listener;

    public HomeSelectWorkoutPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.home_select_workout_panel, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding runs after inflation so findViewById can find the inflated children.
        bindViews(context);
    }

    public void setSelectedPlanDescription(String selectedPlanDescription) {
        try {
            this.selectedPlanDescription.setText(selectedPlanDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedPlanTitle(String selectedPlanTitle) {
        try {
            this.selectedPlanTitle.setText(selectedPlanTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each child, attaches the row click listeners, and fills the two labels from string
     * resources through the given context.
     */
    private void bindViews(Context ctx) {
        workoutPlanRow = findViewById(R.id.llWorkoutPlanRow);
        workoutPlanRow.setOnClickListener(workoutPlanClickListener);

        workoutRow = findViewById(R.id.llWorkoutRow);
        workoutRow.setOnClickListener(workoutClickListener);

        selectedPlanTitle = findViewById(R.id.tvSelectedPlanTitle);
        selectedPlanDescription = findViewById(R.id.tvSelectedPlanDescription);
        workoutDescription = findViewById(R.id.tvWorkoutDescription);

        planLabel = findViewById(R.id.tvPlan);
        planLabel.setText(ctx.getString(R.string.plan));

        activityLabel = findViewById(R.id.tvActivity);
        activityLabel.setText(ctx.getString(R.string.home_activity));
    }

    /**
     * A non-null workoutRow is taken as the sign that bindViews has run. GONE also frees the
     * description's space in the layout, unlike INVISIBLE.
     */
    public void setSelectedPlanDescriptionVisible(boolean isVisible) {
        if (workoutRow != null) {
            if (isVisible) {
                selectedPlanDescription.setVisibility(View.VISIBLE);
            } else {
                selectedPlanDescription.setVisibility(View.GONE);
            }
        }
    }

    public void setWorkoutRowVisible(boolean isVisible) {
        if (workoutRow != null) {
            if (isVisible) {
                workoutRow.setVisibility(View.VISIBLE);
            } else {
                workoutRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a Spanned so styled text keeps its spans, unlike the String setter.
     */
    public void setSelectedPlanDescriptionSpanned(Spanned selectedPlanDescription) {
        try {
            this.selectedPlanDescription.setText(selectedPlanDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWorkoutDescription(String workoutDescription) {
        try {
            this.workoutDescription.setText(workoutDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument is ignored and the previous listener stays.
     */
    public void setListener(SelectWorkoutListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }
}
