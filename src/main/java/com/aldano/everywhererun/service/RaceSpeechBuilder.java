/*
 * Builds one string of text for speech from a cue-flag array indexed by RaceCueTrigger.CueIndex.
 * It reads live values from the RaceTracker, the workout's traits, and user preferences in
 * Settings and SettingsTTS. buildSpeech checks the flags in a fixed order: workout end,
 * forewarning, new trait, new lap, coach cue, totals, trait, last lap, start, pause, resume, then
 * GPS. The spoken order therefore follows that sequence, and each section ends with ",,,, " as a
 * separator. Private helpers turn distances, speeds, paces and traits into phrases. Below 1000 m
 * in km mode they switch to metres, and they choose speed or pace wording from the speed-unit
 * setting.
 */
package com.aldano.everywhererun.service;

import android.content.Context;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.RaceTracker;
import com.aldano.everywhererun.racegraphics.RemainingDistanceCalculator;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.settings.SettingsTTS;

public class RaceSpeechBuilder {

    private Context appContext;
    /**
     * This is the app's own UnitFormatter instance, separate from the static
     * app.units.UnitFormatter used for mile conversion.
     */
    private UnitFormatter formatter;

    public RaceSpeechBuilder(Context appContext){

        this.appContext = appContext;
        formatter = new com.aldano.everywhererun.UnitFormatter(this.appContext);
    }

    private String ttsNewLapText() {
        return Settings.buildSingularUnitText(appContext, R.string.tts_new_lap,
                R.string.tts_new_lap_female, true, true);
    }

