/*
 * Declares the hook methods that an ExpandableListView subclass must supply for drag reordering,
 * group expand and collapse events, scroll progress and touch-mode reset. The constructors only
 * pass their arguments on to ExpandableListView. Because the hooks are protected, only subclasses
 * and classes in the same package can call or override them.
 */
package com.aldano.everywhererun.dynamicslists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public abstract class AbstractDynamicExpandableListView extends ExpandableListView{
    public AbstractDynamicExpandableListView(Context context){
        super(context);
    }
    public AbstractDynamicExpandableListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public AbstractDynamicExpandableListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * A subclass returns a drop type for the given group. DynamicExpandableListView takes it from
     * its callbacks and returns -1 when there are no callbacks or the group is -1.
     */
    protected abstract int getDropType(int groupPosition);
    protected abstract void onDragStart();
    protected abstract void onScrollRatio(int groupPosition, float ratio);
    protected abstract void onChildMoved(int newPosition, int oldPosition, boolean stayedOpen);
    protected abstract void onGroupExpandedChanged(int position, boolean expanded);
    protected abstract void onItemsReordered(int [] orders);
    protected abstract void onDragEnd();
    protected abstract void onGroupCollapsed(int position);
    protected abstract void onGroupToggled(int position, boolean expanded);
    protected abstract void onScrollEnd();
    protected abstract void onGroupCollapsing(int position);
    protected abstract void onGroupChanged(int position, boolean expanded);
    protected abstract void onListUpdated();
    protected abstract void onGroupExpanded(int position, boolean expanded);
    protected abstract void resetTouchMode();
}
