/*
 * Checks two pieces of the full route map on their own: the action bar's map-type and pause-marker
 * buttons, whose icons toggle only once listeners are set, and the factory that draws activity
 * marker bitmaps from short text.
 */
package com.aldano.everywhererun.history;

import android.graphics.Bitmap;
import android.widget.ImageButton;

import com.aldano.everywhererun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The full route map's own pieces: its action bar, the numbered activity markers. */
@RunWith(RobolectricTestRunner.class)
public class MapPiecesTest {

    /**
     * Hosts the bar in a bare activity and passes no attribute set.
     */
    private MapActionBar bar() {
        return new MapActionBar(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
    }

    /**
     * Returns the resource id that the button's current drawable was created from, read through
     * its Robolectric shadow.
     */
    private static int drawable(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mapTypeAndPausePinsToggleOnlyWithAListener() {
        MapActionBar bar = bar();
        ImageButton mapType = bar.findViewById(R.id.mapTypeButton);
        ImageButton pins = bar.findViewById(R.id.pausePinsButton);
        bar.setMapType(1);

        mapType.performClick(); // no listener yet: nothing changes
        assertEquals(R.drawable.normal_map_type, drawable(mapType));

        AtomicInteger clicks = new AtomicInteger();
        bar.setMapTypeListener(v -> clicks.incrementAndGet());
        bar.setPausePinsListener(v -> clicks.incrementAndGet());
        mapType.performClick();
        // With a listener set, each click swaps the icon and reaches the listener.
        assertEquals(R.drawable.satellite_map_type, drawable(mapType));
        mapType.performClick();
        assertEquals(R.drawable.normal_map_type, drawable(mapType));
        pins.performClick(); // pause markers start shown
        assertEquals(R.drawable.pause_off, drawable(pins));
        pins.performClick();
        assertEquals(R.drawable.pause_on, drawable(pins));
        // Four clicks came after the listeners were set; the earlier click reached none.
        assertEquals(4, clicks.get());
    }

    @Test
    public void activityMarkersCarryUpToThreeCharacters() {
        NumberIconFactory icons = new NumberIconFactory(RuntimeEnvironment.getApplication());
        Bitmap marker = icons.render("12");
        assertNotNull(marker);
        // A two-character label renders as a bitmap 40 pixels wide, while an empty label and a
        // four-character one give null.
        assertEquals(40, marker.getWidth());
        assertNull(icons.render(""));
        assertNull(icons.render("1234"));
    }
}
