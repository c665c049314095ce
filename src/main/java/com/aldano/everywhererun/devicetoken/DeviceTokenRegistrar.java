/*
 * Despite the class name, this code fetches the pending chat count. It fans each answer out to
 * every registered callback. Callbacks are kept in a list without nulls or duplicates. The class
 * tracks at most one request at a time in pendingRequest. start first cancels the previous
 * request, then reads the session and the user from MainApplication. It asks the request manager
 * for the count only when both are present. cancel can be called at any time, including before
 * start or twice.
 */
package com.aldano.everywhererun.devicetoken;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server how many chat messages wait for the logged-in user and hands the count to its
 * callbacks (the header's message icon).
 */
public class DeviceTokenRegistrar {

    public interface ResultCallback {
        void onSuccess(int numberOfMessages);

        void onErrorResponse(VolleyError error);
    }

    private final List<ResultCallback> callbacks = new ArrayList<>();
    /**
     * Holds only the latest request from start. The request manager makes it, and this field lets
     * cancel reach it.
     */
    private Request<?> pendingRequest;

    public void addResultCallback(ResultCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** Replaces the callbacks with this one; null leaves none. */
    public void setCallback(ResultCallback callback) {
        callbacks.clear();
        addResultCallback(callback);
    }

    /** Sends one count request; without a logged-in user nothing is asked. */
    public void start() {
        // Cancelling first means an earlier request cannot answer after a newer one, because
        // Volley delivers nothing for a cancelled request.
        cancel();
        MainApplication app = MainApplication.getInstance();
        String session = app.getSessionId();
        User user = app.getCurrentUser();
        if (session == null || user == null) {
            return;
        }
        try {
            pendingRequest = app.getRequestManager().pendingChatCount(session, "application/vnd.ews.v1.5+json",
                    AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),
                    new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer count) {
                            // Iterating over a copy lets a callback add or remove callbacks inside
                            // onSuccess without a ConcurrentModificationException. A null count
                            // would throw when it is unboxed to int.
                            for (ResultCallback callback : new ArrayList<>(callbacks)) {
                                callback.onSuccess(count);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            for (ResultCallback callback : new ArrayList<>(callbacks)) {
                                callback.onErrorResponse(error);
                            }
                        }
                    }, user.getUser_id(), System.currentTimeMillis());
        } catch (IllegalArgumentException e) {
            // When the request manager throws here, pendingRequest stays null from the earlier
            // cancel, so no request is tracked.
            e.printStackTrace();
        }
    }

    public void cancel() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            // Clearing the field makes a second cancel do nothing, and start relies on that.
            pendingRequest = null;
        }
    }
}
