package com.aldano.everywhererun.dynamicslists;

/**
 * Callbacks of the dynamic lists: the row swipe, and the drag, scroll and group changes that
 * DynamicExpandableListView passes on.
 */
public interface SwipeListener {

    /**
     * A row was swiped through its action; position is the flat list position.
     */
    void onSwipe(int position);

    /**
     * Of these callbacks, SwipeTouchListener calls only onSwipe; SwipeActionListener gives all the
     * others empty bodies.
     */
    void onDataChanged();

    void onListUpdated();

    void onDragStart();

    void onDragEnd();

    void onScrollEnd();

    void onScrollRatio(int groupPosition, float ratio);

    void onItemsReordered(int[] newGroupPositions);

    void onChildMoved(int newPosition, int oldPosition, boolean stayedOpen);

    void onGroupExpanded(int groupPosition, boolean changed);

    void onGroupCollapsed(int groupPosition);

    void onGroupCollapsing(int groupPosition);

    void onGroupToggled(int groupPosition, boolean expanded);

    void onGroupChanged(int groupPosition, boolean changed);

    void onGroupExpandedChanged(int groupPosition, boolean expanded);

    int getDropType(int groupPosition);
}
