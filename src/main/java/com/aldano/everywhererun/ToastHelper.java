package com.aldano.everywhererun;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string resource or a text; a null context shows nothing.
 */
public final class ToastHelper {

    private ToastHelper() {}

    /**
     * Must run on a thread with a Looper, usually the main thread, or Toast.makeText throws.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
