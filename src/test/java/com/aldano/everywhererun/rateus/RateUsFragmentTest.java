/*
 * Checks when the rate-us prompt appears. RateUsFragment is added without a view, given a
 * saved-workout count, and the tests look for the RateUsDialog it may add under its own tag. The
 * answers are kept in the default shared preferences, so later host activities in the same test
 * see the earlier remind-later and decline choices.
 */
package com.aldano.everywhererun.rateus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateUsFragmentTest {

    /**
     * Adds the fragment, then idles the main looper so any queued work runs. Returns the dialog,
     * or null when none was shown.
     */
    private static RateUsDialog prompt(FragmentActivity host, int workouts) {
        RateUsFragment fragment = RateUsFragment.newInstance(workouts);
        host.getSupportFragmentManager().beginTransaction().add(fragment, "TAG_FRAGMENT_US").commitNow();
        ShadowLooper.idleMainLooper();
        return (RateUsDialog) host.getSupportFragmentManager().findFragmentByTag("FRAG_RATE_US_DIALOG");
    }

    @Test
    public void promptAppearsAtTheTenthWorkoutOnly() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // 9 workouts show nothing, while 10 do.
        assertNull(prompt(host, 9));
        assertNotNull(prompt(host, 10));
    }

    @Test
    public void remindLaterWaitsForTheNextMultipleOfFiveAndDeclineStopsIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RateUsFragment fragment = RateUsFragment.newInstance(10);
        host.getSupportFragmentManager().beginTransaction().add(fragment, "TAG_FRAGMENT_US").commitNow();
        ShadowLooper.idleMainLooper();
        // Remind later removes the fragment. With 10 remembered, counts of 10 and 12 stay silent,
        // and 15 prompts again.
        fragment.onRemindLater(0, null);
        ShadowLooper.idleMainLooper();
        assertFalse(host.getSupportFragmentManager().getFragments().contains(fragment));

        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNull(prompt(next, 10));
        assertNull(prompt(next, 12));
        FragmentActivity later = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RateUsDialog dialog = prompt(later, 15);
        assertNotNull(dialog);

        RateUsFragment declining = RateUsFragment.newInstance(20);
        later.getSupportFragmentManager().beginTransaction().add(declining, "X").commitNow();
        // Declining clears show_rate_us_dialog, so 25 gets no prompt and the remembered count
        // stays at 10.
        declining.onRateUsDeclined(0, null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(later).getBoolean("show_rate_us_dialog", true));
        FragmentActivity last = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNull(prompt(last, 25));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(last).getInt("previous_saved_workouts", 0) == 10);
    }
}
