/*
 * Finds four workout indicator widgets and a heart-rate widget inside a given root and forwards
 * the dashboard lifecycle calls to each of them. After construction, attach() hands them the
 * tracker, activity and handler. Resume and pause then switch the indicators' listening on and
 * off, and stop asks them for a last update.
 */
package com.aldano.everywhererun.racegraphics;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;
import com.aldano.everywhererun.settings.Settings;

public class RaceInfoPanel implements DashboardHolder.DashboardDisplay
{
    // ************* Members ************* //
    private AbstractSelectWorkoutInfoWidget workoutIndicator1;
    private AbstractSelectWorkoutInfoWidget workoutIndicator2;
    private AbstractSelectWorkoutInfoWidget workoutIndicator3;
    private AbstractSelectWorkoutInfoWidget workoutIndicator4;
    private HeartRateStateWidget heartRateWidget;

    // ************* PUBLIC ************* //

    public RaceInfoPanel(ViewGroup root)
    {
        workoutIndicator1 = root.findViewById(R.id.workoutIndicator1);
        workoutIndicator2 = root.findViewById(R.id.workoutIndicator2);
        workoutIndicator3 = root.findViewById(R.id.workoutIndicator3);
        workoutIndicator4 = root.findViewById(R.id.workoutIndicator4);
        heartRateWidget = root.findViewById(R.id.hrStateWidget);
        View headerSpace = root.findViewById(R.id.headerSpace);

        // Exactly one of the heart-rate widget and the header spacer is visible, so the header
        // keeps its layout when Bluetooth LE is unavailable.
        if (Settings.isBluetoothLeSupported(root.getContext()))
        {
            heartRateWidget.setVisibility(View.VISIBLE);
            headerSpace.setVisibility(View.GONE);
        }
        else
        {
            heartRateWidget.setVisibility(View.GONE);
            headerSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listening is not stopped here; the widgets only refresh their displayed values.
     */
    @Override
    public void stop()
    {
        workoutIndicator1.requestUpdate();
        workoutIndicator2.requestUpdate();
        workoutIndicator3.requestUpdate();
        workoutIndicator4.requestUpdate();
        heartRateWidget.refresh();
    }

    @Override
    public void resume()
    {
        workoutIndicator1.startListening();
        workoutIndicator2.startListening();
        workoutIndicator3.startListening();
        workoutIndicator4.startListening();
        heartRateWidget.detachChronoListener();
    }

    @Override
    public void pause()
    {
        workoutIndicator1.stopListening();
        workoutIndicator2.stopListening();
        workoutIndicator3.stopListening();
        workoutIndicator4.stopListening();
        heartRateWidget.attachChronoListener();
    }

    @Override
    public void attach(RaceTracker gps, FragmentActivity activity, Handler handler, HeartRateGattManager heartRateManager)
    {
        // All four indicators share the same tracker, activity and handler.
        workoutIndicator1.attach(gps, activity, handler);
        workoutIndicator2.attach(gps, activity, handler);
        workoutIndicator3.attach(gps, activity, handler);
        workoutIndicator4.attach(gps, activity, handler);

        // With no heart-rate manager the widget is left unbound, even if it was made visible in
        // the constructor.
        if (heartRateManager != null)
        {
            heartRateWidget.bind(gps, heartRateManager, handler);
        }
    }


}
