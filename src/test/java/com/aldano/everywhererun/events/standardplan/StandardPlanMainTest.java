/*
 * Runs the standard plan flow end to end against TrainerWsStub. A logged-in user sees two plans,
 * is refused the paid one, picks the free one, sets a pace, and enters promo codes until the right
 * one is accepted. The test then checks that the plan reached the local database and is listed by
 * the GuidedWorkout screen opened from the intent StandardPlanMain started. The stubbed service
 * answers asynchronously, so waitUntil polls each condition while idling the main looper, and
 * toast counts mark when a submission has been handled.
 */
package com.aldano.everywhererun.events.standardplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.guidedworkout.GuidedWorkout;
import com.aldano.everywhererun.history.History;
import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StandardPlanMainTest {

    @BeforeClass
    public static void standIn() throws Exception {
        // Started once for the whole class; each test still calls reset first.
        TrainerWsStub.startForApp();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Gives background work up to 15 seconds. The final assert fails the test if the condition
        // never came true.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets other threads make progress between looper flushes.
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(Activity activity, int id) {
        // Idling before the click finishes pending UI work so the view exists. Idling after it
        // applies the click's effects.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submitCode(Activity activity, String code, int toasts) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editPromotionalCode)).setText(code);
        click(activity, R.id.btnOK);
        // toasts is the running total, not the number of new toasts. It is 2 for the empty code
        // because the paid-plan refusal already showed one, then 3 and 4. A finishing activity
        // also ends the wait, as happens after an accepted code.
        waitUntil(() -> ShadowToast.shownToastCount() == toasts || activity.isFinishing());
    }

    @Test
    public void freePlanWithItsPromoCodeIsGeneratedAndStoredPaidOneRefused() throws Exception {
        TrainerWsStub.reset();
        TrainerWsStub.registerUser("ann@example.org", "secret1", "Ann Runner");
        LogIn.withEmail(null, "ann@example.org", "secret1");

        StandardPlanMain main = Robolectric.buildActivity(StandardPlanMain.class).setup().visible().get();
        RecyclerView plans = main.findViewById(R.id.workoutsRecyclerView);
        // Plans arrive asynchronously, and the stub is expected to offer exactly two.
        waitUntil(() -> plans.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand so the RecyclerView creates the child views that
        // getChildAt returns.
        plans.measure(0, 0);
        plans.layout(0, 0, 1000, 2000);

        plans.getChildAt(0).performClick();
        click(main, R.id.btnNext);
        assertEquals(main.getString(R.string.standard_plan_unsupported_paid_plans), ShadowToast.getTextOfLatestToast());
        // Goes back from the refusal to the plan list before the free plan is picked.
        main.getSupportFragmentManager().popBackStackImmediate();

        plans.getChildAt(1).performClick();
        click(main, R.id.btnNext);
        ((NumberPicker) main.findViewById(R.id.pacePicker)).setValue(12);
        click(main, R.id.btnNext);
        click(main, R.id.btnChoice);

        submitCode(main, "", 2);
        assertEquals(main.getString(R.string.standard_plan_no_code_inserted), ShadowToast.getTextOfLatestToast());
        submitCode(main, "SLOW5K", 3);
        assertEquals(main.getString(R.string.invalid_promocode), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The code is sent with a leading space and is still expected to be accepted.
        submitCode(main, " FAST10K", 4);
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuidedWorkout.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(History.class).setup();
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        // The stored plan is polled for rather than read at once.
        waitUntil(() -> !db.getWorkoutPlansFilteredByCategory(false, WorkoutPlan.Category.EVENT).isEmpty());
        WorkoutPlan stored = db.getWorkoutPlansFilteredByCategory(false, WorkoutPlan.Category.EVENT).get(0);
        assertEquals("Faster 10K", stored.getWplan_name());
        // 8 workout groups are expected to be saved under the plan's id.
        assertEquals(8, db.getWorkoutGroupListByPlanId(stored.getWplan_id()).size());

        GuidedWorkout received = Robolectric.buildActivity(GuidedWorkout.class, next).setup().get();
        ListView list = received.findViewById(R.id.gwPlanList);
        // Row 1, not row 0, is expected to carry the new plan's name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Faster 10K", ((TextView) row.findViewById(R.id.gwPlanName)).getText().toString());
    }
}
