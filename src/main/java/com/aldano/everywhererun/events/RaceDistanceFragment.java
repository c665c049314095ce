/*
 * Screen listing the workout plans of one event, fetched from the server; tapping a plan opens
 * WorkoutPlanDetailsFragment with the UserChoice extended by that plan. The fetch starts in
 * onAttach, before any view exists, so the response may arrive before or after onCreateView.
 * hideProgressIfHasPlans and the null check in hideLoading cover both orders. The request field
 * marks an in-flight fetch: it is set when sent, cleared in both response callbacks and cancelled
 * in onDestroy. Swipe-to-refresh empties the list and fetches again.
 */
package com.aldano.everywhererun.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.LocalizedEventWorkoutPlan;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;

import java.util.List;

public class RaceDistanceFragment extends Fragment implements RaceDistanceAdapter.PlanClickListener, Response.Listener<List<LocalizedEventWorkoutPlan>>, Response.ErrorListener {

    private RecyclerView recyclerView;
    private RaceDistanceAdapter adapter;
    /**
     * Non-null while a fetch is pending; fetchWorkoutPlans uses it to avoid sending a second
     * request.
     */
    private Request<?> request;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    /**
     * Kept as a field so onDestroy can drop the reference.
     */
    private HeaderBasic header;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Created before the view so that a response arriving early already has an adapter to
        // fill.
        adapter = new RaceDistanceAdapter(this);
        fetchWorkoutPlans();
    }

    private void fetchWorkoutPlans() {
        // a request is already pending
        if (request != null) {
            return;
        }

        MainApplication mainApplication = MainApplication.getInstance();
        String sessionId = mainApplication.getSessionId();

        // Only the event id is needed from the choice passed in through newInstance.
        String eventArg = getArguments().getString("KEY_USER_CHOICE");
        UserChoice userChoice = UserChoice.fromJson(eventArg);
        Long eventId = userChoice.getEvent()
                                 .getId();
        // This fragment serves as both the success and the error listener, and the returned
        // request is kept so it can be cancelled.
        request = mainApplication.getRequestManager()
                                 .requestEventWorkoutPlans(eventId.longValue(),
                                               EventFormatUtils.getIso3Language(),
                                               sessionId,
                                               "application/vnd.ews.v1.5+json",
                                               AppFlavor.getCurrentFlavorName(),
                                               BusinessUtils.getClientCode(),
                                               this,
                                               this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_race_distance_choice, container, false);

        TextView tvmainQuestion = view.findViewById(R.id.text);
        tvmainQuestion.setText(R.string.event_race_distance_main_text);

        header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.event_race_distance_title));

        setupRecyclerView(view);

        progressBar = view.findViewById(R.id.progBarBackGroundOp);

        progressBar.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(),
                                                                         R.drawable.progress_bar_custom_orange,
                                                                         null));

        // If the plans came back before this view existed, the spinner is hidden now; otherwise it
        // stays until hideLoading runs.
        hideProgressIfHasPlans(progressBar, adapter);

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(getResources(),
                                                                   R.color.orange,
                                                                   null));
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared first because addPlans appends. If a fetch is still pending,
                // fetchWorkoutPlans returns early and the pending response refills the list.
                RaceDistanceFragment.this.adapter.clearPlans();
                // The swipe indicator shows progress during a refresh, so the central spinner is
                // hidden.
                progressBar.setVisibility(View.INVISIBLE);
                fetchWorkoutPlans();
            }
        };
        swipeRefresh.setOnRefreshListener(listener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled Volley request does not deliver its response, so neither callback runs after
        // destruction.
        if (request != null) {
            request.cancel();
        }

        // References are dropped so the destroyed fragment no longer holds views or the adapter.
        this.header = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        adapter = null;
        progressBar = null;
        swipeRefresh = null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Cleared before any early return so that a later refresh can fetch again.
        request = null;

        FragmentActivity activity = getActivity();
        // A null activity means the fragment is detached, so no UI work is done.
        if (activity == null) {
            return;
        }
        new ErrorPresenter(activity).handleError(error, null);
        // The views may be null here; hideLoading returns early in that case.
        hideLoading(progressBar, swipeRefresh);
    }

    /**
     * Stores the choice under the key that fetchWorkoutPlans and onPlanClick read back.
     */
    public static Fragment newInstance(UserChoice userChoice) {
        Fragment fragment = new RaceDistanceFragment();
        Bundle arguments = new Bundle();
        arguments.putString("KEY_USER_CHOICE", UserChoice.toJson(userChoice));
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The details screen replaces this one and goes on the back stack, so back returns to the plan
     * list.
     */
    private void showPlanDetails(UserChoice workoutPlan) {
        final FragmentActivity activity = getActivity();
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        Fragment fragment = WorkoutPlanDetailsFragment.newInstance(workoutPlan);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    private void setupRecyclerView(View view) {
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.workoutsRecyclerView);
        // Tells RecyclerView that its own size does not depend on the adapter contents.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);

        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, llm.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.recyclerview_item_separator));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * The spinner is hidden only when plans are already present, that is, when the response beat
     * view creation.
     */
    private void hideProgressIfHasPlans(ProgressBar progressBar, RaceDistanceAdapter adapter) {
        int itemCount = adapter.getItemCount();
        if (itemCount != 0) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlanClick(LocalizedEventWorkoutPlan plan) {
        String eventArg = getArguments().getString("KEY_USER_CHOICE");
        UserChoice userChoice = UserChoice.fromJson(eventArg);
        UserChoice userChoiceWithWorkoutPlan = new UserChoice(userChoice.getEvent(), plan);
        showPlanDetails(userChoiceWithWorkoutPlan);
    }

    @Override
    public void onResponse(List<LocalizedEventWorkoutPlan> workoutPlans) {
        this.request = null;

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // An empty result shows a generic error toast, but loading is still ended below.
        if (workoutPlans.isEmpty()) {
            ToastHelper.showToast(activity, R.string.error);
        }
        adapter.addPlans(workoutPlans);
        hideLoading(progressBar, swipeRefresh);
    }

    /**
     * Stops both the central spinner and the swipe-refresh indicator.
     */
    private void hideLoading(ProgressBar progressBar, SwipeRefreshLayout swipeRefresh) {
        // The view may not exist yet when the result arrives.
        if (progressBar == null || swipeRefresh == null) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        swipeRefresh.setRefreshing(false);
    }
}
