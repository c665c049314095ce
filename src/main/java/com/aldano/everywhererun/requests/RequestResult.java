package com.aldano.everywhererun.requests;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the outcome of a background request back to the screen that asked for it.
 */
public class RequestResult extends ResultReceiver {

    private Listener listener;

    public interface Listener {
        void onRequestFinished(int requestCode, Bundle resultData);
    }

    /**
     * onReceiveResult runs on this handler's thread; with a null handler it runs on the thread
     * that sends.
     */
    public RequestResult(Handler handler) {
        super(handler);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A result arriving while no listener is set is dropped, not queued.
        if (listener != null) {
            // The result code is what reaches the listener as its request code.
            listener.onRequestFinished(resultCode, resultData);
        }
    }
}
