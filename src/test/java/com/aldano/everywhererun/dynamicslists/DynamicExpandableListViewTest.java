/*
 * Exercises DynamicExpandableListView with three weeks of sessions, checking how swipes are
 * reported and how whole weeks are reordered by dragging. The weeks list is shared: the Weeks
 * adapter reads it for every row, and setGroups hands the same list to the view, so a reorder made
 * by the view shows up directly in weeks. Swipe and reorder callbacks append to heard. touch feeds
 * synthetic MotionEvents straight into dispatchTouchEvent and idles the main looper after each
 * one, so posted work settles before the next event.
 */
package com.aldano.everywhererun.dynamicslists;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.WorkoutGroup;
import com.aldano.everywhererun.db.WorkoutSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynamicExpandableListViewTest {

    private DynamicExpandableListView list;
    private final List<WorkoutGroup> weeks = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();

    /**
     * Builds a group whose sessions carry only names, which is enough for the adapter to label
     * rows. Passing no days gives an empty session list, as for Week 3.
     */
    private static WorkoutGroup week(String name, String... days) {
        WorkoutGroup group = new WorkoutGroup();
        group.setWgroup_name(name);
        List<WorkoutSession> sessions = new ArrayList<>();
        for (String day : days) {
            WorkoutSession session = new WorkoutSession();
            session.setWsession_name(day);
            sessions.add(session);
        }
        group.setWgroup_wsessionList(sessions);
        return group;
    }

    /**
     * Adapter over the outer weeks list. Group rows show week names and child rows show session
     * names.
     */
    private class Weeks extends BaseExpandableListAdapter {
        private View row(View convertView, ViewGroup parent, String text) {
            // Reuses the recycled row when one is given. The built-in two-line layout supplies
            // text1 and text2, the ids named as the front and back views in setUp.
            View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
            ((TextView) row.findViewById(android.R.id.text1)).setText(text);
            return row;
        }

        @Override public int getGroupCount() { return weeks.size(); }
        @Override public int getChildrenCount(int g) { return weeks.get(g).getWgroup_wsessionList().size(); }
        @Override public Object getGroup(int g) { return weeks.get(g); }
        @Override public Object getChild(int g, int c) { return weeks.get(g).getWgroup_wsessionList().get(c); }
        /**
         * Ids are plain positions and hasStableIds is false, so nothing relies on an id surviving
         * a reorder.
         */
        @Override public long getGroupId(int g) { return g; }
        @Override public long getChildId(int g, int c) { return c; }
        @Override public boolean hasStableIds() { return false; }
        @Override public boolean isChildSelectable(int g, int c) { return true; }

        @Override
        public View getGroupView(int g, boolean expanded, View convertView, ViewGroup parent) {
            return row(convertView, parent, weeks.get(g).getWgroup_name());
        }

        @Override
        public View getChildView(int g, int c, boolean last, View convertView, ViewGroup parent) {
            return row(convertView, parent, weeks.get(g).getWgroup_wsessionList().get(c).getWsession_name());
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        weeks.add(week("Week 1", "Mon", "Thu"));
        weeks.add(week("Week 2", "Tue"));
        weeks.add(week("Week 3"));
        // The front and back view attributes point at the two text views of the row layout.
        list = new DynamicExpandableListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.swipeFrontView, "@android:id/text1")
                .addAttribute(R.attr.swipeBackView, "@android:id/text2")
                .build());
        list.setOpenOnLongPress(false);
        list.setSwipeDuration(0L);
        list.setAdapter(new Weeks());
        // Same list object the adapter reads, so reorders made by the view are visible through
        // weeks.
        list.setGroups(weeks);
        list.setCallbacks(new SwipeActionListener() {
            @Override
            public void onSwipe(int position) {
                heard.add("swipe " + position);
            }
        });
        list.setReorderListener(() -> heard.add("reordered"));
        activity.setContentView(list);
        // With Week 1 expanded, the flat rows are Week 1, Mon, Thu, Week 2, Week 3, so flat
        // position 2 is the Thu session.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float rowY(int position) {
        // getChildAt indexes only the visible children, so the flat position is shifted by the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2f;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipeRight(int position) {
        float y = rowY(position);
        touch(MotionEvent.ACTION_DOWN, 20, y);
        // Two moves, one half way across and one near the right edge, give the view a path across
        // the row before the finger lifts at width - 10.
        touch(MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y);
        touch(MotionEvent.ACTION_MOVE, list.getWidth() - 10, y);
        touch(MotionEvent.ACTION_UP, list.getWidth() - 10, y);
    }

    @Test
    public void swipingADayGivesItsFlatPosition() {
        // Thu sits at flat position 2. The callback is expected to report that flat index, not a
        // group or child index.
        swipeRight(2);

        assertEquals("[swipe 2]", heard.toString());
    }

    @Test
    public void aLockedListIgnoresSwipes() {
        // With drag enabled, the same swipe is expected to produce no callback.
        list.setDragEnabled(true);
        swipeRight(2);

        assertEquals("[]", heard.toString());
    }

    @Test
    public void aWeekDroppedOnAnotherMovesThere() {
        touch(MotionEvent.ACTION_DOWN, 20, rowY(0));
        // The long-click listener is invoked directly for the Week 1 row at flat position 0,
        // instead of waiting for a timed long press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the dragged week is collapsed: rows are now Week 1, Week 2, Week 3
        touch(MotionEvent.ACTION_MOVE, 20, rowY(1));
        touch(MotionEvent.ACTION_MOVE, 20, rowY(2));
        // Releasing over Week 3 is expected to move Week 1 to the end of the shared list and to
        // fire the reorder listener once.
        touch(MotionEvent.ACTION_UP, 20, rowY(2));

        assertEquals("Week 2", weeks.get(0).getWgroup_name());
        assertEquals("Week 3", weeks.get(1).getWgroup_name());
        assertEquals("Week 1", weeks.get(2).getWgroup_name());
        assertEquals("[reordered]", heard.toString());
    }
}
