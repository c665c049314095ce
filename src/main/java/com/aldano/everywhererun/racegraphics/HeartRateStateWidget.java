/*
 * Widget that shows a heart rate sensor's connection state or its current bpm in a value text plus
 * a unit label. State codes come in through GATT listeners or through refresh(), are stored in
 * fields, and are rendered by one runnable posted to the Handler passed to bind(), which must be
 * called first. Sensor listeners are attached only while the race chrono is not running: a chrono
 * state listener unregisters them on STARTED and FINISHED and registers them again on STOPPED, and
 * while running refresh() copies the values from the chrono instead. detachChronoListener() adds
 * that chrono listener and attachChronoListener() removes it.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.sensors.heartrate.gatt.GattObservers;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;

public class HeartRateStateWidget extends LinearLayout {

    private int connectionState;
    private int heartRate;
    private RaceTracker chrono;
    private Handler handler;
    private Context context;
    private HeartRateGattManager sensor;

    public HeartRateStateWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Codes used by the UI runnable: 0 connected, 1 not connected, 2 connecting, 3 receiving
        // heart rate data.
        this.connectionState = 1; // not connected
        // -1 means no reading yet; formatHeartRate shows it as "-".
        this.heartRate = -1;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.heart_rate_state_widget, this);
        this.context = context;
        valueView = findViewById(R.id.hrValue);
        this.unitView = findViewById(R.id.hrUnit);
        // The unit is hidden until a numeric reading is shown.
        this.unitView.setVisibility(GONE);
    }

    private TextView valueView;
    private TextView unitView;

    private Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
             // Only code 3 shows a number and the unit; other codes show a text with the unit
             // hidden, and an unknown code leaves the views unchanged.
             switch (connectionState) {
                case 1: // not connected
                    setStatus(context.getString(R.string.heart_rate_state_not_connected), false);
                    break;
                case 2: // connecting
                    setStatus(context.getString(R.string.heart_rate_state_connecting), false);
                    break;
                case 0: // connected
                    // setStatus below writes the same text into valueView again.
                    valueView.setText(R.string.heart_rate_state_connected);
                    unitView.setVisibility(View.GONE);
                    setStatus(context.getString(R.string.heart_rate_state_connected), false);
                    break;
                case 3: // receiving heart rate data
                    setStatus(formatHeartRate(heartRate), true);
                    break;
            }
        }
    };

    private void registerSensorListeners() {
        if (sensor != null) {
            sensor.addStateListener(connectionListener);
            sensor.addHeartRateListener(heartRateListener);
        }
    }

    private GattObservers.GattStateListener connectionListener = new GattObservers.GattStateListener() {
        @Override
        public void onStateChanged(int state) {
            // Listener callbacks only store the value and post the redraw, so views are changed
            // only inside the runnable on the handler's thread.
            connectionState = state;
            postUpdate();
        }
    };


    private void unregisterSensorListeners() {
        if (sensor != null) {
            sensor.removeStateListener(connectionListener);
            sensor.removeHeartRateListener(heartRateListener);
        }
    }

    private GattObservers.HeartRateListener heartRateListener = new GattObservers.HeartRateListener() {
        @Override
        public void onHeartRateChanged(int heartRate) {
            HeartRateStateWidget.this.heartRate = heartRate;
            postUpdate();
        }
    };

    private ChronoStateMachine.StateListener chronoStateListener = new ChronoStateMachine.StateListener() {
        @Override
        public void onStateChanged(ChronoStateMachine.State newState, ChronoStateMachine.State prevState) {
            // Sensor listeners are active only while the chrono is stopped or not yet started;
            // during a run refresh() supplies the values.
            switch (newState) {
                case STARTED:
                    unregisterSensorListeners();
                    break;
                case STOPPED:
                    registerSensorListeners();
                    break;
                case FINISHED:
                    unregisterSensorListeners();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs the handler from bind(); calling it earlier throws a NullPointerException.
     */
    private void postUpdate() {
        handler.post(uiUpdater);
    }

    /**
     * Removes the chrono state listener if present; any exception, such as an unbound chrono, is
     * printed and ignored.
     */
    public void attachChronoListener() {
        try {
            if (chrono.hasStateListener(chronoStateListener)) {
                chrono.removeStateListener(chronoStateListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the chrono is running; then the chrono's heart rate value is used as the
     * connection state code and the monitor's last reading as the bpm.
     */
    public void refresh() {
        if (chrono.getState() != ChronoStateMachine.State.STARTED)
            return;

        connectionState = chrono.getHeartRate();
        heartRate = chrono.getHeartRateMonitor().getLast();
        postUpdate();
    }

    /**
     * Outside a run the widget listens to the sensor directly; during a run it waits for refresh()
     * calls.
     */
    public void bind(RaceTracker chrono, HeartRateGattManager sensor, Handler handler) {
        this.chrono = chrono;
        this.sensor = sensor;
        this.handler = handler;
        if (chrono.getState() != ChronoStateMachine.State.STARTED) {
            registerSensorListeners();
        }
    }

    /**
     * Adds the chrono state listener only if it is not already registered, so repeated calls
     * register it once; exceptions are printed and ignored.
     */
    public void detachChronoListener() {
        try {
            if (!chrono.hasStateListener(chronoStateListener))
                chrono.addStateListener(chronoStateListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String formatHeartRate(int bpm) {
        // Both -1 and 0 are shown as "-".
        return (bpm == -1 || bpm == 0) ? "-" : String.valueOf(bpm);
    }

    private void setStatus(String text, boolean numeric) {
        int visibilty = numeric ? View.VISIBLE : View.GONE;
        valueView.setText(text);
        unitView.setVisibility(visibilty);
    }
}
