/*
 * Literal layout ids; Toaster inflates the first two as TextViews.
 */
package app.resources2;

public final class ToastIds {

    public static final int shortLayoutId = 2131492897;
    public static final int longLayoutId = 2131493011;
    public static final int alertLayoutId = 2131493068;
}
