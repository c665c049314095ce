/*
 * Hosts the standard-plan screens and sends the final choice to the server so it can generate the
 * plan. On first launch onCreate puts the plan list in the fragment container; the fragments then
 * replace each other on the back stack until one calls onChoice. onChoice sends one generation
 * request at a time, shows a loading indicator and gives its callbacks to RequestCallbacks. On
 * success the guided workout screen opens and this activity finishes; an invalid session clears
 * the login and starts login with request code 100, whose result onActivityResult uses to resend
 * the saved choice. Both back routes are ignored while the request is pending.
 */
package com.aldano.everywhererun.events.standardplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.EventWorkoutPlanRequest;
import com.telnonor.trainerws.json.pojos.SingleWorkoutPlanGenerationResponse;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.guidedworkout.GuidedWorkout;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.login.LoginSession;
import com.aldano.everywhererun.profile.login.LoginUtils;

import app.model.ErrorCode;
import app.network.ActivityRequestHolder;

import java.util.Locale;

/**
 * Lets the user pick a standard workout plan for an event and asks the trainer web service to
 * generate it.
 */
public class StandardPlanMain extends U4fitActivity implements ChoiceListener {
    private static final String LOG_TAG = StandardPlanMain.class.getCanonicalName();

    /**
     * Stays set after the reply; it counts as pending only while not cancelled, and the callbacks
     * cancel it on arrival to end that state.
     */
    private Request<?> pendingRequest;
    /**
     * The last choice sent, kept so it can be resent after a login.
     */
    private UserChoice userChoice;

    private EventWorkoutPlanRequest createRequest(UserChoice choice) {
        return new EventWorkoutPlanRequest(choice.getEventId(), choice.getWorkoutPlan().getWorkoutPlanId(),
                choice.getChosenPace(), choice.getPromoCode());
    }

    private boolean isRequestPending() {
        // Example: once a reply arrives, RequestCallbacks cancels the request, so this returns
        // false and Back and new choices work again.
        return pendingRequest != null && !pendingRequest.isCanceled();
    }

    private void setHeader() {
        HeaderBasic header = findViewById(R.id.header);
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequestPending()) {
                    return;
                }
                final FragmentManager fragmentManager = getSupportFragmentManager();
                // Pops one fragment if any was added to the back stack; on the first screen the
                // activity closes instead.
                if (fragmentManager.getBackStackEntryCount() != 0) {
                    fragmentManager.popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 matches the code passed to LoginUtils.startLogin in the error listener.
            case 100: {
                if (resultCode == Activity.RESULT_OK && userChoice != null) {
                    // after login restart the request
                    onChoice(userChoice);
                } else if (resultCode == Activity.RESULT_OK) {
                    Log.i(LOG_TAG, "No saved choice to resend after login");
                } else {
                    Log.i(LOG_TAG, "The user did not log in");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isRequestPending()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.standard_plan_main);
        setHeader();

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, and adding here again would stack a second list.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragmentContainer, StandardPlanChoiceFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps Volley from delivering a late reply to the callbacks of a destroyed
        // activity.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onChoice(UserChoice userChoice) {
        // A second choice while a request is pending is dropped, so at most one generation request
        // is in flight.
        if (isRequestPending()) {
            return;
        }
        this.userChoice = userChoice;

        Log.i(LOG_TAG, "---> " + userChoice);

        RequestCallbacks callbacks = new RequestCallbacks(this);

        Locale locale = Locale.getDefault();
        MainApplication application = MainApplication.getInstance();
        String sessionId = application.getSessionId();

        pendingRequest = application.getRequestManager().requestEventWorkoutPlan(createRequest(userChoice),
                AppUtils.getLocaleCode(locale), sessionId,
                "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),
                callbacks.getResponseListener(), callbacks.getErrorListener());
        // The callbacks receive the request only after it is created, so they can cancel it on
        // reply, which is what ends isRequestPending.
        callbacks.setRequest(pendingRequest);

        HeaderBasic header = findViewById(R.id.header);
        header.showLoadingIndicator(this, (LinearLayout) findViewById(R.id.main));
    }

    /**
     * A static class holding the activity through ActivityRequestHolder; both listeners check that
     * the activity is still there before touching views.
     */
    private static class RequestCallbacks extends ActivityRequestHolder<SingleWorkoutPlanGenerationResponse> {

        private Response.Listener<SingleWorkoutPlanGenerationResponse> responseListener =
                new Response.Listener<SingleWorkoutPlanGenerationResponse>() {
                    @Override
                    public void onResponse(SingleWorkoutPlanGenerationResponse response) {
                        Request<?> request = getRequest().get();
                        // Cancelling the finished request marks it as cancelled, which is how the
                        // activity's isRequestPending sees it as done.
                        if (request != null) {
                            request.cancel();
                        }
                        Activity activity = getActivity().get();
                        if (activity == null) {
                            return;
                        }

                        HeaderBasic header = activity.findViewById(R.id.header);
                        header.hideLoadingIndicator(activity, (LinearLayout) activity.findViewById(R.id.main));

                        // The generated plan opens under the received category, and this flow
                        // ends.
                        GuidedWorkout.launch(WorkoutPlan.Category.RECEIVED, activity);
                        activity.finish();
                    }
                };

        /**
         * Shows the error returned by the server. If the session is no longer valid, the user is sent
         * to the login page.
         */
        private Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Request<?> request = getRequest().get();
                if (request != null) {
                    request.cancel();
                }
                Activity activity = getActivity().get();
                if (activity == null) {
                    return;
                }

                HeaderBasic header = activity.findViewById(R.id.header);
                header.hideLoadingIndicator(activity, (LinearLayout) activity.findViewById(R.id.main));

                ErrorCode errorCode = ErrorCode.fromError(error);
                // Only an invalid session leads to login; the saved choice is resent from
                // onActivityResult once login returns RESULT_OK.
                if (ErrorCode.INVALID_SESSION == errorCode) {
                    new LoginSession(activity).clear();
                    LoginUtils.startLogin(activity, 100, null);
                } else {
                    new ErrorPresenter(activity).handleError(error, null);
                }

            }
        };

        public Response.ErrorListener getErrorListener() {
            return errorListener;
        }

        public Response.Listener<SingleWorkoutPlanGenerationResponse> getResponseListener() {
            return responseListener;
        }

        private RequestCallbacks(Activity activity) {
            super(activity);
        }

    }
}
