/*
 * Re-exports R.id.text and R.id.secondary_text under shorter names.
 */
package app.resources2;

public final class ViewIds {

    public static final int primaryViewId = R.id.text;
    public static final int secondaryViewId = R.id.secondary_text;
}
