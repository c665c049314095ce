/*
 * Re-exports R.layout.row_view as a single named layout constant.
 */
package app.resources2;

public final class LayoutIds {

    public static final int layoutId = R.layout.row_view;
}
