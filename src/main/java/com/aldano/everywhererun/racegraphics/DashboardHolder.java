/*
 * Picks one of two race dashboards when it is constructed and forwards every lifecycle call to it.
 * The flag chooses between the flip layout and the big-dashboard panel. Each is looked up inside
 * the given parent by its layout id, so that parent must contain the chosen container. attach,
 * pause, stop and resume only delegate to the chosen display.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;

/**
 * Shows either the flip dashboard with progress wheels or the big dashboard.
 */
public class DashboardHolder {
     
    /**
     * Set once in the constructor and never null afterwards, since both branches assign it.
     */
    private DashboardDisplay mode;
     
    public DashboardHolder(LinearLayout parentView,
    		Handler scheduler, Context context, Bundle savedInstanceState, boolean showBigDashboard) {
         
        if(!showBigDashboard){
            ViewGroup flipModeView = parentView.findViewById(R.id.linearLayoutFlip1);
            mode = new FlipDashboard(flipModeView);
            
        }else{
            ViewGroup bigModeView = parentView.findViewById(R.id.linearLayoutBigDashboard);
            mode = new RaceInfoPanel(bigModeView);
        }   
        
    }
 
	public void attach(RaceTracker chrono,
    		FragmentActivity activity, Handler scheduler, HeartRateGattManager heartRateManager) {
        mode.attach(chrono, activity, scheduler, heartRateManager);
    }
     
    public void pause() {
        mode.pause();
    }
     
    public void stop() {
        mode.stop();
    }
     
    public void resume() {
        mode.resume();
    }
 
    /**
     * Contract shared by both dashboard kinds; attach hands over the tracker and scheduler that
     * the other three calls then rely on.
     */
    public interface DashboardDisplay{
        void attach(RaceTracker chrono,
        		FragmentActivity activity, Handler scheduler, HeartRateGattManager heartRateManager);
        void pause();
        void stop();
        void resume();
    }
}
