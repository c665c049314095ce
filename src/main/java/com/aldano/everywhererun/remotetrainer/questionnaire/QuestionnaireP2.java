/*
 * Shows the second page of the remote-trainer questionnaire as a Fragment and keeps its answers in
 * the InternalWizardData shared with the hosting activity. onCreate builds the localized option
 * arrays. onActivityCreated then binds every widget, applies defaults and listeners, and hides
 * blocks based on the stored user and target level. onStart copies saved answers back onto the
 * widgets through restoreValues, and onPause writes the visible answers back through
 * saveDataQuestionnaireP2 and hands the data to the activity. The wizardData field is set in
 * onActivityCreated, so restore and save rely on the lifecycle running that method first.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.NextPreparationPhase;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.SpecialValues;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.numberwidgets.PaceWidget;
import com.aldano.selectnumberwidgets.SelectStringWidget;

import java.util.Arrays;

/**
 * Second page of the questionnaire.<br>
 */
public class QuestionnaireP2 extends Fragment {

    /**
     * Together with the index below, names the end of the distance list; position 21 of
     * distanceCovered is its last entry, ">20".
     */
    public final static String DISTANCE_COVERED_MAXIMUM_VALUE_AS_STRING = "21";
    public final static int DISTANCE_COVERED_MAXIMUM_VALUE_INDEX = 21;

    /**
     * Index 0 is the first, resource-based distance option; saving with this index stores a null
     * distance value.
     */
    public final static int DISTANCE_COVERED_DEFAULT_INDEX = 0;

    private final static String LOG_TAG = QuestionnaireP2.class.getSimpleName();

    /**
     * Index 2 selects "2" in WORKOUTS_PER_WEEK, and restoreValues skips a stored "2" because it
     * already matches this default.
     */
    private final static int WORKOUTS_PER_WEEK_DEFAULT_INDEX = 2;

    private final static int YEARS_EXPERIENCE_IN_RUNNING_DEFAULT_INDEX = 0;

    private final static int AVERAGE_TIME_PER_TRAINING_DEFAULT_INDEX = 0;

    private final static int TRAINING_INTENSITY_DEFAULT_INDEX = 0;

    private final static int FAVOURITE_KIND_OF_TRAINING_DEFAULT_INDEX = 0;

    private final static int CURRENT_PREPARATION_PHASE_DEFAULT_INDEX = 0;

    private final static int LEVEL_OF_FITNESS_DEFAULT_INDEX = 0;

    /**
     * When the workouts widget shows this value, controlZeroRunsCaseLinLayout is hidden, both at
     * start and on every change.
     */
    private final static String WORKOUTS_PER_WEEK_ZERO_TIMES_VALUE = "0";

    /**
     * The position of each entry equals its count, so index n shows "n" workouts.
     */
    private static final String[] WORKOUTS_PER_WEEK = {"0", "1", "2", "3", "4", "5",
                                                       "6", "7"                   };

    /**
     * These labels are saved as answer text and found again by string match in restoreValues, so
     * changing one means a previously saved answer no longer matches and indexOf returns -1.
     */
    private static final String[] YEARS_EXPERIENCE_IN_RUNNING = {"Non corro", "<3 mesi",
                                                                 "<9 mesi",
                                                                 "1 anno",
                                                                 "2 anni", "3 anni",
                                                                 "4 anni",
                                                                 "5 anni", ">5 anni",
                                                                 ">10 anni"            };

    /**
     * Saved as text, with "30" at index 0 as the default; restoreValues skips "30" because the
     * widget already starts there.
     */
    private static final String[] AVERAGE_TIME_PER_TRAINING = {"30", "45", "60", "75",
                                                               "90",
                                                               "105",
                                                               "120"};

    private SelectStringWidget yearsOfExperienceInRunningWidget;

    private SelectStringWidget averageTimePerTrainingWidget;

    private SelectStringWidget workoutsPerWeekWidget;

    /**
     * Container of the questions that depend on running at least once a week; its visibility
     * follows the workouts-per-week value.
     */
    private LinearLayout controlZeroRunsCaseLinLayout;

    private SelectStringWidget trainingIntensityWidget;

    /**
     * This and the four arrays below are filled from string resources in onCreate, which runs
     * before onActivityCreated passes them to setValues.
     */
    private String[] trainingIntensity;

    private String[] distanceCovered;

    private String[] levelOfFitness;

