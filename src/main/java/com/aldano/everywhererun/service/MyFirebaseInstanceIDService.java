package com.aldano.everywhererun.service;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.ClientIdentity;
import com.aldano.everywhererun.business.BusinessContext;
import com.aldano.everywhererun.prefs.push.PushTokenPrefs;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Deleting the instance ID does blocking network work, so it runs on a separate thread.
     */
    public static void deleteInstanceIdAsync(){
        Thread deleteInstanceThread = new MyFirebaseInstanceIDService$1();

        deleteInstanceThread.start();
    }

    private static final String LOG_TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().e();
        registerToken(refreshedToken);
    }

    /**
     * Stores the new token as unregistered before contacting the server, so a failed call leaves
     * registered false and the token stays pending.
     */
    private void registerToken(final String token){

        final String oldTokenId = PushTokenPrefs.getToken(this);

        PushTokenPrefs.clear(this);
        PushTokenPrefs.setToken(this, token);
        PushTokenPrefs.setRegistered(this, false);

        // An empty stored token means none existed, so no old token is recorded.
        if(!oldTokenId.equals(""))
            PushTokenPrefs.setOldToken(this, oldTokenId);

        try {

            String url = MainApplication.getInstance().getServiceUrl();
            Response.Listener<String> registrationSuccessListener = new MyFirebaseInstanceIDService$2(this);
            Response.ErrorListener registrationFailedListener = new MyFirebaseInstanceIDService$3(this);

            MainApplication.getInstance().getApiClient().registerPushToken(url, "application/vnd.ews.v1.5+json",
                    ClientIdentity.get(), BusinessContext.current(),  registrationSuccessListener, registrationFailedListener, oldTokenId, token);

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
}
