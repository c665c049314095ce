/*
 * Loads the standard workout plans for the event from the server and shows them in a list the user
 * can refresh by swiping. The request starts in onAttach, before any view exists, and its reply
 * reaches onResponse or onErrorResponse either before or after onCreateView; the adapter therefore
 * exists from attach onward and the code that hides loading indicators tolerates missing views.
 * The reply also supplies the event id and contact info that onPlanClicked bundles with the tapped
 * plan into a UserChoice before replacing this fragment with the details screen.
 */
package com.aldano.everywhererun.events.standardplan;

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
import com.telnonor.trainerws.json.pojos.LocalizedStandardWorkoutPlan;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.events.EventFormatUtils;
import com.aldano.everywhererun.header.HeaderBasic;

/**
 * Lists the standard workout plans available for the event and lets the user pick one.
 */
public class StandardPlanChoiceFragment extends Fragment
        implements StandardPlanAdapter.PlanClickListener,
        Response.Listener<LocalizedStandardWorkoutPlan>,
        Response.ErrorListener {

    private HeaderBasic header;
    /**
     * Non-null only while a plan request is in flight; it blocks duplicate requests and both reply
     * callbacks clear it.
     */
    private Request<?> request;
    private StandardPlanAdapter adapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Both come from the last successful reply and stay null until then; rows exist only after a
     * reply, so a click never finds them unset.
     */
    private Long eventId;
    private String contactInfo;

    private void requestPlans() {
        // A call while a request is pending, such as a swipe during the first load, is ignored,
        // and the pending reply ends the refresh.
        if (request != null) {
            return;
        }
        MainApplication application = MainApplication.getInstance();
        String sessionId = application.getSessionId();
        request = application.getRequestManager().requestStandardWorkoutPlans(
                EventFormatUtils.getIso3Language(), sessionId,
                "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(),
                this, this);

    }

    static Fragment newInstance() {
        return new StandardPlanChoiceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creating the adapter here rather than in onCreateView keeps plans from an early reply,
        // and plans kept when the view is rebuilt after returning from the details screen.
        this.adapter = new StandardPlanAdapter(this);
        requestPlans();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.standard_plan_choice, container, false);

        header = getActivity().findViewById(R.id.header);
        header.setTitle(getString(R.string.standard_plan_choice_title));

        // set the banner beneath the title
        TextView banner = root.findViewById(R.id.tvBanner);
        banner.setText(AppUtils.fromHtml(getString(R.string.standard_plan_main_banner)));

        setupRecyclerView(root);

        progressBar = root.findViewById(R.id.progBarBackGroundOp);
        // Customize the color of the circle to use the orange
        progressBar.setIndeterminateDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.progress_bar_custom_orange, null));
        // If plans have already arrived, for example when the view is rebuilt on return from the
        // back stack, the spinner is hidden at once instead of waiting for a reply that will not
        // come.
        hideProgressIfLoaded(progressBar, adapter);

        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(new int[]{ResourcesCompat.getColor(getResources(), R.color.orange, null)});
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps the new reply from being appended to the old rows; the
                // central spinner is hidden because the swipe indicator already shows the load.
                adapter.clearPlans();
                progressBar.setVisibility(View.INVISIBLE);
                requestPlans();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a pending request keeps Volley from delivering its reply to this fragment
        // after it is destroyed.
        if (request != null) {
            request.cancel();
        }
        header = null;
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
        // Cleared before the activity check, so a later refresh can send a new request even when
        // this reply comes after detach.
        request = null;
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // ErrorPresenter needs the activity, hence the null check above.
        new ErrorPresenter(activity).handleError(error, null);
        hideLoading(progressBar, swipeRefresh);
    }

    private void setupRecyclerView(View container) {
        Context context = container.getContext();

        recyclerView = container.findViewById(R.id.workoutsRecyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context,
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context,
                R.drawable.recyclerview_item_separator));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void hideProgressIfLoaded(ProgressBar progressBar, StandardPlanAdapter adapter) {
        // Only a non-empty adapter shows that data has arrived; an empty list leaves the spinner
        // visible.
        if (adapter.getItemCount() != 0) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPlanClicked(LocalizedEventWorkoutPlan plan) {
        showDetails(new UserChoice(eventId, contactInfo, plan));
    }

    private void showDetails(UserChoice userChoice) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Added to the back stack, so Back returns to this list with its view rebuilt and the
        // plans kept by the adapter.
        transaction.replace(R.id.fragmentContainer, StandardPlanDetailsFragment.forPlan(userChoice));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResponse(LocalizedStandardWorkoutPlan response) {
        request = null;
        if (getActivity() == null) {
            return;
        }

        eventId = response.getEventId();
        contactInfo = response.getContactInfo();
        // Plans are appended; a refresh has already cleared the list, so rows are not duplicated.
        adapter.addPlans(response.getLocalizedWorkoutplanInformationList());
        hideLoading(progressBar, swipeRefresh);
    }

    private void hideLoading(ProgressBar progressBar, SwipeRefreshLayout swipeRefresh) {
        // A reply can arrive before onCreateView has built these views.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }
}