    private String[] favouriteKindOfTraining;

    private String[] currentPreparationPhase;

    private RadioGroup paceRadioGroup;

    private PaceWidget paceWidget;

    private SelectStringWidget favouriteKindOfTrainingWidget;

    private SelectStringWidget currentPreparationPhaseWidget;

    private SelectStringWidget distanceCoveredWidget;

    private EditText rtEdtTextWhichSportDoYouPlay;

    private SelectStringWidget levelOfFitnessWidget;

    private CheckBox rtCheckboxTransition;

    private CheckBox rtCheckboxGeneral;

    private CheckBox rtCheckboxSpecial;

    private CheckBox rtCheckboxRace;

    /**
     * Same object the activity returns from QuestionnaireMain.getWizardData; restoreValues reads
     * it and saveDataQuestionnaireP2 writes to it.
     */
    private InternalWizardData wizardData;

    /**
     * Fills the wizard data's own phase array in place and returns that same reference, one slot
     * per phase at the phase's getArrayIndex. A slot holds the enum constant when its checkbox is
     * ticked and null otherwise. Example: with GENERAL and RACE ticked, those two slots are set
     * while the NOT_KNOWN, TRANSITION and SPECIAL slots are null. The array must be long enough
     * for every getArrayIndex value.
     */
    private NextPreparationPhase[] getNextPrepPhasesList(InternalWizardData wizardData)
    {
        NextPreparationPhase[] nextPreparationPhaseList = wizardData.getReqNextPreparationPhase();
        boolean checkBoxTransition = rtCheckboxTransition.isChecked();
        boolean checkBoxGeneral = rtCheckboxGeneral.isChecked();
        boolean checkBoxSpecial = rtCheckboxSpecial.isChecked();
        boolean checkBoxRace = rtCheckboxRace.isChecked();

        int i = NextPreparationPhase.NOT_KNOWN.getArrayIndex();
        // NOT_KNOWN is exclusive: it is stored only when no checkbox is ticked and cleared as soon
        // as any one is.
        if (!checkBoxTransition && !checkBoxGeneral && !checkBoxSpecial && !checkBoxRace) {
            nextPreparationPhaseList[i] = NextPreparationPhase.NOT_KNOWN;
        }
        else {
            nextPreparationPhaseList[i] = null;
        }
        i = NextPreparationPhase.TRANSITION.getArrayIndex();
        if (checkBoxTransition) {
            nextPreparationPhaseList[i] = NextPreparationPhase.TRANSITION;
        }
        else {
            nextPreparationPhaseList[i] = null;
        }
        i = NextPreparationPhase.GENERAL.getArrayIndex();
        if (checkBoxGeneral) {
            nextPreparationPhaseList[i] = NextPreparationPhase.GENERAL;
        }
        else {
            nextPreparationPhaseList[i] = null;
        }
        i = NextPreparationPhase.SPECIAL.getArrayIndex();
        if (checkBoxSpecial) {
            nextPreparationPhaseList[i] = NextPreparationPhase.SPECIAL;
        }
        else {
            nextPreparationPhaseList[i] = null;
        }
        i = NextPreparationPhase.RACE.getArrayIndex();
        if (checkBoxRace) {
            nextPreparationPhaseList[i] = NextPreparationPhase.RACE;
        }
        else {
            nextPreparationPhaseList[i] = null;
        }

        return (nextPreparationPhaseList);
    }

    /**
     * Takes no arguments, because the page reads all of its state from the activity's wizard data.
     */
    public static QuestionnaireP2 newInstance() {
        QuestionnaireP2 questionnaireP2 = new QuestionnaireP2();
        return questionnaireP2;
    }

