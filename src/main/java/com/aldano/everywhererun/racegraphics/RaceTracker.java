package com.aldano.everywhererun.racegraphics;

import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aldano.everywhererun.db.WorkoutActivityResult;
import com.aldano.everywhererun.profile.UnitConverter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.sensors.heartrate.HeartRateStatistics;
import com.aldano.everywhererun.sensors.heartrate.gatt.GattObservers;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;

import app.units.UnitFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * Harvests data from the timing device, keeps track of traits and splits and
 * notifies any observers of these events.
 *
 */
public class RaceTracker extends ChronoGps
{
    /**
     * Every Log call in this class is tagged with this value.
     */
    private static final String LOG_TAG = "d";
    private Workout workout;
    private List<WorkoutActivityResult> results;
    private double userWeight;

    protected ChronoGps.LocationNotifier tickObservable;
    private LapNotifier lapNotifier;
    private TimeNotifier timeNotifier;
    private DistanceNotifier distanceNotifier;
    private PauseNotifier pauseNotifier;

    /**
     * Start of the current trait in elapsed-realtime millis. Trait elapsed time is measured from
     * here, minus lapPausedTime.
     */
    protected long timeBase = 0;

    /**
     * Metres past the last whole kilometre at the previous update. When the new remainder drops
     * below it, a kilometre boundary was crossed.
     */
    private double lastKmRemainder = 0;
    protected long kmStartTime = 0;

    /**
     * Fraction of a mile past the last whole mile at the previous update. It works the same way as
     * lastKmRemainder.
     */
    private double lastFractionRemainder = 0;
    protected long fractionStartTime = 0;

    /**
     * Non-zero means the workout is finished, and isFinished relies on exactly that. A finish
     * stamped at elapsed time 0 would go unseen.
     */
    protected long workoutFinishTime = 0;
    /**
     * Time spent paused since the current trait began. It is reset to 0 on each trait advance.
     */
    protected long lapPausedTime = 0;
    protected long kmPausedTime = 0;
    protected long fractionPausedTime = 0;
    protected long traitPausedTime = 0;

    /**
     * Index into workout. For a non-free workout it also indexes results.
     */
    protected int traitIndex = 0;
    /**
     * Metres covered in the current trait. After a distance advance it keeps the overshoot beyond
     * the trait's end.
     */
    protected double distance = 0;

    private Handler handler;

    /**
     * Notifies a listener when a new split has started.
     */
    private static class LapNotifier extends Observable
    {
        private void notifyLap(int lapNumber)
        {
            setChanged();
            notifyObservers(lapNumber);
        }
    }

