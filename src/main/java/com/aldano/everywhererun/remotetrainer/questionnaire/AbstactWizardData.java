package com.aldano.everywhererun.remotetrainer.questionnaire;

import com.aldano.everywhererun.R;

/**
 * Enumerations describing the choices collected by the questionnaire wizard
 */
public abstract class AbstactWizardData {
    /**
     * Each constant pairs a position in a questionnaire choice list with the string shown for it;
     * the index, not the ordinal, is what the lookup below matches, so keep both unique.
     */
    public enum TrainingIntensity {
        LOW(0, R.string.rt_Widget_Q_2_4_1),
        MEDIUM(1, R.string.rt_Widget_Q_2_4_2),
        HIGH(2, R.string.rt_Widget_Q_2_4_3);

        /**
         * Android string resource id, resolved against the app resources only when displayed.
         */
        private final int stringResourceId;
        private final int arrayIndex;

        TrainingIntensity(int arrayIndex, int stringResourceId) {
            this.stringResourceId = stringResourceId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Returns the TrainingIntensity corresponding to the supplied index
         *
         * @param trainingIntensityIndex the index of the desired TrainingIntensity
         * @return the TrainingIntensity corresponding to the supplied index
         * @throws IllegalArgumentException if no TrainingIntensity corresponding to the supplied index can be found
         */
        public static TrainingIntensity getTrainingIntensityFromIndex(int trainingIntensityIndex) {
            // Linear scan over the constants; the index is compared with arrayIndex, so reordering
            // the declarations does not change which constant an index maps to.
            for (TrainingIntensity ti : values()) {
                if (trainingIntensityIndex == ti.getArrayIndex())
                    return ti;
            }
            // Any index outside 0..2, including -1 from an unselected list, ends here rather than
            // returning null.
            throw new IllegalArgumentException("Unrecognized TrainingIntensity index: " + trainingIntensityIndex);
        }

        public int getArrayIndex() {
            return arrayIndex;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * Index 0 is the "no preference" answer, so a default of zero maps to NO_PREFERENCE instead of
     * a real training type.
     */
    public enum FavoriteTrainingType {
        NO_PREFERENCE(0, R.string.rt_summary_pref_training_no_pref_value),
        CONTINUOUS(1, R.string.rt_summary_pref_training_continuous_value),
        REPETITIONS(2, R.string.rt_summary_pref_training_repetitions_value),
        HIIT(3, R.string.rt_summary_pref_training_hiit_value);

        private final int stringResourceId;
        private final int arrayIndex;

        FavoriteTrainingType(int arrayIndex, int stringResourceId) {
            this.stringResourceId = stringResourceId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Returns the FavoriteTrainingType corresponding to the supplied index
         *
         * @param favoriteTrainingTypeIndex the index of the desired FavoriteTrainingType
         * @return the FavoriteTrainingType corresponding to the supplied index
         * @throws IllegalArgumentException if no FavoriteTrainingType corresponding to the supplied index can be found
         */
        public static FavoriteTrainingType getFavoriteTrainingTypeFromIndex(int favoriteTrainingTypeIndex) {
            // Matches by arrayIndex; for example index 3 returns HIIT and index 4 throws.
            for (FavoriteTrainingType ftt : values()) {
                if (favoriteTrainingTypeIndex == ftt.getArrayIndex())
                    return ftt;
            }
            throw new IllegalArgumentException("Unrecognized FavoriteTrainingType index: " + favoriteTrainingTypeIndex);
        }

        public int getArrayIndex() {
            return arrayIndex;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * NOT_KNOWN sits at index 0 here but at index 4 in NextPreparationPhase, so an index taken
     * from one list must never be decoded with the other enum.
     */
    public enum CurrentPreparationPhase {
        NOT_KNOWN(0, R.string.rt_summary_unknown),
        TRANSITION(1, R.string.rt_summary_preparation_phase_transition_value),
        GENERAL(2, R.string.rt_summary_preparation_phase_general_value),
        SPECIAL(3, R.string.rt_summary_preparation_phase_special_value),
        RACE(4, R.string.rt_summary_preparation_phase_race_value);

        private final int stringResourceId;
        private final int arrayIndex;

        CurrentPreparationPhase(int arrayIndex, int stringResourceId) {
            this.stringResourceId = stringResourceId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Returns the CurrentPreparationPhase corresponding to the supplied index
         *
         * @param currentPreparationPhaseIndex the index of the desired CurrentPreparationPhase
         * @return the CurrentPreparationPhase corresponding to the supplied index
         * @throws IllegalArgumentException if no CurrentPreparationPhase corresponding to the supplied index can be
         *                                  found
         */
        public static CurrentPreparationPhase getCurrentPreparationPhaseFromIndex(int currentPreparationPhaseIndex) {
            // Valid indices are 0..4; anything else throws.
            for (CurrentPreparationPhase cpp : values()) {
                if (currentPreparationPhaseIndex == cpp.getArrayIndex())
                    return cpp;
            }
            throw new IllegalArgumentException("Unrecognized CurrentPreparationPhase index: " + currentPreparationPhaseIndex);
        }

        public int getArrayIndex() {
            return arrayIndex;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * SPEED_DISTANCE is a separate answer, not a combination of the other two constants.
     */
    public enum ImprovementTarget {
        SPEED(0, R.string.rt_summary_improve_target_speed_value),
        DISTANCE(1, R.string.rt_summary_improve_target_distance_value),
        SPEED_DISTANCE(2, R.string.rt_summary_improve_target_speed_distance_value);

        private final int stringResourceId;
        private final int arrayIndex;

        ImprovementTarget(int arrayIndex, int stringResourceId) {
            this.stringResourceId = stringResourceId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Returns the ImprovementTarget corresponding to the supplied index
         *
         * @param improvementTargetIndex the index of the desired ImprovementTarget
         * @return the ImprovementTarget corresponding to the supplied index
         * @throws IllegalArgumentException if no ImprovementTarget corresponding to the supplied index can be found
         */
        public static ImprovementTarget getImprovementTargetFromIndex(int improvementTargetIndex) {
            // Valid indices are 0..2; anything else throws.
            for (ImprovementTarget it : values()) {
                if (improvementTargetIndex == it.getArrayIndex())
                    return it;
            }
            throw new IllegalArgumentException("Unrecognized ImprovementTarget index: " + improvementTargetIndex);
        }

        public int getArrayIndex() {
            return arrayIndex;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * Same phases and strings as CurrentPreparationPhase but shifted: TRANSITION is 0 here and 1
     * there, and NOT_KNOWN is last.
     */
    public enum NextPreparationPhase {
        TRANSITION(0, R.string.rt_summary_preparation_phase_transition_value),
        GENERAL(1, R.string.rt_summary_preparation_phase_general_value),
        SPECIAL(2, R.string.rt_summary_preparation_phase_special_value),
        RACE(3, R.string.rt_summary_preparation_phase_race_value),
        NOT_KNOWN(4, R.string.rt_summary_unknown);

        private final int stringResourceId;
        private final int arrayIndex;

        NextPreparationPhase(int arrayIndex, int stringResourceId) {
            this.stringResourceId = stringResourceId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Returns the NextPreparationPhase corresponding to the supplied index
         *
         * @param nextPreparationPhaseIndex the index of the desired NextPreparationPhase
         * @return the NextPreparationPhase corresponding to the supplied index
         * @throws IllegalArgumentException if no NextPreparationPhase corresponding to the supplied index can be found
         */
        public static NextPreparationPhase getNextPreparationPhaseFromIndex(int nextPreparationPhaseIndex) {
            // Valid indices are 0..4; for example 4 returns NOT_KNOWN, which in
            // CurrentPreparationPhase would be RACE.
            for (NextPreparationPhase npp : values()) {
                if (nextPreparationPhaseIndex == npp.getArrayIndex())
                    return npp;
            }
            throw new IllegalArgumentException("Unrecognized NextPreparationPhase index: " + nextPreparationPhaseIndex);
        }

        public int getArrayIndex() {
            return arrayIndex;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * Only two levels, so valid indices are 0 and 1.
     */
    public enum CurrentFitnessLevel {
        SEDENTARY(0, R.string.rt_Widget_Q_2_13_1),
        SPORTY(1, R.string.rt_Widget_Q_2_13_2);

        private final int stringResourceId;
        private final int arrayIndex;

        CurrentFitnessLevel(int arrayIndex, int stringResourceId) {
            this.stringResourceId = stringResourceId;
            this.arrayIndex = arrayIndex;
        }

        /**
         * Returns the CurrentFitnessLevel corresponding to the supplied index
         *
         * @param currentFitnessLevelIndex the index of the desired CurrentFitnessLevel
         * @return the CurrentFitnessLevel corresponding to the supplied index
         * @throws IllegalArgumentException if no CurrentFitnessLevel corresponding to the supplied index can be found
         */
        public static CurrentFitnessLevel getCurrentFitnessLevelFromIndex(int currentFitnessLevelIndex) {
            // Any index other than 0 or 1 throws.
            for (CurrentFitnessLevel cfl : values()) {
                if (currentFitnessLevelIndex == cfl.getArrayIndex())
                    return cfl;
            }
            throw new IllegalArgumentException("Unrecognized CurrentFitnessLevel index: " + currentFitnessLevelIndex);
        }

        public int getArrayIndex() {
            return arrayIndex;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * Answers that are not tied to a list position, so they carry no arrayIndex and have no index
     * lookup.
     */
    public enum SpecialValues {
        NOT_KNOWN(R.string.rt_summary_unknown),
        LET_THE_TRAINER_DECIDE(R.string.rt_summary_trainer_decision);

        private final int stringResourceId;

        SpecialValues(int stringResourceId) {
            this.stringResourceId = stringResourceId;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }
    }

    /**
     * Levels are stored by constant, not by index, so no arrayIndex is kept.
     */
    public enum UserLevel {
        BEGINNER(R.string.rt_level_beginner),
        AMATEUR(R.string.rt_level_amateur),
        ATHLETE(R.string.rt_level_athlete);

        private final int stringResourceId;

        UserLevel(int stringResourceId) {
            this.stringResourceId = stringResourceId;
        }

        public int getStringResourceId() {
            return stringResourceId;
        }

        /**
         * Returns the same value as userLevel.getStringResourceId(); a null argument matches no
         * constant and throws IllegalArgumentException.
         */
        public static int getStringResourceIdFromUserLevel(UserLevel userLevel) {
            for (UserLevel ul : UserLevel.values()) {
                if (ul == userLevel)
                    return ul.stringResourceId;
            }
            throw new IllegalArgumentException("Unrecognized UserLevel value: " + userLevel);
        }
    }

    /**
     * Has no public getter for the string id; getStringResourceIdFromTargetLevel is the only way
     * to read it.
     */
    public enum TargetLevel {
        WALKING(R.string.rt_target_walking),
        LOSE_WEIGHT(R.string.rt_target_lose_weight),
        START_RUNNING(R.string.rt_target_start_running),
        KEEP_FIT(R.string.rt_target_keep_fit),
        IMPROVE_PERFORMANCE(R.string.rt_target_improve_performances),
        RACE(R.string.rt_target_partecipate_to_a_race);

        private final int stringResourceId;

        TargetLevel(int stringResourceId) {
            this.stringResourceId = stringResourceId;
        }

        /**
         * A null argument matches no constant and throws IllegalArgumentException.
         */
        public static int getStringResourceIdFromTargetLevel(TargetLevel targetLevel) {
            for (TargetLevel tl : TargetLevel.values()) {
                if (tl == targetLevel)
                    return tl.stringResourceId;
            }
            throw new IllegalArgumentException("Unrecognized TargetLevel value: " + targetLevel);
        }
    }
}
