/*
 * Holds the race-drawing state that runner markers share: the list of runners, the runner the big
 * view centres on, the tracker, and the two distances that scale the big and small tracks. It
 * extends Observable but only exposes getters.
 */
package com.aldano.everywhererun.racegraphics;

import java.util.ArrayList;
import java.util.Observable;

public class RaceModel extends Observable { 
    
    private ArrayList<RunnerMarker> runners;
    private Double minDistance;
    private Double maxDistance;
    private RunnerMarker currentRunner;
    private RaceTracker chrono;


    public RaceTracker getChrono() {
        return chrono;
    }

    public RunnerMarker getCurrentRunner(){
        return currentRunner;
    }
    public double getMaxDistance(){
        return maxDistance;
    }
    
    public double getMinDistance(){
        return minDistance;     
    }
    
   
    public ArrayList<RunnerMarker> getRunners(){
        return runners;
    }
    
}
