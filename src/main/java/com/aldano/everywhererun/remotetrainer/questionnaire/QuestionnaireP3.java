/*
 * Validates one questionnaire page and writes its answers into the wizard data held by the host
 * activity. The next-page button runs save. A missing choice or a pace that is not mm:ss stops
 * with a toast. Otherwise the answers are stored, then onSaveQuestionnaireData is called, then
 * onQuestionnaireP3Finish.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;

/**
 * Questionnaire step for the target "improve performances": what to improve, the target distance
 * and the target pace. An empty distance or pace leaves the choice to the trainer.
 */
public class QuestionnaireP3 extends Fragment
{
	public interface QuestionnaireP3Listener
	{
		void onQuestionnaireP3Finish();

		InternalWizardData getWizardData();

		void onSaveQuestionnaireData(final InternalWizardData wizardData);
	}

	public static QuestionnaireP3 newInstance()
	{
		return new QuestionnaireP3();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rt_user_questionnaire_p3, container, false);
		view.findViewById(R.id.btnNextPage).setOnClickListener(v -> save(view));
		return view;
	}

	private void save(View view)
	{
		// Throws ClassCastException if the activity does not implement the listener.
		QuestionnaireP3Listener listener = (QuestionnaireP3Listener)getActivity();
		RadioGroup improveWhat = view.findViewById(R.id.rtImproveWhat);
		// Position among all of the group's children. With nothing checked the id is -1,
		// findViewById returns null and indexOfChild gives -1.
		int checked = improveWhat.indexOfChild(view.findViewById(improveWhat.getCheckedRadioButtonId()));
		if (checked < 0)
		{
			ToastHelper.showToast(getActivity(), R.string.social_rt_answer_required);
			return;
		}
		String distance = ((EditText)view.findViewById(R.id.rtImproveDistance)).getText().toString().trim();
		String pace = ((EditText)view.findViewById(R.id.rtImprovePace)).getText().toString().trim();
		// An empty pace also yields null, so the check below lets the trainer decide instead of
		// rejecting it.
		Integer paceSeconds = QuestionnaireP4.paceSeconds(pace);
		if (!pace.isEmpty() && paceSeconds == null)
		{
			ToastHelper.showToast(getActivity(), R.string.social_rt_pace_format);
			return;
		}

		InternalWizardData wizardData = listener.getWizardData();
		wizardData.setReqImproveWhatIndex(checked);
		// Index 1 means a distance was typed and 0 means none; the typed text itself is kept
		// unparsed in the internal field.
		wizardData.setReqImproveDistanceIndex(distance.isEmpty() ? 0 : 1);
		wizardData.setInternalTargetDistanceValue(distance.isEmpty() ? null : distance);
		// The pace is stored as total seconds, so "5:30" becomes "330".
		wizardData.setReqImprovePace(paceSeconds == null ? AbstactWizardData.SpecialValues.LET_THE_TRAINER_DECIDE.toString() : String.valueOf(paceSeconds));
		wizardData.setInternalTargetPaceValue(paceSeconds == null ? null : pace);
		listener.onSaveQuestionnaireData(wizardData);
		listener.onQuestionnaireP3Finish();
	}
}