    /**
     * @return the text to be spoken for the raised cue flags
     */
    public String buildSpeech(RaceTracker race, RemainingDistanceCalculator calculator, boolean[] cueFlags) {

        // These values are read once and shared by every section below.
        Workout w = race.getWorkout();
        int traitIndex = race.getTraitIndex();
        int totalSeconds = race.getElapsedSeconds();
        double totalMetres = race.getTotalDistance();
        String distanceUnitPlural = formatter.getDistanceUnitLabel("PLURAL");

        StringBuilder ttsBuffer = new StringBuilder();

        //CHECK FOR ANNOUNCEMENTS

        if(!w.isFree() && cueFlags[RaceCueTrigger.CueIndex.WORKOUT_END_INDEX.getIndex()]) {

            String workoutEndText = appContext.getString(R.string.tts_workout_end);
            ttsBuffer.append(workoutEndText);
            ttsBuffer.append(",,,, ");
        }

        // isSecondLastTrait chooses the end-of-workout wording, because the next trait is the
        // last. The figure 30 matches the 30-second threshold RaceCueTrigger uses to raise this
        // flag.
        if(!w.isFree() && cueFlags[RaceCueTrigger.CueIndex.NEW_TRAIT_FOREWARNING_INDEX.getIndex()] && !race.isLastTrait()) {
            Trait currentTrait = w.get(traitIndex);

            if(currentTrait.getType() == Trait.TraitType.TIME){
                int newTraitForewarningResId = !race.isSecondLastTrait() ? R.string.tts_new_trait_forewarning_time : R.string.tts_end_workout_forewarning_time;
                String newTraitForewarningText = appContext.getString(newTraitForewarningResId, String.valueOf(30));
                ttsBuffer.append(newTraitForewarningText);
                ttsBuffer.append(",,,, ");
            } else {

                // This is the 0.1-unit threshold RaceCueTrigger uses for distance forewarnings,
                // expressed in metres: 100 in km mode, or 0.1 mile converted to metres.
                double forewarningDistMeters = (Settings.getDistanceUnit(appContext).equals("KM")) ? 0.1 * 1000 : app.units.UnitFormatter.milesToMeters(0.1);
                int newTraitForewarningResId = !race.isSecondLastTrait() ? R.string.tts_new_trait_forewarning_distance : R.string.tts_end_workout_forewarning_distance;

                if (Settings.getDistanceUnit(appContext).equals("KM")) {

                    String appropriateDistance = formatter.formatDistanceAuto(forewarningDistMeters);
                    // In km mode the distance is spoken as metres, with the plural form chosen for
                    // (int) 100.
                    String newTraitForewarningText = appContext.getString(newTraitForewarningResId, appropriateDistance, appContext.getResources().getQuantityString(R.plurals.meters, (int)forewarningDistMeters));
                    ttsBuffer.append(newTraitForewarningText);
                    ttsBuffer.append(",,,, ");

                } else {
                    // In miles mode the converted 0.1 mile is formatted back into the user's unit
                    // and spoken with the plural unit label.
                    String newTraitForewarningText = appContext.getString(newTraitForewarningResId, UnitFormatter.toSpokenNumber(formatter.formatDistance(forewarningDistMeters), appContext), distanceUnitPlural);
                    ttsBuffer.append(newTraitForewarningText);
                    ttsBuffer.append(",,,, ");
                }

            }

        }

        if(!w.isFree() && cueFlags[RaceCueTrigger.CueIndex.NEW_TRAIT_INDEX.getIndex()] && !race.isLastTrait()) {

            // This lookup only serves to report the workout and its traits through CrashReporter
            // when traitIndex is out of range. The lookup after the try runs in either case.
            try {
                Trait currentTrait = w.get(traitIndex);
            } catch (IndexOutOfBoundsException ex){

                try {
                    String reportString = w.toString() + " --- [ ";
                    for(Trait t : w) {
                        reportString += t.toString() + " - ";
                    }
                    reportString += " ]";
                    CrashReporter.logError(reportString, ex);
                } catch (Exception e) {
                    ex.printStackTrace();
                }
            }

            Trait currentTrait = w.get(traitIndex);
            Trait.TraitType newTraitType = currentTrait.getType();
            String newTraitText = appContext.getString(R.string.tts_new_trait, traitText(newTraitType, currentTrait));
            ttsBuffer.append(newTraitText);
            ttsBuffer.append(",,,, ");

            String comment = currentTrait.getComment();
            // The optional trait comment is spoken only when it is non-null and non-empty.
            if(comment != null && comment.length() > 0) {
                String newTraitCommentText = appContext.getString(R.string.tts_new_trait_comment, comment);
                ttsBuffer.append(newTraitCommentText);
                ttsBuffer.append(",,,, ");
            }
        }

        // Both the flag and the new-lap setting are required.
        if(cueFlags[RaceCueTrigger.CueIndex.NEW_LAP_INDEX.getIndex()] && SettingsTTS.isLastLapNewLapEnabled(appContext)) {
            ttsBuffer.append(ttsNewLapText());
            ttsBuffer.append(",,,, ");
        }

        //Announce Basic Cues
        if(cueFlags[RaceCueTrigger.CueIndex.PERSONAL_TRAINER_INDEX.getIndex()]
                && SettingsTTS.isBasicVocalEnabled(appContext)
                && !w.isFree()
                && !race.isLastTrait()) {

            Trait currentTrait = w.get(traitIndex);
            Trait.TraitType newTraitType = currentTrait.getType();

            // Coach cues apply only to traits that are neither TIME nor DISTANCE, the types
            // traitText announces with a target speed or pace.
            if(SettingsTTS.isBasicCoachCuesEnabled(appContext) && newTraitType != Trait.TraitType.TIME
                    && newTraitType != Trait.TraitType.DISTANCE) {
                if("SPEED".equals(Settings.getSpeedUnit(appContext))){
                    // The remaining distance is negated before the check. A negative remaining
                    // distance becomes a positive distanceForward, which speedCueText answers with
                    // slow-down phrases; a positive one leads to speed-up phrases.
                    ttsBuffer.append(speedCueText(-calculator.getRemainingDistance(), 0.5, 1.0));
                } else { //We'll assume its pace
                    // The trait's target speed and the trait's average speed are both converted to
                    // pace before being compared.
                    double currentTraitSpeed = UnitFormatter.toPaceOrSpeedValue(currentTrait.getSpeedKmH(), "PACE", 6039.0, appContext);
                    double averageSpeed = UnitFormatter.toPaceOrSpeedValue(race.getTraitAverageSpeed(), "PACE", 6039.0, appContext);
                    ttsBuffer.append(paceCueText(currentTraitSpeed, averageSpeed));
                }

                ttsBuffer.append(",,,, ");
            }
        }

        //TOTAL ANNOUNCEMENTS
        if(cueFlags[RaceCueTrigger.CueIndex.TOTAL_INDEX.getIndex()] && SettingsTTS.isTotalAnyEnabled(appContext)) {

            // The leading ", " separates the totals section from any text before it.
            ttsBuffer.append(", ");
            String totalText = appContext.getString(R.string.total);
            ttsBuffer.append(totalText);

            if(SettingsTTS.isTotalTimeEnabled(appContext)) {
                ttsBuffer.append(", ");
                String totalTimeText = UnitFormatter.formatDuration(totalSeconds, appContext);
                ttsBuffer.append(totalTimeText);
            }

            if(SettingsTTS.isTotalDistanceEnabled(appContext)) {
                ttsBuffer.append(", ");
                String totalDistanceText = distanceText(totalMetres);
                ttsBuffer.append(totalDistanceText);
                ttsBuffer.append(" ");
            }

            if(SettingsTTS.isTotalSpeedEnabled(appContext)) {
                ttsBuffer.append(", ");
                String currentSpeedPaceText = formatter.formatPace(race.getAverageSpeed(), "0.00", null);
                String speedPaceText = speedOrPaceText(currentSpeedPaceText);
                ttsBuffer.append(speedPaceText);
            }

            if(!w.isFree()) {
                if(SettingsTTS.isTotalWorkoutProgressEnabled(appContext)) {
                    ttsBuffer.append(", ");

                    String totalWorkoutProgressText;

                    // Once the last trait is reached, a completed-workout phrase replaces the
                    // percentage.
                    if(race.isLastTrait()) {
                        totalWorkoutProgressText = appContext.getString(R.string.tts_total_ended_workout_percentage_of_completion);
                        ttsBuffer.append(totalWorkoutProgressText);

                    } else {
                        double workoutTotalDistMetres = w.getTotalDistance();
                        // The percentage is done distance divided by one hundredth of the workout
                        // total. Example: total 5000 m and 1250 m done gives 1250 / 50 = 25, which
                        // is spoken as 25.
                        double percentageOfCompletion = race.getWorkoutDistanceDone()/(workoutTotalDistMetres/100);
                        totalWorkoutProgressText = appContext.getString(R.string.tts_total_workout_percentage_of_completion, Math.round(percentageOfCompletion));
                        ttsBuffer.append(totalWorkoutProgressText);
                    }
                }
            }

            ttsBuffer.append(",,,, ");
        }

        //TRAIT ANNOUNCEMENTS

        if(cueFlags[RaceCueTrigger.CueIndex.TRAIT_INDEX.getIndex()] && SettingsTTS.isTraitAnyEnabled(appContext) && !w.isFree()) {

            int traitSeconds = race.getTraitElapsedSeconds();
            double traitMetres = race.getDistance();
            // Nothing is spoken unless both trait time and trait distance are non-zero, but the
            // separator below is still appended.
            if(traitSeconds != 0 && traitMetres != 0) {

                // For a timed rest, time is always spoken, even if the time setting is off, and
                // distance and speed are left out.
                boolean isTimedRestTrait = isCurrentTraitTimedRest(race);

                ttsBuffer.append(appContext.getString(R.string.race_trait));
                
                if(isTimedRestTrait || SettingsTTS.isTraitTimeEnabled(appContext)) {
                    ttsBuffer.append(", ");
                    String traitTimeText = UnitFormatter.formatDuration(traitSeconds, appContext);
                    ttsBuffer.append(traitTimeText);
                }

                if(SettingsTTS.isTraitDistanceEnabled(appContext) && !isTimedRestTrait) {
                    ttsBuffer.append(", ");
                    String traitDistanceText = distanceText(traitMetres);
                    ttsBuffer.append(traitDistanceText);
                    ttsBuffer.append(" ");
                }

                if(SettingsTTS.isTraitSpeedEnabled(appContext) && !isTimedRestTrait) {
                    ttsBuffer.append(", ");
                    String currentSpeedPaceText = formatter.formatPace(race.getTraitAverageSpeed(), "0.00", null);
                    String speedPaceText = speedOrPaceText(currentSpeedPaceText);
                    ttsBuffer.append(speedPaceText);
                }

            }

            ttsBuffer.append(",,,, ");
        }

        if(cueFlags[RaceCueTrigger.CueIndex.LAST_LAP_INDEX.getIndex()] && SettingsTTS.isLastLapAnyEnabled(appContext)) {

            int kmSeconds = race.getKmElapsedSeconds();
            int fractionSeconds = race.getFractionElapsedSeconds();
            double kmMetres = race.getKmRemainder();
            double fractionMetres = race.getFractionalDistance();

            // All four last-lap values must be non-zero before anything is spoken; the separator
            // is appended regardless.
            if(kmSeconds != 0 && fractionSeconds != 0 && kmMetres != 0 && fractionMetres != 0) {

                boolean isTimedRestTrait = isCurrentTraitTimedRest(race);

                ttsBuffer.append(lastLapText());

                if(isTimedRestTrait || SettingsTTS.isLastLapTimeEnabled(appContext)) {
                    ttsBuffer.append(", ");
                    String lastLapTimeText = formatter.formatDuration(kmSeconds, fractionSeconds);
                    ttsBuffer.append(lastLapTimeText);
                }

                if(SettingsTTS.isLastLapDistanceEnabled(appContext) && !isTimedRestTrait) {
                    ttsBuffer.append(", ");
                    String lastLapDistanceText = distanceRangeText(kmMetres, fractionMetres);
                    ttsBuffer.append(lastLapDistanceText);
                    ttsBuffer.append(" ");
                }

                if(SettingsTTS.isLastLapSpeedEnabled(appContext) && !isTimedRestTrait) {
                    // The pace or speed is formatted from the current speed together with the
                    // fraction speed, not from a single average.
                    String currentSpeedPaceText = formatter.formatPace(race.getCurrentSpeed(), race.getFractionSpeed(),"0.00");
                    String speedPaceText = speedOrPaceText(currentSpeedPaceText);
                    ttsBuffer.append(", ");
                    ttsBuffer.append(speedPaceText);
                }

            }

            ttsBuffer.append(",,,, ");
        }

        // After the start phrase, a structured workout also announces the current trait and its
        // comment, in the same way as the new-trait section.
        if(cueFlags[RaceCueTrigger.CueIndex.START_WORKOUT_INDEX.getIndex()]) {

            String startWorkoutText = appContext.getString(R.string.tts_start_workout);
            ttsBuffer.append(", ");
            ttsBuffer.append(startWorkoutText);
            ttsBuffer.append(",,,, ");

            //Careful in case this is a free workout
            if(!w.isFree()) {
                Trait currentTrait = w.get(traitIndex);
                Trait.TraitType newTraitType = currentTrait.getType();
                String newTraitText = appContext.getString(R.string.tts_new_trait, traitText(newTraitType, currentTrait));
                ttsBuffer.append(newTraitText);
                ttsBuffer.append(",,,, ");

                String comment = currentTrait.getComment();
                if(comment != null && comment.length() > 0) {
                    String newTraitCommentText = appContext.getString(R.string.tts_new_trait_comment, comment);
                    ttsBuffer.append(newTraitCommentText);
                    ttsBuffer.append(",,,, ");
                }
            }

        }

        if(cueFlags[RaceCueTrigger.CueIndex.PAUSE_WORKOUT_INDEX.getIndex()]) {

            String pauseWorkoutText = appContext.getString(R.string.tts_pause_workout);
            ttsBuffer.append(pauseWorkoutText);
            ttsBuffer.append(",,,, ");
        }

        if(cueFlags[RaceCueTrigger.CueIndex.RESUME_WORKOUT_INDEX.getIndex()]) {

            String resumeWorkoutText = appContext.getString(R.string.tts_resume_workout);
            ttsBuffer.append(resumeWorkoutText);
            ttsBuffer.append(",,,, ");
        }

        if(cueFlags[RaceCueTrigger.CueIndex.GPS_SIGNAL_LOST_INDEX.getIndex()]) {

            String lostGpsSignalText = appContext.getString(R.string.tts_gps_signal_lost);
            ttsBuffer.append(lostGpsSignalText);
            ttsBuffer.append(",,,, ");
        }

        if(cueFlags[RaceCueTrigger.CueIndex.GPS_SIGNAL_REACQUIRED_INDEX.getIndex()]) {

            String gpsSignalReacquiredText = appContext.getString(R.string.tts_gps_signal_acquired);
            ttsBuffer.append(gpsSignalReacquiredText);
            ttsBuffer.append(",,,, ");
        }

        return ttsBuffer.toString();
    }

