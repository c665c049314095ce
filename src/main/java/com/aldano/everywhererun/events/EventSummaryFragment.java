/*
 * Final confirmation screen for an event choice. It shows the event's logo, title, UTC date, place
 * and summary, plus a sentence built from the chosen plan's distance and, for plans with a
 * reference pace, the estimated race time. The UserChoice arrives as JSON in the fragment
 * arguments. Pressing continue either pushes PromoCodeFragment, when the plan's invitation type
 * requires a code, or hands the choice straight to the hosting context through UserChoiceCallback.
 */
package com.aldano.everywhererun.events;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.NetworkImageView;
import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.settings.Settings;


import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class EventSummaryFragment extends Fragment {
    private static final String TAG = EventSummaryFragment.class.getCanonicalName();
    /**
     * The other event fragments write and read this same literal, so a UserChoice can pass between
     * them unchanged.
     */
    private static final String KEY_USER_CHOICE = "KEY_USER_CHOICE";

    /**
     * The choice is stored as a JSON string in the arguments bundle, which the framework keeps
     * when the fragment is recreated.
     */
    public static EventSummaryFragment newInstance(UserChoice userChoice) {
        EventSummaryFragment eventDetailFragment = new EventSummaryFragment();

        Bundle arguments = new Bundle();
        arguments.putString(KEY_USER_CHOICE, UserChoice.toJson(userChoice));
        eventDetailFragment.setArguments(arguments);

        return eventDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.events_summary, container, false);

        // Decoded on every view creation. Arguments exist only when the fragment was built through
        // newInstance.
        UserChoice userChoice = UserChoice.fromJson(getArguments().getString(KEY_USER_CHOICE));

        Log.d(TAG, "userChoice " + userChoice);

        //Basic details
        NetworkImageView logoView = rootView.findViewById(R.id.eventIcon);
        logoView.setImageUrl(userChoice.getEvent()
                                       .getLogoUrl(), MainApplication.getInstance()
                                                                     .getImageLoader());
        ((TextView) rootView.findViewById(R.id.title)).setText(userChoice.getEvent()
                                                                         .getTitle());

        TextView tvDate = rootView.findViewById(R.id.date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy - HH:mm", Locale.getDefault());
        // The event time is shown in UTC rather than converted to the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        tvDate.setText(sdf.format(userChoice.getEvent()
                                            .getDateTimeUtc()));
        ((TextView) rootView.findViewById(R.id.place)).setText(userChoice.getEvent()
                                                                         .getPlace());
        ((TextView) rootView.findViewById(R.id.summary)).setText(userChoice.getEvent()
                                                                           .getSummary());

        //Selection summary
        final Context context = getContext();
        TextView tvSelectionSummary = rootView.findViewById(R.id.tvSelectionSummary);
        // The summary is built while the view is created, so the distance unit in Settings at that
        // moment decides the text.
        String userChoiceSymmary = buildSummaryText(userChoice, context);
        tvSelectionSummary.setText(userChoiceSymmary);

        Button btnContinue = rootView.findViewById(R.id.btnChoice);
        // The listener captures the decoded choice and the context from view creation, so the
        // click uses those values.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedAfterChoice(userChoice, context);
            }
        });

        // The header belongs to the activity layout, not to this fragment's view, so the activity
        // must already contain it.
        HeaderBasic header = getActivity().findViewById(R.id.header);
        header.setTitle(userChoice.getEvent()
                                  .getTitle());

        return rootView;
    }

    /**
     * Promo-code plans go one step further through PromoCodeFragment. Other plans end here, and
     * the context must implement UserChoiceCallback or the cast throws ClassCastException.
     */
    private void proceedAfterChoice(UserChoice userChoice, Context context) {
        LocalizedEventWorkoutPlan.InvitationType invitationType = userChoice.getPlan().getType();

        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        // Only these two invitation types ask for a code; any other type, including null, takes
        // the callback path.
        if (LocalizedEventWorkoutPlan.InvitationType.CLOSED_PROMOCODE_BY_INVITATION == invitationType
                || LocalizedEventWorkoutPlan.InvitationType.OPEN_WITH_PROMOCODE == invitationType)
        {
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            PromoCodeFragment promoCodeFragment = PromoCodeFragment.newInstance(userChoice);
            fragmentTransaction.replace(R.id.fragmentContainer, promoCodeFragment);
            // Added to the back stack so that back returns to this summary.
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();

        } else {
            ((UserChoiceCallback) context).onUserChoice(userChoice);
        }
    }

    /**
     * Builds the distance text with the app's own UnitFormatter and its unit label, then fills
     * both slots of the summary string resource.
     */
    private String buildSummaryText(UserChoice userChoice, Context context) {
        LocalizedEventWorkoutPlan workoutPlan = userChoice.getPlan();
        int distanceAsMeters = workoutPlan.getDistanceAsMeters();
        String distance = UnitFormatter.formatDistance(distanceAsMeters, context) + " " + UnitFormatter.getDistanceUnit(context);

        // Stays empty for plans without a reference pace, so the summary format still gets its
        // second argument.
        String optionalRaceTime = "";
        if (LocalizedEventWorkoutPlan.SpeedType.REFERENCE_PACE == workoutPlan.getSpeedType()) {
            double pace = userChoice.getPace();
            // In miles mode the stored pace goes through milesToKm before formatPace, which then
            // multiplies it by the distance in miles.
            if ("MILES".equals(Settings.getDistanceUnit(context))) {
                pace = app.units.UnitFormatter.milesToKm(pace);
            }
            optionalRaceTime = getString(R.string.event_summary_optional_race_time,
                                         EventFormatUtils.formatPace(pace, distanceAsMeters, context));
        }

        String userChoiceSymmary = getString(R.string.event_summary_text, distance, optionalRaceTime);
        return userChoiceSymmary;
    }
}