    /**
     * Notifies a listener when 1 km has been traversed.
     */
    private static class TimeNotifier extends Observable
    {
        private void notifyTime()
        {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Notifies a listener when 1 mile has been traversed.
     */
    private static class DistanceNotifier extends Observable
    {
        private void notifyDistance()
        {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Notifies a listener when the workout has finished.
     */
    private static class PauseNotifier extends Observable
    {
        private void notifyPause()
        {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * A listener notified with the index of each new trait.
     */
    public static abstract class LapListener implements Observer
    {
        @Override
        public void update(Observable observable, Object data)
        {
            onLap((Integer)data);
        }
        public abstract void onLap(int lapNumber);
    }

    /**
     * Called each time another kilometre has been completed.
     */
    public static abstract class TimeListener implements Observer
    {
        @Override
        public void update(Observable observable, Object data)
        {
            onTime();
        }
        public abstract void onTime();
    }

    /**
     * Called each time another mile has been completed.
     */
    public static abstract class DistanceListener implements Observer
    {
        @Override
        public void update(Observable observable, Object data)
        {
            onDistance();
        }
        public abstract void onDistance();
    }

    /**
     * Called when the workout has finished.
     */
    public static abstract class PauseListener implements Observer
    {
        @Override
        public void update(Observable observable, Object data)
        {
            onPause();
        }
        public abstract void onPause();
    }

    // **************** Heart Rate ***************** //
    private HeartRateStatistics heartRateStats;
    private HeartRateGattManager heartRateSource;
    private long lastBeatTime = 0;

    /**
     * Holds the last GATT state passed to heartRateValueListener, not a beat rate.
     */
    private int heartRate = 1;

    /**
     * Samples are recorded only while STARTED, so paused time adds nothing to the statistics.
     */
    private final GattObservers.HeartRateListener heartRateListener = new GattObservers.HeartRateListener()
    {
        @Override
        public void onHeartRateChanged(int newRate)
        {
            if (stateMachine.getState() != ChronoStateMachine.State.STARTED)
            {
                return;
            }
            final long now = System.currentTimeMillis();

            if (now != lastBeatTime)
            {
                // skip samples carrying the same timestamp as the previous one
                heartRateStats.addSample(newRate, now);
                lastBeatTime = now;
            }
        }
    };

    /**
     * Registered in the constructor and removed only on FINISHED.
     */
    private final GattObservers.GattStateListener heartRateValueListener = new GattObservers.GattStateListener()
    {
        @Override
        public void onStateChanged(int newState)
        {
            heartRate = newState;
        }
    };

    /**
     * The workout-finished event is posted in markFinished.
     */
    private MutableLiveData<OneTimeEvent> updates = new MutableLiveData<>();

    /**
     * @return the events published when a non-free workout finishes
     */
    synchronized LiveData<OneTimeEvent> getUpdates()
    {
        return updates;
    }

    // ******************************************* //
    public synchronized HeartRateStatistics getHeartRateMonitor()
    {
        return heartRateStats;
    }

    /**
     * Call if you want to receive real-time locations from the timing device
     * @param newListener the listener
     */
    public void addTickObserver(ChronoGps.LocationListener2 newListener)
    {
        tickObservable.addObserver(newListener);
    }

    /**
     * Call if you want to be notified of a split
     * @param newListener lap listener
     */
    public void addLapObserver(LapListener newListener)
    {
        lapNotifier.addObserver(newListener);
    }

    /**
     * Call if you want to be notified after each kilometre has been traversed
     * @param newListener kilometre listener
     */
    public void addTimeObserver(TimeListener newListener)
    {
        timeNotifier.addObserver(newListener);
    }

    /**
     * Call if you want to be notified after each mile has been traversed
     * @param newListener distance listener
     */
    public void addDistanceObserver(DistanceListener newListener)
    {
        distanceNotifier.addObserver(newListener);
    }

    /**
     * Call if you want to be notified when the workout finishes
     * @param newListener finish listener
     */
    public void addPauseObserver(PauseListener newListener)
    {
        pauseNotifier.addObserver(newListener);
    }

    /**
     * Stops receiving real-time locations from the timing device
     * @param newListener the listener
     */
    public void removeTickObserver(ChronoGps.LocationListener2 newListener)
    {
        tickObservable.deleteObserver(newListener);
    }

    /**
     * Removes a registered split listener.
     */
    public void removeLapObserver(LapListener newListener)
    {
        lapNotifier.deleteObserver(newListener);
    }

    public void removeTimeObserver(TimeListener newListener)
    {
        timeNotifier.deleteObserver(newListener);
    }

    public void removeDistanceObserver(DistanceListener newListener)
    {
        distanceNotifier.deleteObserver(newListener);
    }

    public void removePauseObserver(PauseListener newListener)
    {
        pauseNotifier.deleteObserver(newListener);
    }

    /**
     * Keeps the per-split clocks consistent across pause and resume. Each time the run resumes,
     * the stopped interval is added to every paused-time counter.
     */
    @Override
    protected synchronized void onStateChanged(ChronoStateMachine.State newState, ChronoStateMachine.State oldState)
    {
        super.onStateChanged(newState, oldState);
        switch (newState)
        {
        case STARTED:
            // First start: all split clocks begin at the chrono start time.
            if (oldState == ChronoStateMachine.State.INIT)
            {
                timeBase = startRealtime;
                kmStartTime = startRealtime;
                fractionStartTime = startRealtime;
            }
            else
            {
                // Resume: the length of the pause, now minus stopRealtime, is added to all four
                // paused counters. For example, stopping at 50000 ms and resuming at 62000 ms adds
                // 12000 ms to each. Without this, the paused time would be counted as running
                // time.
                long pausedTime = SystemClock.elapsedRealtime();
                lapPausedTime += (pausedTime - stopRealtime);
                kmPausedTime += (pausedTime - stopRealtime);
                fractionPausedTime += (pausedTime - stopRealtime);
                traitPausedTime += (pausedTime - stopRealtime);
            }

            // startTimer returns false, and does nothing, unless the current trait is a TIME
            // trait.
            startTimer();
            if (heartRateSource != null)
            {
                heartRateSource.addHeartRateListener(heartRateListener);
            }
            break;

        case STOPPED:
            stopTimer();

            if (heartRateSource != null)
            {
                heartRateSource.removeHeartRateListener(heartRateListener);
            }
            break;
        case FINISHED:
            // workoutFinishTime must be set before interpolateLastTrait and saveCurrentResult run,
            // because isFinished depends on it.
            workoutFinishTime = finishTime;
            interpolateLastTrait(distance, SystemClock.elapsedRealtime());
            saveCurrentResult();

            if (heartRateSource != null)
            {
                heartRateSource.removeHeartRateListener(heartRateListener);
                heartRateSource.removeStateListener(heartRateValueListener);
            }
            break;
        default:
            break;
        }
    }

    private static final int POLL_INTERVAL_MILLIS = 1000;

    private Thread timerThread = null;

    /**
     * Starts the one-second poll that drives TIME traits. It does nothing if the trait is not TIME
     * or if a poll thread already exists.
     */
    private boolean startTimer()
    {
        final Trait t;
        try
        {
            t = workout.get(traitIndex);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Shouldn't happen!");
            e.printStackTrace();

            return false;
        }

        if (t.getType() != Trait.TraitType.TIME)
        {
            return false;
        }

        if (timerThread != null)
        {
            // we're already running!
            return false;
        }

        // The loop only posts ticks. onTimerTick runs on the handler's thread, and the loop ends
        // once stopTimer nulls timerThread.
        timerThread = new Thread()
        {
            Runnable tickRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    onTimerTick();
                }
            };

            @Override
            public void run()
            {
                // This reads the field rather than a local, so stopTimer clearing the field ends
                // the loop after at most one more sleep.
                while (timerThread != null)
                {
                    handler.post(tickRunnable);

                    try
                    {
                        Thread.sleep(POLL_INTERVAL_MILLIS);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        };
        timerThread.start();

        return true;
    }

    private void stopTimer()
    {
        // The field is cleared before the interrupt so the woken loop sees null and exits.
        Thread t = timerThread;
        timerThread = null;
        if (t != null)
        {
            t.interrupt();
        }
    }

    /**
     * Called after each trait change. It switches the poll on or off to match the type of the new
     * trait.
     */
    private void updateTimer()
    {
        if (isLastTrait())
        {
            stopTimer();
            return;
        }
        final Trait t;
        try
        {
            t = workout.get(traitIndex);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Shouldn't happen!");
            e.printStackTrace();

            return;
        }
        if (t.getType() == Trait.TraitType.TIME)
        {
            startTimer();
        }
        else
        {
            stopTimer();
        }
    }

    /**
     * Once per second: saves the running result and advances when the TIME trait's duration has
     * been reached.
     */
    private synchronized void onTimerTick()
    {
        if (isFinished())
        {
            return;
        }

        final Trait t;
        try
        {
            t = workout.get(traitIndex);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Shouldn't happen!");
            e.printStackTrace();

            return;
        }
        if (t.getType() != Trait.TraitType.TIME)
        {
            Log.e(LOG_TAG, "I shouldn't be here");
            return;
        }
        // Recording the in-progress result every tick keeps results current even if the workout
        // ends mid-trait.
        saveCurrentResult();

        long now = SystemClock.elapsedRealtime();

        if (getTraitElapsedMillis() >= t.getTime())
        {
            advanceTraitByTime(t.getTime(), now);
            updateSplitTimes(now);
        }
    }

    /**
     * Reaching the second-last index marks the finish before the index moves onto the final slot.
     */
    protected synchronized void advanceTrait(long timestamp)
    {
        if (isSecondLastTrait())
        {
            markFinished(timestamp);
        }

        traitIndex++;

        // The new trait's elapsed time starts clean, so pauses from the earlier trait do not carry
        // over.
        lapPausedTime = 0;

        // notify observers of lap/trait completion
        lapNotifier.notifyLap(traitIndex);
        updateTimer();
    }

    /**
     * The trait is recorded at exactly its nominal duration. The excess time goes into the next
     * trait by moving timeBase back.
     */
    private synchronized void advanceTraitByTime(long traitTime, long timestamp)
    {
        setResult(traitIndex, getDistance(), UnitFormatter.speedFromDistanceTime(getDistance(), traitTime), traitTime);

        // Moves timeBase back so the overrun carries into the next trait. For example, with a
        // 60000 ms trait that reads 61000 ms at tick time, timeBase becomes now minus 1000.
        timeBase = timestamp - (getTraitElapsedMillis() - traitTime);
        distance = 0;
        advanceTrait(timeBase);
    }

    /**
     * Records the trait at its exact distance, then carries the overshoot distance and the time
     * since crossing into the next trait.
     */
    private synchronized void advanceTraitByDistance(double traveledDistance, double traitDistance, long timestamp)
    {
        double excess = traveledDistance - traitDistance; //distance from crossing moment to the gps fix

        // retroactively get the time in between positions when we crossed this trait, roughly
        long interpolatedTraitStartTime = estimateCrossingTime(excess, timestamp);

        // DEBUGGING
        System.out.println("timeNow: " + timestamp);
        System.out.println("interpolatedTraitStartTime: " + interpolatedTraitStartTime);

        // Trait time is the elapsed time minus the time spent running past the boundary.
        long traitTimeInterpolated = computeElapsed(timestamp) - (timestamp - interpolatedTraitStartTime);
        setResult(traitIndex, traitDistance, UnitFormatter.speedFromDistanceTime(traitDistance, traitTimeInterpolated), traitTimeInterpolated);

        timeBase = interpolatedTraitStartTime;
        // The overshoot metres become the starting distance of the next trait.
        distance = excess;

        advanceTrait(timeBase);
    }

    /**
     * We only have a coordinate before and after crossing the target distance. How do we figure out
     * what the total elapsed time was? Interpolate using the current speed.
     *
     * @param excessDistance the distance beyond the trait.
     */
    protected long estimateCrossingTime(double excessDistance, long timestamp)
    {
        // Converts the speed to metres per millisecond and steps back from timestamp by
        // excessDistance divided by that speed. For example, at 4 m/s (0.004 m/ms) with 8 m of
        // excess, the result is timestamp minus 2000.
        synchronized (this)
        {
            float speed = getSpeed(1);

            double trueCrossingTime;

            double speedInMsUnits = (double)speed / 1000;

            // With zero speed the crossing is taken as happening at timestamp, which avoids
            // dividing by zero.
            if (speedInMsUnits == 0)
            {
                trueCrossingTime = timestamp;
            }
            else
            {
                trueCrossingTime = (double)timestamp - (double)excessDistance / speedInMsUnits;
            }
            return Math.round(trueCrossingTime);
        }
    }

    /**
     * Active time in the current trait under each chrono state. Any other state yields 0.
     */
    private synchronized long computeElapsed(long now)
    {
        Long workoutTime = 0L;
        switch (stateMachine.getState())
        {
        case STARTED:
            // duration when in running state
            workoutTime = (now - timeBase - lapPausedTime);
            break;
        case STOPPED:
            // constant duration when stopped
            workoutTime = (stopRealtime - timeBase - lapPausedTime);
            break;
        case FINISHED:
            // duration before finished
            workoutTime = (finishTime - timeBase - lapPausedTime);
            break;
        default:
            break;
        }

        return workoutTime;
    }

    /**
     * Idempotent: only the first call stamps the finish and notifies listeners.
     */
    private synchronized void markFinished(long endTime)
    {
        if (isFinished())
        {
            return;
        }

        workoutFinishTime = endTime;
        pauseNotifier.notifyPause();

        if (!workout.isFree())
        {
            updates.postValue(new OneTimeEvent("ignore this"));
        }
    }

    // ******************* PUBLIC ******************

    /**
     * If the workout is not free, then this will represent the trait which has been completed.
     * @return returns the results of all the distance/time accumulations between laps
     */
    public synchronized List<WorkoutActivityResult> getResults()
    {
        return results;
    }

    /**
     * Returns true if the trait currently being run is the last one.
     * @return true if the current trait is the last.
     */
    public synchronized boolean isLastTrait()
    {
        // A non-free workout's last trait is size - 1. In a free workout, the index may reach
        // size.
        if (!workout.isFree())
        {
            return traitIndex == workout.size() - 1;
        }

        return traitIndex == workout.size();
    }

    public synchronized boolean isSecondLastTrait()
    {
        if (!workout.isFree())
        {
            return traitIndex == workout.size() - 2;
        }

        return traitIndex == workout.size() - 1;
    }

    public synchronized boolean isFinished()
    {
        return workoutFinishTime != 0;
    }

    // returns the distance metric of the workout
    public synchronized double getWorkoutDistanceDone()
    {
        if (isFinished())
        {
            return workout.getTotalDistance();
        }

        Double total = 0.0;

        // Adds the metric of each completed trait, then the progress within the current trait.
        for (int i = 0; i < traitIndex; i++)
        {
            total += workout.get(i).getMetric();
        }

        return total + getTraitDistance();
    }

    public synchronized double getDistance()
    {
        return distance;
    }

    /**
     * Returns 0 once finished, so workout.get is not called with an index past the end.
     */
    public synchronized double getTraitDistance()
    {
        if (isFinished())
        {
            return 0;
        }

        final Trait t = workout.get(traitIndex);
        Trait.TraitType traitType = t.getType();

        switch (traitType)
        {
        case DISTANCE_SPEED:
        case DISTANCE:
        case DISTANCE_TIME:
        case TIME_SPEED:
            return getDistance();
        // A TIME trait has no measured distance, so it is estimated from a fixed speed of 6.0 and
        // the elapsed time.
        case TIME:
            // estimated with a fixed speed
            return UnitFormatter.distanceFromSpeedTime(6.0, getTraitElapsedMillis());
        }

        return 0;
    }

    // returns the time milis from the start of the current trait, paused time excluded
    public synchronized long getTraitElapsedMillis()
    {
        return computeElapsed(SystemClock.elapsedRealtime());
    }

    public synchronized int getTraitElapsedSeconds()
    {
        return Long.valueOf(Long.valueOf(getTraitElapsedMillis()) / 1000).intValue();
    }

    // time milis from the last kilometre split, paused time excluded
    public synchronized long getKmElapsedMillis()
    {
        Long workoutTime = 0L;
        switch (stateMachine.getState())
        {
        case STARTED:
            // duration when in running state
            workoutTime = SystemClock.elapsedRealtime() - kmStartTime - kmPausedTime;
            break;
        case STOPPED:
            // constant duration when stopped
            workoutTime = (stopRealtime - kmStartTime - kmPausedTime);
            break;
        case FINISHED:
            // duration before finished
            workoutTime = (finishTime - kmStartTime - kmPausedTime);
            break;
        default:
            break;
        }

        return workoutTime;
    }

    public synchronized int getKmElapsedSeconds()
    {
        return Long.valueOf(Long.valueOf(getKmElapsedMillis()) / 1000).intValue();
    }

    public synchronized double getKmRemainder()
    {
        return this.getDistance() % 1000;
    }

    /**
     * Average speed in km/h since the last kilometre split, found by converting metres per second
     * with a factor of 3.6. If fewer than one whole second has elapsed, the divisor is 0.
     */
    public synchronized double getCurrentSpeed()
    {
        double secondsRemainder = Double.valueOf(getKmElapsedSeconds());
        return getKmRemainder() / secondsRemainder * 3.6;
    }

    /**
     * The breakdown uses miles
     * @return the miles completed since the last mile split
     */
    public synchronized double getFractionalDistance()
    {
        double miles = UnitFormatter.metersToMiles(getDistance());
        return miles % 1;
    }

    /**
     * The breakdown uses miles (1mi splits)
     * @return the time milis from the last mile split, paused time excluded
     */
    public synchronized long getFractionElapsedMillis()
    {
        Long workoutTime = 0L;
        switch (stateMachine.getState())
        {
        case STARTED:
            // duration when in running state
            workoutTime = SystemClock.elapsedRealtime() - fractionStartTime - fractionPausedTime;
            break;
        case STOPPED:
            // constant duration when stopped
            workoutTime = (stopRealtime - fractionStartTime - fractionPausedTime);
            break;
        case FINISHED:
            // duration before finished
            workoutTime = (finishTime - fractionStartTime - fractionPausedTime);
            break;
        default:
            break;
        }

        return workoutTime;
    }

    public synchronized int getFractionElapsedSeconds()
    {
        return Long.valueOf(Long.valueOf(getFractionElapsedMillis()) / 1000).intValue();
    }

    public double getFractionSpeed()
    {
        synchronized (this)
        {
            double miles = getFractionalDistance();

            double meters = UnitFormatter.milesToMeters(miles);

            int seconds = getFractionElapsedSeconds();

            // Metres per second times 3.6 gives km/h.
            return (meters / (double)seconds) * 3.6;
        }
    }

    // distance still to run in the current trait
    public synchronized double getRemainingDistance()
    {
        if (isFinished())
        {
            return 0;
        }

        final Trait t = workout.get(traitIndex);

        return t.getDistance() - getDistance();
    }

    public synchronized int getTraitIndex()
    {
        return traitIndex;
    }

    public synchronized int getHeartRate()
    {
        return heartRate;
    }

    public synchronized Workout getWorkout()
    {
        return workout;
    }

    /**
     * The kilometre total comes from getTotalDistance, combined with the weight given at
     * construction.
     */
    public synchronized int getCalories()
    {
        double kms = getTotalDistance() / 1000.0;
        double weight = userWeight;

        return UnitConverter.roundedScaledProduct(kms, weight);
    }

    // average speed over the current trait
    public synchronized double getTraitAverageSpeed()
    {
        double metersRemainder = getDistance();
        double millis = getTraitElapsedMillis();

        // Dividing metres by milliseconds and multiplying by 3600 gives km/h. For example, 1000 m
        // in 360000 ms gives 10.
        return metersRemainder / millis * 3600;
    }

    /**
     * to be called when the timing device needs to update us with its position
     * @param location the location as returned by the timing device
     * @return true if the update was accepted
     */
    @Override
    public boolean addLocation(Location location)
    {
        // The whole update runs under the lock, so the distance, the trait advance and the split
        // times change together.
        synchronized (this)
        {
            // Locations rejected by ChronoGps are ignored entirely, so nothing changes.
            if (!super.addLocation(location))
            {
                return false;
            }

            long jiffyNow = SystemClock.elapsedRealtime();

            // lastDistance is the increment computed by super.addLocation for this fix.
            distance = distance + lastDistance;     // update distance with last increment

            saveCurrentResult();

            if (!isFinished())
            {
                // update the current trait.
                final Trait t = workout.get(traitIndex);

                // Only non-TIME traits advance on distance here. TIME traits advance from
                // onTimerTick.
                if (t.getType() != Trait.TraitType.TIME)
                {
                    // time traits are advanced by the timer
                    if (distance >= t.getDistance())
                    {
                        // done with this trait
                        advanceTraitByDistance(distance, t.getDistance(), jiffyNow);
                    }
                }
            }

            updateSplitTimes(jiffyNow);

            // real-time position exported
            tickObservable.fireLocation();
        }

        return true;
    }

    // **************

    /**
     * To be called after updating distances and times.
     * @param jiffyNow the current elapsed realtime in milliseconds
     */
    protected void updateSplitTimes(long jiffyNow)
    {
        double remainingKmDist = getDistance() % 1000;
        double kmWithFrac = UnitFormatter.metersToMiles(getDistance());
        double remainingFracDist = kmWithFrac % 1;
        if (remainingKmDist < lastKmRemainder)
        {
            // Dates the split back by the overshoot past the boundary, estimated at the current
            // speed.
            kmStartTime = estimateCrossingTime(remainingKmDist, jiffyNow);
            kmPausedTime = 0;

            // notify a split was done
            timeNotifier.notifyTime();
        }

        if (remainingFracDist < lastFractionRemainder)
        {

            // The mile remainder is a fraction of a mile, while estimateCrossingTime treats its
            // argument as metres.
            fractionStartTime = estimateCrossingTime(remainingFracDist, jiffyNow);
            fractionPausedTime = 0;

            distanceNotifier.notifyDistance();
        }

        lastKmRemainder = remainingKmDist;
        lastFractionRemainder = remainingFracDist;
    }

    /**
     * Does nothing for free workouts, because results is only created for non-free ones.
     */
    protected synchronized void setResult(int traitIndex, double distance, double speed, long time)
    {
        if (!workout.isFree())
        {
            WorkoutActivityResult result = results.get(traitIndex);
            result.setDistanceDone(distance);
            result.setSpeedDone(speed);
            result.setTimeDone(time);
        }
    }

    private synchronized void saveCurrentResult()
    {
        if (!workout.isFree())
        {
            setResult(traitIndex, getDistance(), getTraitAverageSpeed(), getTraitElapsedMillis());
        }
    }

    /**
     * Interpolates and saves the results of the last partial trait when the workout ends.
     */
    private synchronized void interpolateLastTrait(double distance, long epoch)
    {
        if (workout.isFree() || !isLastTrait())
        {
            return;
        }

        double traveledDistance = distance;

        double thisTraitBase;

        try
        {
            // Uses the previous trait's distance as the base. At index 0 the get fails and the
            // method returns without saving.
            final Trait t = workout.get(traitIndex - 1);
            thisTraitBase = t.getDistance();
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Invalid trait index!!");

            return;
        }

        //distance from crossing moment to the gps fix
        double excess = traveledDistance - thisTraitBase;

        // retroactively get the time in between positions when we crossed this trait, roughly
        long interpolatedTraitStartTime = estimateCrossingTime(excess, epoch);

        // DEBUGGING
        System.out.println("timeNow: " + epoch);
        System.out.println("interpolatedTraitStartTime: " + interpolatedTraitStartTime);

        long traitTimeInterpolated = computeElapsed(epoch) - (epoch - interpolatedTraitStartTime);
        setResult(traitIndex, traveledDistance, UnitFormatter.speedFromDistanceTime(traveledDistance, traitTimeInterpolated), traitTimeInterpolated);
    }

    /**
     * Only a non-free workout gets one result per trait, pre-filled with zero progress and the
     * trait's activity ids.
     */
    public RaceTracker(Workout workout, double weight, HeartRateGattManager heartRateSource)
    {
        this();

        this.workout = workout;
        this.userWeight = weight;
        this.heartRateSource = heartRateSource;
        heartRateStats = new HeartRateStatistics();

        // initialise the results, according to the workout.
        if (!workout.isFree())
        {
            results = new ArrayList<>(workout.size());

            for (int i = 0; i < workout.size(); i++){

                Trait trait = workout.get(i);
                WorkoutActivityResult result = new WorkoutActivityResult();
                result.setId(-1L);
                result.setDistanceDone(0.0);
                result.setSpeedDone(0.0);
                result.setTimeDone(0L);
                result.setWactivityId(trait.getLocalActivityId());
                result.setWitemId(0L);
                result.setDeleted(false);
                result.setSync(false);
                result.setExternalId(0L);
                result.setWactivityExtId(trait.getExternalActivityId());
                result.setWitemExtId(0L);
                results.add(result);
            }
        }

        final int length = 15;
        new ArrayList<Float>(length);
        new ArrayList<Float>(length);

        // The Handler binds to the constructing thread's Looper, so ticks run there.
        handler = new Handler();

        if (heartRateSource != null)
        {
            heartRateSource.addStateListener(heartRateValueListener);
        }
    }

    private RaceTracker()
    {
        tickObservable = new ChronoGps.LocationNotifier();
        lapNotifier = new LapNotifier();
        timeNotifier = new TimeNotifier();
        distanceNotifier = new DistanceNotifier();
        pauseNotifier = new PauseNotifier();
    }
}
