package com.aldano.everywhererun.racegraphics;

import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;

public class RemainingDistanceCalculator{
	
	private Workout workout;
	private RaceTracker chrono;
	
	public RemainingDistanceCalculator(RaceTracker chrono) {
		this.chrono = chrono;
		this.workout = chrono.getWorkout();
	}

	/**
	 * Returns the current trait's target speed minus the average speed, or 0 once the race is finished.
	 */
	public double getRemainingDistance(){
		double remDistance = 0d;
		if(chrono.isFinished()) return remDistance;
		
		int traitIndex = chrono.getTraitIndex();
		Trait t = workout.get(traitIndex); 
		
		remDistance = t.getSpeedKmH() - chrono.getTraitAverageSpeed();
		
		return remDistance;
	}

}
