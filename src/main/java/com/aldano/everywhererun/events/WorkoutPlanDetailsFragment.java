/*
 * Shows one workout plan's details and, on Next, picks the following step. A plan with a non-zero
 * price only shows a toast. A free plan goes to EventPaceFragment when it has a reference pace, or
 * to EventSummaryFragment when it has none. The UserChoice arrives as JSON in the arguments and is
 * passed on unchanged.
 */
package com.aldano.everywhererun.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.header.HeaderBasic;

import java.math.BigDecimal;

public class WorkoutPlanDetailsFragment extends Fragment {

    /**
     * Stores the choice under the same key literal the other event fragments use.
     */
    static Fragment newInstance(UserChoice workoutChoice) {
        Fragment detailsFragment = new WorkoutPlanDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("KEY_USER_CHOICE", UserChoice.toJson(workoutChoice));
        detailsFragment.setArguments(arguments);
        return detailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.events_workout_plan_details, container, false);

        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.event_workout_plan_detail_title));

        String eventArg = getArguments().getString("KEY_USER_CHOICE");
        final UserChoice userChoice = UserChoice.fromJson(eventArg);
        LocalizedEventWorkoutPlan workoutPlan = userChoice.getPlan();

        // A null duration would throw when unboxed for the plural lookup below.
        Integer durationAsWeeks = workoutPlan.getDurationAsWeeks();
        TextView iconView = rootView.findViewById(R.id.icon);
        iconView.setText(String.valueOf(durationAsWeeks));
        TextView weekLabelView = rootView.findViewById(R.id.weekLabel);
        // The plural form follows the week count, matching the label used in the plan list rows.
        weekLabelView.setText(getResources().getQuantityString(R.plurals.weeks, durationAsWeeks));
        TextView title = rootView.findViewById(R.id.title);
        title.setText(workoutPlan.getName());
        TextView summary = rootView.findViewById(R.id.summary);
        summary.setText(workoutPlan.getSummary());
        TextView description = rootView.findViewById(R.id.description);
        description.setText(workoutPlan.getDescription());

        Button btnNext = rootView.findViewById(R.id.btnNext);
        // The lambda captures the choice decoded for this view.
        btnNext.setOnClickListener(view -> showNextStep(userChoice));

        return rootView;
    }

    private void showNextStep(UserChoice userChoice) {
        // paid workout plans are not supported
        LocalizedEventWorkoutPlan workoutPlan = userChoice.getPlan();
        // compareTo is used rather than equals because BigDecimal.equals also compares scale, so
        // 0.00 would not equal ZERO. A null price would throw here.
        if (workoutPlan.getPrice()
                       .compareTo(BigDecimal.ZERO) != 0)
        {
            Context context = getContext();
            ToastHelper.showToast(context, R.string.event_unsupported_paid_event_workout_plans);
            return;
        }

        LocalizedEventWorkoutPlan.SpeedType speedType = workoutPlan.getSpeedType();


        final FragmentActivity activity = getActivity();
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        // Switching on a null speed type throws a NullPointerException before any case runs.
        switch (speedType) {
            case REFERENCE_PACE:
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, EventPaceFragment.newInstance(userChoice));
                // Each next step goes on the back stack so that back returns to these details.
                fragmentTransaction.addToBackStack((String) null);
                fragmentTransaction.commit();
                break;
            case NO_REFERENCE_PACE:
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, EventSummaryFragment.newInstance(userChoice));
                fragmentTransaction.addToBackStack((String) null);
                fragmentTransaction.commit();
                break;
            // Any speed type besides the two handled here stops the flow with an exception naming
            // that type.
            default:
                throw new RuntimeException(
                        "Cannot handle the speed type of the current workout plan. Unrecognized speed type: " + speedType);
        }
    }
}
