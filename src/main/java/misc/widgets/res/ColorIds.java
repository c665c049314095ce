package misc.widgets.res;

import com.aldano.everywhererun.R;

/**
 * Default colours of the miscellaneous widgets.
 */
public final class ColorIds {

    /**
     * These are resource ids, not colours, so resolve them through a Context before drawing.
     */
    public static final int titleColor = R.color.views_row_title;
    public static final int lineColor = R.color.views_row_line;
}
