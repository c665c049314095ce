package com.aldano.everywhererun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;
import java.util.regex.Pattern;

import app.api.client.RequestFactory;

/**
 * App-wide helpers: version and locale codes, store and mail intents, keyboard, html, sizes and
 * the switches that depend on the flavor or on the user.
 */
public final class AppUtils {

    private static final String PREFS_NAME = "AppUtils";
    private static final String PREF_USER_LOGGED_IN = "USER_LOGGED_IN";
    private static final String PREF_USER_TESTER = "USER_TESTER";
    /**
     * Matches a '<' followed by an optional '/' and a letter, up to the next '>' if there is one,
     * or an entity such as &amp; or &#38;.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&[a-zA-Z#0-9]+;");

    /**
     * The app's legal pages, each a path resource on the site's base URL.
     */
    public enum LegalDocument {
        PRIVACY(R.string.privacy_policy_url),
        TOS(R.string.terms_of_service_url);

        private final int pathRes;

        LegalDocument(int pathRes) {
            this.pathRes = pathRes;
        }

        public String getUrl(Context context) {
            // The path is appended as is, so the slash between the two parts must come from one of
            // the two resource strings.
            return context.getString(R.string.u4fit_dot_com_base_url) + context.getString(pathRes);
        }
    }

    private AppUtils() {}

    /** The language code sent to the web service: the locale's language, "en" when it has none. */
    public static String getLocaleCode(Locale locale) {
        String language = locale == null ? "" : locale.getLanguage();
        // A locale with no language, such as Locale.ROOT, gives "", which becomes "en".
        return language == null || language.isEmpty() ? "en" : language;
    }

    /** The installed version code, -1 when the package can't be read. */
    public static int getInstalledVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Any stored code is above -1, so an unreadable package keeps isFirstRunAfterUpdate false.
        return info == null ? -1 : info.versionCode;
    }

    /**
     * True while the version code Main last stored (APP_VERSION) is older than the installed one:
     * the first run after an update, before Main stores the new code. False on a first install.
     */
    public static boolean isFirstRunAfterUpdate() {
        Context context = MainApplication.getContext();
        // 0 is the default when nothing is stored yet, which is how a first install is told apart.
        int lastRunVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("APP_VERSION", 0);
        return lastRunVersion != 0 && lastRunVersion < getInstalledVersionCode(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getBuildNumber(Context context) {
        return String.valueOf(getInstalledVersionCode(context));
    }

    /** When the installed build was put on the device (its last update time), "" when unknown. */
    public static String getBuildTimestamp(Context context) {
        PackageInfo info = getPackageInfo(context);
        // lastUpdateTime is in milliseconds since the epoch. Date.toString prints it in the
        // device's default time zone.
        return info == null ? "" : new java.util.Date(info.lastUpdateTime).toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    /** The trainer web service the requests go to. */
    public static String getWebServiceEndpoint() {
        return RequestFactory.BASE_URL;
    }

    /** Opens the store page of the running flavor; throws ActivityNotFoundException without a store. */
    public static void openStorePage(Context context) {
        openStorePage(AppFlavor.getCurrentFlavor(), context);
    }

    public static void openStorePage(AppFlavor.Flavor flavor, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + flavor.getPackageName()));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A mail to one address; throws ActivityNotFoundException when no mail app is installed. */
    public static void sendEmail(String to, String subject, String body, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        // The address is put both in the URI and in EXTRA_EMAIL, for mail apps that read only one
        // of the two.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUri(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view leaves the keyboard as it is.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Spanned fromHtml(String html) {
        String source = html == null ? "" : html;
        // On N and later the legacy mode gives the same result as the deprecated one-argument call
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }

    public static boolean containsHtml(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 10dp at density 1.5 is 15px, and 1dp at density 0.75 is
        // 1px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Remote training (trainers, chat, orders) is offered by the trainer flavor. */
    public static boolean isRemoteTrainingEnabled() {
        return AppFlavor.isTrainer();
    }

    /** Purchases exist only where remote training is sold. */
    public static boolean isPurchaseSharingAvailable() {
        return isRemoteTrainingEnabled();
    }

    public static boolean isProVersion() {
        return AppFlavor.isBusinessPro();
    }

    public static void setUserLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(PREF_USER_LOGGED_IN, loggedIn).apply();
    }

    public static void setUserTester(Context context, boolean tester) {
        prefs(context).edit().putBoolean(PREF_USER_TESTER, tester).apply();
    }

    /** A tester's device is a test environment: its analytics stay off. */
    public static boolean isTestEnvironment(Context context) {
        return prefs(context).getBoolean(PREF_USER_TESTER, false);
    }

    private static SharedPreferences prefs(Context context) {
        // A separate preferences file, apart from the default preferences that hold APP_VERSION.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
