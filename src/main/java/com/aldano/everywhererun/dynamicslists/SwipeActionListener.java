/*
 * Adapts SwipeListener for callers that only want the swipe action: onSwipe forwards to
 * onSwipeAction, which a subclass overrides, and every other callback is empty. The class is
 * abstract but has no abstract method, so it is always used through a subclass, often an anonymous
 * one.
 */
package com.aldano.everywhererun.dynamicslists;

/**
 * A SwipeListener that only wants the swipe action: every other callback does nothing.
 */
public abstract class SwipeActionListener implements SwipeListener {

    /**
     * Called with the position of the row swiped through its action.
     */
    public void onSwipeAction(int position) {
    }

    /**
     * Passes the row's flat position unchanged to onSwipeAction, so a subclass need not override
     * onSwipe itself.
     */
    @Override
    public void onSwipe(int position) {
        onSwipeAction(position);
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onListUpdated() {
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onScrollRatio(int groupPosition, float ratio) {
    }

    @Override
    public void onItemsReordered(int[] newGroupPositions) {
    }

    @Override
    public void onChildMoved(int newPosition, int oldPosition, boolean stayedOpen) {
    }

    @Override
    public void onGroupExpanded(int groupPosition, boolean changed) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupCollapsing(int groupPosition) {
    }

    @Override
    public void onGroupToggled(int groupPosition, boolean expanded) {
    }

    @Override
    public void onGroupChanged(int groupPosition, boolean changed) {
    }

    @Override
    public void onGroupExpandedChanged(int groupPosition, boolean expanded) {
    }

    /**
     * Answers -1 for every group position unless a subclass overrides it.
     */
    @Override
    public int getDropType(int groupPosition) {
        return -1;
    }
}
