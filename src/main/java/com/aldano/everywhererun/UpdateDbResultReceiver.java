package com.aldano.everywhererun;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Forwards service results to the current listener; with no listener set, results are discarded.
 */
public class UpdateDbResultReceiver extends ResultReceiver {
    private ResultListener listener;

    public interface ResultListener{
        void onUpdateResult(int resultCode, Bundle resultData);
    }

    public UpdateDbResultReceiver(Handler handler) {
        super(handler);

    }

    public void setListener(ResultListener listener){
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if(listener != null){
            this.listener.onUpdateResult(resultCode, resultData);
        }
    }
}
