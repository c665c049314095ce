/*
 * Shows the user's purchases with swipe-to-refresh and sends a chosen purchase through login and
 * profile checks before opening RemoteTrainerRequestManager to renew it. The list data comes from
 * PurchasesListResultAdapter, created on attach, which also drives the progress bar and refresh
 * spinner handed to it in onCreateView. The flow is a chain of activity results: a successful
 * login (code 100) opens the profile screen (code 101), and a successful profile result starts the
 * renewal for selectedPurchase. An invalid session reported by the adapter triggers login with
 * code 102 and then a refresh. When launched from chat or the trainer list with a positive trainer
 * id, the same chain starts at once without a tap.
 */
package com.aldano.everywhererun.remotetrainer.purchases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.errors.ErrorPresenter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.profile.login.LoginSession;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerRequestManager;

import app.model.ErrorCode;

public class PurchasesList extends ListFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        PurchasesListResultAdapter.ErrorListener
{
    private static final String LOG_TAG = PurchasesList.class.getSimpleName();
    private static final int LOGIN_REQUEST_REQUEST_CODE = 100;
    private static final int USER_PROFILE_REQUEST_CODE = 101;
    private static final int LOGIN_FOR_REFRESH_REQUEST_CODE = 102;

    private static final int DIALOG_CONFIRM_ORDER_ID = 1;

    private PurchasesListResultAdapter mAdapter;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private static final String KEY_PARAM_ACTION = "KEY_PARAM_ACTION";
    private static final String KEY_PARAM_TRAINER_ID = "KEY_PARAM_TRAINER_ID";

    private static final String FRAG_ALERT_DIALOG_TAG = "FRAG_ALERT_DIALOG_TAG";
    /**
     * Set by a row tap or by the direct-launch path, and read once the profile result arrives.
     * While it is null, starting the renewal does nothing.
     */
    private Purchase selectedPurchase;


    /**
     * Arguments go into a Bundle so the framework restores them if the fragment is recreated.
     */
    public static PurchasesList newInstance( String action, long trainerId)
    {
        Bundle b = new Bundle();
        b.putString(KEY_PARAM_ACTION, action);
        b.putLong(KEY_PARAM_TRAINER_ID, trainerId);
        PurchasesList fragment = new PurchasesList();
        fragment.setArguments(b);
        return fragment;
    }

    private void setHeader() {
        HeaderBasic tmpHeader = ((HeaderBasic) getActivity().findViewById(R.id.header));
        tmpHeader.setTitle(getString(R.string.rt_purchases_header_title));
    }

    /**
     * Without a session id the user must log in first (code 100). Otherwise the profile screen
     * opens directly (code 101). Both branches continue in onActivityResult.
     */
    private void startProfileActivity() {
        if (TextUtils.isEmpty(MainApplication.getInstance().getSessionId())) {
            LoginUtils.startLogin(this, getActivity(), PurchasesList.LOGIN_REQUEST_REQUEST_CODE, null);
        } else {
            // Switch to U4fit window
            Intent intent =
                    new Intent(getActivity(), com.aldano.everywhererun.profile.UserProfile.class);
            intent.setAction("ACTION_UPDATE_PROFILE_INFO");
            startActivityForResult(intent, PurchasesList.USER_PROFILE_REQUEST_CODE);
        }
    }

    private void startRemoteTrainerRequestSummaryActivity() {
        // Guards the case where the profile result arrives with no purchase chosen.
        if (selectedPurchase == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), RemoteTrainerRequestManager.class);
        intent.setAction("com.aldano.everywhererun.remotetrainer.RemoteTrainerRequestManager.INTENT_ACTION_RENEW_PURCHASE");

        // Uses the same extra key that PurchaseMain reads, carrying the trainer of the selected
        // purchase.
        intent.putExtra("com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID",
                selectedPurchase.getReqTrainerId());

        intent.putExtra("com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_IS_FIDAL",
                selectedPurchase.isTrainerFidal());

        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        String action = bundle.getString(KEY_PARAM_ACTION);
        long trainerId = bundle.getLong(KEY_PARAM_TRAINER_ID);

