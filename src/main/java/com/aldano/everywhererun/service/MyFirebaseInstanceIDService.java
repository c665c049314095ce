/*
 * Keeps the Firebase push token stored locally and registered with the backend. When Firebase
 * reports a refresh, onTokenRefresh fetches the new token, and registerToken replaces the stored
 * token, keeps any previous one as the old token and marks the new one unsynced. It then sends old
 * and new tokens to the server with the current session; only a successful response marks the
 * token synced. deleteInstanceIdAsync is a separate entry point that removes the instance ID off
 * the calling thread.
 */
package com.aldano.everywhererun.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static void deleteInstanceIdAsync(){
        // deleteInstanceId is a blocking network call, so it runs on its own thread; an
        // IOException is only printed and not retried.
        Thread deleteInstanceThread = new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        deleteInstanceThread.start();
    }

    private static final String LOG_TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        registerToken(refreshedToken);
    }

    private void registerToken(final String token){

        // Read before the prefs are cleared below; reading it afterwards would lose the previous
        // token.
        final String oldTokenId = DeviceTokenPrefs.getDeviceToken(this);

        DeviceTokenPrefs.clearDeviceTokenPrefs(this);
        DeviceTokenPrefs.saveDeviceToken(this, token);
        // Stays false if the request fails, because the error listener does nothing; only the
        // success listener sets it to true.
        DeviceTokenPrefs.setDeviceTokenSynced(this, false);

        // The old token is kept so the server request can replace it with the new one; an empty
        // value is not stored.
        if(!oldTokenId.equals(""))
            DeviceTokenPrefs.saveOldDeviceToken(this, oldTokenId);

        // Any exception while getting the session or sending the request is printed, and the token
        // stays unsynced.
        try {

            String session = MainApplication.getInstance().getSessionId();
            Response.Listener<String> registrationSuccessListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onRegistrationDone(response);
                }

                // The response body is ignored; success alone marks the token synced.
                public void onRegistrationDone(String newRegistrationId) {
                    DeviceTokenPrefs.setDeviceTokenSynced(MyFirebaseInstanceIDService.this, true);
                }
            };
            Response.ErrorListener registrationFailedListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // nothing to do
                }
            };

            MainApplication.getInstance().getRequestManager().updateDeviceToken(session, "application/vnd.ews.v1.5+json",
                    AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),  registrationSuccessListener, registrationFailedListener, oldTokenId, token);

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
}