    /**
     * Copies stored answers onto the widgets. Null answers and answers equal to the default are
     * skipped, so the defaults set in onActivityCreated stay in place. Text answers are mapped
     * back to indexes by string match, and index answers are applied directly. Any exception
     * thrown here is caught by onStart.
     */
    private void restoreValues(InternalWizardData wizardData) {

        /*
         * Get and set question 2.1
         */
        String answer = wizardData.getReqExpYearsOfRunning();
        // TODO: verificare perchè YEARS_EXPERIENCE_IN_RUNNING[0] è "Non corro"!
        if ((answer != null) && (!YEARS_EXPERIENCE_IN_RUNNING[0].equals(answer))) {
            // The saved value came from getValueText, so its position in the same array gives back
            // the widget index.
            int index = (Arrays.asList(YEARS_EXPERIENCE_IN_RUNNING))
                         .indexOf(answer);
            yearsOfExperienceInRunningWidget.setIndex(index, false);
        }

        /*
         * Get and set question 2.2
         */
        answer = wizardData.getReqExpTimesInWeek();
        // TODO: verificare perchè WORKOUTS_PER_WEEK[2] è "2"!
        if ((answer != null) && (!WORKOUTS_PER_WEEK[2].equals(answer))) {
            // A stored "0" puts the widget at index 0 here; the zero-runs block has already been
            // hidden from that value in onActivityCreated.
            int index = (Arrays.asList(WORKOUTS_PER_WEEK)).indexOf(answer);
            workoutsPerWeekWidget.setIndex(index, false);
        }

        /*
         * Get and set question 2.3
         */
        answer = wizardData.getReqExpAverageTrainingDuration();
        if (answer != null) {
            if (!AVERAGE_TIME_PER_TRAINING[0].equals(answer)) {
                int index = (Arrays.asList(AVERAGE_TIME_PER_TRAINING))
                             .indexOf(answer);
                averageTimePerTrainingWidget
                    .setIndex(index, false);
            }
        }

        /*
         * Get and set question 2.4 second question
         */
        Integer answerInt = wizardData.getReqExpTrainingIntensityIndex();
        // Indexes were saved straight from getIndex, so they can be used as they are; 0 is the
        // default and needs no change.
        if (answerInt != null) {
            if (answerInt != 0) {
                trainingIntensityWidget
                    .setIndex(answerInt, false);
            }
        }

        /*
         * Get and set question 2.6
         */
        answerInt = wizardData.getReqExpTrainingDistanceIndex();
        if (answerInt != null) {
            if (answerInt != 0) {
                distanceCoveredWidget.setIndex(answerInt, false);
            }
        }

        // An internal pace value is stored only when the user chose a known pace, so its presence
        // selects that option.
        answer = wizardData.getInternalPaceValue();
        if (answer != null) {
            // Checking this button fires paceRadioGroupOnCheckedListener, which makes paceWidget
            // visible before its time is set.
            paceRadioGroup.check(R.id.rt_pace_known);
            paceWidget.setTime(answer);
        }

        /*
         * Get and set question 2.7
         */
        answerInt = wizardData.getReqPreferenceTrainingTypeIndex();
        if (answerInt != null) {
            if (answerInt != 0) {
                favouriteKindOfTrainingWidget
                    .setIndex(answerInt, false);
            }
        }

        /*
         * Get and set question 2.8
         */
        answerInt = wizardData.getReqCurrentPreparationPhaseIndex();
        if (answerInt != null) {
            if (answerInt != 0) {
                currentPreparationPhaseWidget
                    .setIndex(answerInt, false);
            }
        }

        /*
         * Get and set question 2.9-2.10-2.11-2.12
         * using reqNextPreparationPhase field
         */
        NextPreparationPhase[] nextPrepPhases = wizardData.getReqNextPreparationPhase();
        NextPreparationPhase notKnown = NextPreparationPhase.NOT_KNOWN;
        int i = notKnown.getArrayIndex();
        // The checkboxes are only touched when NOT_KNOWN is absent. Otherwise they keep the
        // unchecked state set in onActivityCreated, which matches "no phase chosen".
        if (nextPrepPhases[i] == null) {
            // NOT_KNOWN entry is null, so check all enum values except NOT_KNOWN
            i = NextPreparationPhase.TRANSITION.getArrayIndex();
            if (nextPrepPhases[i] != null) {
                rtCheckboxTransition.setChecked(true);
            }
            else {
                rtCheckboxTransition.setChecked(false);
            }
            i = NextPreparationPhase.GENERAL.getArrayIndex();
            if (nextPrepPhases[i] != null) {
                rtCheckboxGeneral.setChecked(true);
            }
            else {
                rtCheckboxGeneral.setChecked(false);
            }
            i = NextPreparationPhase.SPECIAL.getArrayIndex();
            if (nextPrepPhases[i] != null) {
                rtCheckboxSpecial.setChecked(true);
            }
            else {
                rtCheckboxSpecial.setChecked(false);
            }
            i = NextPreparationPhase.RACE.getArrayIndex();
            if (nextPrepPhases[i] != null) {
                rtCheckboxRace.setChecked(true);
            }
            else {
                rtCheckboxRace.setChecked(false);
            }
        }

        /*
         * Get and set question 2.13
         */
        answerInt = wizardData.getReqCurrentFitnessLevelIndex();
        if (answerInt != null) {
            if (answerInt != 0) {
                levelOfFitnessWidget.setIndex(answerInt, true);
            }
        }

        // An empty sport was saved as null, so a non-null value always has text to put back.
        answer = wizardData.getReqCurrentPracticedSport();
        if (answer != null) {
            rtEdtTextWhichSportDoYouPlay.setText(answer);
        }
    }