        // Only these two launch actions skip the list and go straight to renewal. An empty or null
        // action falls through to normal list use.
        if (!TextUtils.isEmpty(action) &&
                (action.equals("ACTION_INVOKED_FROM_CHAT_URL") ||
                action.equals("ACTION_INVOKED_FROM_TRAINER_LIST")))
        {
            // A trainer id of 0, the default when none was passed, leaves the screen as a plain
            // list.
            if(trainerId > 0) {
                selectedPurchase = new Purchase();
                // The placeholder purchase carries only the trainer id. Its Fidal flag keeps the
                // default false, so the renewal intent sends false.
                selectedPurchase.setReqTrainerId((bundle.getLong(KEY_PARAM_TRAINER_ID)));
                startProfileActivity();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Login succeeded, so the profile step follows, just as when a session already exists.
        if (requestCode == PurchasesList.LOGIN_REQUEST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), com.aldano.everywhererun.profile.UserProfile.class);
                intent.setAction("ACTION_UPDATE_PROFILE_INFO");
                startActivityForResult(intent, PurchasesList.USER_PROFILE_REQUEST_CODE);
            }
        } else if (requestCode == PurchasesList.USER_PROFILE_REQUEST_CODE) {
            // The renewal opens only after the profile screen reports success; a cancelled profile
            // just shows a hint.
            if (resultCode == Activity.RESULT_OK) {
                startRemoteTrainerRequestSummaryActivity();
            } else {
                Toast.makeText(getActivity(), getString(R.string.rt_profile_is_required), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PurchasesList.LOGIN_FOR_REFRESH_REQUEST_CODE) {
            // This is the re-login after an invalid session. On success the progress bar is shown
            // again and the list reloads from page 0.
            if (resultCode == Activity.RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                mAdapter.refresh();
            } else {
                Toast.makeText(getActivity(), getString(R.string.rt_swipe_to_retry), Toast.LENGTH_SHORT).show();
            }
        }
        
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // The adapter starts loading in its constructor, so the request is already running before
        // the views exist.
        mAdapter = new PurchasesListResultAdapter(activity, this);
        setListAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewOb = inflater.inflate(R.layout.rt_purchases_list, container, false);

        progressBar = viewOb.findViewById(R.id.progBarBackGroundOp);
        progressBar.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_bar_custom_orange, null));
        // If the first page has already arrived, the adapter hides this progress bar at once.
        mAdapter.setAndManageProgressBar(progressBar);

        swipeRefreshLayout = viewOb.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setColorSchemeColors(new int[] {ContextCompat.getColor(getContext(), R.color.orange)});
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter stops the refresh spinner whenever a response or error arrives.
        mAdapter.setSwipeRefreshLayout(swipeRefreshLayout);

        return viewOb;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
            // Cancelling the pending Volley request prevents its callbacks from reaching the
            // adapter after the fragment is gone.
            final Request<?> currentRequest = mAdapter.getCurrentRequest();
            if (currentRequest != null) {
                currentRequest.cancel();
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives network response errors.
     * The "INVALID_SESSION" error we handle by starting login now; all other errors are just
     * passed on to the default ErrorPresenter.
     * @param error Error response received.
     */
    @Override
    public void onError(final VolleyError error) {
        final ErrorCode code = ErrorCode.fromError(error);
        Context context = getContext();
        // A detached fragment has no context, so errors arriving after detach are ignored.
        if (context == null) {
            return;
        }
        if (ErrorCode.INVALID_SESSION == code) {
            // The stored session is cleared before re-login, and a successful login triggers a
            // refresh through code 102.
            new LoginSession(context).clear();
            LoginUtils.startLogin(this, context, LOGIN_FOR_REFRESH_REQUEST_CODE, "ACTION_LOGIN_INVOKED_FROM_PURCHASES");
        } else {
            ErrorPresenter errorPresenter = new ErrorPresenter(context);
            errorPresenter.handleError(error, null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // Rows are enabled only for renewable purchases, so taps come only from those rows.
            selectedPurchase = (((Purchase) l.getAdapter().getItem(position)));
            startProfileActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Restarts paging from the first page and drops the rows already loaded.
        mAdapter.refresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The header title is set each time the fragment starts, so it is restored after returning
        // from another screen.
        setHeader();
    }
}