    private String paceCueText(double currentTraitPace, double averagePace) {
        // The difference is rounded to a whole number, and its absolute value is formatted by
        // formatDuration. Example: 360 and 340.4 give round(19.6) = 20, which selects the
        // faster-pace phrase. A difference that rounds to 0 selects the right-speed phrase, and a
        // negative one selects the slower-pace phrase.
        int adjustment = (int) Math.round(currentTraitPace-averagePace);
        String amount = UnitFormatter.formatDuration(Math.abs(adjustment), appContext);

        String traitTraitPartText;

        if(adjustment == 0) {
            traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_right_speed);
        }
        else if(adjustment > 0) {
            traitTraitPartText = appContext.getString(R.string.tts_pt_cues_faster_pace, amount, formatter.getDistanceUnitLabel("SINGULAR"));
        } else {
            traitTraitPartText = appContext.getString(R.string.tts_pt_cues_slower_pace, amount, formatter.getDistanceUnitLabel("SINGULAR"));
        }
        return traitTraitPartText;
    }

    /**
     * The speed-unit setting is compared ignoring case. Any value other than SPEED or PACE yields
     * an empty string.
     */
    private String speedOrPaceText(String speedPace) {
        StringBuilder currentPaceSpeedTtsBuffer = new StringBuilder();

        if(Settings.getSpeedUnit(this.appContext).equalsIgnoreCase("SPEED")) {
            String speedText = UnitFormatter.toSpokenNumber(speedPace, this.appContext);
            currentPaceSpeedTtsBuffer.append(appContext.getString(R.string.tts_speed, speedText, formatter.getDistanceUnitLabel("PLURAL")));
        } else if (Settings.getSpeedUnit(this.appContext).equalsIgnoreCase("PACE")) {
            String paceText = UnitFormatter.formatMinutesSeconds(speedPace, this.appContext);
            currentPaceSpeedTtsBuffer.append(appContext.getString(R.string.tts_pace, paceText, formatter.getDistanceUnitLabel("SINGULAR")));
        }
        return currentPaceSpeedTtsBuffer.toString();
    }

    private String lastLapText() {
        return Settings.buildSingularUnitText(appContext, R.string.last,
                R.string.last_female, true, true);
    }

    /**
     * DISTANCE traits are announced with their distance, and TIME traits with their duration.
     * Every other type falls to the default branch, which announces target speed or pace together
     * with distance.
     */
    private String traitText(Trait.TraitType traitType, Trait t) {

        String traitLabel = traitLabel(t.getLabel());

        String newTraitTypeText;

        switch(traitType){
            case DISTANCE:
                newTraitTypeText = appContext.getString(R.string.tts_new_trait_distance_type, traitLabel, distanceText(t.getDistance()));
                break;
            case TIME:
                // The trait time is in milliseconds and is truncated to whole seconds.
                String traitTimeText = UnitFormatter.formatDuration((int) (t.getTime() / 1000L), appContext);
                newTraitTypeText = appContext.getString(R.string.tts_new_trait_time_type, traitLabel, traitTimeText);
                break;
            default:
                String currentSpeedPace = formatter.formatPace(t.getSpeedKmH(), "0.00", null);
                newTraitTypeText = speedTypeText(currentSpeedPace, traitLabel, distanceText(t.getDistance()));
                break;
        }

        return newTraitTypeText;
    }

    /**
     * Labels other than RUNNING, WALKING and REST map to an empty string, so the template then
     * receives an empty label.
     */
    private String traitLabel(Trait.TraitLabel label) {

        String labelText;

        switch(label){

            case RUNNING:
                labelText = appContext.getString(R.string.tts_trait_label_running);
                break;
            case WALKING:
                labelText = appContext.getString(R.string.tts_trait_label_walking);
                break;
            case REST:
                labelText = appContext.getString(R.string.tts_trait_label_rest);
                break;
            default:
                labelText = "";
                break;
        }

        return labelText;

    }

    /**
     * This has the same SPEED/PACE choice as speedOrPaceText and returns an empty string for any
     * other setting.
     */
    private String speedTypeText(String speedPace, String traitLabelText, String traitDistanceText) {

        StringBuilder traitText =  new StringBuilder();

        if(Settings.getSpeedUnit(this.appContext).equalsIgnoreCase("SPEED")) {
            String paceText = UnitFormatter.toSpokenNumber(speedPace, appContext);
            traitText.append(appContext.getString(R.string.tts_new_trait_speed_km_h_type,
                    traitLabelText, traitDistanceText, paceText, formatter.getDistanceUnitLabel("PLURAL")));
        } else if (Settings.getSpeedUnit(this.appContext).equalsIgnoreCase("PACE")) {
            String paceText = UnitFormatter.formatMinutesSeconds(speedPace, appContext);
            traitText.append(appContext.getString(R.string.tts_new_trait_speed_pace_type,
                    traitLabelText, traitDistanceText, paceText, formatter.getDistanceUnitLabel("SINGULAR")));
        }

        return traitText.toString();

    }

    // True when the current trait is a timed rest; false once the last trait is reached
    private boolean isCurrentTraitTimedRest(RaceTracker race) {

        // When the last trait is reached, this returns false without reading a trait.
        if(race.isLastTrait())
            return false;

        Trait currentTrait = race.getWorkout().get(race.getTraitIndex());
        return currentTrait.getType() == Trait.TraitType.TIME && currentTrait.getLabel() == Trait.TraitLabel.REST;
    }

    /**
     * Only an exact "KM" setting with fewer than 1000 m speaks metres, and the plural form is
     * chosen from the truncated integer. Otherwise the distance is formatted in the user's unit
     * and followed by the plural unit label. Example: 1500 m in km mode takes the second branch.
     */
    private String distanceText(double meters) {

        String entryDistanceUnit = Settings.getDistanceUnit(appContext);

        StringBuilder ttsBuffer = new StringBuilder();

        if (entryDistanceUnit.equals("KM") && meters < 1000) {

            String appropriateDistance = formatter.formatDistanceAuto(meters);
            ttsBuffer.append(appropriateDistance);
            ttsBuffer.append(" ");
            ttsBuffer.append(appContext.getResources().getQuantityString(R.plurals.meters, (int) meters));

        } else {

            String distanceText = UnitFormatter.toSpokenNumber(formatter.formatDistance(meters), appContext);
            ttsBuffer.append(distanceText);
            ttsBuffer.append(" ");

            ttsBuffer.append(formatter.getDistanceUnitLabel("PLURAL"));
        }

        return  ttsBuffer.toString();
    }

    /**
     * This uses the same unit rule as distanceText, except that above the metre case the spoken
     * number comes from formatDistanceInUnit with the fractional distance.
     */
    private String distanceRangeText(double meters, double fractionDistance) {

        String entryDistanceUnit = Settings.getDistanceUnit(appContext);

        StringBuilder ttsBuffer = new StringBuilder();

        if (entryDistanceUnit.equals("KM") && meters < 1000) {

            String appropriateDistance = formatter.formatDistanceAuto(meters);
            ttsBuffer.append(appropriateDistance);
            ttsBuffer.append(" ");
            ttsBuffer.append(appContext.getResources().getQuantityString(R.plurals.meters, (int) meters));

        } else {

            String distanceText = UnitFormatter.toSpokenNumber(formatter.formatDistanceInUnit(meters, fractionDistance), appContext);
            ttsBuffer.append(distanceText);
            ttsBuffer.append(" ");

            ttsBuffer.append(formatter.getDistanceUnitLabel("PLURAL"));
        }

        return  ttsBuffer.toString();
    }

    /**
     * If distanceForward is within ±tolerance, the right-speed phrase is chosen. Past tolerance up
     * to bigTolerance, the slight phrases are chosen, and beyond that the strong ones; the sign
     * decides between slowing down and speeding up. Example with 0.5 and 1.0: 0.7 gives "slow down
     * slightly", and -1.2 gives "speed up".
     */
    private String speedCueText(double distanceForward, double tolerance, double bigTolerance) {

        String traitTraitPartText;

        if(distanceForward >= 0.0) {
            if(distanceForward >= 0 && distanceForward <= tolerance) {
                traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_right_speed);
            }
            else if(distanceForward > tolerance && distanceForward <= bigTolerance) {
                traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_slow_down_slightly_kmh);
            }
            else {
                traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_slow_down_kmh);
            }
        } else {
            if(distanceForward <= 0.0 && distanceForward >= -tolerance) {
                traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_right_speed);
            }
            else if(distanceForward < -tolerance && distanceForward >= -bigTolerance) {
                traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_speed_up_slightly_kmh);
            }
            else {
                traitTraitPartText = appContext.getResources().getString(R.string.tts_pt_cues_speed_up_kmh);
            }
        }
        return traitTraitPartText;
    }
}
