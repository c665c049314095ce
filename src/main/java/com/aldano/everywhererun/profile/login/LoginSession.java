/*
 * Ends the user's session on this device and reports whether a login was ever stored. logout sends
 * the session id with the stored device token to the backend. On success it logs a logout event,
 * runs clear and then notifies the LogoutCallback; a failure is only passed to the callback. clear
 * edits the user row in the local database, and only when that update succeeds does it reset the
 * customer, device-token and logged-in preferences. setListener must come before logout for
 * results to reach a callback.
 */
package com.aldano.everywhererun.profile.login;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.CustomerPrefs;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.User;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;

public class LoginSession {


    /**
     * onErrorResponse also receives an empty VolleyError when building the request throws.
     */
    public interface LogoutCallback {
        void onLogoutSuccess(String response);
        void onErrorResponse(VolleyError error);
    }

    private Context context;

    private Request<?> request;
    /**
     * Local state is cleared only after the server accepts the logout; the result of clear is
     * ignored, so the callback fires even if the database update fails.
     */
    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Log the logout event
            FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_USER_LOGOUT, MainApplication.getContext());

            LoginSession.this.clear();
            if (listener != null) {
                listener.onLogoutSuccess(response);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (listener != null) {
                listener.onErrorResponse(error);
            }
        }
    };

    /**
     * Optional: every use checks for null, so logout also runs without a callback.
     */
    private LogoutCallback listener;

    public LoginSession(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the user row update succeeds, and only then resets the three
     * preference stores. A null user row makes the setters throw, and that exception, like any
     * other here, ends in false.
     */
    public boolean clear() {
        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            User savedUserData = db.getUser();
            savedUserData.setUser_is_fidal(false);
            savedUserData.setUser_sessionid(null);
            if (db.updateUser(savedUserData)) {
                CustomerPrefs.setCustomer(context, false);
                DeviceTokenPrefs.clearDeviceTokenPrefs(context);
                AppUtils.setUserLoggedIn(context, false);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when a user has logged in on this device before (a stored email), so a login screen
     * can be offered for an expired session.
     */
    public boolean hasStoredLogin() {
        TracksDbAdapter db = new TracksDbAdapter();
        try {
            db.open();
            User user = db.getUser();
            // A user counts as stored only with a non-null, non-empty email; any database error
            // also reads as false.
            return user != null && user.getUser_email() != null && !user.getUser_email().isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void logout(String sessionId) {
        try {
            // The stored device token goes out with the request, and clear removes it only after
            // the server confirms.
            String deviceToken = DeviceTokenPrefs.getDeviceToken(context);
            String appFlavor = AppFlavor.getCurrentFlavorName();
            String accept = "application/vnd.ews.v1.5+json";

            // This local name shadows the context field; the request goes through the
            // application's request manager.
            MainApplication context = MainApplication.getInstance();
            request = context.getRequestManager().logout(
                    sessionId, accept, appFlavor, BusinessUtils.getClientCode(), successListener, errorListener, deviceToken);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request reaches the callback through the same path as a
            // server error.
            if (listener != null) {
                listener.onErrorResponse(new VolleyError());
            }
        }
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void setListener(LogoutCallback listener) {
        this.listener = listener;
    }
}
