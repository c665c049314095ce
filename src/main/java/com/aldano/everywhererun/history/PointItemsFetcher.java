/*
 * Requests a page of point items for one workout through the application's request manager. The
 * asynchronous result goes to at most one success listener and one error listener. Callers set the
 * listeners and then call fetchPoints. The listeners are read only when the response arrives, so
 * replacing or clearing them before then changes who is told.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.PointItem;

import java.util.List;

public class PointItemsFetcher {

    private static final String TAG = "z";

    public interface PointItemsListener {

        void onPointItemsReceived(List<PointItem> pointItemList);

    }

    public interface FetchErrorListener {

        void onErrorResponse(VolleyError error);

    }

    private PointItemsListener pointItemsListener;

    private FetchErrorListener errorListener;

    /**
     * Forwards the parsed points, or does nothing when no success listener is set.
     */
    private Response.Listener<List<PointItem>> responseListener = new Response.Listener<List<PointItem>>() {

        @Override
        public void onResponse(List<PointItem> pointItems) {
            if (pointItemsListener != null) {
                pointItemsListener.onPointItemsReceived(pointItems);
            }
        }
    };

    /**
     * Logs every failure, whether or not an error listener is set.
     */
    private Response.ErrorListener errorResponseListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (null != errorListener) {
                errorListener.onErrorResponse(volleyError);
            }
            Log.i(TAG, "error");
        }
    };

    public PointItemsFetcher(Context context) {

    }

    /**
     * offset and count select the page, and the media type, flavor name and client code go with
     * every request. An exception while issuing the request is printed and swallowed, so neither
     * listener hears of it.
     */
    public void fetchPoints(String url, long workoutId, int offset, int count) {
        try {

            MainApplication.getInstance().getRequestManager().workoutPoints(url,
                    "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(),
                    BusinessUtils.getClientCode(), responseListener, errorResponseListener, PointItem.class, offset,
                    count, workoutId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPointItemsListener(PointItemsListener listener) {
        pointItemsListener = listener;
    }

    public void setErrorListener(FetchErrorListener listener) {
        errorListener = listener;
    }

}
