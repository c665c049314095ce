/*
 * Colour resource ids that the number widgets use by default, kept as constants.
 */
package com.aldano.numberwidgets;

/**
 * Default colours of the number widgets.
 */
public final class ColorIds {
    public static final int highlightColor = R.color.views_number_highlight;
    public static final int textColor = R.color.views_number_text;
    public static final int backgroundColor = R.color.views_number_background;
}
