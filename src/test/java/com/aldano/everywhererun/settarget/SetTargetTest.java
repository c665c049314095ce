/*
 * Opens SetTargetMain with no login session, picks the distance-and-speed target and presses the
 * workout button. It checks that the next activity started is the login screen that LoginUtils
 * names, not the workout.
 */
package com.aldano.everywhererun.settarget;

import android.content.Intent;
import android.widget.ListView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.racecustom.Trait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import com.aldano.everywhererun.profile.login.LoginUtils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SetTargetTest {

    @Test
    public void withNoSessionTheTargetAsksForTheLoginFirst() {
        SetTargetMain screen = Robolectric.buildActivity(SetTargetMain.class).setup().get();
        ListView types = screen.findViewById(android.R.id.list);
        // The list position is taken from the enum ordinal, because the list is built with one row
        // per TraitType in ordinal order.
        Shadows.shadowOf(types).performItemClick(Trait.TraitType.DISTANCE_SPEED.ordinal());
        // The click handler's work is posted to the main looper, so the looper must run before the
        // button is pressed.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btnGoToWorkout).performClick();

        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        // The expected class comes from LoginUtils rather than a fixed name, so the test follows
        // whichever login screen it returns.
        assertEquals(LoginUtils.getLoginActivityClass().getName(), next.getComponent().getClassName());
    }
}
