/*
 * Shows totals taken from a DashBoard object: distance, whole hours, workout count and calories,
 * each with an upper-case unit label. The constructor inflates the layout into this view and
 * caches its text views; setDashBoard() stores the source and fills them at once, refresh() fills
 * them again from the same object, and clear() drops it and blanks the figures.
 */
package com.aldano.everywhererun.statistics;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.DashBoard;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.miscellaneouswidgets.autoscaletextview.AutoScaleTextView;

/**
 * A custom view that gives a brief summary of all your workouts.
 */

public class DashBoardSummary extends RelativeLayout {

    private TextView labelDistanceView;
    private TextView labelTimeView;
    private TextView labelWorkoutsView;
    private TextView labelKcalView;

    private TextView distanceView;
    private TextView timeView;
    private TextView workoutsView;
    private AutoScaleTextView kcalView;

    /**
     * Null until setDashBoard() is called and again after clear(); while null, updateSummary()
     * leaves the views as they are.
     */
    private DashBoard dashBoard;

    public DashBoardSummary(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.aggregated_summary, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // These lookups need the inflation above to have succeeded, because every view here comes
        // from the aggregated_summary layout.
        distanceView = findViewById(R.id.tvDistance);
        labelDistanceView = findViewById(R.id.tvLabelDistance);
        timeView = findViewById(R.id.tvTime);
        labelTimeView = findViewById(R.id.tvLabelTime);
        workoutsView = findViewById(R.id.tvNumberOfWorkouts);
        labelWorkoutsView = findViewById(R.id.tvLabelNumberOfWorkouts);
        labelKcalView = findViewById(R.id.tvLabelKcal);
        kcalView = findViewById(R.id.tvKcal);

    }

    /**
     * Reads all four totals from the current dashboard and writes each figure with its label, so
     * the labels follow the figures' units and plural forms.
     */
    private void updateSummary() {
        if (dashBoard == null){
            return;
        }

        String tempString = "";
        Resources res = getResources();

        //Total distance
        tempString = String.valueOf(
                Math.round(UnitFormatter.toDistanceUnit(dashBoard.getTotalDistance(), this.getContext()))
        );
        distanceView.setText(tempString);
        labelDistanceView.setText(
                UnitFormatter.getDistanceUnitName("plural", this.getContext())
                        .toUpperCase()
        );

        //total time
        int hours = Math.round(dashBoard.getTotalTime()/3600L);
        // The hour count is the total time divided by 3600 in integer arithmetic, so the remainder
        // is dropped before rounding: a total of 7199 gives 1.
        tempString = String.valueOf(hours);
        timeView.setText(tempString);
        // The plural form is picked from the hour count, so 1 and 2 can get different label text
        // depending on the locale's plural rules.
        tempString = (String) res.getQuantityText(R.plurals.hours, hours);
        labelTimeView.setText(tempString.toUpperCase());

        //number of workouts
        int workouts = (int) dashBoard.getTotalWorkouts();
        // The workout total is cast to int both for display and for choosing the plural label
        // below.
        workoutsView.setText(String.valueOf(workouts));
        tempString = (String) res.getQuantityText(R.plurals.workouts, workouts);
        labelWorkoutsView.setText(tempString.toUpperCase());

        //total calories
        int calories = dashBoard.getTotalCalories();
        kcalView.setText(String.valueOf(calories));
        tempString = res.getString(R.string.calories);
        labelKcalView.setText(tempString.toUpperCase());
    }

    /**
     * Stores the dashboard and redraws straight away, so callers need no separate refresh() after
     * setting it.
     */
    public void setDashBoard(DashBoard dash) {
        this.dashBoard = dash;
        updateSummary();
    }

    /**
     * Re-reads the same dashboard object, which shows its newer figures without passing it in
     * again; does nothing after clear().
     */
    public void refresh() {
        updateSummary();
    }

    /**
     * Forgets the dashboard and empties the figures until the next setDashBoard().
     */
    public void clear() {
        // Only the four figures are blanked; the unit labels keep their last text.
        this.dashBoard = null;
        distanceView.setText("");
        timeView.setText("");
        workoutsView.setText("");
        kcalView.setText("");
    }
}
