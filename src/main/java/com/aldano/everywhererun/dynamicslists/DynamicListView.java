package com.aldano.everywhererun.dynamicslists;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldano.everywhererun.AttrIds;

import java.util.List;

/**
 * A ListView whose rows can be swiped (see SwipeTouchListener) and reordered: a long press picks
 * a row up, moving the finger carries it over the others, and the list given to setItems is
 * reordered with it. The ListChangeListener hears each finished reorder.
 */
public class DynamicListView extends ListView {

    /**
     * Called once at the end of each drag that moved at least one row; not called for swipes.
     */
    public interface ListChangeListener {
        void onListChanged();
    }

    private final SwipeTouchListener touchListener;
    private ListChangeListener listChangeListener;
    private List<?> items;
    private boolean locked = false;
    private int dragPosition = INVALID_POSITION;
    private boolean moved = false;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int frontViewId = 0;
        int backViewId = 0;
        if (attrs != null) {
            // the same attributes as DynamicExpandableListView: 7 front view, 3 back view
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrsGroupF);
            frontViewId = a.getResourceId(7, 0);
            backViewId = a.getResourceId(3, 0);
            a.recycle();
        }
        // If either attribute is missing, the ids named swipelist_frontview and swipelist_backview
        // in the app's resources are used instead. Both must resolve or the view cannot be built.
        if (frontViewId == 0 || backViewId == 0) {
            frontViewId = context.getResources().getIdentifier("swipelist_frontview", "id", context.getPackageName());
            backViewId = context.getResources().getIdentifier("swipelist_backview", "id", context.getPackageName());
            if (frontViewId == 0 || backViewId == 0) {
                throw new RuntimeException("DynamicListView needs the attributes swipeFrontView and swipeBackView");
            }
        }
        touchListener = new SwipeTouchListener(this, frontViewId, backViewId);
        // a long press picks the row up for a drag
        touchListener.setSwipeOpenOnLongPress(false);
        setOnTouchListener(touchListener);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The drag is refused while locked, before setItems, or on a position past the end
                // of the list. Returning false leaves the long press unconsumed.
                if (locked || items == null || position >= items.size()) {
                    return false;
                }
                // Any open row is put back without animation and the pending swipe is dropped, so
                // the drag starts from rows at rest.
                touchListener.resetItems();
                dragPosition = position;
                moved = false;
                return true;
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        touchListener.setSwipeListener(listener);
    }

    public void setListChangeListener(ListChangeListener listener) {
        this.listChangeListener = listener;
    }

    /**
     * The list shown by the adapter, reordered in place by drags.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }

    /**
     * true locks the rows: no drag and no swipe.
     */
    public void setEditable(boolean locked) {
        // The same flag goes to the swipe listener, so swipes stop together with drags.
        this.locked = locked;
        touchListener.disabled = locked;
    }

    public boolean isSwipeClosed() {
        return !touchListener.isSwipeOpen();
    }

    public void closeSwipe() {
        touchListener.closeOpenedItems();
    }

    /**
     * Sets the row the swipe listener treats as pressed. INVALID_POSITION also drops any open row
     * without animation.
     */
    public void setSwipeItem(int position) {
        touchListener.downPosition = position;
        if (position == INVALID_POSITION) {
            touchListener.resetItems();
        }
    }

    public void setSwipeStartX(int x) {
        touchListener.downX = x;
    }

    public void setSwipeStartY(int y) {
        touchListener.downY = y;
    }

    /**
     * How much of an open row's front stays in view.
     */
    public void setSwipeLeftLimit(int px) {
        touchListener.setSwipeOffset(px);
    }

    /**
     * How far a row must be swiped to the right for its action (0: a third of its width).
     */
    public void setSwipeRightLimit(int px) {
        touchListener.setSwipeThreshold(px);
    }

    public void setSwipeDuration(long millis) {
        touchListener.setAnimationTime(millis);
    }

    public void setSwipeEnabled(boolean enabled) {
        touchListener.setSwipeEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag, events go to the ListView as usual; the swipe listener has already seen
        // them through setOnTouchListener.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The item moves straight to the row under the finger, and the drag then continues
                // from there.
                int over = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (over != INVALID_POSITION && over != dragPosition && over < items.size()) {
                    moveItem(dragPosition, over);
                    dragPosition = over;
                    moved = true;
                }
                // During a drag every event is consumed, so the list neither scrolls nor clicks.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // The listener hears the drag once per gesture, and only if the item actually
                // moved.
                if (moved && listChangeListener != null) {
                    listChangeListener.onListChanged();
                }
                moved = false;
                return true;
            default:
                return true;
        }
    }

    @SuppressWarnings("unchecked")
    private void moveItem(int from, int to) {
        List<Object> list = (List<Object>) items;
        // Remove, then insert at the target index. For example, from=1 and to=3 turn [A,B,C,D]
        // into [A,C,D,B]. The list given to setItems must allow remove and add.
        list.add(to, list.remove(from));
        ListAdapter adapter = getAdapter();
        // With header or footer views the adapter is wrapped, so the change is announced to the
        // wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
