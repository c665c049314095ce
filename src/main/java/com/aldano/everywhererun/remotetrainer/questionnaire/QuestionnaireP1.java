/*
 * Fragment for the first questionnaire page, which collects a desired start date, trainings per
 * week, minutes per training, plan length and a free-text note for the trainer. All values live in
 * one InternalWizardData object that the host activity supplies through QuestionnaireP1Listener.
 * onCreateView builds the widgets with default selections, onStart overwrites them from the stored
 * wizard data, and onPause copies the widget state back and hands it to the listener. The Next
 * button only notifies the listener, so saving relies on the pause that follows.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.pickers.DatePicker;
import com.aldano.selectnumberwidgets.SelectStringWidget;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class QuestionnaireP1 extends Fragment {

    private static final String LOG_TAG = QuestionnaireP1.class.getSimpleName();

    /**
     * Default positions into the value arrays below: index 2 selects "3" trainings per week, index
     * 0 selects "30" minutes and "0" for plan duration.
     */
    private static final int TRAINING_PER_WEEK_DEFAULT_INDEX = 2;
    private static final int AVERAGE_TIME_PER_TRAINING_DEFAULT_INDEX = 0;
    private static final int WORKOUT_PLAN_DURATION_DEFAULT_INDEX = 0;


    /**
     * Values are kept as strings because the widgets return the selected text and restoreValues
     * finds a stored string's position with equals.
     */
    private static final String[] TRAININGS_PER_WEEK_VALUES = new String[]{
            "1", "2", "3", "4", "5", "6", "7",};

    private static final String[] AVERAGE_TIME_PER_TRAINING = new String[]{
            "30", "45", "60", "75", "90", "105", "120",};

    private static final String[] PREPARED_WORKOUT_DURATION = new String[]{
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",};


    private InternalWizardData wizardData;

    private DatePicker desiredWorkoutStartDateWidget;

    private SelectStringWidget rtTrainingsForWeek;
    private SelectStringWidget rtAverageTimeForTrainingQ1;

    private SelectStringWidget rtDurationTrainingCard;

    private EditText rtEdtTextRequestToTrainer;

    /**
     * Takes no arguments; all page state comes from the listener's wizard data rather than from a
     * Bundle.
     */
    public static QuestionnaireP1 newInstance() {
        QuestionnaireP1 fragment = new QuestionnaireP1();
        return fragment;
    }

    /**
     * Runs after onCreateView has set every picker to its default, so a stored value equal to the
     * default is skipped as already shown.
     */
    private void restoreValues(InternalWizardData wizardData) {

        // A null start means nothing was saved yet, so the widget keeps the date four days ahead
        // set in onCreateView.
        Long rpStartTimestamp = wizardData.getSubscriptionStart();
        if (rpStartTimestamp != null) {
            desiredWorkoutStartDateWidget
                    .setTimeInMillis(rpStartTimestamp);
        }

        String rtt = wizardData.getReqTimesForWeek();
        if ((rtt != null) && (!QuestionnaireP1.TRAININGS_PER_WEEK_VALUES[QuestionnaireP1.TRAINING_PER_WEEK_DEFAULT_INDEX].equals(rtt))) {
            int rttIdx = Arrays.asList(TRAININGS_PER_WEEK_VALUES).indexOf(rtt);
            rtTrainingsForWeek.setIndex(rttIdx, false);
        }

        String rpt = wizardData.getReqSessionDuration();
        if ((rpt != null) && (!QuestionnaireP1.AVERAGE_TIME_PER_TRAINING[QuestionnaireP1.AVERAGE_TIME_PER_TRAINING_DEFAULT_INDEX].equals(rpt))) {
            int rptIdx = Arrays.asList(AVERAGE_TIME_PER_TRAINING).indexOf(rpt);
            rtAverageTimeForTrainingQ1.setIndex(rptIdx, false);
        }

        String rdt = wizardData.getReqTotalPlanDuration();
        if ((rdt != null) && (!QuestionnaireP1.PREPARED_WORKOUT_DURATION[QuestionnaireP1.WORKOUT_PLAN_DURATION_DEFAULT_INDEX].equals(rdt))) {
            int rtdIdx = Arrays.asList(PREPARED_WORKOUT_DURATION).indexOf(rdt);
            rtDurationTrainingCard.setIndex(rtdIdx, false);
        }

        // A null note leaves the text field as it is; saving stores an empty note as null.
        String note = wizardData.getReqNote();
        if (note != null) {
            rtEdtTextRequestToTrainer.setText(note);
        }
    }

    private void setHeader() {
        Context context = getActivity();
        // Requires the host activity's layout to contain a HeaderBasic view with id header.
        final HeaderBasic headerBasic = ((HeaderBasic) getActivity().findViewById(R.id.header));
        headerBasic.setTitle(context.getString(R.string.rt_willingness_to_train));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null savedInstanceState means the fragment is being recreated, so the event is
        // logged only on first creation.
        if (null == savedInstanceState) {
            FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_QUESTIONNAIRE_P1, getActivity());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.rt_user_questionnaire_p1, container, false);
        // The host activity must implement QuestionnaireP1Listener, otherwise this cast throws
        // ClassCastException.
        final QuestionnaireP1Listener listener = (QuestionnaireP1Listener) getActivity();

        wizardData = listener.getWizardData();

        desiredWorkoutStartDateWidget = v.findViewById(R.id.rtWorkoutStart);
        // Example: opened at some moment on day D, the start becomes the same time of day on day
        // D+4; startMillis is fixed when the view is created.
        Calendar calendarNext = new GregorianCalendar();
        calendarNext.add(Calendar.DATE, 4);
        final long startMillis = calendarNext.getTime().getTime();
        desiredWorkoutStartDateWidget.setTimeInMillis(startMillis);
        // The start date cannot be set earlier than four days from now
        desiredWorkoutStartDateWidget
                .setDatePickerListener(new DatePicker.DatePickerListener() {
                    @Override
                    public void onDateChanged(Calendar newDateTime) {
                        // Any date picked before that minimum is pushed back to startMillis.
                        if (newDateTime.getTimeInMillis() < startMillis) {
                            desiredWorkoutStartDateWidget.setTimeInMillis(startMillis);
                        }
                    }
                });

        rtTrainingsForWeek = v.findViewById(R.id.rtTrainingsForWeek);
        rtTrainingsForWeek.setValues(TRAININGS_PER_WEEK_VALUES, false);
        rtTrainingsForWeek.setIndex(TRAINING_PER_WEEK_DEFAULT_INDEX, false);

        rtAverageTimeForTrainingQ1 = v.findViewById(R.id.rtAverageTimeForTrainingQ1);
        rtAverageTimeForTrainingQ1.setValues(AVERAGE_TIME_PER_TRAINING, false);
        rtAverageTimeForTrainingQ1.setIndex(AVERAGE_TIME_PER_TRAINING_DEFAULT_INDEX, false);

        rtDurationTrainingCard = v.findViewById(R.id.rtDurationTrainingCard);
        rtDurationTrainingCard.setValues(PREPARED_WORKOUT_DURATION, false);
        rtDurationTrainingCard.setIndex(WORKOUT_PLAN_DURATION_DEFAULT_INDEX, false);

        rtEdtTextRequestToTrainer = v.findViewById(R.id.rtEdtTextRequestToTrainer);

        final Button btnNextPage = v.findViewById(R.id.btnNextPage);

        btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuestionnaireP1Finish();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause writes the page's values to the wizard data whenever the fragment
        // leaves the foreground, including when moving to the next page.
        saveDataQuestionnaireP1();
    }


    @Override
    public void onStart() {
        super.onStart();
        setHeader();
        // onStart runs after onCreateView, so the widgets exist before stored values are applied.
        try {
            restoreValues(wizardData);
        } catch (Exception e) {
            // Stored wizard data could not be restored into the widgets
            e.printStackTrace();
            ((QuestionnaireMain) getActivity()).resetOnRestoreErrors();
        }
    }

    /**
     * Reads every widget into the shared wizardData, then passes that same object to the listener
     * for storage.
     */
    private void saveDataQuestionnaireP1() {

        final QuestionnaireP1Listener listener = (QuestionnaireP1Listener) getActivity();

        long startSelectedTime = desiredWorkoutStartDateWidget.getSelectedTimeMillis();
        // The picker's milliseconds go through TimeUtils.toTimestamp before being stored as the
        // subscription start.
        long startSelectedTimestamp = TimeUtils.toTimestamp(startSelectedTime);
                wizardData.setSubscriptionStart(startSelectedTimestamp);

        String rtt = rtTrainingsForWeek.getValueText();
        wizardData.setReqTimesForWeek(rtt);

        String rpt = rtAverageTimeForTrainingQ1.getValueText();
        wizardData.setReqSessionDuration(rpt);

        String rdt = rtDurationTrainingCard.getValueText();
        wizardData.setReqTotalPlanDuration(rdt);

        String note =  rtEdtTextRequestToTrainer.getText().toString();
        // An empty note is stored as null, so an empty field and an absent note are saved the same
        // way.
        if ((note != null) && (note.length() > 0) ) {
            wizardData.setReqNote(note);
        } else {
            wizardData.setReqNote(null);
        }

        listener.onSaveQuestionnaireData(wizardData);
    }

    /**
     * Contract the host activity must meet; onCreateView and saveDataQuestionnaireP1 cast
     * getActivity() to it.
     */
    public interface QuestionnaireP1Listener {

        /**
         * Called only from the Next button.
         */
        void onQuestionnaireP1Finish();

        /**
         * Supplies the shared data object this page reads from and writes into.
         */
        InternalWizardData getWizardData();

        /**
         * Called from onPause with the object just filled from the widgets.
         */
        void onSaveQuestionnaireData(final InternalWizardData wizardData);

        void resetOnRestoreErrors();

    }
 }
