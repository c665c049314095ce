package com.aldano.everywhererun.errors;

import android.content.Context;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.profile.login.LoginSession;
import com.aldano.everywhererun.profile.login.LoginUtils;

/**
 * Session Error messages handler.
 * <p>
 * Handles errors caused by an invalid session.
 */
public class SessionErrorHandler extends ErrorToaster {

    /**
     * Session error handler. Redirects the user to the login screen when possible,
     * otherwise shows a generic error message.
     *
     * @param context   The current context.
     * @param userLogin The login passed to the login screen
     */
    public static void handleSessionError(final Context context, final String userLogin) {
        // A LoginSession is built from the context on every call; if login cannot be launched, a
        // short generic error toast is shown instead.
        if (new LoginSession(context).hasStoredLogin()) {
            LoginUtils.launchLogin(context, userLogin);
        } else {
            Toast
                    .makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
