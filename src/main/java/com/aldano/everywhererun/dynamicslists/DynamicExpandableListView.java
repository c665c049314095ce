/*
 * Shows an expandable list of workout groups and their sessions. A long press starts a drag of a
 * group or session row, and a horizontal touch is handed to a SwipeTouchListener for swipe
 * actions. A long press on a row that is not the footer captures the row as a highlighted bitmap,
 * which dispatchDraw paints over the list; move events shift its bounds, and autoScroll scrolls
 * the list near the edges. On release, dropItem edits the shared groups list in place, notifies
 * the adapter and the ReorderListener, and restores the expanded states saved when the drag began.
 * finishDrag waits through pendingRelease until the scroll listener reports idle, then animates
 * the image and clears the drag state, while most protected hooks simply forward to the
 * SwipeListener given to setCallbacks.
 */
package com.aldano.everywhererun.dynamicslists;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.AttrIds;
import com.aldano.everywhererun.db.WorkoutGroup;
import com.aldano.everywhererun.db.WorkoutSession;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DynamicExpandableListView extends AbstractDynamicExpandableListView{
    private ReorderListener reorderListener;
    private Rect originalBounds;
    private BitmapDrawable dragDrawable;
    private boolean isGroupDrag = false;
    private Rect hoverBounds;
    private List<WorkoutGroup> groups;
    private int lastY = -1;
    /**
     * Coordinates of the last ACTION_DOWN seen by onTouchEvent. The long-press handler uses them
     * to find the pressed row, and move events measure the drag offset from downTouchY.
     */
    private int downTouchY = -1;
    private int downTouchX = -1;
    private int highlightColor;
    /**
     * Added to the drag offset when the hover image is positioned. Each long press resets it to 0,
     * and nothing else in this class changes it.
     */
    private int scrollOffset = 0;
    private boolean isDragging = false;
    /**
     * Holds the result of the last autoScroll call. While it is true and the list goes idle, the
     * scroll listener runs another autoScroll step, so scrolling continues while the finger rests
     * at an edge.
     */
    private boolean needsAutoScroll = false;
    private int autoScrollDistance = 0;
    /**
     * Pointer id captured on ACTION_DOWN. -1 means no pointer is tracked, and move events are then
     * ignored.
     */
    private int activePointerId = -1;
    /**
     * Set when finishDrag runs while the list is still scrolling. The scroll listener calls
     * finishDrag again once the state becomes idle.
     */
    private boolean pendingRelease = false;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private int lastX = -1;
    private int touchY = -1;
    /**
     * Recomputed on each move as wasLongPressed && hasMoved. ACTION_UP calls dropItem only while
     * this is true and a drag image exists.
     */
    private boolean autoScrolling = false;
    private boolean wasLongPressed = false;
    private boolean hasMoved = false;
    /**
     * Group index, child index, flat list position and view of the dragged row; they are -1 or
     * null when no drag is active. draggedChild is -1 for a group row, as getPackedPositionChild
     * returns.
     */
    private int draggedChild = -1;
    private int draggedGroup = -1;
    private View draggedView = null;
    private int draggedPosition = -1;
    private boolean isDisabled = false;
    private float downX, downY;
    // 0 = none, 1 = horizontal swipe, 2 = vertical drag
    private int touchMode = 0;
    /**
     * Set by addFooterView. The long-press handler then treats the last adapter position as the
     * footer and ignores it.
     */
    private boolean hasFooter;
    private int touchSlop;
    /**
     * Resource ids of the front and back views in each row that SwipeTouchListener works with.
     * init resolves them from attributes or from the fallback identifiers and throws if either one
     * stays 0.
     */
    int frontViewId = 0;
    int backViewId = 0;
    private SwipeTouchListener touchListener;
    private SwipeListener callbacks;
    /**
     * Expanded flag for each group, indexed by group position. It is saved at drag start,
     * reordered when a group moves, and reapplied after the drop, then cleared when the drag ends
     * or is cancelled.
     */
    private ArrayList<Boolean> expandedStates;
    /**
     * Interpolates each edge linearly and truncates to int; for example, left going from 0 to 100
     * at fraction 0.25 gives 25. finishDrag uses it to animate the drawable's bounds.
     */
    private static final TypeEvaluator RECT_EVALUATOR = new TypeEvaluator() {
        @Override  //Allows for custom evaluation of our object
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Rect start = (Rect) startValue;
            Rect end = (Rect) endValue;
            return new Rect(interpolate(start.left, end.left, fraction),
                    interpolate(start.top, end.top, fraction), interpolate(start.right, end.right, fraction),
                    interpolate(start.bottom, end.bottom, fraction));
        }
        public int interpolate(int start, int end, float fraction) {
            return (int)(start + fraction * (end - start)); } };

    /**
     * Starts a drag. Every branch returns true, so the long press is consumed even when dragging
     * is disabled or the footer is pressed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if(isDisabled){
                return true;
            }
            scrollOffset = 0;
            if (hasFooter && parent.getCount() - 1 == position) {
                return true;
            } else {
                // The row is found from the ACTION_DOWN coordinates rather than from the position
                // argument. Subtracting the first visible position turns it into a child index for
                // getChildAt.
                int itemPosition = pointToPosition(DynamicExpandableListView.this.downTouchX,
                        DynamicExpandableListView.this.downTouchY);
                final int itemNumber = itemPosition - getFirstVisiblePosition();
                draggedPosition = position;
                View selectedView = getChildAt(itemNumber);
                long exPos = getExpandableListPosition(itemPosition);
                draggedGroup = ExpandableListView.getPackedPositionGroup(exPos);
                draggedChild = ExpandableListView.getPackedPositionChild(exPos);
                boolean isAlreadyOpen = isGroupExpanded(draggedGroup);
                // Dragging a group removes the group indicator and collapses that group; its
                // earlier expanded flag was already read into isAlreadyOpen.
                if (ExpandableListView.getPackedPositionType(exPos) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    isGroupDrag = true;
                    setGroupIndicator(null);
                    collapseGroup(draggedGroup);
                } else if (ExpandableListView.getPackedPositionType(exPos) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    isGroupDrag = false;
                }
                // Passing isAlreadyOpen keeps the dragged group's state from before the collapse,
                // so restoreExpandedStates can reopen it after the drop.
                saveExpandedStates(draggedGroup, isAlreadyOpen);
                resetSwipe();
                wasLongPressed = true;
                draggedView = selectedView;
                // The real row is hidden and replaced by a drawable painted in dispatchDraw. If no
                // view is found, no drag begins, although the long press is still consumed.
                if (selectedView != null) {
                    draggedView.setVisibility(View.INVISIBLE);
                    dragDrawable = createDragDrawable(draggedView);
                    isDragging = true;
                }
            }
            return true;
        }
    };
    /**
     * Tracks the scroll state so that drag release and auto-scroll steps wait until the list stops
     * scrolling.
     */
    private AbsListView.OnScrollListener scrollListener = new OnScrollListener() {
                int lastFirstVisible = -1;
                int lastVisibleCount = -1;
                int first, count, state;
                // Acts only when the list is idle and has visible rows. It either continues
                // auto-scrolling an active drag or completes a release that finishDrag deferred.
                private void settle() {
                    if (count <= 0 || state!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        return;
                    }
                    if (isDragging && needsAutoScroll) {
                        checkAutoScroll();
                    } else if (pendingRelease) {
                        finishDrag();
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    first = firstVisibleItem;
                    count = visibleItemCount;

                    if (lastFirstVisible == -1) {
                        lastFirstVisible = first;
                    }
                    if (lastVisibleCount == -1) {
                        lastVisibleCount = count;
                    }

                    lastFirstVisible = firstVisibleItem;
                    lastVisibleCount = visibleItemCount;

                    // lastVisibleItem is one past the last visible position, so the dragged row is
                    // on screen when firstVisibleItem <= draggedPosition < lastVisibleItem; for
                    // example, first 3 and count 5 cover positions 3 to 7.
                    final int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (draggedView != null) {
                        boolean within = draggedPosition >= firstVisibleItem
                                && draggedPosition < lastVisibleItem;
                        // While the dragged row is on screen during a drag, its view stays hidden;
                        // once the row scrolls out, that view is made visible again.
                        if (within && autoScrolling) {
                            draggedView.setVisibility(View.INVISIBLE);
                        } else if (!within) {
                            draggedView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                @Override
                public void onScrollStateChanged(AbsListView view, int newScrollState) {
                    // settle reads state and finishDrag reads scrollState. Every scroll-state
                    // change also closes any swiped-open rows.
                    state = newScrollState;
                    scrollState = newScrollState;
                    resetSwipe();
                    settle();
                }
            };
    //CONSTRUCTOR
    public DynamicExpandableListView(Context context, int i, int f){
        super(context);
        // i is stored as the back view id and f as the front view id. init keeps them only when
        // both are non-zero; otherwise it looks up the fallback identifiers.
        frontViewId = f;
        backViewId = i;
        init(context, null);
    }
    public DynamicExpandableListView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }
    public DynamicExpandableListView(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        init(context, attrs);
    }
	public DynamicExpandableListView(Context context){
		super(context);
		init(context, null);
	}
    public void setReorderListener(ReorderListener reorderListener) {
        this.reorderListener = reorderListener;
    }

    /**
     * dropItem changes this list in place and then only calls notifyDataSetChanged, so the rows
     * change only if the adapter reads this same list.
     */
    public void setGroups(List<WorkoutGroup> gr){
        groups = gr;
    }
    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
        hasFooter = true;
    }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super keeps the drag image on top of the rows.
        super.dispatchDraw(canvas);
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }
    //Touch stuff
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Decides who handles a gesture. Down events reach both the swipe listener and the
        // children, a move past the slop chooses swipe or drag mode, and drag mode makes this view
        // intercept so that onTouchEvent receives the rest.
        final int action = ev.getActionMasked();
        final float x = ev.getX();
        final float y = ev.getY();
        if(isEnabled()){
            // a horizontal swipe is in progress, hand the event to the swipe listener
            if(touchMode==1 && !isDisabled){
                return touchListener.onTouch(this, ev);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Calling super lets the list track the gesture, and returning false lets the
                    // children keep receiving it. touchMode is reset for each new gesture.
                    super.onInterceptTouchEvent(ev);
                    touchListener.onTouch(this, ev);
                    touchMode = 0;
                    downX = x;
                    downY = y;
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // checkDragStart may set touchMode to 2, and returning true then takes the
                    // remaining events from the children.
                    checkDragStart(x, y);
                    // During a dragged long press the swipe mode is set to 0; enableSwipe restores
                    // mode 1 when the drag ends.
                    if (autoScrolling) {
                        touchListener.setSwipeMode(0);
                    }
                    return (touchMode == 2);
                }
                case MotionEvent.ACTION_UP: {
                    finishDrag();
                    touchListener.onTouch(this,ev);
                    return (touchMode == 2);
                }
                // There is no break, so a cancel leaves the switch and reaches the super call at
                // the end.
                case MotionEvent.ACTION_CANCEL: {
                    cancelDrag();
                    touchMode = 0;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downTouchX = (int)ev.getX();
                downTouchY = (int)ev.getY();
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored when no pointer is tracked or the tracked pointer is no longer
                // in the event.
                if(activePointerId == -1){
                    break;
                }
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if(pointerIndex == -1){
                    break;
                }
                hasMoved = true;
                autoScrolling = wasLongPressed && hasMoved;
                lastY = (int) ev.getY(pointerIndex);
                lastX = (int) ev.getX(pointerIndex);
                touchY = lastY;
                // The image follows the finger by the vertical distance from the down point. For
                // example, a row with top 200 pressed at y 220 and now at y 300 moves its image to
                // top 280.
                int delta = lastY - downTouchY;
                if (isDragging) {
                    hoverBounds.offsetTo(originalBounds.left, originalBounds.top + delta + scrollOffset);
                    dragDrawable.setBounds(hoverBounds);
                    invalidate();
                    // Returning false skips super.onTouchEvent, so the list does not scroll from
                    // this move itself; autoScroll does any scrolling.
                    needsAutoScroll = false;
                    checkAutoScroll();
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The item is dropped before finishDrag, so the data move and the restore of
                // expanded states happen before the drag state is cleared.
                if(autoScrolling && dragDrawable!=null){
                    dropItem();
                }
                autoScrolling = false;
                wasLongPressed = false;
                finishDrag();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                autoScrolling = false;
                wasLongPressed = false;
                cancelDrag();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The mask and shift extract the index of the pointer that went up. The drag ends
                // only when that pointer is the tracked one.
                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    finishDrag();
                }
                break;
            }
            default:
                break;
        }
        // Exceptions from the base list's touch handling are swallowed, and the event is reported
        // as handled.
        try {
            return super.onTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return true;
    }
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Besides setting the adapter, this clears the swipe listener's row state. It also
        // registers an observer that, on each onChanged, forwards the change to the callbacks and
        // clears the row state again.
        super.setAdapter(adapter);
        touchListener.resetItems();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataChanged();
                touchListener.resetItems();
            }
        });
    }
    /**
     * Moves the dragged group's saved flag to its new index to match the group move. For example,
     * [true, false, false] with draggedGroup 0 and newLocation 2 becomes [false, false, true].
     */
    private void moveExpandedState(int newLocation){
        boolean state = expandedStates.get(draggedGroup);
        expandedStates.remove(draggedGroup);
        expandedStates.add(newLocation, state);
    }

    /**
     * Applies the drop at the last touch point. A row of the same type as the dragged one
     * reorders, a session dropped on a group header moves into that group, and anything else
     * restores expanded states and cancels; that includes no row under the finger or a group
     * dropped on a session.
     */
    private void dropItem(){
        int index = pointToPosition(lastX, touchY) - getFirstVisiblePosition();
        View view = getChildAt(index);
        if(view==null){
            restoreExpandedStates();
            cancelDrag();
            return;
        }
        int hoveredItem = getPositionForView(view);
        long exPos = getExpandableListPosition(hoveredItem);
        // The packed type: 0 for a group row, 1 for a child row.
        int positionType = ExpandableListView.getPackedPositionType(exPos);
        int group = ExpandableListView.getPackedPositionGroup(exPos);
        int child = ExpandableListView.getPackedPositionChild(exPos);
        // dropType is the packed type a matching target must have: 0 when a group is dragged and 1
        // when a session is dragged.
        int dropType = 0;
        if(!isGroupDrag){
            dropType = 1;
        }
        if(positionType==dropType) {
            moveSession(groups, group, child);
            ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
            restoreExpandedStates();
            notifyReordered();
            return;
        }
        if(positionType==0 && dropType==1){
            moveSessionToGroup(groups, group);
            ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
            restoreExpandedStates();
            notifyReordered();
            return;
        }
        restoreExpandedStates();
        cancelDrag();
    }
    private void checkAutoScroll(){
        needsAutoScroll = autoScroll(hoverBounds);
    }
    private void notifyReordered() {
        if (reorderListener != null) {
            reorderListener.onReordered();
        } }
    /**
     * Restores swipe mode 1 after a drag unless dragging has been disabled.
     */
    private void enableSwipe(){
        if(!isDisabled){
            touchListener.setSwipeMode(1);
        }
    }
    /**
     * Reapplies saved flags by group index, but a group marked expanded with no children is
     * collapsed instead. expandedStates needs at least getGroupCount entries, or ArrayList.get
     * throws.
     */
    private void restoreExpandedStates(){
        for(int i=0; i<getExpandableListAdapter().getGroupCount(); i++){
            if(expandedStates.get(i) && getExpandableListAdapter().getChildrenCount(i)>0){
                expandGroup(i);
            }else{
                collapseGroup(i);
            }
        }
    }
    /**
     * Clears the drag without animation and leaves the data unchanged. The visual reset runs only
     * if a drag was active, but the flags and pointer id are reset every time.
     */
    private void cancelDrag() {
        if (isDragging) {
            draggedChild = -1;
            draggedGroup = -1;
            if (draggedView != null) {
                draggedView.setVisibility(View.VISIBLE);
            }
            draggedPosition = -1;
            draggedView = null;
            dragDrawable = null;
            expandedStates.clear();
            wasLongPressed = false;
            enableSwipe();
            invalidate();
        }
        isDragging = false;
        needsAutoScroll = false;
        activePointerId = -1;
    }
    /**
     * If there is no drag and no pending release, this just cancels. If the list is still
     * scrolling, it sets pendingRelease and waits for the scroll listener to call again once idle.
     */
    private void finishDrag() {
        if (!isDragging && !pendingRelease) {
            cancelDrag();
            return;
        }
        isDragging = false;
        pendingRelease = false;
        needsAutoScroll = false;
        activePointerId = -1;
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            pendingRelease = true;
            return;
        }
        // With a single target value, the animator moves the drawable's bounds from their current
        // value to hoverBounds, invalidating on each frame so that dispatchDraw repaints them.
        ObjectAnimator animator = ObjectAnimator.ofObject(dragDrawable, "bounds", RECT_EVALUATOR, hoverBounds);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is disabled while the animation runs, so onInterceptTouchEvent skips
                // its gesture handling until the drag state is cleared at the end.
                setEnabled(false);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                dragDrawable = null;
                setEnabled(true);
                draggedChild = -1;
                draggedGroup = -1;
                if (draggedView != null) {
                    draggedView.setVisibility(View.VISIBLE);
                }
                draggedView = null;
                draggedPosition = -1;
                expandedStates.clear();
                wasLongPressed = false;
                enableSwipe();
                resetSwipe();
                invalidate();
            } });
        animator.start();
    }
    /**
     * Sets the swipe listener's mode directly; the drag code uses 0 during a drag and 1
     * afterwards.
     */
    public void setSwipeAction(int g){
        touchListener.setSwipeMode(g);
    }
    //--------------LISTENER CALLS--------------------
    protected void notifyDataChanged(){
        if(callbacks!=null){
            callbacks.onDataChanged();
        }
    }
    /**
     * Adds one flag per group in index order, using the passed value for changedGroup and the
     * current state for every other group. Entries are inserted at index i, so they line up with
     * group indices only when the list starts empty, which is how cancelDrag and finishDrag leave
     * it.
     */
    private void saveExpandedStates(int changedGroup, boolean newExpandedState){
        for(int i=0; i<getExpandableListAdapter().getGroupCount(); i++){
            if(i==changedGroup){
                expandedStates.add(i, newExpandedState);
                continue;
            }
            expandedStates.add(i, isGroupExpanded(i));
        }
    }
    @Override
    protected void onGroupExpanded(int position, boolean changed) {
        if (callbacks != null && position != -1) {
            callbacks.onGroupExpanded(position, changed);
        } }
    public boolean isSwipeOpen(){
        return touchListener.isSwipeOpen();
    }
    /**
     * Draws a 15-pixel stroke border in highlightColor onto the captured bitmap itself, so the
     * returned bitmap is the same object captureView created.
     */
    private Bitmap createDragImage(View v) {
        Bitmap bitmap = captureView(v);
        Canvas canvas = new Canvas(bitmap);
        boolean isGroupView = isGroupDrag;
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15f);
        paint.setColor(highlightColor);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(rect, paint);
        return bitmap;
    }
    /**
     * The bitmap takes the view's current size, so a view with zero width or height makes
     * Bitmap.createBitmap throw.
     */
    private Bitmap captureView(View view) {
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cap = new Canvas(image);
        view.draw(cap);
        return image;
    }
    @Override
    protected void onListUpdated(){
        if(callbacks!=null){
            callbacks.onListUpdated();
        }
    }
    /**
     * Closes any swiped-open rows. It runs at a long press, on each scroll-state change and at the
     * end of the drop animation.
     */
    public void resetSwipe(){
        touchListener.closeOpenedItems();
    }
    @Override
    public void resetTouchMode(){
        touchMode=0;
    }
    /**
     * Wires up the long-press and scroll listeners, derives autoScrollDistance, reads swipe
     * settings from attrs or from defaults, and installs a SwipeTouchListener as this view's touch
     * listener. The public setters that delegate to touchListener need init to have run first.
     */
    public void init(Context context, AttributeSet attrs) {
        setOnItemLongClickListener(itemLongClickListener);
        setOnScrollListener(scrollListener);
        // The distance is 15 divided by density and truncated: 7 pixels at density 2 and 5 at
        // density 3.
        autoScrollDistance = (int) (15 / context.getResources().getDisplayMetrics().density);
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.expandableListViewStyle });
        int listViewStyle = styledAttributes.getResourceId(0, 0);
        styledAttributes = context.getTheme().obtainStyledAttributes(listViewStyle,
                new int[] { android.R.attr.groupIndicator });
        int colorId = ContextCompat.getColor(context, R.color.orange);
        highlightColor = colorId;
        expandedStates = new ArrayList<>();
        // Defaults
        int swipeMode = 1;
        int swipeOffset = 0;
        int swipeDirection = 0;
        float swipeDelay = 0;
        float swipeThreshold = 0;
        // Without attrs, swipe starts disabled; with attrs but without that attribute, index 11
        // falls back to true, so swipe starts enabled.
        boolean swipeEnabled = false;
        long swipeAnimTime = 0;
        boolean swipeOpenOnLongPress = true;
        int swipeDrawableChecked = 0;
        int swipeDrawableUnchecked = 0;

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.attrsGroupF);

            // The indices are positions in AttrIds.attrsGroupF; the front and back view ids come
            // from indices 7 and 3.
            swipeMode = typedArray.getInt(8, 1);
            swipeOffset = typedArray.getInt(0, 0);
            swipeDirection = typedArray.getInt(1, 0);
            swipeDelay = typedArray.getDimension(9, 0);
            swipeThreshold = typedArray.getDimension(10, 0);
            swipeEnabled = typedArray.getBoolean(11, true);
            swipeAnimTime = typedArray.getInteger(2, 0);
            swipeOpenOnLongPress = typedArray.getBoolean(4, true);
            swipeDrawableChecked = typedArray.getResourceId(5, 0);
            swipeDrawableUnchecked = typedArray.getResourceId(6, 0);
            frontViewId = typedArray.getResourceId(7, 0);
            backViewId = typedArray.getResourceId(3, 0);
            typedArray.recycle();
        }
        // fall back to the conventional view ids when the attributes are missing
        if (frontViewId == 0 || backViewId == 0) {
            frontViewId = getContext().getResources().getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
            backViewId = getContext().getResources().getIdentifier("swipelist_backview", "id", getContext().getPackageName());
            if (frontViewId == 0 || backViewId == 0) {
                throw new RuntimeException(String.format("You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers", "swipelist_frontview", "swipelist_backview"));
            } }
        // touchSlop is the platform's scaled paging slop in pixels; checkDragStart compares
        // movement on both axes against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        // Settings are pushed to the listener after it is created. The animation time is set only
        // when positive and is otherwise left unset here.
        touchListener = new SwipeTouchListener(this, frontViewId, backViewId);
        if (swipeAnimTime > 0) {
            touchListener.setAnimationTime(swipeAnimTime);
        }
        touchListener.setSwipeThreshold(swipeThreshold);
        touchListener.setSwipeDelay(swipeDelay);
        touchListener.setSwipeOffset(swipeOffset);
        touchListener.setSwipeDirection(swipeDirection);
        touchListener.setSwipeMode(swipeMode);
        touchListener.setSwipeOpenOnLongPress(swipeOpenOnLongPress);
        touchListener.setSwipeEnabled(swipeEnabled);
        touchListener.setSwipeDrawableChecked(swipeDrawableChecked);
        touchListener.setSwipeDrawableUnchecked(swipeDrawableUnchecked);
        setOnTouchListener(touchListener);
    }

    //---------------------------------------------
    public void setSwipeOffset(int swipeOffset){
        touchListener.setSwipeOffset(swipeOffset);
    }
    public void setSwipeDirection(int direction){
        touchListener.setSwipeDirection(direction);
    }
    // inherited group/child listening methods
    @Override
    protected void onGroupCollapsed(int position) {
        // These forwarding hooks call the callbacks only when they are set and the position is not
        // -1.
        if (callbacks != null && position != -1) {
            callbacks.onGroupCollapsed(position);
        } }
    @Override
    protected void onGroupToggled(int position, boolean newState) {
        if (callbacks != null && position != -1) {
            callbacks.onGroupToggled(position, newState);
        } }
    @Override
    protected void onDragEnd() {
        if(callbacks!=null){
            callbacks.onDragEnd();
        }
    }
    public void setSwipeThreshold(float threshold){
        touchListener.setSwipeThreshold(threshold);
    }
    @Override
    protected void onGroupCollapsing(int position) {
        if (callbacks != null && position != -1) {
            callbacks.onGroupCollapsing(position);
        }}
    public void setSwipeEnabled(boolean enabled){
        touchListener.setSwipeEnabled(enabled);
    }
    @Override
    protected void onGroupChanged(int groupPosition, boolean changed) {
        if (callbacks != null && groupPosition != -1) {
            callbacks.onGroupChanged(groupPosition, changed);
        } }
    @Override
    protected void onScrollEnd(){
        if (callbacks != null) {
            callbacks.onScrollEnd();
        } }
    //------------------------------------------------------
    private BitmapDrawable createDragDrawable(View clickedView) {
        // The hover image starts exactly over the row, using the view's position within this list.
        // originalBounds stays fixed as the base for move offsets, while hoverBounds moves.
        final int height = clickedView.getHeight();
        int itemWidth = clickedView.getWidth();
        int top = clickedView.getTop();
        int left = clickedView.getLeft();
        Bitmap bitmap = createDragImage(clickedView);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        originalBounds = new Rect(left, top, left + itemWidth, top + height);
        hoverBounds = new Rect(originalBounds);
        drawable.setBounds(hoverBounds);
        return drawable;
    }
    /**
     * Moves the dragged session to the front of the target group and marks that group to be
     * expanded on restore. Dropping a session on its own group's header changes nothing.
     */
    private void moveSessionToGroup(List<WorkoutGroup> groups, int targetGroup){
        if(draggedGroup!=targetGroup){
            //add the session to group
            WorkoutGroup group = groups.get(targetGroup);
            WorkoutGroup oldGroup = groups.get(draggedGroup);
            WorkoutSession sess = oldGroup.getWgroup_wsessionList().get(draggedChild);
            //delete the old copy
            oldGroup.getWgroup_wsessionList().remove(draggedChild);
            if(group.getWgroup_wsessionList().size()==0){
                group.getWgroup_wsessionList().add(sess);
            }else{
                group.getWgroup_wsessionList().add(0, sess);
            }
            expandedStates.set(targetGroup, true);
        }
    }
    // Move a session or group
    private void moveSession(List<WorkoutGroup> groups, int targetGroup, int targetSess) {
        // A dragged group is removed and then reinserted at targetGroup, so targetGroup is read
        // after the removal. A dragged session is removed from its group and inserted at
        // targetSess in the target group; for example, sessions [A, B, C] with A (child 0) dropped
        // on child 2 become [B, C, A].
        if(isGroupDrag){
	    	WorkoutGroup tempWorkGroup = groups.get(draggedGroup);   
        	groups.remove(draggedGroup);
        	groups.add(targetGroup, tempWorkGroup);
            
            moveExpandedState(targetGroup);
	    }else{
	    	if(draggedGroup==targetGroup){
		    	WorkoutGroup tempWorkGroup = groups.get(draggedGroup);
		    	WorkoutSession tempWorkSess = (WorkoutSession)tempWorkGroup.getWgroup_wsessionList().get(draggedChild);
		    	
		    	tempWorkGroup.getWgroup_wsessionList().remove(draggedChild);
		    	tempWorkGroup.getWgroup_wsessionList().add(targetSess, tempWorkSess);
	    	}else{
	    		WorkoutGroup tempWorkGroup = groups.get(draggedGroup);
		    	WorkoutGroup tempWorkGrouptarget = groups.get(targetGroup);
		    	WorkoutSession tempWorkSess = tempWorkGroup.getWgroup_wsessionList().get(draggedChild);
		    	
		    	tempWorkGroup.getWgroup_wsessionList().remove(draggedChild);
		    	tempWorkGrouptarget.getWgroup_wsessionList().add(targetSess, tempWorkSess);
	    	}
	    }
    }
    // Scrolls the list when the hovering item reaches its top or bottom edge
    public boolean autoScroll(Rect hover) {
        final int scrollOffsetTop = computeVerticalScrollOffset();
        final int viewHeight = getHeight();
        int scroll = 0;
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoverViewTop = hover.top;
        int hoverHeight = hover.height();
        // Scrolls up only when the image's top has reached the list's top and there is content
        // above. Scrolls down when its bottom reaches the list's height and offset plus extent is
        // still below range. Returns true only when a smoothScrollBy step was started.
        if (hoverViewTop <= 0 && scrollOffsetTop > 0) {
            scroll = -autoScrollDistance;

        } else if (hoverViewTop + hoverHeight >= viewHeight && (scrollOffsetTop + extent) < range) {
            scroll = autoScrollDistance;
        }
        if (scroll != 0) {
            smoothScrollBy(scroll, 0);
            return true;
        } return false; }
    // Switches to swipe or drag mode once the touch moved past the slop
    private void checkDragStart(float eventX, float eventY) {
        int dx = (int) Math.abs(eventX - downX);
        int dy = (int) Math.abs(eventY - downY);
        boolean isSwiping = dx > touchSlop;
        boolean isDragging = dy > touchSlop;
        if (isSwiping) {
            touchMode = 1;
            downX = eventX;
            downY = eventY;
        }
        // Both checks run, so a move past the slop on both axes ends in drag mode 2; for example,
        // with slop 16, dx 20 and dy 30 give mode 2. Each switch also resets the reference point.
        if (isDragging) {
            touchMode = 2;
            downX = eventX;
            downY = eventY;
        } }
    /**
     * Passing true sets the disabled flag on both this view and the swipe listener. Long presses
     * then start no drag, the swipe handoff in onInterceptTouchEvent stops, and enableSwipe no
     * longer restores swipe mode after a drag.
     */
    public void setDragEnabled(boolean isEnabled){
        touchListener.disabled = isEnabled;
        isDisabled = isEnabled;
    }
    @Override
    protected void onItemsReordered(int[] newGroupPos) {
        if(callbacks!=null){
            callbacks.onItemsReordered(newGroupPos);
        }
    }
    @Override
    protected void onChildMoved(int newPosition, int oldPosition, boolean stayedOpen) {
        if (callbacks != null && newPosition != -1) {
            callbacks.onChildMoved(newPosition, oldPosition, stayedOpen);
        } }
    @Override
    protected void onGroupExpandedChanged(int groupPosition, boolean newState) {
        if (callbacks != null && groupPosition != -1) {
            callbacks.onGroupExpandedChanged(groupPosition, newState);
        } }
    @Override
    protected void onDragStart() {
        if(callbacks!=null){
            callbacks.onDragStart();
        } }
    @Override
    protected void onScrollRatio(int groupPosition, float ratio) {
        if(callbacks!=null && groupPosition!=-1){
            callbacks.onScrollRatio(groupPosition, ratio);
        }
    }
    @Override
    protected int getDropType(int groupPosition){
        // Returns -1 when no callbacks are set or the group is -1.
        if(callbacks!=null && groupPosition!=-1){
            return callbacks.getDropType(groupPosition);
        }
        return -1;
    }
    public void setCallbacks(SwipeListener callbacks){
        // The same listener is also handed to touchListener, so swipe events reach it too.
        this.callbacks = callbacks;
        touchListener.setSwipeListener(callbacks);
    }
    public void setOpenOnLongPress(boolean openOnLongPress){
        touchListener.setSwipeOpenOnLongPress(openOnLongPress);
    }
    public void setSwipeDelay(float swipeDelay){
        touchListener.setSwipeDelay(swipeDelay);
    }
    public void setSwipeDuration(long swipeAnimDuration){
        touchListener.setAnimationTime(swipeAnimDuration);
    }
    /**
     * Called after each drop on a matching target, once the adapter has been notified, even when
     * the move left the data unchanged.
     */
    public interface ReorderListener {
        void onReordered();
    }
    public void setExpandableAdapter(ExpandableListAdapter adapter){
        // Unlike setAdapter, this keeps expansion across the change. It saves flags from the
        // current adapter, which must already be set, pads with false for extra groups in the new
        // adapter, and then reapplies them.
        for(int i=0; i<getExpandableListAdapter().getGroupCount(); i++){
            expandedStates.add(i, isGroupExpanded(i));
        }
        super.setAdapter(adapter);
        touchListener.resetItems();
        while(expandedStates.size() < adapter.getGroupCount()){
            expandedStates.add(false);
        }
        restoreExpandedStates();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataChanged();
                touchListener.resetItems();
            } });
    }
}
