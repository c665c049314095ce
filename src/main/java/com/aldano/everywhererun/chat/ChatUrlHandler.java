/*
 * Decides what to do with links loaded inside the chat page and acts on them. handleUrl checks a
 * URL in a fixed order. An action link on the site's own host opens an in-app screen, chosen by
 * keyword from the static actionItems table, and passes the link's last query parameter as an
 * intent extra. An external-payment link opens in an outside viewer, and a mailto to the own
 * domain opens an email composer. Every check and the handler itself catch and print exceptions,
 * so an unparseable URL does nothing.
 */
package com.aldano.everywhererun.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.guidedworkout.GuidedWorkout;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerMain;
import com.aldano.everywhererun.remotetrainer.purchases.PurchaseMain;

import app.api.client.RequestFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ChatUrlHandler {

    /**
     * Maps a keyword that may appear anywhere in the URL to the activity it opens and that
     * activity's parameter names; it is filled once in the static block.
     */
    private final static Map<String, ActionItem> actionItems = new HashMap<String, ActionItem>();

    static {
        // For "renew", a query parameter named id is read as a long and put on the intent under
        // the extra key given on the next line.
        actionItems.put("renew", new ActionItem(PurchaseMain.class, "id",
                "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID"));
        actionItems.put("viewplan", new ActionItem(GuidedWorkout.class, "id",
                "INTENT_EXTRA_KEY_PLAN_EXTERNAL_ID"));
        actionItems.put("trainer", new ActionItem(RemoteTrainerMain.class, "key",
                "KEY_PARAM_TRAINER_KEY"));
    }

    /**
     * True only when the URL's host belongs to the site and its path contains param as a
     * substring; for example, a path /chat/action/renew matches "action". Any parse failure is
     * printed and gives false.
     */
    private static boolean matchesPathParam(String url, String param) {
        try {
            final URI uri = toUri(url);
            final String path = uri.getPath();

            if (isOwnHost(url) && path.contains(param)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isExternalPayment(String url) {
        return matchesPathParam(url, "externalpayment");
    }

    /**
     * Returns the item for the first keyword the URL contains, in the map's iteration order, or
     * null when none appears; handleUrl then opens nothing.
     */
    private static ActionItem findActionItem(String url) {
        for (String keyword : actionItems.keySet()) {
            if (url.contains(keyword)) {
                return actionItems.get(keyword);
            }
        }
        return null;
    }

    private static URI toUri(String url) throws MalformedURLException, URISyntaxException {
        return new URL(url).toURI();
    }

    /**
     * Splits the recipient at "@" and compares the part after it with the fixed own domain; an
     * address without "@" throws inside the try and yields false.
     */
    public static boolean isOwnDomainMailTo(String url) {
        try {
            if (MailTo.isMailTo(url)) {
                final MailTo mto = MailTo.parse(url);
                final String[] components = mto.getTo().split("@");
                final String domain = components[1];

                if ("company.example".equals(domain)) {
                    return true;
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * The host counts as own when the configured site URL contains it as a substring.
     */
    private static boolean isOwnHost(String url) throws MalformedURLException {
        final String domain = new URL(url).getHost();
        return RequestFactory.SITE_URL.contains(domain);
    }

    public static boolean isActionUrl(String url) {
        return matchesPathParam(url, "action");
    }

    public static void handleUrl(Context ctx, String url) {
        try {
            // An action URL with an unknown keyword stops here and does not fall through to the
            // payment or mail branches.
            if (isActionUrl(url)) {
                final ActionItem item = findActionItem(url);
                if (item != null) {
                    final Pair<String, String> pair = parseLastQueryParam(toUri(url));
                    final Intent intent = new Intent(ctx, item.getTargetClass());
                    // Marks the intent with a fixed action string that the target activity
                    // receives.
                    intent.setAction("ACTION_INVOKED_FROM_CHAT_URL");
                    if (pair != null) {
                        String key = pair.first;
                        final String val = pair.second;
                        // Only a parameter named id is parsed as a long; a non-numeric value
                        // throws NumberFormatException, which the outer catch absorbs, so no
                        // screen opens. A parameter with any other name is passed as a string.
                        if (key.equals("id")) {
                            final long longVal = Long.valueOf(val);
                            putLongParam(intent, item, key, longVal);
                        } else {
                            putStringParam(intent, item, key, val);
                        }
                    }
                    ctx.startActivity(intent);
                }

            } else if (isExternalPayment(url)) {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (isOwnDomainMailTo(url)) {
                final MailTo mto = MailTo.parse(url);
                final String to = mto.getTo();
                final String subject = mto.getSubject();
                // The mail is composed with the link's recipient and subject and no body.
                final String body = null;

                try {
                    AppUtils.sendEmail(to, subject, body, ctx);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // returns the last name/value pair of the query
    private static Pair<String, String> parseLastQueryParam(URI url) {
        final String query = url.getQuery();
        Pair<String, String> retValue = null;

        if (query != null) {
            final String[] params = query.split("&");
            if (params != null && params.length > 0) {
                for (String param : params) {
                    final String paramName = param.split("=")[0];
                    final String value = param.split("=")[1];
                    retValue = new Pair<String, String>(paramName, value);
                }
            }
        }
        return retValue;
    }

    /**
     * Adds the extra only when the link's parameter name equals the item's expected name. For
     * example, an id parameter on a trainer link, which expects key, adds nothing, and the screen
     * opens without it.
     */
    private static Intent putLongParam(Intent intent, ActionItem item, String paramName, long val) {
        if (!TextUtils.isEmpty(paramName) && paramName.equals(item.getInternalParamName())) {
            intent.putExtra(item.getExternalParamName(), val);
        }
        return intent;
    }

    private static Intent putStringParam(Intent intent, ActionItem item, String paramName, String val) {
        if (!TextUtils.isEmpty(paramName) && paramName.equals(item.getInternalParamName())) {
            intent.putExtra(item.getExternalParamName(), val);
        }
        return intent;
    }

    /**
     * One row of the action table: the activity to open, the query parameter name expected in the
     * link, and the intent extra key the value is copied to.
     */
    private static class ActionItem {
        private final Class<?> cls;
        private final String internalParamName;
        private final String externalParamName;

        public ActionItem(Class<?> cls, String internalParamName, String externalParamName) {
            this.cls = cls;
            this.internalParamName = internalParamName;
            this.externalParamName = externalParamName;
        }

        public String getExternalParamName() {
            return externalParamName;
        }

        public String getInternalParamName() {
            return internalParamName;
        }

        public Class<?> getTargetClass() {
            return cls;
        }

        @Override
        public String toString() {
            return "ActionItem{" +
                    "cls=" + cls.getSimpleName() +
                    ", internalParamName='" + internalParamName + '\'' +
                    ", externalParamName='" + externalParamName + '\'' +
                    '}';
        }
    }
}
