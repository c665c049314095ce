/*
 * Replays a workout's stored GPS points through the race-tracking logic inherited from
 * RaceTracker, to rebuild its split results after the fact. loadSplits picks a start time, starts
 * the state machine and reads the points in pages of 2000. It turns each point into a Location and
 * passes it through addLocation, processLocation and onTimerTick, which record the current trait's
 * result and call advanceTraitByDistance when a distance trait is crossed. Timing comes from the
 * points' own timestamps held in currentTime, not from a clock, so onStateChanged and
 * updateTimersOnState derive pauses and bases from it. When reading ends, the tracker stops,
 * finishes and turns the results into SplitDetails, which stopTimer returns; setCancelled can end
 * the replay early.
 */
package com.aldano.everywhererun.racegraphics;

import android.location.Location;

import app.units.UnitFormatter;

import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivityResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.history.splits.SplitDetails;
import com.aldano.everywhererun.history.splits.SplitDetailsList;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine.State;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RaceSplitTracker extends RaceTracker {

	/**
	 * Replay origin, set in loadSplits; the first STARTED transition copies it into startRealtime
	 * and startWallTime.
	 */
	private long startTime;
	/**
	 * Read through updateTimer before each page and each point, so another thread can end
	 * loadSplits with a false result.
	 */
	private boolean cancelled;
	/**
	 * Timestamp of the latest replayed point, less pausedDuration unless forced; every elapsed and
	 * pause computation uses it in place of a clock.
	 */
	private long currentTime = 0;
	
	private SplitDetailsList splits = new SplitDetailsList();
	/**
	 * Id of the first stored point, so that point's start flag is not taken as a resume after a
	 * pause.
	 */
	private long firstPointId = -1;
	private final Workout workout;
	private final WorkoutItem workoutItem;
	
	private boolean removeLastSplit;
	
	public RaceSplitTracker(Workout workout, WorkoutItem workoutItem, boolean removeLastSplit) {
		super(workout, 0.0, null);
		this.workout = workout;
		this.workoutItem = workoutItem;
		this.removeLastSplit = removeLastSplit;
	}
	
	public synchronized void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	/**
	 * Returns true when the replay should abort.
	 */
	private synchronized boolean updateTimer() {
		return cancelled;	
	}
	private synchronized void onTimerTick() {
		if(workout.isFree()) {
			return;
		}
		double distance =	getDistance();
		// If distance is in metres and elapsed in milliseconds, this gives km/h: 1000 m over
		// 300000 ms gives 3600 * 1000 / 300000 = 12.
		double speed	=	3600D * (distance / Double.valueOf(computeElapsed(currentTime)));
		setResult(traitIndex, distance, speed, computeElapsed(currentTime));
		
	}

	/**
	 * Forced values are kept as they are because the last point is already retimed to the
	 * workout's finish; others drop accumulated pauses, e.g. time T with 60000 ms paused gives T -
	 * 60000.
	 */
	private void setElapsedTime(long value, boolean shouldAdvance) {
		if( shouldAdvance ) {
			currentTime =	value;
		} else {
			currentTime	=	value - pausedDuration;	
		}	
		
	}
	
	private boolean processLocation(Location location) {
		// Reset first so a first fix, which has no previous point, adds no distance.
		lastDistance = 0;
		if (stateMachine.getState() != State.STARTED) {
			return false;
		}
		if (location == null) {
			return false;
		}
		ChronoGps.MyLocation mlocation = new ChronoGps.MyLocation(location, intervalAverager);
		if (lastLocation != null) {
			// A point with the same timestamp as the previous one is dropped.
			if (location.getTime() == lastLocation.getTime()) {
				System.out.println("Stesso location del predente! eliminato!");
				return false;
			}
			intervalAverager.addSample(location.getTime() - currentTime);
			lastDistance = location.distanceTo(lastLocation);
			totalDistance += lastDistance;
			totalIntervalTime += (location.getTime() - lastLocation.getTime());
			lastSpeed  = lastDistance;
			lastInterval = (location.getTime() - lastLocation.getTime());
		} else {
			mlocation.setFirstFix(true);
		}

		// updateTimersOnState clears this on STOPPED, so the first point after a pause counts as a
		// first fix and the gap adds no distance.
		lastLocation = mlocation;
		double speed = getSpeed(2);
		maxSpeed = Math.max(maxSpeed, speed);
		// Zero speeds are left out of the minimum so that standing still does not set it.
		if (speed != 0) {
			minSpeed = Math.min(minSpeed, speed);
		}
		double elev = location.getAltitude();
		maxAltitude = Math.max(maxAltitude, elev);
		minAltitude = Math.min(minAltitude, elev);
		if (recentSpeeds == null) {
			recentSpeeds = new LinkedList<Double>();
		}
		// Keeps at most 30 recent speeds, dropping the oldest.
		if (recentSpeeds.size() >= 30) {
			recentSpeeds.poll();
		}
		recentSpeeds.add(speed);
		tickObservable.fireLocation();
		return true;
	}
	
	/**
	 * While running, elapsed is measured from timeBase, which advanceTraitByDistance moves to each
	 * crossing, so it is per trait; STOPPED and FINISHED freeze it at stopRealtime or finishTime,
	 * and INIT gives 0.
	 */
	private synchronized long computeElapsed(long from) {
		Long elapsed = 0L;
		switch(stateMachine.getState()) {
		case STARTED: 
			elapsed = (from - timeBase);
			break;
		case STOPPED:
			elapsed = (stopRealtime - timeBase);
			break;
		case FINISHED:
			elapsed = (finishTime - timeBase);
			break;
		}
		return elapsed;
	}
	
	public boolean loadSplits() {
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			long workoutId = workoutItem.getId();
			List<PointItem> pointItems = new ArrayList<PointItem>(0);
			final int FETCH_LIMIT = 2000;

			// An empty workout makes get(0) throw; the catch below turns that into a false result.
			PointItem firstPoint = dbAdapter.getPointItemByWorkoutItemId(workoutId, 1, 0).get(0);

			// Uses the earlier of the workout's creation time plus its points offset and the first
			// point's time.
			if(firstPoint.getTimeMillis() > (workoutItem.getCreationDate().getTime() + workoutItem.getPointsOffset())) {
				startTime = workoutItem.getCreationDate().getTime() + workoutItem.getPointsOffset();
			} else {
				startTime = firstPoint.getTimeMillis();
			}
			
			// Duration is in seconds, e.g. 1800 gives 1800000 ms after startTime.
			long finishTime = startTime + (workoutItem.getDuration() * 1000L);
			start();
			for (long currentFetch = 0; true; currentFetch += FETCH_LIMIT) {
				pointItems.clear();
				long toBeRemoved = -1;
				if (updateTimer()) {
					return false;
				}
				pointItems = dbAdapter.getPointItemByWorkoutItemId(workoutId, FETCH_LIMIT, (int) currentFetch);
				int pointsNumber = pointItems.size();
				// A non-empty page shorter than FETCH_LIMIT is the last one, and its final point
				// is retimed to finishTime.
				if (pointsNumber > 0 && pointsNumber < FETCH_LIMIT) {
					toBeRemoved = pointItems.get(pointsNumber - 1).getId();
				}
				
				if(currentFetch == 0) {
					firstPointId = pointItems.get(0).getId();
				}
				for (PointItem item : pointItems) {
					if (updateTimer()) {
						return false;
					}
					Location location = new Location("Location");
					location.setLatitude(item.getLatitude());
					location.setLongitude(item.getLongitude());
					
					boolean shouldAdvance = false;
					long timeMillis = item.getTimeMillis();
					if (item.getId() == toBeRemoved) {
						location.setTime(finishTime);
						shouldAdvance = true;
					} else {
						location.setTime(timeMillis);
					}
					
					// A start flag on any later point marks a resume: stopping here and starting
					// again below records the pause, with currentTime set from that point first.
					if(item.getId() != firstPointId && item.isAStart()) {
						stop();
					}
					if(getState() == State.STOPPED) {
						setElapsedTime(timeMillis, shouldAdvance);
						start();
					}
					addLocation(location, shouldAdvance);
				}
				if (pointsNumber != FETCH_LIMIT) {
					break;
				}
			}
			// Stop comes before finish because the state machine allows FINISHED only from
			// STOPPED.
			stop();
			finish();
			List<WorkoutActivityResult> activityResults = getResults();
			
			for(WorkoutActivityResult activityResult : activityResults) {
				SplitDetails splitDetails = new SplitDetails(activityResult);
				splits.add(splitDetails);
				
			}
			
			// On an empty list this throws, and the method returns false.
			if(removeLastSplit) {
				splits.remove(splits.size() - 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}
	
	public SplitDetailsList stopTimer() {
		return splits;
	}
	
	private boolean addLocation(Location location, boolean forceToFixate) {
		if(!processLocation(location)) {
			return false;
		}
		setElapsedTime(location.getTime(), forceToFixate);
		distance +=	lastDistance;
		onTimerTick();
		if(!isFinished()) {
		Trait target = workout.get(traitIndex);
		// Only non-time traits advance by distance, once the accumulated distance reaches the
		// target.
		if (target.getType() != Trait.TraitType.TIME && distance >= target.getDistance().doubleValue()) {
            this.advanceTraitByDistance(distance, target.getDistance().doubleValue(), this.currentTime);
			}
		}
		updateSplitTimes(currentTime);
		tickObservable.fireLocation();
		return true;
	}

	@Override
	protected synchronized void onStateChanged(State state, State old) {
		updateTimersOnState(state, old);
		switch (state) {
		case STARTED:
			switch (old) {
			case INIT:
				this.timeBase = this.startRealtime;
				kmStartTime = this.startRealtime;
				this.fractionStartTime = this.startRealtime;
				break;
			default:
				// On resume, the pause length currentTime - stopRealtime is added to each
				// paused-time counter.
				this.lapPausedTime += (currentTime - stopRealtime);
				this.kmPausedTime += (currentTime - stopRealtime);
				this.fractionPausedTime += (currentTime - stopRealtime);
				this.traitPausedTime += (currentTime - stopRealtime);
			}
			break;
		case FINISHED:
			workoutFinishTime = finishTime;
			onDistanceUpdated(distance);
			onTimerTick();
			break;
		}
	}

	private synchronized void updateTimersOnState(State newState, State oldState) {
		switch (newState) {
		case STARTED:
			// A zero startRealtime marks the first start; later starts add the pause to
			// pausedDuration.
			if (this.startRealtime == 0) {
				startRealtime = startTime;
				startWallTime = startTime;
			} else {
				pausedDuration += (currentTime - stopRealtime);
			}
			break;
		case STOPPED:
			lastLocation = null;
			stopRealtime = currentTime;
			break;
		case FINISHED:
			this.finishTime = this.stopRealtime;
			break;
		}
	}
	
	private synchronized void onDistanceUpdated(double distance) {
		// Runs only for the last trait of a non-free workout; a failed lookup of the previous
		// trait, e.g. at index 0, ends it silently.
		if(workout.isFree() || !isLastTrait()) {
			return;
		}
		double traitDistance;
		try {
			Trait lastFinishedTrait = workout.get(traitIndex - 1);
			traitDistance = lastFinishedTrait.getDistance();
		} catch (Exception e) {
			return;
		}
		double realDiff = distance - traitDistance;

        long crossingTime = estimateCrossingTime(realDiff, this.currentTime);
		// The time since the estimated crossing is taken off the trait's elapsed time.
		long traitElapsed = computeElapsed(currentTime) - (currentTime - crossingTime);
		setResult(traitIndex, distance, UnitFormatter.speedFromDistanceTime(distance, traitElapsed), traitElapsed);


	}
	
	private synchronized void advanceTraitByDistance(double distance, double length, long realtime) {
		// The overshoot carries into the next trait, e.g. 1012 m on a 1000 m trait starts the next
		// one at 12 m, timed from the estimated crossing.
		double diff = distance - length;
        long crossingTime = estimateCrossingTime(diff, realtime);
		long traitElapsed = computeElapsed(realtime) - (realtime - crossingTime);
		setResult(traitIndex, length, UnitFormatter.speedFromDistanceTime(length, traitElapsed), traitElapsed);
		timeBase = crossingTime;
        this.distance = diff;
        advanceTrait(crossingTime);
	}


}
