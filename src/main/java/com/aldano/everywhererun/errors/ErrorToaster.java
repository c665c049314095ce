/*
 * Static helpers that show an error toast through ToastHelper, either for a given string resource
 * or for the generic error string. When showToast is false, nothing is shown.
 */
package com.aldano.everywhererun.errors;

import android.content.Context;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;

public class ErrorToaster {

    public static void showErrorMessage(Context context, int resId, boolean showToast) {
        showToast(context, resId, showToast);
    }

    private static void showToast(Context context, int resId, boolean showToast) {
        if (showToast) {
            ToastHelper.showToast(context, context.getString(resId));
        }
    }

    public static void showGenericError(final Context context, final boolean showToast) {
        showToast(context, R.string.error, showToast);
    }
}
