/*
 * Checks AppUtils helpers on a plain Application: the store and mail intents they start, the
 * locale code, and HTML detection.
 */
package com.aldano.everywhererun;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void storeAndMailIntentsNameTheFlavorsPackageAndTheAddress() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.openStorePage(AppFlavor.Flavor.U4FIT, app);
        Intent store = shadowOf(app).getNextStartedActivity();
        // The U4FIT flavor's store page uses the market scheme with the app's package name as id.
        assertEquals("market://details?id=com.aldano.everywhererun", store.getDataString());

        AppUtils.sendEmail("support@mail.example", "[Run Tracker]", null, app);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        // The address becomes the mailto data, and the subject goes in EXTRA_SUBJECT.
        assertEquals("[Run Tracker]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void languageCodeAndHtmlDetection() {
        assertEquals("it", AppUtils.getLocaleCode(Locale.ITALY));
        // A locale with no language falls back to en.
        assertEquals("en", AppUtils.getLocaleCode(new Locale("")));
        assertTrue(AppUtils.containsHtml("Run <b>fast</b>"));
        assertTrue(AppUtils.containsHtml("Tom &amp; Jerry"));
        // Bare comparison signs are not HTML; only tags and entities, as in the two lines above,
        // count.
        assertFalse(AppUtils.containsHtml("5 < 6 and 7 > 3"));
    }
}
