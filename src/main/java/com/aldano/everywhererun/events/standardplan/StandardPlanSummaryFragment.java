/*
 * Shows a summary of the chosen plan before it is sent, including the chosen pace for plans with a
 * reference pace. The choice comes from the arguments as JSON under "KEY_USER_CHOICE". The
 * button's proceed either opens the promo code screen for plans that need a code or passes the
 * choice straight to the host's ChoiceListener, which starts the server request.
 */
package com.aldano.everywhererun.events.standardplan;

import android.content.Context;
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
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.settings.Settings;


public class StandardPlanSummaryFragment extends Fragment {

    static StandardPlanSummaryFragment forPlan(UserChoice userChoice) {
        StandardPlanSummaryFragment fragment = new StandardPlanSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("KEY_USER_CHOICE", UserChoice.toJson(userChoice));
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean isReferencePace(LocalizedEventWorkoutPlan localizedWorkoutPlan) {
        return LocalizedEventWorkoutPlan.SpeedType.REFERENCE_PACE == localizedWorkoutPlan.getSpeedType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.standard_plan_summary, container, false);
        UserChoice choice = UserChoice.fromJson(getArguments().getString("KEY_USER_CHOICE"));
        Context context = getContext();
        LocalizedEventWorkoutPlan plan = choice.getWorkoutPlan();

        Integer weeks = plan.getDurationAsWeeks();
        ((TextView) root.findViewById(R.id.icon)).setText(String.valueOf(weeks));
        ((TextView) root.findViewById(R.id.weekLabel)).setText(getResources().getQuantityString(R.plurals.weeks, weeks));
        ((TextView) root.findViewById(R.id.title)).setText(plan.getName());
        ((TextView) root.findViewById(R.id.summary)).setText(plan.getSummary());
        TextView tvSummaryMessage = root.findViewById(R.id.tvSummaryMessage);

        // Only reference-pace plans carry a chosen pace, so the other message needs no pace text.
        if (isReferencePace(plan)) {
            String paceText = buildPaceText(choice, context);
            tvSummaryMessage.setText(AppUtils.fromHtml(getString(R.string.standard_plan_summary_message_pace_case, paceText)));
        } else {
            tvSummaryMessage.setText(getString(R.string.standard_plan_summary_message_no_pace_case));
        }

        Button btnChoice = root.findViewById(R.id.btnChoice);
        // The context captured here must implement ChoiceListener, because proceed casts it when
        // no promo code is needed.
        btnChoice.setOnClickListener(v -> proceed(choice, context));

        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.standard_plan_summary_header_title));

        return root;
    }

    private void proceed(UserChoice choice, Context context) {
        LocalizedEventWorkoutPlan.InvitationType invitationType = choice.getWorkoutPlan().getType();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // plans that need a promotional code ask for it first
        if (LocalizedEventWorkoutPlan.InvitationType.CLOSED_PROMOCODE_BY_INVITATION == invitationType
                || LocalizedEventWorkoutPlan.InvitationType.OPEN_WITH_PROMOCODE == invitationType) {

            // The promo screen later calls onChoice itself with the code added.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentContainer, PromoCodeFragment.forPlan(choice));
            transaction.addToBackStack(null);
            transaction.commit();
        } else {

            ((ChoiceListener) context).onChoice(choice);
        }
    }

    /**
     * Formats the chosen pace in the distance unit set by the user, or returns an empty string for
     * plans without a reference pace.
     */
    private String buildPaceText(UserChoice choice, Context context) {

        String paceUnit;
        if (isReferencePace(choice.getWorkoutPlan())) {
            // Example: a chosen pace of 10 gives 1000.0 / 10 * 3.6 = 360.0, which is then
            // formatted; a pace of 0 yields infinity in double arithmetic.
            double localizedPace = 1000.0 / choice.getChosenPace() * 3.6;
            String currentDistanceUnit = Settings.getDistanceUnit(context);
            // "KM" selects the per-hour formatter; any other unit, null included, uses the pace
            // formatter, and both add the same pace suffix.
            paceUnit = "KM".equals(currentDistanceUnit) ?
                    app.units.UnitFormatter.formatTimeRoundedPerHour(localizedPace) +
                            UnitFormatter.getUnitSuffix("PACE", context)
                    : app.units.UnitFormatter.formatPaceRound(localizedPace) +
                    UnitFormatter.getUnitSuffix("PACE", context);
        } else {
            paceUnit = "";
        }

        return paceUnit;
    }
}
