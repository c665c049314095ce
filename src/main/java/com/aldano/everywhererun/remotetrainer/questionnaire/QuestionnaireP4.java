/*
 * Validates the race page and writes it into the wizard data of the host activity, which must
 * implement QuestionnaireP4Listener. save reads the distance and pace and stops with a toast on a
 * distance that does not parse or a malformed pace. Otherwise it takes the date from the
 * DatePicker, stores everything, and calls onSaveQuestionnaireData before onQuestionnaireP4Finish.
 * paceSeconds is also used by QuestionnaireP3.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;

import java.util.Calendar;

/**
 * Questionnaire step for the target "take part in a race": race date, distance (required, in the
 * user's unit) and pace (mm:ss; empty leaves it to the trainer).
 */
public class QuestionnaireP4 extends Fragment
{
	public interface QuestionnaireP4Listener
	{
		void onQuestionnaireP4Finish();

		InternalWizardData getWizardData();

		void onSaveQuestionnaireData(final InternalWizardData wizardData);
	}

	public static QuestionnaireP4 newInstance()
	{
		return new QuestionnaireP4();
	}

	/** Seconds of a "mm:ss" pace, null when the text is not one. */
	static Integer paceSeconds(String pace)
	{
		// The text needs exactly two parts with seconds below 60: "4:05" and "4:5" give 245, while
		// "4:75", "4" and "" give null.
		String[] parts = pace.split(":");
		try
		{
			if (parts.length == 2 && Integer.parseInt(parts[1]) < 60)
			{
				return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
			}
		}
		catch (NumberFormatException e)
		{
			// not a pace
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rt_user_questionnaire_p4, container, false);
		view.findViewById(R.id.btnNextPage).setOnClickListener(v -> save(view));
		return view;
	}

	private void save(View view)
	{
		QuestionnaireP4Listener listener = (QuestionnaireP4Listener)getActivity();
		// Commas become dots, so "10,5" parses as 10.5; empty or non-numeric text throws below and
		// is reported as a missing answer.
		String distance = ((EditText)view.findViewById(R.id.rtRaceDistance)).getText().toString().trim().replace(',', '.');
		String pace = ((EditText)view.findViewById(R.id.rtRacePace)).getText().toString().trim();
		Integer paceSeconds = paceSeconds(pace);
		double distanceValue;
		try
		{
			distanceValue = Double.parseDouble(distance);
		}
		catch (NumberFormatException e)
		{
			ToastHelper.showToast(getActivity(), R.string.social_rt_answer_required);
			return;
		}
		// Checked after the distance, so a form with both fields wrong shows only the distance
		// toast.
		if (!pace.isEmpty() && paceSeconds == null)
		{
			ToastHelper.showToast(getActivity(), R.string.social_rt_pace_format);
			return;
		}

		DatePicker datePicker = view.findViewById(R.id.rtRaceDate);
		// The current time of day is kept and only year, month and day are replaced; DatePicker
		// months are 0-based like Calendar's. toTimestamp then moves the result to local midnight.
		Calendar date = Calendar.getInstance();
		date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

		InternalWizardData wizardData = listener.getWizardData();
		wizardData.setReqRaceDate(TimeUtils.toTimestamp(date.getTimeInMillis()));
		wizardData.setReqRaceDistance(distanceValue);
		// The pace goes out as total seconds, or as the let-the-trainer-decide value when left
		// empty.
		wizardData.setReqRacePace(paceSeconds == null ? AbstactWizardData.SpecialValues.LET_THE_TRAINER_DECIDE.toString() : String.valueOf(paceSeconds));
		wizardData.setInternalRacePaceValue(paceSeconds == null ? null : pace);
		listener.onSaveQuestionnaireData(wizardData);
		listener.onQuestionnaireP4Finish();
	}
}
