/*
 * Follows one touch gesture at a time on a list and moves the touched row's front view sideways
 * with setTranslationX. On release it decides whether the row opens, fires its action or springs
 * back. The gesture fields (downPosition, downFront, downX, downY, swiping) are separate from the
 * single open row (openPosition, openFront), which open, closeOpenedItems and resetItems keep
 * consistent. The down fields and disabled are package-visible so the owning list can set them
 * directly. Setters only store values, which take effect on the next event.
 */
package com.aldano.everywhererun.dynamicslists;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Swipes the rows of a list sideways. Each row holds a front view over a back view: a swipe to
 * the left past the threshold opens the row (the front slides away and shows the back view), a
 * swipe to the right past the threshold is the row's action (the listener hears onSwipe with the
 * row's position and the front slides back). A tap on an open row closes it.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * With mode set to this value onTouch ignores every event; the default mode of 1 lets swipes
     * through.
     */
    public static final int MODE_NONE = 0;
    public static final int DIRECTION_BOTH = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;

    private final AbsListView list;
    private final int frontViewId;
    private final int backViewId;
    /**
     * Smallest movement that counts as a drag on this device; a swipe starts only past the larger
     * of this and delay.
     */
    private final int slop;

    // set by the list: true while drag and swipe are locked
    boolean disabled = false;

    private SwipeListener listener;
    private long animationTime;
    private float threshold = 0;
    private float delay = 0;
    /**
     * Pixels of an open row's front that stay in view: the open row rests at -(width - offset), so
     * a 400 px row with offset 100 rests at -300.
     */
    private int offset = 0;
    private int direction = DIRECTION_BOTH;
    private int mode = 1;
    private boolean openOnLongPress = true;
    private boolean enabled = true;
    private int drawableChecked = 0;
    private int drawableUnchecked = 0;

    /**
     * At most one row is open, because open closes any other row before recording the new one.
     */
    private int openPosition = AbsListView.INVALID_POSITION;
    private View openFront;
    int downPosition = AbsListView.INVALID_POSITION;
    private View downFront;
    float downX;
    float downY;
    private boolean swiping;
    /**
     * Runs after the long-press timeout if no swipe has started, opening the touched row and
     * clearing downFront, so the later ACTION_UP finds no front and leaves the event to the list.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (downFront != null && !swiping) {
                open(downPosition, downFront);
                downFront = null;
            }
        }
    };

    public SwipeTouchListener(AbsListView list, int frontViewId, int backViewId) {
        this.list = list;
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        this.slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        this.animationTime = list.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSwipeThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setSwipeDelay(float delay) {
        this.delay = delay;
    }

    public void setSwipeOffset(int offset) {
        this.offset = offset;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setSwipeMode(int mode) {
        this.mode = mode;
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSwipeDrawableChecked(int drawableChecked) {
        this.drawableChecked = drawableChecked;
    }

    public void setSwipeDrawableUnchecked(int drawableUnchecked) {
        this.drawableUnchecked = drawableUnchecked;
    }

    public boolean isSwipeOpen() {
        return openPosition != AbsListView.INVALID_POSITION;
    }

    /**
     * Forgets the open row and the gesture under way without animating, for when the rows have
     * changed.
     */
    public void resetItems() {
        // The front is put back at once rather than animated, and clearing downFront makes a
        // gesture in progress end with no effect on ACTION_UP.
        if (openFront != null) {
            openFront.setTranslationX(0);
        }
        openPosition = AbsListView.INVALID_POSITION;
        openFront = null;
        downFront = null;
    }

    public void closeOpenedItems() {
        // Slides the front back and gives the back view drawableUnchecked; unlike resetItems it
        // leaves the gesture fields alone.
        if (openFront != null) {
            slide(openFront, 0);
            setBackDrawable(openFront, drawableUnchecked);
        }
        openPosition = AbsListView.INVALID_POSITION;
        openFront = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (disabled || mode == MODE_NONE) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                // getChildAt counts only on-screen views, hence the offset from the first visible
                // position; with no row or no front view under the finger, MOVE and UP return
                // false for the rest of this gesture.
                downPosition = list.pointToPosition((int) downX, (int) downY);
                View row = downPosition == AbsListView.INVALID_POSITION ? null
                        : list.getChildAt(downPosition - list.getFirstVisiblePosition());
                downFront = row == null ? null : row.findViewById(frontViewId);
                if (downFront != null && openOnLongPress) {
                    list.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                // Returning false lets the list handle ACTION_DOWN too, so scrolling, clicks and
                // long clicks can still start.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downFront == null) {
                    return false;
                }
                float dx = event.getX() - downX;
                // The swipe starts only when the horizontal move exceeds both slop and delay and
                // is larger than the vertical one; with slop 16, dx 20 and dy 25 the gesture stays
                // a possible scroll.
                if (!swiping && Math.abs(dx) > Math.max(slop, delay) && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    list.removeCallbacks(longPress);
                    // From here the list's parents may not intercept the gesture, and the pending
                    // long-press open is dropped.
                    list.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    // A disallowed direction holds the front at its resting place instead of
                    // following the finger.
                    downFront.setTranslationX(allowed(dx) ? base(downFront) + dx : base(downFront));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                list.removeCallbacks(longPress);
                View front = downFront;
                downFront = null;
                if (front == null) {
                    return false;
                }
                if (!swiping) {
                    // A tap on any row while one is open closes the open row and is consumed, so
                    // the list does not also treat it as a click.
                    if (openFront != null) {
                        closeOpenedItems();
                        return true;
                    }
                    return false;
                }
                swiping = false;
                float dx = event.getX() - downX;
                // Example: a 300 px row with threshold 0 needs 100 px; releasing at dx -120 opens
                // it, at dx 90 it slides back to where it rested.
                float needed = threshold > 0 ? threshold : front.getWidth() / 3f;
                if (allowed(dx) && Math.abs(dx) >= needed) {
                    if (dx < 0) {
                        open(downPosition, front);
                    } else {
                        slide(front, 0);
                        // A right swipe on the open row only closes it; the listener hears onSwipe
                        // only for a row that was not open.
                        if (front == openFront) {
                            closeOpenedItems();
                        } else if (listener != null) {
                            listener.onSwipe(downPosition);
                        }
                    }
                } else {
                    slide(front, base(front));
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                list.removeCallbacks(longPress);
                if (downFront != null && swiping) {
                    slide(downFront, base(downFront));
                }
                downFront = null;
                swiping = false;
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * A swipe to the left opens and needs swipeEnabled; to the right is the action.
     */
    private boolean allowed(float dx) {
        if (dx < 0) {
            return enabled && direction != DIRECTION_RIGHT;
        }
        return direction != DIRECTION_LEFT;
    }

    private float base(View front) {
        return front == openFront ? -(front.getWidth() - offset) : 0;
    }

    private void open(int position, View front) {
        if (openFront != null && openFront != front) {
            closeOpenedItems();
        }
        openPosition = position;
        openFront = front;
        slide(front, -(front.getWidth() - offset));
        setBackDrawable(front, drawableChecked);
    }

    private void setBackDrawable(View front, int drawable) {
        // The back view is looked up among the descendants of the front's parent, so it must sit
        // in the same row container.
        View row = (View) front.getParent();
        View back = row == null ? null : row.findViewById(backViewId);
        if (back != null && drawable != 0) {
            back.setBackgroundResource(drawable);
        }
    }

    private void slide(View front, float x) {
        if (animationTime > 0) {
            front.animate().translationX(x).setDuration(animationTime);
        } else {
            front.setTranslationX(x);
        }
    }
}
