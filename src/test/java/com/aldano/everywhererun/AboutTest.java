/*
 * Checks the About screen. Its title joins the app name and the build number. Ten quick taps on
 * the secret button start SecretActivity and disable the button, while nine taps, or taps split by
 * pauses longer than a second, open nothing.
 */
package com.aldano.everywhererun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static void tap(SecretButton button, int times) {
        for (int i = 0; i < times; i++) {
            button.performClick();
        }
    }

    /** A pause of over a second, on the clock the button reads. */
    private static void pause() throws InterruptedException {
        // Moving Robolectric's clock and also sleeping for real makes the gap show on both
        // SystemClock and System.currentTimeMillis.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        Thread.sleep(1100);
    }

    @Test
    public void aboutShowsTheNameAndBuildAndTenFastTapsOpenTheHiddenScreen() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.app_name) + " (" + AppUtils.getBuildNumber(about) + ")",
                ((TextView) about.findViewById(R.id.mainTitle)).getText().toString());

        SecretButton button = about.findViewById(R.id.secretButton);
        tap(button, 10);
        assertEquals(SecretActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // After the tenth tap the button is disabled.
        assertFalse(button.isEnabled());

        SecretActivity secret = Robolectric.buildActivity(SecretActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // SecretActivity stays open once its posted start-up work has run.
        assertFalse(secret.isFinishing());
    }

    @Test
    public void nineFastTapsOrTenWithAPauseOpenNothing() throws Exception {
        About about = Robolectric.buildActivity(About.class).setup().get();
        SecretButton button = about.findViewById(R.id.secretButton);
        tap(button, 9);
        assertNull(shadowOf(about).getNextStartedActivity());
        // Each pause resets the count: nine plus five plus five taps would otherwise pass ten, yet
        // nothing opens.
        pause();
        tap(button, 5);
        pause();
        tap(button, 5);
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