    /**
     * Writes each question's answer only while its widget is shown (the view and all its ancestors
     * visible). Hidden answers for questions 3, 4, 5, 6 and 10 are cleared to null, while hidden
     * ones for 1, 2, 7, 8 and 9 keep their earlier value. The activity is cast to
     * QuestionnaireP2Listener at the end, so it must implement that interface.
     */
    private void saveDataQuestionnaireP2() {

        FragmentActivity activity = getActivity();
        // (1)
        if (yearsOfExperienceInRunningWidget.isShown()) {
            wizardData.setReqExpYearsOfRunning(yearsOfExperienceInRunningWidget
                                                .getValueText());
        } // (2)
        if (workoutsPerWeekWidget.isShown()) {
            wizardData.setReqExpTimesInWeek(workoutsPerWeekWidget.getValueText()
                                                              );
        } // (3)
        if (averageTimePerTrainingWidget.isShown()) {
            wizardData.setReqExpAverageTrainingDuration(averageTimePerTrainingWidget
                                                                     .getValueText());
        }
        else {
            wizardData.setReqExpAverageTrainingDuration(null);
        } // (4)
        if (trainingIntensityWidget.isShown()) {
            wizardData.setReqExpTrainingIntensityIndex(trainingIntensityWidget
                                                        .getIndex());
        }
        else {
            wizardData.setReqExpTrainingIntensityIndex(null);
        } // (5)
        if (distanceCoveredWidget.isShown()) {
            Integer distanceIndex = distanceCoveredWidget.getIndex();
            // Index 0 is the resource-text option rather than a number, so no distance value is
            // stored for it, though index 0 itself is still saved.
            if (distanceIndex != 0) { //Se value è diverso da "0"
                wizardData.setInternalDistanceValue(distanceCoveredWidget.getValueText());
            }
            else {
                wizardData.setInternalDistanceValue(null);
            }
            wizardData.setReqExpTrainingDistanceIndex(distanceIndex);
        }
        else {
            wizardData.setInternalDistanceValue(null);
            wizardData.setReqExpTrainingDistanceIndex(null);
        } // (6)
        if (paceRadioGroup.isShown()) {
            if (paceRadioGroup.getCheckedRadioButtonId() == R.id.rt_pace_known) {
                // Both forms are kept: the seconds go into the request field, and the value
                // returned by stopRepeat becomes the internal pace value that restoreValues later
                // passes to setTime.
                int tempPaceSeconds = paceWidget.getPaceSeconds();
                wizardData.setInternalPaceValue(paceWidget.stopRepeat());
                wizardData.setReqExpTrainingPace(String.valueOf(tempPaceSeconds));
            }
            else {
                // An unknown pace is saved as the NOT_KNOWN special value with no internal value,
                // so restoreValues leaves the radio group as it is.
                String tempPaceValue = SpecialValues.NOT_KNOWN.toString();
                wizardData.setInternalPaceValue(null);
                wizardData.setReqExpTrainingPace(tempPaceValue);
            }
        }
        else {
            wizardData.setInternalPaceValue(null);
            wizardData.setReqExpTrainingPace(null);
        }
        // (7)
        if (levelOfFitnessWidget.isShown()) {
            wizardData.setReqCurrentFitnessLevelIndex(levelOfFitnessWidget.getIndex());
        } // (8)
        if (favouriteKindOfTrainingWidget.isShown()) {
            wizardData.setReqPreferenceTrainingTypeIndex(favouriteKindOfTrainingWidget
                                                          .getIndex());
        } // (9)
        // The next-phase checkboxes are saved only together with the current phase, so they follow
        // that widget's visibility.
        if (currentPreparationPhaseWidget.isShown()) {
            wizardData.setReqCurrentPreparationPhaseIndex(currentPreparationPhaseWidget
                                                           .getIndex());
            wizardData.setReqNextPreparationPhase(getNextPrepPhasesList(wizardData));
        } // (10)
        // Empty input is stored as null rather than "", which lets restoreValues treat it as
        // unanswered.
        if (rtEdtTextWhichSportDoYouPlay.isShown()) {
            String etText = rtEdtTextWhichSportDoYouPlay.getText().toString();
            wizardData.setReqCurrentPracticedSport(etText);
            if (etText != null) {
                if (etText.length() == 0) {
                    etText = null;
                    wizardData.setReqCurrentPracticedSport(etText);
                }
            }
        }
        else {
            // When hidden, both the field and the stored answer are cleared, so a stale sport does
            // not come back if the block reappears.
            rtEdtTextWhichSportDoYouPlay.setText("");
            wizardData.setReqCurrentPracticedSport(null);
        }

        ((QuestionnaireP2Listener) activity).onSaveQuestionnaireData(wizardData);
    }

