package com.aldano.everywhererun.social.facebook;

import android.os.Build;

import com.facebook.AccessToken;

import java.util.Set;

public final class FacebookUtils {
    public static final String EMAIL_PERMISSION = "email";

    /**
     * Only static helpers are meant to be used here; the throw also blocks creating an instance
     * through reflection.
     */
    private FacebookUtils () {
        throw new AssertionError();
    }

    /**
     * Returns null when nobody is logged in.
     */
    public static String getUserAccessToken () {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.getToken();
        }
        return null;
    }

    /**
     *
     * @return true if AccessToken.getCurrentAccessToken contains 'email' permission
     */
    public static boolean hasEmailPermission () {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            // The check matches the exact string "email".
            Set<String> permissions = accessToken.getPermissions();
            if (permissions.contains(EMAIL_PERMISSION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This helper method can be used to know first if the SDK is supported.
     * @return true if SDK is supported
     */
    public static boolean isFacebookSDKSupported () {
        // API level 15 is the lowest level this helper accepts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Any current token counts as logged in, even one that has expired.
     */
    public static boolean isUserLoggedIn () {
        return AccessToken.getCurrentAccessToken() != null;
    }
}
