package com.aldano.everywhererun.devicetoken;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push (FCM) device token, the token it replaced and whether the server has stored it.
 */
public class DeviceTokenPrefs {

    private static final String PREFS_NAME = "com.aldano.everywhererun.devicetoken.DeviceTokenPrefs";
    private static final String KEY_DEVICE_TOKEN = "DEVICE_TOKEN";
    private static final String KEY_OLD_DEVICE_TOKEN = "OLD_DEVICE_TOKEN";
    private static final String KEY_DEVICE_TOKEN_SYNCED = "DEVICE_TOKEN_SYNCED";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** @return the stored token, "" when there is none */
    public static String getDeviceToken(Context context) {
        // The default here is "", while the old token's default is null, so callers must test each
        // one accordingly.
        return prefs(context).getString(KEY_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context context, String token) {
        // commit() writes to disk before it returns, unlike apply(), so the value is stored once
        // the call ends. It blocks the calling thread until then.
        prefs(context).edit().putString(KEY_DEVICE_TOKEN, token).commit();
    }

    /** @return the token the current one replaced, null when there is none */
    public static String getOldDeviceToken(Context context) {
        return prefs(context).getString(KEY_OLD_DEVICE_TOKEN, null);
    }

    public static void saveOldDeviceToken(Context context, String token) {
        prefs(context).edit().putString(KEY_OLD_DEVICE_TOKEN, token).commit();
    }

    public static boolean isDeviceTokenSynced(Context context) {
        return prefs(context).getBoolean(KEY_DEVICE_TOKEN_SYNCED, false);
    }

    public static void setDeviceTokenSynced(Context context, boolean synced) {
        prefs(context).edit().putBoolean(KEY_DEVICE_TOKEN_SYNCED, synced).commit();
    }

    public static void clearDeviceTokenPrefs(Context context) {
        // Removes all three keys.
        prefs(context).edit().clear().commit();
    }
}
