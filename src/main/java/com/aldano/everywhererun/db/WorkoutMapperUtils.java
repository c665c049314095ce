/*
 * Converts workout plans between two models and back again. convertToNewWorkoutPlan turns the
 * racecustom plan (weeks of workouts of traits) into the db hierarchy of plan, groups, sessions,
 * repetitions and activities. convertWorkoutSessionToWorkout flattens one stored session back into
 * a racecustom Workout of traits, expanding repetition counts as it goes. Enum values cross
 * between the models by case-insensitive name matching, and any name without a counterpart throws
 * IllegalArgumentException. The class holds only static methods and no state.
 */
package com.aldano.everywhererun.db;

import android.util.Log;

import com.aldano.everywhererun.racecustom.Trait;

import app.units.UnitFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WorkoutMapperUtils {

    private static final String LOG_TAG = WorkoutMapperUtils.class.getSimpleName();
        /**
         * The day-only pattern is parsed in UTC, so a parsed plan date falls at midnight UTC of
         * that day.
         */
        private static final String OLD_DATE_TIME_PATTERN = "yyyy-MM-dd";

    /**
     * Throwing here blocks instantiation, including reflective calls that bypass the private
     * modifier.
     */
    private WorkoutMapperUtils() { throw new AssertionError(); }

    /**
     * Every new row gets local id -1 and external id 0, and sequence numbers count from 1 at each
     * level. For example, 2 weeks of 3 workouts with 4 traits each become 2 groups, each with 3
     * sessions, each with 5 repetitions: 4 from the traits plus one appended EXTRA repetition. A
     * null plan or category throws before anything is built.
     */
    public static com.aldano.everywhererun.db.WorkoutPlan convertToNewWorkoutPlan(com.aldano.everywhererun.racecustom.WorkoutPlan wplan, WorkoutPlan.Category category) {
        if (wplan == null || category == null) {
            throw new IllegalArgumentException("Invalid parameters.");
        }

        com.aldano.everywhererun.db.WorkoutPlan workoutPlan = new com.aldano.everywhererun.db.WorkoutPlan();
        workoutPlan.setWplan_id(-1);
        workoutPlan.setWplan_external_id(0);

        // Only a ParseException falls back to the current time. DateFormat.parse(String) reads
        // from the start of the text and does not require it to be consumed entirely, so trailing
        // characters after the day are ignored.
        final String dateInString = wplan.getDate();
        DateFormat formatter  = new SimpleDateFormat(OLD_DATE_TIME_PATTERN);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = formatter.parse(dateInString);
        } catch (ParseException e) {
            date = new Date();
        }

        workoutPlan.setWplan_date(date);
        workoutPlan.setWplan_name(wplan.getName());
        workoutPlan.setWplan_scheduled_dur(0);
        // The training start date and last-modified date are set to the epoch, and the sync
        // timestamp is 0.
        workoutPlan.setWplan_training_start_date(new Date(0));
        workoutPlan.setWplan_sync_timestamp(0);
        // A weekly plan becomes PLAN; every other plan becomes SIMPLE_WORKOUT.
        workoutPlan.setWplan_type(wplan.isWeekly() ? com.aldano.everywhererun.db.WorkoutPlan.Type.PLAN : com.aldano.everywhererun.db.WorkoutPlan.Type.SIMPLE_WORKOUT);
        workoutPlan.setWplan_readonly(wplan.isReadOnly());
        workoutPlan.setWplan_reference_pace(wplan.getReferencePace());
        workoutPlan.setWplan_race_time(wplan.getRaceTime());
        workoutPlan.setWplan_distance(wplan.getDistance());
        workoutPlan.setWplan_description(wplan.getDescription());
        workoutPlan.setWplan_category(category);
        workoutPlan.setWplan_deleted(false);
        workoutPlan.setWplan_sync(false);
        workoutPlan.setWplan_next_session(0);
        workoutPlan.setWplan_lastmodified(new Date(0));
        workoutPlan.setWplan_trainer_id(0);
        workoutPlan.setWplan_request_id(0);

        List<WorkoutGroup> wgroupList = new ArrayList<WorkoutGroup>(wplan.size());
        int groupSlot = 1;
        for (int i = 0; i < wplan.size(); ++i) {
            com.aldano.everywhererun.racecustom.Week weekIPlanXml = wplan.get(i);
            WorkoutGroup workoutGroup = new WorkoutGroup();
            workoutGroup.setWgroup_id(-1);
            workoutGroup.setWgroup_wplan_id(-1);
            workoutGroup.setWgroup_external_id(0);
            workoutGroup.setWgroup_name(weekIPlanXml.getName());
            workoutGroup.setWgroup_seq(groupSlot);
            workoutGroup.setWgroup_deleted(false);
            workoutGroup.setWgroup_sync(false);
            workoutGroup.setWgroup_slots(0);
            workoutGroup.setWgroup_wplan_ext_id(0);

            List<WorkoutSession> wSessionList = new ArrayList<WorkoutSession>(weekIPlanXml.size());
            int sessionSlot = 1;
            for (int j = 0; j < weekIPlanXml.size(); ++j) {
                com.aldano.everywhererun.racecustom.Workout workoutJWeek = weekIPlanXml.get(j);
                WorkoutSession workoutSession = new WorkoutSession();
                workoutSession.setWsession_id(-1);
                workoutSession.setWsession_wgroup_id(-1);
                workoutSession.setWsession_external_id(0);
                workoutSession.setWsession_name(workoutJWeek.getName());
                workoutSession.setWsession_description("");
                // Each session takes the plan's date as its creation time, which is either the
                // parsed date or the fallback time.
                workoutSession.setWsession_creation_time(workoutPlan.getWplan_date());
                workoutSession.setWsession_done(0);
                workoutSession.setWsession_seq(sessionSlot);
                workoutSession.setWsession_deleted(false);
                workoutSession.setWsession_sync(false);
                workoutSession.setWsession_wgroup_ext_id(0);


                List<WorkoutRepetition> wRepetitionList = new ArrayList<WorkoutRepetition>(workoutJWeek.size());
                int repetitionSlot = 1;
                for (int k = 0; k < workoutJWeek.size(); ++k) {
                    com.aldano.everywhererun.racecustom.Trait traitKworkout = workoutJWeek.get(k);
                    WorkoutRepetition workoutRepetition = new WorkoutRepetition();
                    workoutRepetition.setWrepetition_id(-1);
                    workoutRepetition.setWrepetition_wsession_id(-1);
                    workoutRepetition.setWrepetition_external_id(0);
                    // A repetition number of 0 makes convertWorkoutSessionToWorkout add the
                    // repetition's activities exactly once, so each trait plays once.
                    workoutRepetition.setWrepetition_number(0);
                    workoutRepetition.setWrepetition_description("");
                    workoutRepetition.setWrepetition_seq(repetitionSlot);
                    workoutRepetition.setWrepetition_deleted(false);
                    workoutRepetition.setWrepetition_sync(false);
                    workoutRepetition.setWrepetition_wsession_ext_id(0);

                    WorkoutActivity workoutActivity = new WorkoutActivity();
                    workoutActivity.setWactivity_id(-1);
                    workoutActivity.setWactivity_repetition_id(-1);
                    workoutActivity.setWactivity_external_id(0);
                    // Throws IllegalArgumentException when the trait type has no
                    // WorkoutActivityTypes entry with the same name, which aborts the whole
                    // conversion.
                    workoutActivity.setWactivity_type(mapTypesToWorkoutActivityTypes(traitKworkout.getType()));
                    workoutActivity.setWactivity_time(traitKworkout.getTime());
                    workoutActivity.setWactivity_distance(traitKworkout.getDistance());
                    workoutActivity.setWactivity_speed(traitKworkout.getSpeedKmH());
                    // Pace is computed only for a positive speed, then rounded to the nearest
                    // whole number and narrowed from long to int. A speed of 0 or less stores pace
                    // 0.
                    workoutActivity.setWactivity_pace(traitKworkout.getSpeedKmH() > 0 ? (int) Math.round(UnitFormatter.paceFromSpeed(traitKworkout.getSpeedKmH())) : 0);
                    workoutActivity.setWactivity_label(mapLabelsToWorkoutActivityLabels(traitKworkout.getLabel()));
                    workoutActivity.setWactivity_comment(traitKworkout.getComment());
                    workoutActivity.setWactivity_read_comment(traitKworkout.isReadComment());
                    // Each repetition built here holds a single activity, so its sequence is
                    // always 1.
                    workoutActivity.setWactivity_seq(1);
                    workoutActivity.setWactivity_deleted(false);
                    workoutActivity.setWactivity_sync(false);
                    workoutActivity.setWactivity_repetition_ext_id(0);

                    List<WorkoutActivity> wActivityList = new ArrayList<WorkoutActivity>(1);
                    wActivityList.add(workoutActivity);
                    workoutRepetition.setWrepetition_wactivityList(wActivityList);

                    wRepetitionList.add(workoutRepetition);
                    ++repetitionSlot;
                }

                // Appended after the traits with the next sequence number; for example, 3 traits
                // give sequences 1, 2 and 3, and this one gets 4. It carries type EXTRA, label
                // UNKNOWN and zero time, distance, speed and pace, and it is added even when the
                // workout has no traits.
                WorkoutRepetition workoutRepetition = new WorkoutRepetition();
                workoutRepetition.setWrepetition_id(-1);
                workoutRepetition.setWrepetition_wsession_id(-1);
                workoutRepetition.setWrepetition_external_id(0);
                workoutRepetition.setWrepetition_number(0);
                workoutRepetition.setWrepetition_description("");
                workoutRepetition.setWrepetition_seq(repetitionSlot);
                workoutRepetition.setWrepetition_deleted(false);
                workoutRepetition.setWrepetition_sync(false);
                workoutRepetition.setWrepetition_wsession_ext_id(0);

                WorkoutActivity workoutActivity = new WorkoutActivity();
                workoutActivity.setWactivity_id(-1);
                workoutActivity.setWactivity_repetition_id(-1);
                workoutActivity.setWactivity_external_id(0);
                workoutActivity.setWactivity_type(WorkoutActivity.WorkoutActivityTypes.EXTRA);
                workoutActivity.setWactivity_time(0);
                workoutActivity.setWactivity_distance(0);
                workoutActivity.setWactivity_speed(0.0);
                workoutActivity.setWactivity_pace(0);
                workoutActivity.setWactivity_label(WorkoutActivity.WorkoutActivityLabels.UNKNOWN);
                workoutActivity.setWactivity_comment("");
                workoutActivity.setWactivity_read_comment(false);
                workoutActivity.setWactivity_seq(1);
                workoutActivity.setWactivity_deleted(false);
                workoutActivity.setWactivity_sync(false);
                workoutActivity.setWactivity_repetition_ext_id(0);

                List<WorkoutActivity> wActivityList = new ArrayList<WorkoutActivity>(1);
                wActivityList.add(workoutActivity);
                workoutRepetition.setWrepetition_wactivityList(wActivityList);

                wRepetitionList.add(workoutRepetition);

                workoutSession.setWsession_wrepetitionList(wRepetitionList);
                wSessionList.add(workoutSession);

                ++sessionSlot;
            }

            workoutGroup.setWgroup_wsessionList(wSessionList);
            wgroupList.add(workoutGroup);
            ++groupSlot;
        }

        workoutPlan.setWplan_wgroupList(wgroupList);

        return workoutPlan;
    }

    /**
     * Requires a non-null session with at least one repetition; otherwise it throws
     * IllegalArgumentException. Each repetition contributes its activities in list order, repeated
     * by its number. For example, number 3 with activities A and B adds A, B, A, B, A, B. Number 0
     * or 1 adds them once, and a negative number adds nothing because the loop never runs.
     */
    public static com.aldano.everywhererun.racecustom.Workout convertWorkoutSessionToWorkout(WorkoutSession workoutSession, boolean isFree) {
        if (workoutSession == null) {
            throw new IllegalArgumentException("Invalid parameter.");
        }

        com.aldano.everywhererun.racecustom.Workout workout = new com.aldano.everywhererun.racecustom.Workout();
        workout.setName(workoutSession.getWsession_name());
        workout.setLocalSessionId(workoutSession.getWsession_id());
        workout.setExternalSessionId(workoutSession.getWsession_external_id());
        workout.setFree(isFree);

        // Logs the free flag at info level to trace which mode the workout was built in.
        Log.i(LOG_TAG, " " + workout.isFree());

        final List<WorkoutRepetition> wrList = workoutSession.getWsession_wrepetitionList();
        if (wrList == null || !(wrList.size() > 0)) {
            throw new IllegalArgumentException("Can not execute an empty WorkoutSession");
        }

        for (WorkoutRepetition wr : wrList) {
            final List<WorkoutActivity> itemList = wr.getWrepetition_wactivityList();
            final int repetitionNumber = wr.getWrepetition_number();

            Log.i(LOG_TAG, "repetitionNumber " + repetitionNumber);
            if (repetitionNumber == 0) {
                for (WorkoutActivity item : itemList) {
                    workout.add(createTraitFromWorkoutActivity(item));
                }
            }
            else {
                for (int i = 0; i < repetitionNumber; ++i) {
                   for (WorkoutActivity item : itemList) {
                        workout.add(createTraitFromWorkoutActivity(item));
                    }
                }
            }
        }

        return workout;
    }

    /**
     * Copies the local and external activity ids onto the trait, so each trait can be traced back
     * to the stored activity it came from.
     */
    private static Trait createTraitFromWorkoutActivity(final WorkoutActivity item) {
        Trait trait = new Trait();
        trait.setDistance(item.getWactivity_distance());
        trait.setSpeedKmH(item.getWactivity_speed());
        trait.setTime(item.getWactivity_time());
        trait.setComment(item.getWactivity_comment());
        trait.setReadComment(item.isWactivity_read_comment());
        trait.setType(mapWorkoutActivityTypesToTraitTypes(item.getWactivity_type()));
        trait.setLabel(mapWorkoutActivityLabelsToTraitLabels(item.getWactivity_label()));
        trait.setLocalActivityId(item.getWactivity_id());
        trait.setExternalActivityId(item.getWactivity_external_id());

        return trait;
    }

    /**
     * Returns the first label whose getLabel text equals the trait label's constant name, ignoring
     * case, and throws when none matches. A null label fails at label.name() with a
     * NullPointerException.
     */
    public static WorkoutActivity.WorkoutActivityLabels mapLabelsToWorkoutActivityLabels(Trait.TraitLabel label) {
        for (final WorkoutActivity.WorkoutActivityLabels item : WorkoutActivity.WorkoutActivityLabels.values()) {
            if (label.name().equalsIgnoreCase(item.getLabel())) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unrecognized WorkoutActivity.Labels");
    }

    /**
     * Works like the label mapping, comparing the trait type's constant name with each
     * getActivityType text.
     */
    public static WorkoutActivity.WorkoutActivityTypes mapTypesToWorkoutActivityTypes(Trait.TraitType type) {
        for (final WorkoutActivity.WorkoutActivityTypes item : WorkoutActivity.WorkoutActivityTypes.values()) {
            if (type.name().equalsIgnoreCase(item.getActivityType())) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unrecognized WorkoutActivityTypes");
    }

    /**
     * Maps in the reverse direction, so labels round-trip only when a name matches in both enums.
     * The UNKNOWN label given to the appended repetition converts only if TraitLabel has a
     * constant of that name.
     */
    private static Trait.TraitLabel mapWorkoutActivityLabelsToTraitLabels(WorkoutActivity.WorkoutActivityLabels label) {
        for (final Trait.TraitLabel item : Trait.TraitLabel.values()) {
            if (item.name().equalsIgnoreCase(label.getLabel())) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unrecognized TraitLabel");
    }

    /**
     * Throws for any activity type without a same-named TraitType. The EXTRA type given to each
     * appended repetition therefore converts only if TraitType declares a matching constant.
     */
    private static Trait.TraitType mapWorkoutActivityTypesToTraitTypes(WorkoutActivity.WorkoutActivityTypes type) {
        for (final Trait.TraitType item : Trait.TraitType.values()) {
            if (item.name().equalsIgnoreCase(type.getActivityType())) {
                return item;
            }
        }
        throw new IllegalArgumentException("Unrecognized TraitTypes ");
    }

}
