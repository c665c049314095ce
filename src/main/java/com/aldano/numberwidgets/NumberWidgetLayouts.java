/*
 * Holds int constants for the pace, select and plain number widget layout resources.
 */
package com.aldano.numberwidgets;

public final class NumberWidgetLayouts {
    public static final int paceLayoutId = R.layout.widget_number_pace;
    public static final int selectLayoutId = R.layout.widget_number_select;
    public static final int numberLayoutId = R.layout.widget_number;
}
