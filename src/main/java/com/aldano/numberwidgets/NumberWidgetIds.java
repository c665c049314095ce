/*
 * Holds int constants for the layouts' minus button, plus button, time text and extra view ids.
 */
package com.aldano.numberwidgets;

public final class NumberWidgetIds {
    public static final int minusButtonId = R.id.minusButton;
    public static final int plusButtonId = R.id.plusButton;
    public static final int timeTextId = R.id.timeText;
    public static final int extraViewId = R.id.extraView;
}
