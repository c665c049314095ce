/*
 * Shows the full description of the plan picked from the list and decides the next screen when the
 * user taps Next. The UserChoice arrives as JSON under "KEY_USER_CHOICE" in the arguments.
 * startNextStep stops priced plans with a toast and otherwise routes by the plan's speed type, to
 * the pace choice screen or straight to the summary, adding each step to the back stack.
 */
package com.aldano.everywhererun.events.standardplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.header.HeaderBasic;

import java.math.BigDecimal;

public class StandardPlanDetailsFragment extends Fragment {

    static Fragment forPlan(UserChoice userChoice) {
        Fragment fragment = new StandardPlanDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("KEY_USER_CHOICE", UserChoice.toJson(userChoice));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.standard_plan_details, container, false);

        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.standard_plan_detail_title));

        UserChoice plan = UserChoice.fromJson(getArguments().getString("KEY_USER_CHOICE"));
        LocalizedEventWorkoutPlan localizedWorkoutPlan = plan.getWorkoutPlan();

        // The week count sets both the icon digits and the plural form of the week label; the
        // other fields are copied from the plan as text.
        Integer weeks = localizedWorkoutPlan.getDurationAsWeeks();

        ((TextView) root.findViewById(R.id.icon)).setText(String.valueOf(weeks));
        ((TextView) root.findViewById(R.id.weekLabel)).setText(getResources().getQuantityString(R.plurals.weeks, weeks));
        ((TextView) root.findViewById(R.id.title)).setText(localizedWorkoutPlan.getName());
        ((TextView) root.findViewById(R.id.summary)).setText(localizedWorkoutPlan.getSummary());
        ((TextView) root.findViewById(R.id.description)).setText(localizedWorkoutPlan.getDescription());

        Button next = root.findViewById(R.id.btnNext);

        next.setOnClickListener(v -> {

            startNextStep(plan);
        });

        return root;
    }

    private void startNextStep(UserChoice userChoice) {
        LocalizedEventWorkoutPlan currentPlan = userChoice.getWorkoutPlan();
        // compareTo rather than equals makes a zero price of any scale, such as 0.00, count as
        // free; any other value stops the flow here.
        if (currentPlan.getPrice().compareTo(BigDecimal.ZERO) != 0) {
            // paid plans are not supported
            ToastHelper.showToast(getContext(), R.string.standard_plan_unsupported_paid_plans);
            return;
        }

        LocalizedEventWorkoutPlan.SpeedType speedType = currentPlan.getSpeedType();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // A null speed type makes the switch throw NullPointerException before reaching default;
        // an unrecognised value throws the RuntimeException below.
        switch (speedType) {

            case REFERENCE_PACE: {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Plans with a reference pace need the user to pick a pace before the summary.
                transaction.replace(R.id.fragmentContainer, PaceChoiceFragment.newInstance(userChoice));
                transaction.addToBackStack(null);
                transaction.commit();
            }
            break;

            case NO_REFERENCE_PACE: {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Without a reference pace there is nothing to pick, so the summary comes next
                // with the choice unchanged.
                transaction.replace(R.id.fragmentContainer, StandardPlanSummaryFragment.forPlan(userChoice));
                transaction.addToBackStack(null);
                transaction.commit();
            }
            break;

            default: {

                throw new RuntimeException("Cannot handle the speed type of the current workout plan. Unrecognized " +
                        "speed type: " + speedType);
            }
        }
    }
}
