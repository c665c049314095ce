/*
 * Checks swipe and drag behaviour of DynamicListView over three workout steps. The same items list
 * backs the ArrayAdapter and is handed to the view with setItems, so when the view reorders rows
 * the change is visible in items. The change listener logs items as they stand at the moment it is
 * called. Tests drive the view with synthetic touch events sent to dispatchTouchEvent, and start a
 * drag by calling the long-click listener directly.
 */
package com.aldano.everywhererun.dynamicslists;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.aldano.everywhererun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicListViewTest {

    private Activity activity;
    private DynamicListView list;
    /**
     * A mutable copy is used because Arrays.asList returns a fixed-size list.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("warm up", "run", "cool down"));
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DynamicListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.swipeFrontView, "@android:id/text1")
                .addAttribute(R.attr.swipeBackView, "@android:id/text2")
                .build());
        // simple_list_item_2 holds text1 and text2, which match the front and back view attributes
        // given above.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, items));
        list.setItems(items);
        list.setSwipeDuration(0);
        list.setSwipeListener(new SwipeActionListener() {
            @Override
            public void onSwipeAction(int position) {
                heard.add("swipe " + position);
            }
        });
        // Logs items at call time, so the assertion sees the order after the drop.
        list.setListChangeListener(() -> heard.add("changed " + items));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float rowY(int position) {
        // Uses position as a child index, so it relies on the list showing row 0 at the top.
        View row = list.getChildAt(position);
        return (row.getTop() + row.getBottom()) / 2f;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private void longPress(int position) {
        touch(MotionEvent.ACTION_DOWN, 20, rowY(position));
        // Position is passed as both position and id. The ACTION_DOWN just before means the view
        // has seen the finger come down on that row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    private void swipe(int position, float fromX, float toX) {
        float y = rowY(position);
        touch(MotionEvent.ACTION_DOWN, fromX, y);
        // One move half way between fromX and toX comes before the final move.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(MotionEvent.ACTION_MOVE, toX, y);
        touch(MotionEvent.ACTION_UP, toX, y);
    }

    @Test
    public void swipingARowToTheRightIsItsAction() {
        // A swipe on row 1 from x 20 to width - 10 is expected to be reported as "swipe 1", after
        // which the row is closed again.
        swipe(1, 20, list.getWidth() - 10);

        assertEquals("[swipe 1]", heard.toString());
        assertTrue(list.isSwipeClosed());
    }

    @Test
    public void swipingToTheLeftOpensTheRowUntilClosed() {
        // A right-to-left swipe is expected to leave row 0 open, with its front view shifted left
        // and no callback.
        swipe(0, list.getWidth() - 10, 20);
        assertFalse(list.isSwipeClosed());
        assertTrue(list.getChildAt(0).findViewById(android.R.id.text1).getTranslationX() < 0);

        list.closeSwipe();
        assertTrue(list.isSwipeClosed());
        assertEquals(0f, list.getChildAt(0).findViewById(android.R.id.text1).getTranslationX(), 0.01f);
        assertEquals("[]", heard.toString());
    }

    @Test
    public void shortOrLockedSwipesDoNothing() {
        // All three swipes below happen with swiping disabled. They cover a left swipe, a 40 pixel
        // right swipe from 20 to 60, and a full right swipe after setEditable(true).
        list.setSwipeEnabled(false);
        swipe(0, list.getWidth() - 10, 20);
        swipe(1, 20, 60);
        list.setEditable(true);
        swipe(2, 20, list.getWidth() - 10);

        assertTrue(list.isSwipeClosed());
        assertEquals("[]", heard.toString());
    }

    @Test
    public void aLongPressedRowIsCarriedToWhereTheFingerGoes() {
        longPress(0);
        // Passing over row 1 and dropping on row 2 carries "warm up" from first place to last.
        touch(MotionEvent.ACTION_MOVE, 20, rowY(1));
        touch(MotionEvent.ACTION_MOVE, 20, rowY(2));
        touch(MotionEvent.ACTION_UP, 20, rowY(2));

        assertEquals("[changed [run, cool down, warm up]]", heard.toString());
    }

    @Test
    public void aLockedListCannotBeReordered() {
        // With setEditable(true), the same kind of drag must leave items in their original order
        // and fire no change callback.
        list.setEditable(true);
        longPress(0);
        touch(MotionEvent.ACTION_MOVE, 20, rowY(2));
        touch(MotionEvent.ACTION_UP, 20, rowY(2));
        assertEquals(Arrays.asList("warm up", "run", "cool down"), items);
        assertEquals("[]", heard.toString());
    }

    @Test
    public void aListWithoutFrontAndBackViewsIsRefused() {
        // Built with no attributes, so neither a front nor a back view is named and construction
        // is expected to throw.
        assertThrows(RuntimeException.class, () -> new DynamicListView(activity, Robolectric.buildAttributeSet().build()));
    }
}
