/*
 * Records a workout in progress to the local database. In one transaction, start creates the
 * workout row and, for non-free workouts, one result row per trait. It then hooks heart-rate and
 * location ticks, each of which offers a token to a small queue. A background thread drains that
 * queue and, per token, rewrites the workout totals and appends any new point and heart-rate
 * sample. stop must follow start: it unhooks the listeners and clears the thread field, after
 * which the worker runs a final update that writes every trait result.
 */
package com.aldano.everywhererun.service;

import android.content.Context;

import com.aldano.everywhererun.db.HeartRateItem;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivityResult;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.di.workoutdetector.WorkoutDetectorComponent;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.ChronoGps;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector;
import com.aldano.everywhererun.sensors.heartrate.HeartRateStatistics;
import com.aldano.everywhererun.sensors.heartrate.gatt.GattObservers;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class WorkoutRecorder {
	private TracksDbAdapter dbAdapter;
	private RaceTracker tracker;
	private Workout workout;
	private long lastLocationTime = 0l;
	private WorkoutNotFinalizedDetector unfinalizedDetector;
	private HeartRateGattManager heartRateMonitor;
	private GattObservers.HeartRateListener heartRateListener;
	/**
	 * Also serves as the worker's stop flag; it is volatile so the worker loop sees the null that
	 * stopDatabaseThread writes from the caller's thread.
	 */
	private volatile Thread databaseUpdateThread = null;
	private long lastHeartRateTime = 0l;
	/**
	 * Has capacity 2 and is filled with offer rather than put, so when ticks arrive faster than
	 * writes, extra tokens are dropped instead of blocking the listener. Nothing is lost, because
	 * each update reads the tracker's current values.
	 */
	private final ArrayBlockingQueue<Boolean> updateQueue;
	private List<WorkoutActivityResult> workoutActivityResults;
	private WorkoutItem workoutItem;
	private ChronoGps.LocationListener2 locationListener;

	public WorkoutRecorder(Context context, Workout workout, RaceTracker tracker, HeartRateGattManager heartRateMonitor){
		this.workout = workout;
		this.tracker = tracker;
		dbAdapter = new TracksDbAdapter();
		this.heartRateMonitor = heartRateMonitor;
		updateQueue = new ArrayBlockingQueue<>(2);
		unfinalizedDetector = new WorkoutDetectorComponent().getDetector();
	}

	private void stopDatabaseThread() {
		databaseUpdateThread = null;
		// Clearing the field and then offering a token wakes a worker blocked in take. After its
		// current regular update it sees null and runs the final one.
		updateQueue.offer(false);
	}

	private void unregisterListeners() {
		heartRateMonitor.removeHeartRateListener(heartRateListener);
		tracker.removeTickObserver(locationListener);
	}

	private void registerListeners() {
		heartRateListener = new GattObservers.HeartRateListener(){
			@Override
			public void onHeartRateChanged(int heartRate) {
				updateQueue.offer(true);
			}
		};
		heartRateMonitor.addHeartRateListener(heartRateListener);

		locationListener = new ChronoGps.LocationListener2(){
			@Override
			public void onLocation() {
				updateQueue.offer(true);
			}
		};
		tracker.addTickObserver(locationListener);
	}

	public void start() {
		try {
			dbAdapter.open();
			// If any step throws, finally still ends the transaction, and the exception propagates
			// before the listeners or the worker thread exist.
			dbAdapter.beginTransaction();

			Date date = new Date(tracker.getStartWallTime());
			long workoutId = dbAdapter.createNewWorkout(workout.getName(), date,
					workout.isFree());
			unfinalizedDetector.markNotFinalized(workoutId);

			long localSessionId = workout.getLocalSessionId();
			long remoteSessionId = workout.getExternalSessionId();
			workoutItem = new WorkoutItem(workoutId, workout.getName(), date,
					workout.isFree(), localSessionId, remoteSessionId);

			dbAdapter.incrementWorkoutSessionDoneCounterByOne(workoutItem.getWsessionId());

			if (!workout.isFree()) {
				workoutActivityResults = tracker.getResults();

				for (int i = 0; i < workoutActivityResults.size(); i++) {
					WorkoutActivityResult item = workoutActivityResults.get(i);
					item.setWitemId(workoutId);
					item.setId(dbAdapter.createWorkoutActivityResult(item));
				}
			}

			dbAdapter.setTransactionSuccesful();
		} finally {
			dbAdapter.endTransaction();
		}

		registerListeners();
		if (workoutActivityResults != null) {
			tracker.addLapObserver(new RaceTracker.LapListener() {
				@Override
				public void onLap(int index) {
					// Index 0 has no earlier entry. Otherwise the entry at index - 1 is written on
					// its own short-lived thread, outside the worker's queue.
					if (index == 0) {
						return;
					}

					final WorkoutActivityResult previousResult = workoutActivityResults
							.get(index - 1);
					Thread thread = new Thread("PreviousTraitThreadUpdate") {
						@Override
						public void run() {
							dbAdapter.updateWorkoutActivityResult(previousResult);
						}
					};
					thread.start();
				}
			});
		}

		// Writes the current workout state on every location or heart-rate
		// tick until stopped, then performs a final update.
		databaseUpdateThread = new Thread("databaseUpdateThread") {
			@Override
			public void run() {
				// An interrupted or failed take still falls through to an update, so each wakeup
				// writes once.
				while (databaseUpdateThread != null) {
					try {
						updateQueue.take();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					updateDatabase(false);
				}
				updateDatabase(true);
			}
		};
		databaseUpdateThread.start();
	}

	/**
	 * Runs in one transaction. The workout row is rewritten with the tracker's totals, with pause
	 * time converted from milliseconds to seconds. Then it writes the current trait result, or
	 * every trait result on the final pass, and at most one new point and one heart-rate sample.
	 */
	private void updateDatabase(boolean isFinalUpdate) {
		try {
			dbAdapter.beginTransaction();
			workoutItem.setDuration(tracker.getElapsedSeconds());
			workoutItem.setTotalPauseTime(tracker.getPausedDuration() / 1000);
			workoutItem.setDistance(tracker.getTotalDistance());
			workoutItem.setAvgSpeed(tracker.getAverageSpeed());
			workoutItem.setMaxSpeed(tracker.getMaxSpeed());
			workoutItem.setMinSpeed(tracker.getMinSpeed());
			workoutItem.setMaxAltitude(tracker.getMaxAltitude());
			workoutItem.setMinAltitude(tracker.getMinAltitude());
			workoutItem.setPointsOffset(tracker.getAverageInterval());
			workoutItem.setCalories(tracker.getCalories());
			HeartRateStatistics stats = tracker.getHeartRateMonitor();
			if (stats != null) {
				workoutItem.setAvgHeartRate(stats.getAverage());
				workoutItem.setMinHeartRate(stats.getMin());
				workoutItem.setMaxHeartRate(stats.getMax());
			}
			workoutItem.setSync(false);

			dbAdapter.updateWorkout(workoutItem);
			long traitIndex = 0;
			long traitResultId = 0;
			long traitId = 0;
			if (workoutActivityResults != null) {
				if (!isFinalUpdate) {
					// traitIndex first holds the tracker's position in the list and is then
					// replaced by that result's database id, which is what the heart-rate row
					// stores. On the final pass, or for free workouts, all three values stay 0.
					traitIndex = tracker.getTraitIndex();
					WorkoutActivityResult waResultInfo = workoutActivityResults
							.get((int) traitIndex);
					traitResultId = waResultInfo.getWactivityId();
					traitId = waResultInfo.getWactivityExtId();
					traitIndex = waResultInfo.getId();
					dbAdapter.updateWorkoutActivityResult(waResultInfo);
				} else {
					for (int i = 0; i < workoutActivityResults.size(); i++) {
						WorkoutActivityResult result = workoutActivityResults
								.get(i);
						dbAdapter.updateWorkoutActivityResult(result);
					}
				}
			}

			ChronoGps.MyLocation location = tracker.getLastLocation();
			// A point is written only when the fix time differs from the last one stored, so
			// heart-rate ticks without a new fix add no duplicate point.
			if ((location != null) && (lastLocationTime != location.getTime())) {
				PointItem pointItem = new PointItem(workoutItem.getId(),
						location.getLatitude(), location.getLongitude(),
						location.getAltitude(), location.getAccuracy(),
						location.getTime(), location.getFirstFix(), false,
						false, 0, 0, traitResultId, traitId);
				dbAdapter.insertPoint(pointItem);
				lastLocationTime = location.getTime();
			}
			// Heart rate follows the same rule: a sample is stored only when the statistics
			// timestamp has moved on.
			if ((stats != null) && (stats.getTimestamp() != lastHeartRateTime)) {
				HeartRateItem heartRateItem = new HeartRateItem(0,
						workoutItem.getId(), stats.getLast(),
						stats.getTimestamp(), false, false, 0l, traitIndex, 0l);
				dbAdapter.insertHeartRateItem(heartRateItem);
				lastHeartRateTime = stats.getTimestamp();
			}

			dbAdapter.setTransactionSuccesful();
		} finally {
			dbAdapter.endTransaction();
		}
	}

	public void stop() {
		// Listeners are removed first so no new tokens arrive. The worker is not joined, so its
		// final update may finish after stop returns.
		unregisterListeners();
		stopDatabaseThread();
	}

}
