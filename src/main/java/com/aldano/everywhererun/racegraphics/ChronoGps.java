/*
 * Times a run and turns a stream of GPS fixes into distance, speed and altitude statistics. A
 * ChronoStateMachine drives the lifecycle: start(), stop(), resume() and finish() dispatch
 * actions, and the resulting transitions come back through onStateChanged, which records monotonic
 * timestamps and fires the start, stop and resume notifiers. addLocation accepts fixes only while
 * STARTED, smooths them with a Kalman filter, and updates the running totals, extremes and
 * recent-speed window that the getters read. The statistics fields are read and written under the
 * object's monitor, and start() is what attaches the listener that lets transitions update this
 * object.
 */
package com.aldano.everywhererun.racegraphics;

import android.location.Location;
import android.os.SystemClock;

import com.aldano.everywhererun.service.LocationKalmanFilter;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class ChronoGps {
    /**
     * Holds at most the 30 most recent speeds in km/h, oldest first; it is created at the first
     * accepted fix, so null means no fix has been accepted yet.
     */
    protected LinkedList<Double> recentSpeeds;
    protected ChronoStateMachine stateMachine;
    protected long startWallTime = 0; //Wall clock time at which the chrono was first started.
    protected long startRealtime = 0; //ms since system bootup when the chrono was first started. Avoids problems caused by GPS time.
    protected long stopRealtime = 0; //ms since system bootup when STOP was invoked. Avoids problems caused by GPS time.
    /**
     * Copy of stopRealtime taken on FINISHED, so elapsed time in that state stays at the moment of
     * the last stop.
     */
    protected long finishTime = 0;

    protected long totalIntervalTime; //ms between consecutive fixes, accumulated
    protected float totalDistance; //m. From first start, accumulated. Updated through location.
    protected long lastInterval; //ms. Time passed between the current and the previous fix.
    /**
     * Metres between the current and the previous fix; addLocation resets it to 0 on every call,
     * so it stays 0 when a fix is rejected or is the first one.
     */
    protected float lastDistance = 0;
    protected float lastSpeed; //m covered between the last two fixes
    protected MyLocation lastLocation; //Previous fix

    /**
     * Extremes start at negative and positive infinity (see the default constructor), so the first
     * sample replaces them.
     */
    protected double maxSpeed;
    protected double minSpeed;
    protected double maxAltitude;
    protected double minAltitude;

    /**
     * Despite its name, it is fed the fix timestamp minus the current wall-clock time (see
     * addLocation), and getAverageInterval returns that mean.
     */
    protected IntervalAverager intervalAverager;
    /**
     * Total ms spent between a STOP and the following resume; getElapsedMillis subtracts it so
     * paused time is not counted.
     */
    protected long pausedDuration = 0; //ms

    /**
     * Reset on every STOP, so smoothing never spans a pause.
     */
    protected LocationKalmanFilter locationFilter = new LocationKalmanFilter(3.0);

    /**
     * Counters and timestamps start at zero, no previous fix exists, and the extremes start at
     * infinities so any real sample replaces them.
     */
    public ChronoGps() {
        this(new ChronoStateMachine(), 0, 0, 0, 0, 0, 0, 0, 0, 0, null,
                Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
                new IntervalAverager());
    }

    /**
     * Forwards state machine transitions to onStateChanged; it is registered by start().
     */
    private ChronoStateMachine.StateListener stateListener = new ChronoStateMachine.StateListener() {
        @Override
        public void onStateChanged(ChronoStateMachine.State newState, ChronoStateMachine.State prevState) {
            ChronoGps.this.onStateChanged(newState, prevState);
        }
    };

    /**
     * A zero startRealtime marks the first STARTED, which stamps the start times and fires start
     * listeners; any later STARTED is a resume and adds the stopped span, e.g. stopped at 100000
     * ms and resumed at 130000 ms adds 30000 ms to pausedDuration.
     */
    protected synchronized void onStateChanged(ChronoStateMachine.State stateTo,
                                               ChronoStateMachine.State stateFrom) {

        switch (stateTo) {
            case STARTED:
                if (startRealtime == 0) {
                    startRealtime = SystemClock.elapsedRealtime();
                    startWallTime = System.currentTimeMillis();
                    startNotifier.fireStart();
                } else {
                    pausedDuration += SystemClock.elapsedRealtime() - stopRealtime;
                    resumeNotifier.fireResume();
                }
                break;
            case STOPPED:
                // Clearing the previous fix makes the next accepted fix a first fix, so the
                // distance walked during a pause is never added to totalDistance.
                lastLocation = null;
                stopRealtime = SystemClock.elapsedRealtime();
                locationFilter.reset();
                stopNotifier.fireStop();
                break;
            case FINISHED:
                finishTime = stopRealtime;
                break;
            default:
                break;
        }
    }

    public synchronized ChronoStateMachine.State getState() {
        return stateMachine.getState();
    }

    public void addStateListener(ChronoStateMachine.StateListener stateListener) {
        stateMachine.addListener(stateListener);
    }

    /**
     * Returns the mean of the recent-speed window in km/h, or 0 when no fix has been accepted or
     * the chrono is not running; the list is never empty once created, because it is filled right
     * after creation.
     */
    public float getRecentAverageSpeed() {
        synchronized (this) {

            if (recentSpeeds == null)
                return 0;

            if (stateMachine.getState() != ChronoStateMachine.State.STARTED)
                return 0;

            float speed = 0;

            for (int i = 0; i < recentSpeeds.size(); i++) {
                speed += recentSpeeds.get(i);
            }

            speed /= recentSpeeds.size();
            return speed; /* km/h */
        }
    }

    public synchronized MyLocation getLastLocation() {
        return lastLocation;
    }

    public synchronized double getMaxAltitude() {
        return maxAltitude;
    }

    public synchronized double getMaxSpeed() {
        return maxSpeed;
    }

    public synchronized double getMinAltitude() {
        return minAltitude;
    }

    public synchronized double getMinSpeed() {
        return minSpeed;
    }

    public synchronized long getAverageInterval() {
        return intervalAverager.getAverage();
    }

    public synchronized long getStartWallTime() {
        return startWallTime;
    }

    public synchronized double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Divides metres by whole elapsed seconds to get m/s, then multiplies by 3.6 for km/h, e.g.
     * 1000 m in 250 s gives 4 m/s, reported as 14.4 km/h.
     */
    public double getAverageSpeed() {
        synchronized (this) {
            final double averageSpeed = (double) totalDistance / getElapsedSeconds();
            return averageSpeed * 3.6;
        }
    }

    public synchronized int getElapsedSeconds() {
        // Integer division truncates, so 59999 ms counts as 59 s.
        final int elapsedSeconds = (int) (getElapsedMillis() / 1000);
        return elapsedSeconds;
    }

    /**
     * Elapsed time is the end mark minus the start minus paused time; the end mark is "now" while
     * STARTED, the last stop while STOPPED and finishTime once FINISHED, e.g. start 10000, now
     * 70000, paused 15000 gives 45000 ms; any other state returns 0.
     */
    public synchronized long getElapsedMillis() {
        // This local shadows the field of the same name; the field itself is never changed here.
        long stopRealtime = 0;
        ChronoStateMachine.State state = stateMachine.getState();
        switch (state) {
            case STARTED:
                stopRealtime = SystemClock.elapsedRealtime();
                return stopRealtime - this.startRealtime - this.pausedDuration;
            case STOPPED:
                stopRealtime = this.stopRealtime;
                return stopRealtime - this.startRealtime - this.pausedDuration;
            case FINISHED:
                stopRealtime = this.finishTime;
                return stopRealtime - this.startRealtime - this.pausedDuration;
            default:
                break;
        }
        return 0;
    }

    public synchronized void resume() {
        stateMachine.dispatch(ChronoStateMachine.Action.RESUME);
    }

    public synchronized void start() {
        // The listener is attached before START is dispatched so that the start transition itself
        // reaches onStateChanged.
        stateMachine.addListener(stateListener);
        stateMachine.dispatch(ChronoStateMachine.Action.START);
    }

    public synchronized void stop() {
        stateMachine.dispatch(ChronoStateMachine.Action.STOP);
    }

    private ChronoGps(ChronoStateMachine stateMachine, long startWallTime, long startRealtime, long stopRealtime, long finishTime,
                      long pausedDuration, long totalIntervalTime, float totalDistance, long lastInterval, float lastSpeed,
                      MyLocation lastLocation, double maxSpeed, double minSpeed, double maxAltitude, double minAltitude,
                      IntervalAverager intervalAverager) {
        this.stateMachine = stateMachine;
        this.startWallTime = startWallTime;
        this.startRealtime = startRealtime;
        this.stopRealtime = stopRealtime;
        this.finishTime = finishTime;
        this.pausedDuration = pausedDuration;
        this.totalIntervalTime = totalIntervalTime;
        this.totalDistance = totalDistance;
        this.lastInterval = lastInterval;
        this.lastSpeed = lastSpeed;
        this.lastLocation = lastLocation;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.maxAltitude = maxAltitude;
        this.minAltitude = minAltitude;
        this.intervalAverager = intervalAverager;
    }

    public boolean hasStateListener(ChronoStateMachine.StateListener stateListener) {
        return stateMachine.hasListener(stateListener);
    }

    public synchronized long getPausedDuration() {
        return pausedDuration;
    }

    public void removeStateListener(ChronoStateMachine.StateListener stateListener) {
        stateMachine.removeListener(stateListener);
    }

    public synchronized void finish() {
        stateMachine.dispatch(ChronoStateMachine.Action.FINISH);
    }

    /**
     * Returns true only when the fix was accepted: the chrono must be STARTED, the filter must
     * yield a fix, and its timestamp must differ from the previous fix. An accepted fix updates
     * distance, segment speed, extremes and the speed window, then notifies location observers.
     */
    public synchronized boolean addLocation(Location location) {
        lastDistance = 0;
        if (stateMachine.getState() != ChronoStateMachine.State.STARTED)
            return false;

        // A null result from the filter means the fix is dropped and nothing is updated.
        Location filtered = locationFilter.filter(location);
        if (filtered == null)
            return false;
        MyLocation newLocation = new MyLocation(filtered, intervalAverager);
        if (lastLocation != null) {
            // Fixes with the same timestamp as the previous one are discarded, which also prevents
            // a zero lastInterval from this pair.
            if (filtered.getTime() == lastLocation.getTime()) {
                System.out.println("Stesso location del predente! eliminato!");
                return false;
            }
            intervalAverager.addSample(filtered.getTime() - System.currentTimeMillis());
            lastDistance = filtered.distanceTo(lastLocation);
            totalDistance += lastDistance;
            // Segment fields describe only the last two fixes; getSpeed divides lastSpeed (metres)
            // by lastInterval (ms).
            totalIntervalTime += filtered.getTime() - lastLocation.getTime();
            lastSpeed = lastDistance;
            lastInterval = filtered.getTime() - lastLocation.getTime();
        } else {
            // On a first fix no distance is added and the segment fields keep their earlier
            // values, so getSpeed below reports the last segment recorded before the stop.
            newLocation.setFirstFix(true);
        }
        lastLocation = newLocation;
        // Speed is taken in km/h after the segment fields are updated, so it reflects the segment
        // that has just ended.
        double vel = getSpeed(2);

        maxSpeed = Math.max(maxSpeed, vel);
        // Zero speeds are left out of the minimum, so standing still or a first fix of the run
        // never sets it to 0.
        if (vel != 0.0)
            minSpeed = Math.min(minSpeed, vel);

        final double altitude = filtered.getAltitude();

        maxAltitude = Math.max(maxAltitude, altitude);
        minAltitude = Math.min(minAltitude, altitude);

        if (recentSpeeds == null) {
            recentSpeeds = new LinkedList<Double>();
        }

        // Dropping the oldest entry before adding caps the window at 30 samples.
        if (recentSpeeds.size() >= 30) {
            recentSpeeds.poll();
        }
        recentSpeeds.add(vel); //vel is km/h

        locationNotifier.fireLocation();
        return true;
    }

    //if type == 1 then return the value in m/sec, if type == 2 then return the value in km/h
    public synchronized float getSpeed(int type) {
        // Returns 0 unless running with a nonzero segment; otherwise metres over seconds, e.g. 12
        // m over 4000 ms gives 3 m/s for type 1 and 10.8 km/h for type 2; any other type returns
        // 0.
        if (stateMachine.getState() != ChronoStateMachine.State.STARTED)
            return 0;

        if (lastSpeed == 0 || lastInterval == 0)
            return 0;

        float retVal = lastSpeed / ((float) lastInterval / 1000);
        if (type == 1) {
            return retVal;
        }
        if (type == 2) {
            return retVal * (3600f / 1000);
        }
        return 0;
    }

    /**
     * Observable only notifies after setChanged(), so every fire method sets the flag first.
     */
    private static class StartNotifier extends Observable {
        private void fireStart() {
            this.setChanged();
            this.notifyObservers();
        }
    }

    private StartNotifier startNotifier = new StartNotifier();

    /**
     * Adapts Observer.update to a no-argument onStart callback; the notification data is ignored.
     */
    public abstract static class StartListener implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            onStart();
        }

        public abstract void onStart();
    }

    /**
     * Start listeners fire only on the first STARTED, never on resumes.
     */
    public void addStartListener(StartListener listener) {
        startNotifier.addObserver(listener);
    }


    private static class StopNotifier extends Observable {
        private void fireStop() {
            this.setChanged();
            this.notifyObservers();
        }
    }

    private StopNotifier stopNotifier = new StopNotifier();

    public abstract static class StopListener implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            onStop();
        }

        public abstract void onStop();
    }

    /**
     * Stop listeners fire on every transition to STOPPED, after the previous fix and the filter
     * have been cleared.
     */
    public void addStopListener(StopListener listener) {
        stopNotifier.addObserver(listener);
    }


    private static class ResumeNotifier extends Observable {
        private void fireResume() {
            this.setChanged();
            this.notifyObservers();
        }
    }

    private ResumeNotifier resumeNotifier = new ResumeNotifier();

    public abstract static class ResumeListener implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            onResume();
        }

        public abstract void onResume();
    }

    /**
     * Resume listeners fire on every STARTED after the first, once the paused span has been added.
     */
    public void addResumeListener(ResumeListener listener) {
        resumeNotifier.addObserver(listener);
    }

    /**
     * Fired at the end of each accepted addLocation call.
     */
    protected static class LocationNotifier extends Observable {
        protected void fireLocation() {
            this.setChanged();
            this.notifyObservers();
        }
    }

    private LocationNotifier locationNotifier = new LocationNotifier();

    public abstract static class LocationListener2 implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            onLocation();
        }

        public abstract void onLocation();
    }

    /**
     * Integer mean of the samples: 0 with no samples, otherwise truncated, e.g. samples -1000 and
     * -2000 give -1500.
     */
    protected static class IntervalAverager {

        private long total = 0L;
        private int count = 0;

        public IntervalAverager() {
        }

        public void addSample(long sample) {
            total += sample;
            count++;
        }

        public long getAverage() {
            if (count == 0) {
                return 0;
            } else {
                return total / count;
            }
        }

    }

    /**
     * Copy of a filtered fix plus a flag that marks the first fix after a start or resume.
     */
    public static class MyLocation extends Location {

        private boolean firstFix = false;

        public MyLocation(Location location, IntervalAverager avg) {
            super(location);
        }

        public boolean getFirstFix() {
            return firstFix;
        }

        public void setFirstFix(boolean firstFix) {
            this.firstFix = firstFix;
        }

    }
}
