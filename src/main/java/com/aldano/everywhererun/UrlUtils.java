/*
 * Builds help links from string resources and opens URLs in whatever activity handles ACTION_VIEW,
 * showing an error toast when none does.
 */
package com.aldano.everywhererun;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

public final class UrlUtils {

    public enum HelpLink {
        HELP_US(R.string.help_us_url) {
            // Joins the base URL resource and this constant's own resource with no separator
            // between them, so the pieces must already fit together.
            @Override public String getUrl(Context context) {
                Resources res = context.getResources();
                return res.getString(R.string.u4fit_dot_com_base_url) +
                        res.getString(HELP_US.labelRes);
            }
        },
        ;

        private final int labelRes;

        HelpLink(int labelRes) {
            this.labelRes = labelRes;
        }

        public abstract String getUrl(Context context);
    }

    public static void openUrl(Context context, String url) {
        // A null context, a null URL or an empty URL returns silently without any toast.
        if(context == null || url == null || url.length() == 0) { return; }
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browser);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(context, R.string.error);
        }
   }
}
