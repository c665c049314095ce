/*
 * Turns the answers held in InternalWizardData into two parallel results: a list of localized
 * title/value pairs for showing the user a summary, and a WSWizardData object holding the same
 * answers in data form. getSummaryData walks the answers in a fixed order. It always adds the five
 * required ones and adds each optional one only when it is non-null. Distances and paces are shown
 * as the user entered them but stored in WSWizardData after computeDistance and computePace
 * convert them by the unit code read from Settings. Sentinel answers such as not known or let the
 * trainer decide appear as localized text, and WSWizardData receives the enum's toString value.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.content.Context;
import android.util.Log;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.CurrentFitnessLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.CurrentPreparationPhase;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.FavoriteTrainingType;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.ImprovementTarget;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.NextPreparationPhase;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.SpecialValues;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TrainingIntensity;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;
import com.aldano.everywhererun.settings.Settings;


import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SummaryUtils {

    /**
     * Tag for the Log calls made in computePace.
     */
    private static final String LOG_TAG = SummaryUtils.class.getSimpleName();

    /**
     * Only a starting capacity: five entries are always added and up to eighteen optional ones can
     * follow, so the list may grow past 15.
     */
    private static final int LIST_INITIAL_CAPACITY = 15;

    /**
     * Placed between the localized names of the selected next-preparation phases.
     */
    private static final String COMMA_SEPARATOR = ", ";

    /**
     * Throwing here blocks instantiation even through reflection, since the class only offers
     * static methods.
     */
    private SummaryUtils(){
        throw new AssertionError();
    }

    /**
     * Returns true for an empty array as well as for one holding only nulls. A null array is
     * rejected rather than treated as empty, so getSummaryData throws if the wizard supplies no
     * next-phase array.
     */
    private static boolean areAllValuesNull(NextPreparationPhase[] array){
        if(array == null){
            throw new IllegalArgumentException("array cannot be null");
        }
        for(NextPreparationPhase obj : array){
            if(obj != null){
                return false;
            }
        }
        return true;
    }

    // Converts a distance expressed in the given unit to meters.
    private static String computeDistance(double number, String unit){
        double retDist;
        // Only the exact code "KM" scales by 1000, so 5 becomes "5000.0". Any other code, null
        // included, is treated as miles. String.valueOf of a double always carries a decimal part,
        // which later parsing with Double.valueOf accepts.
        if("KM".equals(unit)) {
            retDist = number * 1000;
        } else {
            retDist = app.units.UnitFormatter.milesToMeters(number);
        }
        return String.valueOf(retDist);
    }

    /**
     * For "MILES", number is read as time per mile: meters in one mile divided by number, times
     * 3.6, is a speed (km/h when number is seconds), which paceFromSpeed turns into a pace rounded
     * to an int. Any other unit returns number unchanged.
     */
    private static String computePace(int number, String unit){

        String retDist;
        if("MILES".equals(unit)){
            double distance = app.units.UnitFormatter.milesToMeters(1);
            double time = number;
            time = distance/time * 3.6d;
            Log.i(LOG_TAG, "ChronoCalculus.computePaceKmAsNumber: "+
                    app.units.UnitFormatter.paceFromSpeed(time));
            Log.i(LOG_TAG, "ChronoCalculus.computePaceKm: "+
                    app.units.UnitFormatter.formatTimeForSpeed(time));
            retDist = String.valueOf((int)Math.round(app.units.UnitFormatter.paceFromSpeed(time)));
        } else {
            retDist = String.valueOf(number);
        }
        return String.valueOf(retDist);
    }

    public static SummaryData getSummaryData(Context ctx, InternalWizardData iwd){

        // The unit code drives the numeric conversions, while distUnit and speedUnit are only
        // labels formatted into the distance and pace titles.
        String distUnitCode = Settings.getDistanceUnit(ctx);
        String distUnit = UnitFormatter.getDistanceUnit(ctx);
        String speedUnit = UnitFormatter.getPaceOrSpeedPattern("PACE", ctx);
        List<SummaryText> list = new ArrayList<>(LIST_INITIAL_CAPACITY);
        // Filled field by field alongside the display list, so each answer's display text and
        // stored value are set in the same step.
        WSWizardData wwd = new WSWizardData();

        wwd.setReqTrainerId(iwd.getReqTrainerId());
        wwd.setProductList(iwd.getProductList());

        UserLevel reqUserLevel = iwd.getReqUserLevel();
        list.add(new SummaryText(ctx.getString(R.string.rt_summary_level_title),
                ctx.getString(UserLevel.getStringResourceIdFromUserLevel(reqUserLevel))));
        wwd.setReqUserLevel(reqUserLevel);

        TargetLevel reqTarget = iwd.getReqTargetLevel();
        list.add(new SummaryText(ctx.getString(R.string.rt_summary_target_title),
                ctx.getString(TargetLevel.getStringResourceIdFromTargetLevel(reqTarget))));
        wwd.setReqTargetLevel(reqTarget);

        // Must be non-null, because it is unboxed into a Date, and it is formatted in the device's
        // default time zone and locale.
        Long subscriptionStart = iwd.getSubscriptionStart();
        // Also reused for the race date further down, so both dates share the day, short month
        // name and year layout.
        SimpleDateFormat sdfToData = new SimpleDateFormat("dd MMM yyyy");
        sdfToData.setTimeZone(TimeZone.getDefault());
        String subscriptionStartStr = sdfToData.format(new Date(subscriptionStart));
        list.add(new SummaryText(ctx.getString(R.string.rt_summary_subscription_start_title),
                subscriptionStartStr));
        wwd.setSubscriptionStart(subscriptionStart);

        String reqTimesForWeek = iwd.getReqTimesForWeek();
        list.add(new SummaryText(ctx.getString(R.string.rt_summary_trainings_per_week_title),
                reqTimesForWeek));
        // The display keeps the raw string, but the stored value must parse as a whole number or
        // Integer.valueOf throws NumberFormatException; the same holds for the session duration
        // below.
        wwd.setReqTimesForWeek(Integer.valueOf(reqTimesForWeek));

        String reqSessionDuration = iwd.getReqSessionDuration();
        list.add(new SummaryText(ctx.getString(R.string.rt_summary_training_duration_title),
                reqSessionDuration));
        wwd.setReqSessionDuration(Integer.valueOf(reqSessionDuration));

        String reqNote = iwd.getReqNote();
        // Every answer from here on is optional. A null answer adds neither a summary line nor a
        // WSWizardData value, so the list length varies with what the user filled in.
        if(reqNote != null) {
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_trainer_request_title),
                    reqNote));
            wwd.setReqNote(reqNote);
        }

        String reqExpYearsOfRunning = iwd.getReqExpYearsOfRunning();
        if(reqExpYearsOfRunning != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_years_experience_title),
                    reqExpYearsOfRunning));
            wwd.setReqExpYearsOfRunning(reqExpYearsOfRunning);
        }

        String reqExpTimesInWeek = iwd.getReqExpTimesInWeek();
        if(reqExpTimesInWeek != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_times_per_week_title),
                    reqExpTimesInWeek));
            wwd.setReqExpTimesInWeek(Integer.valueOf(reqExpTimesInWeek));
        }

        String reqExpAverageTrainingDuration = iwd.getReqExpAverageTrainingDuration();
        if(reqExpAverageTrainingDuration != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_minutes_per_training_title),
                    reqExpAverageTrainingDuration));
            wwd.setReqExpAverageTrainingDuration(Integer.valueOf(reqExpAverageTrainingDuration));
        }

        // The index is mapped to the enum twice, once for the localized label and once for the
        // stored value.
        Integer reqExpTrainingIntensity = iwd.getReqExpTrainingIntensityIndex();
        if(reqExpTrainingIntensity != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_training_intensity_title),
                    ctx.getString(TrainingIntensity.getTrainingIntensityFromIndex(reqExpTrainingIntensity).getStringResourceId())));
            wwd.setReqExpTrainingIntensity(TrainingIntensity.getTrainingIntensityFromIndex(reqExpTrainingIntensity));
        }

        Integer reqExpTrainingDistance = iwd.getReqExpTrainingDistanceIndex();
        if(reqExpTrainingDistance != null){
            String trainingDistanceStr;
            String dataStr;
            // Index 0 is the not-known choice: the display shows its localized text and the stored
            // value is the sentinel's toString rather than a distance.
            if(reqExpTrainingDistance == 0){
                trainingDistanceStr = ctx.getString(SpecialValues.NOT_KNOWN.getStringResourceId());
                dataStr = SpecialValues.NOT_KNOWN.toString();
            } else {
                String diff = iwd.getInternalDistanceValue();
                // For index 21 the conversion uses the literal 21 instead of the internal distance
                // value, while the display still shows the internal value; with unit code "KM" the
                // stored distance becomes "21000.0".
                if(reqExpTrainingDistance == 21){
                    diff = "21";
                }
                trainingDistanceStr = iwd.getInternalDistanceValue();
                dataStr = computeDistance(Double.valueOf(diff), distUnitCode);
            }
            list.add(new SummaryText(ctx.getString(R.string
                    .rt_summary_current_distance_title, distUnit), trainingDistanceStr));
            wwd.setReqExpTrainingDistance(dataStr);
        }

        String reqExpTrainingPace = iwd.getReqExpTrainingPace();
        if(reqExpTrainingPace != null){
            String trainingPaceStr;
            String dataStr = SpecialValues.NOT_KNOWN.toString();
            // The stored pace arrives either as the NOT_KNOWN sentinel string or as a whole
            // number. dataStr starts as the sentinel, so that value is kept unless the number
            // branch replaces it with the converted pace. The display uses the internal pace text
            // instead of the raw number.
            if(reqExpTrainingPace.equals(dataStr)){
                trainingPaceStr = ctx.getString(SpecialValues.NOT_KNOWN.getStringResourceId());
            } else {
                trainingPaceStr = iwd.getInternalPaceValue();
                dataStr = computePace(Integer.valueOf(reqExpTrainingPace), distUnitCode);
            }
            list.add(new SummaryText(ctx.getString(R.string
                    .rt_summary_current_pace_title, speedUnit), trainingPaceStr));
            wwd.setReqExpTrainingPace(dataStr);
        }

        Integer trainingFavType = iwd.getReqPreferenceTrainingTypeIndex();
        if(trainingFavType != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_preferred_training_title),
                    ctx.getString(FavoriteTrainingType.getFavoriteTrainingTypeFromIndex(trainingFavType).getStringResourceId())));
            wwd.setReqPreferenceTrainingType(FavoriteTrainingType.getFavoriteTrainingTypeFromIndex(trainingFavType));
        }

        Integer currPrepPhase = iwd.getReqCurrentPreparationPhaseIndex();
        if(currPrepPhase != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_current_preparation_phase_title),
                    ctx.getString(CurrentPreparationPhase.getCurrentPreparationPhaseFromIndex(currPrepPhase).getStringResourceId())));
            wwd.setReqCurrentPreparationPhase(CurrentPreparationPhase.getCurrentPreparationPhaseFromIndex(currPrepPhase));
        }

        NextPreparationPhase[] nextPrepPhase = iwd.getReqNextPreparationPhase();
        // Skipped when no phase was ticked. A non-null slot marks a selected phase, located
        // through each constant's getArrayIndex.
        if(!areAllValuesNull(nextPrepPhase)){

            StringBuilder sb = new StringBuilder(45);
            // A non-null NOT_KNOWN slot overrides every other choice and becomes the only text.
            // Otherwise selections are joined in the fixed order TRANSITION, GENERAL, SPECIAL,
            // RACE, so ticking GENERAL and RACE yields their two localized names separated by a
            // comma.
            if(nextPrepPhase[NextPreparationPhase.NOT_KNOWN.getArrayIndex()] == null){
                if(nextPrepPhase[NextPreparationPhase.TRANSITION.getArrayIndex()] != null){
                    sb.append(ctx.getString(NextPreparationPhase.TRANSITION.getStringResourceId()));
                }
                if(nextPrepPhase[NextPreparationPhase.GENERAL.getArrayIndex()] != null){
                    // The separator goes in only after a name already written, so no leading comma
                    // appears whichever phase comes first.
                    if(sb.length() != 0){sb.append(COMMA_SEPARATOR);}
                    sb.append(ctx.getString(NextPreparationPhase.GENERAL.getStringResourceId()));
                }
                if(nextPrepPhase[NextPreparationPhase.SPECIAL.getArrayIndex()] != null){
                    if(sb.length() != 0){sb.append(COMMA_SEPARATOR);}
                    sb.append(ctx.getString(NextPreparationPhase.SPECIAL.getStringResourceId()));
                }
                if(nextPrepPhase[NextPreparationPhase.RACE.getArrayIndex()] != null){
                    if(sb.length() != 0){sb.append(COMMA_SEPARATOR);}
                    sb.append(ctx.getString(NextPreparationPhase.RACE.getStringResourceId()));
                }
            } else {
                sb.append(ctx.getString(NextPreparationPhase.NOT_KNOWN.getStringResourceId()));
            }

            list.add(new SummaryText(ctx.getString(R.string.rt_summary_next_preparation_phase_title),
                    sb.toString()));
            // The whole array is stored as-is, null slots included, even when NOT_KNOWN made the
            // display ignore the other entries.
            wwd.setReqNextPreparationPhase(nextPrepPhase);
        }

        Integer reqCurrFitLevel = iwd.getReqCurrentFitnessLevelIndex();
        if(reqCurrFitLevel != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_current_fitness_level_title),
                    ctx.getString(CurrentFitnessLevel.getCurrentFitnessLevelFromIndex(reqCurrFitLevel).getStringResourceId())));
            wwd.setReqCurrentFitnessLevel(CurrentFitnessLevel.getCurrentFitnessLevelFromIndex(reqCurrFitLevel));
        }

        String reqCurrPracticedSports = iwd.getReqCurrentPracticedSport();
        if(reqCurrPracticedSports != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_current_practiced_sports_title),
                    reqCurrPracticedSports));
            wwd.setReqCurrentPracticedSport(reqCurrPracticedSports);
        }

        Integer reqImproveWhat = iwd.getReqImproveWhatIndex();
        if(reqImproveWhat != null){
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_improve_target_title),
                    ctx.getString(ImprovementTarget.getImprovementTargetFromIndex(reqImproveWhat).getStringResourceId())));
            wwd.setReqImproveWhat(ImprovementTarget.getImprovementTargetFromIndex(reqImproveWhat));
        }

        Integer reqImproveDistIndex = iwd.getReqImproveDistanceIndex();
        if(reqImproveDistIndex != null){
            String impDistStr;
            String dataStr;
            // Index 0 here means the trainer chooses the distance. Any other index takes the
            // internal target distance, which is shown unchanged and converted to meters for
            // storage.
            if(reqImproveDistIndex == 0){
                impDistStr = ctx.getString(SpecialValues.LET_THE_TRAINER_DECIDE.getStringResourceId());
                dataStr = SpecialValues.LET_THE_TRAINER_DECIDE.toString();
            } else {
                impDistStr = iwd.getInternalTargetDistanceValue();
                dataStr = computeDistance(Double.valueOf(impDistStr), distUnitCode);
            }
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_improve_distance_target_title, distUnit),
                    impDistStr));
            wwd.setReqImproveDistance(dataStr);
        }

        String reqImprovePace = iwd.getReqImprovePace();
        if(reqImprovePace != null){
            String paceTarStr;
            String dataStr = SpecialValues.LET_THE_TRAINER_DECIDE.toString();
            // Same pattern as the current pace, but with LET_THE_TRAINER_DECIDE as the sentinel
            // string that keeps the stored value unconverted.
            if(reqImprovePace.equals(dataStr)){
                paceTarStr = ctx.getString(SpecialValues.LET_THE_TRAINER_DECIDE.getStringResourceId());
            } else {
                paceTarStr = iwd.getInternalTargetPaceValue();
                dataStr = computePace(Integer.valueOf(reqImprovePace), distUnitCode);
            }
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_improve_speed_target_title, speedUnit),
                    paceTarStr));
            wwd.setReqImprovePace(dataStr);
        }

        Long raceDate = iwd.getReqRaceDate();
        if(raceDate != null){
            // Formatted with the same formatter as the subscription start, so both dates render
            // alike.
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_race_date_title),
                    sdfToData.format(new Date(raceDate))));
            wwd.setReqRaceDate(raceDate);
        }

        Double raceDist = iwd.getReqRaceDistance();
        if(raceDist != null){
            // The stored race distance is converted to meters and parsed back to a Double. With
            // "KM", 10 becomes "10000.0" and then 10000.0.
            String raceDistStr = computeDistance(raceDist.doubleValue(), distUnitCode);
            // The display keeps the user's unit and drops trailing zeros, showing at most three
            // decimals: 10.0 shows as "10" and 42.195 as "42.195".
            NumberFormat df = new DecimalFormat("#0.###");
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_race_distance_title, distUnit),
                    df.format(raceDist.doubleValue())));
            wwd.setReqRaceDistance(Double.valueOf(raceDistStr));
        }

        String reqRacePace = iwd.getReqRacePace();
        if(reqRacePace != null){
            String racePaceStr;
            String dataStr = SpecialValues.LET_THE_TRAINER_DECIDE.toString();
            // Same pattern as the other paces, with LET_THE_TRAINER_DECIDE kept as the stored
            // value when the user chose it.
            if(reqRacePace.equals(dataStr)){
                racePaceStr = ctx.getString(SpecialValues.LET_THE_TRAINER_DECIDE.getStringResourceId());
            } else {
                racePaceStr = iwd.getInternalRacePaceValue();
                dataStr = computePace(Integer.valueOf(reqRacePace), distUnitCode);
            }
            list.add(new SummaryText(ctx.getString(R.string.rt_summary_race_pace_title, speedUnit),
                    racePaceStr));
            wwd.setReqRacePace(dataStr);
        }

        // The display list and WSWizardData go back together, in the order the answers were added.
        return new SummaryData(list, wwd);
    }
}
