/*
 * Same flow as the event pace picker, for a standard plan: the plan comes from the UserChoice in
 * the arguments, the picker lists the plan's paces, the race-time label follows the selection, and
 * Next opens StandardPlanSummaryFragment with a copy of the choice holding the pace. onCreateView
 * expects KEY_USER_CHOICE in the arguments, so instances come from newInstance; the title goes to
 * the header of the host activity.
 */
package com.aldano.everywhererun.events.standardplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.events.EventFormatUtils;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.settings.Settings;

/**
 * Lets the user pick the reference pace of the standard plan, within the plan's range and steps,
 * showing the race time it gives; then goes on to the summary.
 */
public class PaceChoiceFragment extends Fragment {

    static Fragment newInstance(UserChoice userChoice) {
        Fragment fragment = new PaceChoiceFragment();
        Bundle arguments = new Bundle();
        // Written with UserChoice.toJson and read back with fromJson in onCreateView, so each view
        // works on a fresh object.
        arguments.putString("KEY_USER_CHOICE", UserChoice.toJson(userChoice));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.events_pace_choice, container, false);
        final UserChoice choice = UserChoice.fromJson(getArguments().getString("KEY_USER_CHOICE"));
        final LocalizedEventWorkoutPlan plan = choice.getWorkoutPlan();

        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(plan.getName());

        final String[] labels = EventFormatUtils.buildPaceLabels(plan.getMinimumPaceAsSeconds(),
                plan.getMaximumPaceAsSeconds(), plan.getStepIncrementAsSeconds(), getContext());
        final NumberPicker picker = root.findViewById(R.id.pacePicker);
        picker.setMinValue(0);
        // Values 0 to labels.length - 1 map one to one onto labels, so 6 labels give 0 to 5.
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);

        final TextView raceTime = root.findViewById(R.id.tvRaceTime);
        // Race time for labels[0], the value the picker shows before any change.
        raceTime.setText(EventFormatUtils.formatPace(EventFormatUtils.parsePaceSeconds(labels[0]), plan.getDistanceAsMeters(), getContext()));
        picker.setOnValueChangedListener((p, oldValue, newValue) -> raceTime.setText(EventFormatUtils.formatPace(
                EventFormatUtils.parsePaceSeconds(labels[newValue]), plan.getDistanceAsMeters(), getContext())));

        root.findViewById(R.id.btnNext).setOnClickListener(v -> {
            // the labels are per km or per mile as the user's unit; the plan takes seconds per km
            double pace = EventFormatUtils.parsePaceSeconds(labels[picker.getValue()]);
            if (EventFormatUtils.UNITY_MILES.equals(Settings.getDistanceUnit(getContext()))) {
                pace = app.units.UnitFormatter.kmToMiles(pace);
            }
            // Keeps event id, contact info and plan from the incoming choice; the promo code is
            // set to null here.
            UserChoice withPace = new UserChoice(choice.getEventId(), choice.getContactInfo(), plan, pace, null);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, StandardPlanSummaryFragment.forPlan(withPace))
                    .addToBackStack(null)
                    .commit();
        });
        return root;
    }
}
