/*
 * Builds the panel with a null attribute set, clicks its plan row and then its workout row, and
 * checks that the clicks reach the listener in that order, that hiding the workout row makes it
 * GONE, and that the plan row's label reads Plan.
 */
package com.aldano.everywhererun;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeSelectWorkoutPanelTest {

    @Test
    public void rowsReportTheirClicksAndTheWorkoutRowCanBeHidden() {
        HomeSelectWorkoutPanel panel = new HomeSelectWorkoutPanel(RuntimeEnvironment.getApplication(), null);
        List<String> clicks = new ArrayList<>();
        panel.setListener(new HomeSelectWorkoutPanel.SelectWorkoutListener() {
            @Override
            public void onWorkoutRowClicked() {
                clicks.add("workout");
            }

            @Override
            public void onPlanRowClicked() {
                clicks.add("plan");
            }
        });
        // The listener is cleared before any click, yet the assertion below still expects both
        // clicks, so the panel must keep the earlier listener when it is handed null.
        panel.setListener(null);

        panel.findViewById(R.id.llWorkoutPlanRow).performClick();
        panel.findViewById(R.id.llWorkoutRow).performClick();
        panel.setWorkoutRowVisible(false);

        assertEquals("[plan, workout]", clicks.toString());
        assertEquals(View.GONE, panel.findViewById(R.id.llWorkoutRow).getVisibility());
        assertEquals("Plan", ((android.widget.TextView) panel.findViewById(R.id.tvPlan)).getText().toString());
    }
}
