package misc.widgets.res;

/**
 * Theme attributes the miscellaneous widgets take their default style from.
 */
public final class AttrIds {

    /**
     * This platform attribute is resolved through the current theme.
     */
    public static final int toastLayoutIds = android.R.attr.textViewStyle;
}
