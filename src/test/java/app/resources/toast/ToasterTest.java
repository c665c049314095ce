/*
 * Shows an alert built by Toaster.makeAlertToast inside a view of a plain activity, then checks
 * that the view holds exactly one TextView with the requested string.
 */
package app.resources.toast;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The config's plain Application replaces the app's own application class for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToasterTest {

    @Test
    public void alertBarShowsItsTextInTheAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout anchor = new FrameLayout(activity);
        // The anchor carries the id passed to makeAlertToast, which is the view the alert is added
        // to.
        anchor.setId(R.id.headerButtons);
        activity.setContentView(anchor);

        Crouton crouton = Toaster.makeAlertToast(R.string.main_menu_home, R.id.headerButtons,
                Toaster.ToastDuration.INFINITE_DURATION, activity);
        assertNotNull(crouton);
        crouton.show();
        // The alert is added through the main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup shown = anchor;
        assertEquals(1, shown.getChildCount());
        assertEquals(activity.getString(R.string.main_menu_home), ((TextView) shown.getChildAt(0)).getText().toString());
        // An infinite alert never removes itself, so it is cleared before the next test runs.
        Crouton.clearCroutonsForActivity(activity);
    }
}
