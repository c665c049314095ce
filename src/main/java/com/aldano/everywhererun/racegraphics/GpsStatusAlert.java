/*
 * Button that reports GPS state from a RaceLocationService: it shows a "GPS disabled" or
 * "searching for signal" text and hides itself once GPS is enabled and a fix has started. Each
 * service state change posts two runnables to the view's thread, one setting visibility and one
 * setting the text, and both read the same two service flags. setService must be called before
 * detach(), which registers the observer and posts an immediate refresh; attach() unregisters it.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.service.RaceLocationService;

public class GpsStatusAlert extends AppCompatButton {

    private RaceLocationService service;
    /**
     * One of the STATE_ flags below, or -1 before any update.
     */
    private int state = -1;

    public GpsStatusAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RaceLocationService.StateObserver serviceListener = new RaceLocationService.StateObserver() {
        @Override
        public void onState(int state) {
            postVisibilityUpdate();
            postTextUpdate();
        }
    };

    private Runnable visibilityUpdater = new Runnable() {
        @Override
        public void run() {
            // The button is hidden under exactly the condition that makes the text updater choose
            // STATE_FIX_RECEIVED, so that state needs no text.
            if (service.isFixStarted() && service.isGpsEnabled()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    };

    private void postTextUpdate() {
        post(textUpdater);
    }

    private void postVisibilityUpdate() {
        post(visibilityUpdater);
    }

    private Runnable textUpdater = new Runnable() {
        @Override
        public void run() {
            // A disabled GPS is checked first, so it wins over a missing fix.
            if (!service.isGpsEnabled()) {
                setState(STATE_GPS_OFF);
            } else if (!service.isFixStarted()) {
                setState(STATE_FIX_REQUEST);
            } else {
                setState(STATE_FIX_RECEIVED);
            }
        }
    };

    private static final int STATE_GPS_OFF = 0;
    private static final int STATE_FIX_REQUEST = 1;
    private static final int STATE_FIX_RECEIVED = 2;

    /**
     * Registers the observer and refreshes at once, so the button is correct without waiting for
     * the next service change; a null service fails here.
     */
    public void detach() {
        service.addStateObserver(serviceListener);
        postVisibilityUpdate();
        postTextUpdate();
    }

    public void attach() {
        if (service != null) {
            service.removeStateObserver(serviceListener);
        }
    }

    public int getState() {
        return state;
    }

    public void setService(RaceLocationService service) {
        this.service = service;
    }

    /**
     * A flag outside the three known values sets the state to -1 and leaves the text unchanged.
     */
    private void setState(int stateFlag) {
        state = stateFlag;
        switch (state) {
            case STATE_FIX_REQUEST:
                setText(R.string.gps_signal_search);
                break;
            case STATE_FIX_RECEIVED:
                break;
            case STATE_GPS_OFF:
                setText(R.string.gps_disabled_alert);
                break;
            default:
                state = -1;
        }
    }
}