    /**
     * Sets the page title on the HeaderBasic view that the activity's layout must provide under
     * R.id.header.
     */
    private void setHeader() {
        Context context = getActivity();
        HeaderBasic header = ((HeaderBasic)getActivity().findViewById(R.id.header));
        header.setTitle(context.getString(R.string.rt_level_of_fitness));
    }

    /**
     * Runs after onCreateView has inflated the layout and after onCreate has built the option
     * arrays. It binds the widgets, sets defaults and visibility rules, and stores wizardData for
     * later restore and save. The activity must be a QuestionnaireMain, or the cast fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        final View v = getView();
        final QuestionnaireMain questionnaireMain = ((QuestionnaireMain) getActivity());
        wizardData = questionnaireMain.getWizardData();

        final UserLevel userLevel = wizardData.getReqUserLevel();
        final TargetLevel targetLevel = wizardData.getReqTargetLevel();
        // The stored workouts answer is read here so the zero-runs block starts hidden when the
        // answer was "0", without waiting for a change event.
        final String workoutsPerWeekValue = wizardData.getReqExpTimesInWeek();


        // (1) and (1_Level1_2_1) and (1_Level2_2_1)
        yearsOfExperienceInRunningWidget = ((SelectStringWidget) v
                .findViewById(R.id.rtYearsExperienceOfRunning));
        yearsOfExperienceInRunningWidget.setValues(YEARS_EXPERIENCE_IN_RUNNING,
                                                                   false);
        yearsOfExperienceInRunningWidget.setIndex(YEARS_EXPERIENCE_IN_RUNNING_DEFAULT_INDEX, false);


        // (2)
        controlZeroRunsCaseLinLayout = v.findViewById(R.id.controlZeroRunsCaseLinLayout);
        workoutsPerWeekWidget = ((SelectStringWidget) v
                .findViewById(R.id.rtTimesRunningForAWeek));
        workoutsPerWeekWidget.setValues(WORKOUTS_PER_WEEK, false);
        workoutsPerWeekWidget.setIndex(WORKOUTS_PER_WEEK_DEFAULT_INDEX, false);
        // Any value other than "0" shows the dependent block again, so moving from 0 to 2 workouts
        // brings it back.
        workoutsPerWeekWidget.addListener(new SelectStringWidget.StringListener() {
            @Override
            public void onValueChanged(String pCurrentText) {
                if (WORKOUTS_PER_WEEK_ZERO_TIMES_VALUE.equals(pCurrentText)) {
                    controlZeroRunsCaseLinLayout.setVisibility(View.GONE);
                }
                else {
                    controlZeroRunsCaseLinLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Il caso è a valore 0 allora in partenza l'altro blocco viene disattivato.
        if (WORKOUTS_PER_WEEK_ZERO_TIMES_VALUE.equals(workoutsPerWeekValue)) {
            controlZeroRunsCaseLinLayout.setVisibility(View.GONE);
        }


        // (3)
        averageTimePerTrainingWidget = ((SelectStringWidget) v
                .findViewById(R.id.rtAverageTimeForTrainingQ2));
        averageTimePerTrainingWidget.setValues(AVERAGE_TIME_PER_TRAINING, false);
        averageTimePerTrainingWidget.setIndex(AVERAGE_TIME_PER_TRAINING_DEFAULT_INDEX, false);


        // (4-FirstQuestion)
        trainingIntensityWidget = ((SelectStringWidget) v
                .findViewById(R.id.rtIntensityDuringTheTrainings));
        trainingIntensityWidget.setValues(trainingIntensity, false);
        trainingIntensityWidget.setIndex(TRAINING_INTENSITY_DEFAULT_INDEX, false);


        // (4-SecondQuestion)
        TextView textViewCurrentDistance = v.findViewById(R.id.rtTxtViewCurrentDistance);
        // The distance label comes from Settings, which chooses between two string resources.
        String textToSet = Settings.buildPluralUnitText(activity, R.string.rt_questionnaire_2_6_male,
                                                        R.string.rt_questionnaire_2_6_female, true, false);
        textViewCurrentDistance.setText(textToSet);
        distanceCoveredWidget = ((SelectStringWidget) v
                .findViewById(R.id.rtCurrentMileage));
        distanceCoveredWidget.setValues(distanceCovered, false);
        distanceCoveredWidget.setIndex(DISTANCE_COVERED_DEFAULT_INDEX, false);


        // (5)
        paceRadioGroup = v.findViewById(R.id.paceRadioGroup);
        paceRadioGroup.setOnCheckedChangeListener(paceRadioGroupOnCheckedListener);
        paceWidget = v.findViewById(R.id.rtPaceDistancePWidget);
        // Default pace shown until restoreValues replaces it with a stored internal value.
        paceWidget.setTime("04:30");


        // (7)
        favouriteKindOfTrainingWidget = (SelectStringWidget) v
                .findViewById(R.id.rtFavoriteKindOfTraining);
        favouriteKindOfTrainingWidget
                .setValues(favouriteKindOfTraining, false);
        favouriteKindOfTrainingWidget
                .setIndex(FAVOURITE_KIND_OF_TRAINING_DEFAULT_INDEX, false);


        // (8)
        currentPreparationPhaseWidget = (SelectStringWidget) v
                .findViewById(R.id.rtCurrentPreparation);
        currentPreparationPhaseWidget
                .setValues(currentPreparationPhase, false);
        currentPreparationPhaseWidget
                .setIndex(CURRENT_PREPARATION_PHASE_DEFAULT_INDEX, false);

        // (9)
        rtCheckboxTransition = v.findViewById(R.id.rtCheckboxTransition);
        // All phase checkboxes start unchecked; restoreValues ticks the saved ones afterwards.
        rtCheckboxTransition.setChecked(false);
        rtCheckboxGeneral = v.findViewById(R.id.rtCheckboxGeneral);
        rtCheckboxGeneral.setChecked(false);
        rtCheckboxSpecial = v.findViewById(R.id.rtCheckboxSpecial);
        rtCheckboxSpecial.setChecked(false);
        rtCheckboxRace = v.findViewById(R.id.rtCheckboxRace);
        rtCheckboxRace.setChecked(false);

        // (10)
        final View viewBlock25 = v.findViewById(R.id.rt_viewBlock_2_5);
        levelOfFitnessWidget = (SelectStringWidget) v
                        .findViewById(R.id.rtCurrentLevelOfFitness);
        levelOfFitnessWidget.setValues(levelOfFitness, false);
        levelOfFitnessWidget.setIndex(LEVEL_OF_FITNESS_DEFAULT_INDEX, false);
        // Only the rt_Widget_Q_2_13_2 option, the second entry of levelOfFitness, shows block 2_5;
        // every other option hides it. The listener runs only on change, so at start the block is
        // hidden only for beginners.
        levelOfFitnessWidget.addListener(new SelectStringWidget.StringListener() {
            @Override
            public void onValueChanged(String pCurrentText) {
                if (!pCurrentText.equals(getString(R.string.rt_Widget_Q_2_13_2))) {
                    viewBlock25.setVisibility(View.GONE);
                }
                else {
                    viewBlock25.setVisibility(View.VISIBLE);
                }
            }
        });
        if (userLevel == UserLevel.BEGINNER) {
            viewBlock25.setVisibility(View.GONE);
        }

        // (11)
        rtEdtTextWhichSportDoYouPlay = v.findViewById(R.id.rtEdtTextWhichSportDoYouPlay);
        // If user is a BEGINNER, block 2_3 is removed.
        if (userLevel == UserLevel.BEGINNER) {
            v.findViewById(R.id.rt_viewBlock_2_3).setVisibility(View.GONE);
            if ((targetLevel == TargetLevel.START_RUNNING) || (targetLevel == TargetLevel.WALKING)) {
                v.findViewById(R.id.rt_viewBlock_2_1).setVisibility(View.GONE);
                v.findViewById(R.id.rt_viewBlock_2_2).setVisibility(View.GONE);
            }
        }
        // If user level is AMATEUR or ATHLETE, block 2_4 is removed.
        else if ((userLevel == UserLevel.AMATEUR)
                 || (userLevel == UserLevel.ATHLETE)) {
            // Amateurs and athletes do not see block 2_4, and the question 16 label switches to
            // its alternate text.
            v.findViewById(R.id.rt_viewBlock_2_4).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.rt_q16_questionnaire_2)).setText(
                             R.string.rt_questionnaire_2_16_bis);
        }

        // The target level passed on is the one captured when the page was set up.
        Button btnNext = v.findViewById(R.id.btnNextPage);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The save is done in onPause() method.
                questionnaireMain.onQuestionnaireP2Finish(targetLevel);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first creation, so the event is logged once and not again when the
        // fragment is recreated.
        if (savedInstanceState == null) {
            FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_QUESTIONNAIRE_P2,
                                         getActivity());
        }
        // Three intensity options; their position is what gets saved and restored.
        trainingIntensity = new String[] {getString(R.string.rt_Widget_Q_2_4_1),
                                          getString(R.string.rt_Widget_Q_2_4_2),
                                          getString(R.string.rt_Widget_Q_2_4_3)};

        // Twenty-two entries: index 0 is a text option, indexes 1 to 20 show that number, and
        // index 21 shows ">20".
        distanceCovered = new String[] {getString(R.string.rt_Widget_Q_2_6_1),
                                        "1", "2", "3", "4", "5", "6", "7", "8", "9",
                                        "10", "11", "12", "13", "14", "15", "16",
                                        "17", "18", "19", "20", ">20"};

        // Two fitness options; the listener in onActivityCreated compares against the second one.
        levelOfFitness = new String[] {getString(R.string.rt_Widget_Q_2_13_1),
                                       getString(R.string.rt_Widget_Q_2_13_2)};

        favouriteKindOfTraining = new String[] {
                                                getString(R.string.rt_Widget_Q_2_7_1),
                                                getString(R.string.rt_Widget_Q_2_7_2),
                                                getString(R.string.rt_Widget_Q_2_7_3),
                                                getString(R.string.rt_Widget_Q_2_7_4)};

        currentPreparationPhase = new String[] {
                                                getString(R.string.rt_Widget_Q_2_8_1),
                                                getString(R.string.rt_Widget_Q_2_8_2),
                                                getString(R.string.rt_Widget_Q_2_8_3),
                                                getString(R.string.rt_Widget_Q_2_8_4),
                                                getString(R.string.rt_Widget_Q_2_8_5)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.rt_user_questionnaire_p2, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Saving here covers every way of leaving the page, including the Next button, which relies on
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveDataQuestionnaireP2();
    }

    /**
     * Sets the header and restores the answers each time the page starts. If restoring throws, the
     * stack trace is printed and the activity's resetOnRestoreErrors is called instead of the
     * failure reaching the lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        setHeader();
        try{
            restoreValues(wizardData);} catch (Exception e) {
            e.printStackTrace();
            ((QuestionnaireMain) getActivity()).resetOnRestoreErrors();
        }
    }

    /**
     * Listener to manage the radio group selection.
     */
    private final RadioGroup.OnCheckedChangeListener paceRadioGroupOnCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedButtonId) {
            // Only the two pace buttons change visibility; any other id leaves paceWidget as it
            // is.
            switch (checkedButtonId) {

            case R.id.rt_pace_known:
                paceWidget.setVisibility(View.VISIBLE);
                break;

            case R.id.rt_pace_unknown:
                paceWidget.setVisibility(View.GONE);
                break;

            }
        }
    };

    /**
     * Contract for the hosting activity: the fragment calls onSaveQuestionnaireData through this
     * interface, and calls getWizardData, onQuestionnaireP2Finish and resetOnRestoreErrors through
     * a QuestionnaireMain cast.
     */
    public static interface QuestionnaireP2Listener {
        public void onSaveQuestionnaireData(InternalWizardData pWizardData);
        public InternalWizardData getWizardData();
        public void onQuestionnaireP2Finish(TargetLevel targetLevel);
        public void resetOnRestoreErrors();
    }
}
