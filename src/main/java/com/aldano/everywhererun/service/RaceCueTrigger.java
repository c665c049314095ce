/*
 * Turns RaceTracker, ChronoGps and location-service events, plus distance checks made on request,
 * into arrays of cue flags indexed by CueIndex. Each array goes to every non-null registered
 * CueListener. attachRace stores the tracker and subscribes the private listener fields, and it
 * must run before checkTriggers, which reads race. Each event listener builds a fresh array with
 * one flag set. checkTriggers can set several flags, using per-mark remainders and the last
 * forewarned trait kept between calls. The workout-end cue is sent with FLUSH; every other cue is
 * sent with ADD.
 */
package com.aldano.everywhererun.service;

import android.content.Context;
import android.os.SystemClock;

import app.units.UnitFormatter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.ChronoGps;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.settings.SettingsTTS;

import java.util.ArrayList;
import java.util.List;

/**
 * Listen to tracker state changes and Trigger cues
 * 1) Listener for tracker pause
 * 2) Listener for end workout
 * 3) Listener for new lap
 * 4) Provide interface for registering for Trigger at any time
 */
public class RaceCueTrigger {

    /**
     * Receivers get an array of length CueIndex.count and read each flag at the position given by
     * CueIndex.getIndex().
     */
    public interface CueListener{
        void onCues(boolean[] cueFlags, VoiceAnnouncer.SpeechMode speechMode);
    }

    /**
     * Each constant's index equals its ordinal, 0 through 14, so an array sized with count (15)
     * has a slot for every cue.
     */
    public enum CueIndex {
        SUM_UP_FLAG_INDEX(0), //unused
        PERSONAL_TRAINER_INDEX(1),
        TOTAL_INDEX(2),
        TRAIT_INDEX(3),
        LAST_LAP_INDEX(4),
        NEW_TRAIT_FOREWARNING_INDEX(5),
        NEW_TRAIT_INDEX(6),
        WORKOUT_END_FOREWARNING_INDEX(7),
        WORKOUT_END_INDEX(8),
        NEW_LAP_INDEX(9),
        START_WORKOUT_INDEX(10),
        PAUSE_WORKOUT_INDEX(11),
        RESUME_WORKOUT_INDEX(12),
        GPS_SIGNAL_LOST_INDEX(13),
        GPS_SIGNAL_REACQUIRED_INDEX(14);

        private final int index;
        public static final int count = CueIndex.values().length;

        CueIndex(int i) {
            index = i;
        }

        public int getIndex() {
            return index;
        }
    }

    private RaceTracker race;
    private RaceLocationService locationService;
    private Context appContext;
    private boolean useKm;
    /**
     * Each holds the total distance modulo one advice rate from the previous checkTriggers call. A
     * later remainder smaller than the stored one means a multiple of that rate was passed. All
     * start at 0, so the first call cannot raise these cues.
     */
    private double prevPersonalTrainerMark = 0, prevTotalMark = 0, prevTraitMark = 0, prevLastLapMark = 0;
    /**
     * Holds the elapsedRealtime of the last announced reacquisition. 0 means none has been
     * announced yet.
     */
    private long lastGpsFixTime = 0;

    public RaceCueTrigger(RaceLocationService locationService) {
        this.locationService = locationService;
        this.appContext = locationService.getApplicationContext();

        String distanceUnit = Settings.getDistanceUnit(this.appContext);
        // Only "KM", ignoring case, selects kilometres; any other value makes distances use miles.
        if(distanceUnit.equalsIgnoreCase("KM"))
            useKm = true;
        else
            useKm = false;

    }

