/*
 * Seeds two custom plans in the local database and checks how GuidedWorkout lists them under the
 * MINE category. It also checks which editor a plan row opens, and that a hidden plan drops out
 * after the category is reloaded through the screen's SchemeModel.
 */
package com.aldano.everywhererun.guidedworkout;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuidedWorkoutTest {

    /**
     * Builds each row view from the adapter rather than from laid-out children, so rows off screen
     * are read too.
     */
    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.gwPlanName)).getText().toString());
        }
        return names;
    }

    @Test
    public void ownPlansOpenInTheirEditorsAndHiddenOnesLeaveTheList() {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        // Only the weekly plan's id is kept, for the check on the editor intent.
        long weekly = db.createOfflineCustomWorkoutPlan(true, WorkoutPlan.Type.PLAN, "Hill week", "");
        db.createOfflineCustomWorkoutPlan(false, WorkoutPlan.Type.SIMPLE_WORKOUT, "Easy run", "");

        GuidedWorkout.launch(WorkoutPlan.Category.EVENT, RuntimeEnvironment.getApplication());
        Intent launched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // launch is given EVENT, but the KEY_CATEGORY extra is replaced with MINE before the
        // activity is built, since putExtra overwrites an existing key.
        GuidedWorkout screen = Robolectric.buildActivity(GuidedWorkout.class,
                launched.putExtra("KEY_CATEGORY", WorkoutPlan.Category.MINE.getCategory())).setup().get();
        ListView list = screen.findViewById(R.id.gwPlanList);

        List<String> names = rowNames(list);
        // Easy run must be listed after Hill week.
        assertTrue(names.indexOf("Easy run") > names.indexOf("Hill week"));
        Shadows.shadowOf(list).performItemClick(names.indexOf("Hill week"));
        Intent editor = Shadows.shadowOf(screen).getNextStartedActivity();
        // A PLAN-type plan is expected to open the weekly editor and carry its own id.
        assertEquals("ActionWeeklyWorkout", editor.getAction());
        assertEquals(weekly, editor.getLongExtra("KEY_WORKOUT_PLAN_ID", 0));

        SchemeModel model = screen.getModel();
        // Hill week's list row less one is passed as the plan index. The category is then reloaded
        // so the list reflects the hidden plan.
        model.hidePlan(WorkoutPlan.Category.MINE.getCategory(), 0, names.indexOf("Hill week") - 1);
        model.reloadCategory(WorkoutPlan.Category.MINE.getCategory());
        assertFalse(rowNames(list).contains("Hill week"));
        assertTrue(rowNames(list).contains("Easy run"));
    }
}
