package com.aldano.everywhererun;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.os.LocaleListCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Forces the first supported language from the user's locale list onto app resources.
 */
public final class LocaleHelper {
    private static final String TAG = "q";
    /**
     * Language codes are compared in lower case: en, it, es.
     */
    private static final List<String> SUPPORTED_LANGUAGES = new ArrayList<>(3);

    static {
        SUPPORTED_LANGUAGES.add(Locale.ENGLISH.getLanguage());
        SUPPORTED_LANGUAGES.add(Locale.ITALIAN.getLanguage());
        SUPPORTED_LANGUAGES.add(new Locale("es").getLanguage());
    }

    /**
     * isSupportedLanguage checks to see if the specified language is one of the supported languages
     * within this application.
     *
     * @param language language name to check
     * @return true is the language is supported and false otherwise
     */
    public static boolean isSupportedLanguage(String language) {
        // language must be non-null.
        return SUPPORTED_LANGUAGES.contains(language.toLowerCase());
    }

    /**
     * applyPreferredLocale forces the first supported locale of the locale preference list on the
     * activity resources (and, from API 26, on the application resources). Nothing is done when
     * the list holds a single locale or when its first locale is already the one chosen.
     *
     * @param app     application whose resources are updated from API 26
     * @param context activity whose resources are updated
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void applyPreferredLocale(Application app, Activity context) {
        // Locale lists need API 24, so older devices are left as they are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // The first locale in lpl is the user's preferred one.
        LocaleListCompat lpl = LocaleListCompat.getDefault();
        if (lpl.size() == 1) {
            Log.i(TAG, "Do nothing, there is only one locale preference available");
            return;
        }
        Locale preferredSupportedLocale = findSupportedLocale(lpl);
        Log.i(TAG, "supported locale: " + preferredSupportedLocale);
        if (preferredSupportedLocale.equals(lpl.get(0))) {
            Log.i(TAG, "Do nothing, the app is already using the app's default or one of the "
                       + "supported locales is the preferred one");
            return;
        }
        Log.d(TAG, "---> Locale reset required. Forcing: " + preferredSupportedLocale);
        Resources activityResources = context.getResources();
        Configuration activityConfiguration = activityResources.getConfiguration();
        Configuration updatedActivityConfiguration =
                new Configuration(activityConfiguration);
        updatedActivityConfiguration.setLocale(preferredSupportedLocale);
        activityResources.updateConfiguration(updatedActivityConfiguration,
                                                    activityResources.getDisplayMetrics());

        // On API 26 and above the application resources are also updated, so app-context strings
        // match the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Resources appResources = app.getResources();
            Configuration appConfiguration = appResources.getConfiguration();
            Configuration updatedAppConfiguration = new Configuration(appConfiguration);
            updatedAppConfiguration.setLocale(preferredSupportedLocale);
            appResources.updateConfiguration(updatedAppConfiguration,
                                                    appResources.getDisplayMetrics());
        }
    }

    private static Locale findSupportedLocale(LocaleListCompat lpl) {
        int total = lpl.size();
        for (int i = 0; i < total; i++) {
            Locale locale = lpl.get(i);
            if (isSupportedLanguage(locale.getLanguage())) {
                return locale;
            }
        }
        // With no supported language the first preference is returned, and the caller then leaves
        // resources unchanged.
        return lpl.get(0);
    }

    /**
     * Convenience method to check that italian is the default language.
     *
     * @return true if italian and false for all other languages
     */
    public static boolean isItalianDefault() {
        // Compares with the JVM default locale, not the resources' configuration.
        return Locale.ITALIAN.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

}