    /**
     * A tracker pause is announced as the workout end, with FLUSH rather than the ADD used by the
     * other cues.
     */
    private RaceTracker.PauseListener workoutEndListener = new RaceTracker.PauseListener() {

        @Override
        public void onPause() {
            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.WORKOUT_END_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.FLUSH);
        }
    };

    /**
     * Both lap listeners are registered, but each returns at once in the wrong unit mode. The time
     * observer reports laps in km mode, and the distance observer (below) reports them in miles
     * mode.
     */
    private RaceTracker.TimeListener newLapKmListener = new RaceTracker.TimeListener() {

        @Override
        public void onTime() {

            if(!useKm)
                return;

            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.NEW_LAP_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);

        }
    };

    private RaceTracker.DistanceListener newLapMileListener = new RaceTracker.DistanceListener() {

        @Override
        public void onDistance() {

            if(useKm)
                return;

            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.NEW_LAP_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);
        }
    };

    /**
     * Holds the index of the last trait given a forewarning. Checks require a strictly greater
     * index, so each trait is forewarned at most once, and the starting value of -1 lets trait 0
     * qualify.
     */
    private int lastForewarnedTrait = -1;

    /**
     * The lap number is ignored; the speech side reads the current trait from the tracker.
     */
    private RaceTracker.LapListener newTraitListener = new RaceTracker.LapListener() {

        @Override
        public void onLap(int lap) {
            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.NEW_TRAIT_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);
        }
    };

    /**
     * Raises the cue flags for the distance marks crossed since the last check
     * and for an upcoming new trait, then dispatches them.
     */
    public void checkTriggers() {

        boolean[] cueFlags = new boolean[CueIndex.count];

        double totalDistanceMetres = race.getTotalDistance();
        // Rates are compared in the user's unit, so metres are converted to km or miles first.
        double totalDistanceUnits = useKm ? totalDistanceMetres/1000 : UnitFormatter.metersToMiles(totalDistanceMetres);

        // Example with a rate of 1: distance 0.98 then 1.02 gives remainders 0.98 then 0.02, and
        // the drop raises the flag. A rate of 0 makes the remainder NaN, and NaN compares false,
        // so that cue is never raised.
        double remainder = totalDistanceUnits % SettingsTTS.getBasicVocalAdviceRate(appContext);
        if(remainder < prevPersonalTrainerMark) {
            cueFlags[CueIndex.PERSONAL_TRAINER_INDEX.getIndex()] = true;
        }
        prevPersonalTrainerMark = remainder;

        remainder = totalDistanceUnits % SettingsTTS.getTotalVocalAdviceRate(appContext);
        if(remainder < prevTotalMark) {
            cueFlags[CueIndex.TOTAL_INDEX.getIndex()] = true;
        }
        prevTotalMark = remainder;

        remainder = totalDistanceUnits % SettingsTTS.getTraitVocalAdviceRate(appContext);
        if(remainder < prevTraitMark) {
            cueFlags[CueIndex.TRAIT_INDEX.getIndex()] = true;
        }
        prevTraitMark = remainder;

        remainder = totalDistanceUnits % SettingsTTS.getLastLapVocalAdviceRate(appContext);
        if(remainder < prevLastLapMark) {
            cueFlags[CueIndex.LAST_LAP_INDEX.getIndex()] = true;
        }
        prevLastLapMark = remainder;

        //check for New Trait Forewarning
        //but only if not last trait

        if(!race.isLastTrait()) {

            // The forewarning is based on the planned length of the current trait.
            int traitIndex = race.getTraitIndex();

            Workout workout = race.getWorkout();
            Trait currentTrait = workout.get(traitIndex);
            int seconds = (int) (currentTrait.getTime() / 1000L);
            double metres = currentTrait.getDistance();
            double km = useKm ? metres / 1000 : UnitFormatter.metersToMiles(metres);

            if(currentTrait.getType() == Trait.TraitType.TIME) {

                // Only timed traits longer than 30 s are forewarned, once fewer than 30 s remain.
                // Example: a 120 s trait with 95 s elapsed has 25 s left, which raises the flag.
                if (seconds > 30 && seconds - race.getTraitElapsedSeconds() < 30 && traitIndex > lastForewarnedTrait) {
                    cueFlags[CueIndex.NEW_TRAIT_FOREWARNING_INDEX.getIndex()] = true;
                    lastForewarnedTrait = traitIndex;
                }

            } else if  (km > .1) {
                double remainingMetres = race.getRemainingDistance();
                if ((useKm ? remainingMetres / 1000 : UnitFormatter.metersToMiles(remainingMetres)) < .1 && traitIndex > lastForewarnedTrait) {
                    cueFlags[CueIndex.NEW_TRAIT_FOREWARNING_INDEX.getIndex()] = true;
                    lastForewarnedTrait = traitIndex;
                }
            }

        }

        //Check to see if there is anything to send
        for(int i = 1; i < cueFlags.length; i++) {
            if(cueFlags[i]) {
                dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);
                break;
            }
        }

    }

    private ChronoGps.StartListener startWorkoutListener = new ChronoGps.StartListener() {

        @Override
        public void onStart() {

            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.START_WORKOUT_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);
        }
    };

    private ChronoGps.StopListener pauseWorkoutListener = new ChronoGps.StopListener() {

        @Override
        public void onStop() {
            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.PAUSE_WORKOUT_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);
        }
    };

    private ChronoGps.ResumeListener resumeWorkoutListener = new ChronoGps.ResumeListener() {

        @Override
        public void onResume() {
            boolean[] cueFlags = new boolean[CueIndex.count];
            cueFlags[CueIndex.RESUME_WORKOUT_INDEX.getIndex()] = true;

            dispatchCues(cueFlags, VoiceAnnouncer.SpeechMode.ADD);
        }
    };

    /**
     * State 1 (lost) is announced only while the fix is stale, and it leaves lastGpsFixTime
     * unchanged. State 2 (acquired) is always announced the first time. After that it is announced
     * only once the last announced reacquisition is stale, and the time is then reset. Other
     * states are ignored.
     */
    private RaceLocationService.StateObserver gpsStatusListener = new RaceLocationService.StateObserver() {
        @Override
        public void onState(int state) {
            switch (state) {
                case 1: // signal lost
                    if (!isGpsFixStale())
                        return;

                    boolean[] flags = new boolean[CueIndex.count];
                    flags[CueIndex.GPS_SIGNAL_LOST_INDEX.getIndex()] = true;

                    dispatchCues(flags, VoiceAnnouncer.SpeechMode.ADD);
                    break;
                case 2: // signal acquired
                    if (lastGpsFixTime == 0) {
                        lastGpsFixTime = SystemClock.elapsedRealtime();
                    } else {
                        if (!isGpsFixStale())
                            return;

                        lastGpsFixTime = SystemClock.elapsedRealtime();
                    }

                    flags = new boolean[CueIndex.count];
                    flags[CueIndex.GPS_SIGNAL_REACQUIRED_INDEX.getIndex()] = true;

                    dispatchCues(flags, VoiceAnnouncer.SpeechMode.ADD);
                    break;
            }
        }

    };

    /**
     * A fix is stale when no reacquisition has been recorded or when 600000 ms (10 minutes) have
     * passed since the last one.
     */
    private boolean isGpsFixStale() {
        return lastGpsFixTime == 0
                || SystemClock.elapsedRealtime() - lastGpsFixTime >= 600000L;
    }


    /**
     * Stores the tracker for checkTriggers and registers every listener field. Those fields are
     * initialised with the instance, so none is null here.
     */
    public void attachRace(RaceTracker race) {

        this.race = race;

        race.addPauseObserver(workoutEndListener);
        race.addTimeObserver(newLapKmListener);
        race.addDistanceObserver(newLapMileListener);
        race.addLapObserver(newTraitListener);
        race.addStartListener(startWorkoutListener);
        race.addStopListener(pauseWorkoutListener);
        race.addResumeListener(resumeWorkoutListener);
        locationService.addStateObserver(gpsStatusListener);
    }

    private List<CueListener> cueListeners = new ArrayList<CueListener>();

    /**
     * A listener already present, by equals, is not added a second time.
     */
    public void addCueListener(CueListener cueListener) {

        if(cueListeners.contains(cueListener))
            return;

        cueListeners.add(cueListener);
    }

    public void removeCueListener(CueListener cueListener) {
        cueListeners.remove(cueListener);
    }

    /**
     * The same array object is passed to each listener in registration order.
     */
    private void dispatchCues(boolean[] cueFlags, VoiceAnnouncer.SpeechMode speechMode) {

        for(CueListener cl : cueListeners) {
            if(cl != null)
                cl.onCues(cueFlags, speechMode);
        }

    }

}
