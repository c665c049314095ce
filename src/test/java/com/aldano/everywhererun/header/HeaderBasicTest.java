/*
 * Builds HeaderBasic and HeaderAdvanced views in a bare activity and checks their title, the back
 * and added buttons, and the loading indicator. Clicks append to clicks, so the order in which the
 * listeners fire can be compared as one string.
 */
package com.aldano.everywhererun.header;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderBasicTest {

    private Activity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void headerShowsTitleAndItsButtonsAndBackAnswerClicks() {
        HeaderBasic header = new HeaderBasic(activity);
        activity.setContentView(header);
        header.setTitle("History");
        header.setBackButtonListener(v -> clicks.add("back"));
        // Both add methods return the new button, which the test keeps in order to click it and
        // later remove it.
        ImageView share = header.addImageButton(activity, R.drawable.header_share, v -> clicks.add("share"));
        Button done = header.addTextButton(activity, "Done", v -> clicks.add("done"));

        assertEquals("History", ((TextView) header.findViewById(R.id.headerTitle)).getText().toString());
        header.findViewById(R.id.headerBackButton).performClick();
        share.performClick();
        done.performClick();
        // Each listener is expected to fire once, in click order.
        assertEquals("[back, share, done]", clicks.toString());

        header.removeImageButton(share);
        LinearLayout buttons = header.findViewById(R.id.headerButtons);
        // Removing the image button leaves only the Done button in headerButtons.
        assertEquals(1, buttons.getChildCount());
        header.removeAllButtons();
        assertEquals(0, buttons.getChildCount());
    }

    @Test
    public void loadingIndicatorLocksOnlyTheNamedViewsUntilHidden() {
        HeaderBasic header = new HeaderBasic(activity);
        FrameLayout container = new FrameLayout(activity);
        View locked = new View(activity);
        // The id is offset from headerTitle so it differs from it. The free view keeps no id.
        locked.setId(R.id.headerTitle + 1000);
        View free = new View(activity);
        container.addView(locked);
        container.addView(free);

        // Only views in container whose id matches the given one are expected to be disabled.
        header.showLoadingIndicator(activity, container, locked.getId());
        assertEquals(View.VISIBLE, header.findViewById(R.id.headerProgress).getVisibility());
        assertFalse(locked.isEnabled());
        assertTrue(free.isEnabled());

        // Hiding with the same container and id must hide the progress view and enable the locked
        // view again.
        header.hideLoadingIndicator(activity, container, locked.getId());
        assertEquals(View.GONE, header.findViewById(R.id.headerProgress).getVisibility());
        assertTrue(locked.isEnabled());
    }

    @Test
    public void mainHeaderHasNoBackButtonAndTakesItsTitleFromTheMenu() {
        HeaderAdvanced header = new HeaderAdvanced(activity);
        // HeaderAdvanced is expected to show no back button, and the HOME key to give the
        // main_menu_home title.
        header.setTitleFromMenu(MainMenu.MenuKey.HOME);
        assertEquals(View.GONE, header.findViewById(R.id.headerBackButton).getVisibility());
        assertEquals(activity.getString(R.string.main_menu_home),
                ((TextView) header.findViewById(R.id.headerTitle)).getText().toString());
    }
}
