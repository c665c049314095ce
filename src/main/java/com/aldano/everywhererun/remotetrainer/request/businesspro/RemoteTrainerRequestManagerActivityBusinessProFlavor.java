/*
 * Runs a remote trainer purchase or renewal request. It shows a summary fragment and adds a
 * TrainerRequestFragment with no container, held as the presenter, which sends the request and
 * reports back through the listener callbacks implemented here. The intent action picks renewal or
 * purchase and which analytics event is logged. After recreation, the presenter's request status
 * rebuilds the summary's state. Error codes map to messages or to run card registration, whose
 * result restarts the request. The back key and finishIfAllowed keep the user here while canExit
 * reports status 0 or 3.
 */
package com.aldano.everywhererun.remotetrainer.request.businesspro;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.chat.ChatEventLogger;
import com.aldano.everywhererun.chat.UserChatToTrainer;
import com.aldano.everywhererun.fidal.RegisterRunCard;
import com.aldano.everywhererun.remotetrainer.TrainerRequestFragment;
import com.aldano.everywhererun.requests.RequestResult;

import app.resources.toast.Toaster;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import app.model.ErrorCode;

/**
 * Implements the request-result, summary and presenter callbacks, plus the Crouton
 * LifecycleCallback set on every message shown by showMessage.
 */
public class RemoteTrainerRequestManagerActivityBusinessProFlavor extends U4fitActivity implements
        RequestResult.Listener,
        RequestSummaryFragment.Listener,
        TrainerRequestFragment.RequestCallback,
        LifecycleCallback {

    // Activity arguments
    public static final String INTENT_EXTRA_KEY_TRAINER_ID = "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID";

    // Intent actions
    public static final String INTENT_ACTION_RENEW_PURCHASE = "com.aldano.everywhererun.remotetrainer.request.businesspro.RemoteTrainerRequestManagerActivityBusinessProFlavor.INTENT_ACTION_RENEW_PURCHASE";
    public static final String INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE = "com.aldano.everywhererun.remotetrainer.request.businesspro.RemoteTrainerRequestManagerActivityBusinessProFlavor.INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE";

    // Request code used when the run card registration is started
    private static final int REQUEST_CODE_REGISTER_RUNCARD = 101;

    // State
    private static final String TAG = RemoteTrainerRequestManagerActivityBusinessProFlavor.class.getSimpleName();
    /**
     * Keys for the saved instance state bundle, written in onSaveInstanceState and read back in
     * onCreate on recreation.
     */
    private static final String TRAINER_IS_FIDAL = "TRAINER_IS_FIDAL";
    private static final String IMAGE_URL = "IMAGE_URL";
    /**
     * Read from the extras with Bundle.getLong, so it is 0 when the key is absent; passed to the
     * presenter and to the chat screen.
     */
    private long trainerId;
    /**
     * Created on first launch and looked up by tag after recreation, so it can be null; every use
     * checks it first.
     */
    private TrainerRequestFragment presenter;
    private String imageUrl;
    private boolean trainerIsFidal;
    private OrderDetail orderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rt_request_manager_activity_business_pro_flavor);

        Intent intent = getIntent();
        Bundle bundle = null;
        String action = null;

        if (intent != null) {
            bundle = getIntent().getExtras();

            if (bundle != null) {
                trainerId = bundle.getLong(INTENT_EXTRA_KEY_TRAINER_ID);
            }

            action = intent.getAction();
        }

        // Missing intent, extras or action shows a generic error toast and closes the activity.
        if ((intent == null)
                || (bundle == null)
                || (action == null)) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Renewal or purchase depending on the intent action
        boolean isRenewal = false;

        // TextUtils.isEmpty covers null and empty; any other action leaves isRenewal false and
        // logs no event.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(INTENT_ACTION_RENEW_PURCHASE)) {
                FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_PURCHASE_SUMMARY, this);
                isRenewal = true;
            } else if (action.equals(INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE)) {
                FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_QUESTIONNAIRE_SUMMARY, this);
            }
        }

        // Initialize UI
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments are added only on first creation, because after recreation the fragment
        // manager restores both by tag and adding them again would duplicate them.
        if (savedInstanceState == null) {
            RequestSummaryFragment fragment = RequestSummaryFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragmentContainer, fragment, RequestSummaryFragment.FRAGMENT_TAG);
            fragmentTransaction.commit();

            presenter = TrainerRequestFragment.newInstance(trainerId, isRenewal);

            fragmentTransaction = fragmentManager.beginTransaction();
            // Added with a tag but no container, so it has no view; the tag is how onCreate finds
            // it again after recreation.
            fragmentTransaction.add(presenter, TrainerRequestFragment.CLASS_NAME);
            fragmentTransaction.commit();

        } else {
            // Only these two fields round-trip through the bundle; orderDetail is taken from the
            // presenter instead.
            imageUrl = savedInstanceState.getString(IMAGE_URL);
            trainerIsFidal = savedInstanceState.getBoolean(TRAINER_IS_FIDAL);

            presenter =
                    (TrainerRequestFragment) fragmentManager.findFragmentByTag(
                            TrainerRequestFragment.CLASS_NAME);

            RequestSummaryFragment fragment =
                    (RequestSummaryFragment) fragmentManager.findFragmentByTag(
                            RequestSummaryFragment.FRAGMENT_TAG);

            if (presenter != null) {
                // Status 0 brings back the summary's loading state, 1 and 2 show the generic error
                // message, 3 hands the stored order detail back to the summary; any other value
                // changes nothing.
                switch (presenter.getRequestStatus()) {
                    case 0:
                        if (fragment != null) {
                            fragment.showLoading();
                        }
                        break;
                    case 1:
                        // Existing messages are cleared so the new one is not stacked on an old
                        // one.
                        Crouton.clearCroutonsForActivity((Activity) this);
                        showMessage(R.string.rt_request_error_msg, MessageType.INFO);
                        break;
                    case 2:
                        Crouton.clearCroutonsForActivity((Activity) this);
                        showMessage(R.string.rt_request_error_msg, MessageType.INFO);
                        break;
                    case 3:
                        orderDetail = presenter.getOrderDetail();
                        if (fragment != null) {
                            fragment.restoreOrderDetail(orderDetail);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TRAINER_IS_FIDAL, trainerIsFidal);
        outState.putString(IMAGE_URL, imageUrl);
    }

    @Override
    public void retryRequest() {
        if (presenter != null) {
            presenter.sendRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Only the run card registration result is handled here; other request codes fall through.
        switch (requestCode) {
            case REQUEST_CODE_REGISTER_RUNCARD: {
                if (resultCode == Activity.RESULT_OK) {
                    // User has registered for the Fidal card.  Restart the request process.
                    RequestSummaryFragment fragment =
                            (RequestSummaryFragment) fragmentManager.findFragmentByTag(
                                    RequestSummaryFragment.FRAGMENT_TAG);

                    // The summary is put back into loading and its error state cleared before
                    // resending, so the view matches the new request.
                    if ((presenter != null) && (fragment != null)) {
                        fragment.showLoading();
                        fragment.clearErrorState();
                        presenter.sendRequest();
                    }
                } else {
                    // User has cancelled or error
                    showMessage(R.string.rt_request_error_msg, MessageType.INFO);
                }
                break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Crouton.clearCroutonsForActivity((Activity) this);

        RequestSummaryFragment fragment =
                (RequestSummaryFragment) getSupportFragmentManager().findFragmentByTag(
                        RequestSummaryFragment.FRAGMENT_TAG);

        if (fragment != null) {
            fragment.onError();
        }

        ErrorCode errorType = ErrorCode.fromError(error);

        if (errorType == ErrorCode.USER_MUST_BE_FIDAL) {
            RegisterRunCard.startForResult(this, "ACTION_REGISTER_RUNCARD_ON_FIDAL_TRAINER", REQUEST_CODE_REGISTER_RUNCARD);
        } else if (errorType == ErrorCode.RUNCARD_EXPIRED) {
            RegisterRunCard.startForResult(this, "ACTION_REGISTER_RUNCARD_ON_EXPIRED_ERROR", REQUEST_CODE_REGISTER_RUNCARD);
        } else if (errorType == ErrorCode.SUBSCRIPTION_NOT_RENEWABLE) {
            showMessage(R.string.rt_subscription_expired_on_renewal, MessageType.INFO);
        } else  {
            showMessage(R.string.rt_request_error_msg, MessageType.INFO);
        }
    }

    @Override
    public void onError() {
        Crouton.clearCroutonsForActivity((Activity) this);
        showMessage(R.string.rt_request_error_msg, MessageType.INFO);

        RequestSummaryFragment fragment =
                (RequestSummaryFragment) getSupportFragmentManager().findFragmentByTag(
                        RequestSummaryFragment.FRAGMENT_TAG);

        if (fragment != null) {
            fragment.onError();
        }
    }

    @Override
    public void onOrderDetailLoaded(OrderDetail orderDetail) {
        Log.d(TAG, "---> Request response");
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Stored before the fragment lookup, so it is kept even when the summary fragment is
        // absent.
        this.orderDetail = orderDetail;

        RequestSummaryFragment fragment =
                (RequestSummaryFragment) fragmentManager.findFragmentByTag(
                        RequestSummaryFragment.FRAGMENT_TAG);

        if (fragment != null) {
            // Messages are cleared only when there is a summary to show the detail in.
            Crouton.clearCroutonsForActivity((Activity) this);
            fragment.showOrderDetail(orderDetail);
        }
    }

    @Override
    public void finishIfAllowed() {
        if (canExit()) {
            finish();
        }
    }

    @Override
    public void openChat() {
        // The chat origin is logged before starting the chat, as opened from this flow.
        ChatEventLogger.logAction(ChatEventLogger.ChatEntryPoint.COMING_AFTER_WIZARD_PRE_PAY, this);

        Intent intent = new Intent(this, UserChatToTrainer.class);
        intent.putExtra("KEY_PARAM_SENDER_ID", trainerId);
        startActivity(intent);
    }

    @Override
    public void returnToMain() {
        Main.launchMain(this);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always clears visible messages, even when leaving is blocked; returning true
        // consumes the key so the activity stays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Crouton.clearCroutonsForActivity((Activity) this);
            if (!canExit()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestFinished(int requestCode, Bundle resultData) {
        Main.launchMain(this);
        finish();
    }

    @Override
    public void onDisplayed() {
    }

    @Override
    public void onRemoved() {
    }

    // Leaving is blocked while the summary fragment is shown and the request is in status 0 or 3.
    private boolean canExit() {
        // Defaults to true, so if the summary fragment or the presenter is missing the user may
        // leave. Example: status 3 gives !(false || true) = false, so leaving is blocked; status 1
        // gives !(false || false) = true.
        boolean res = true;

        RequestSummaryFragment fragment = (RequestSummaryFragment) getSupportFragmentManager().findFragmentByTag(RequestSummaryFragment.FRAGMENT_TAG);
        if ((fragment != null) && (presenter != null)) {
            int status = presenter.getRequestStatus();
            res = !((status == 0) || (status == 3));
        }

        return res;
    }

    private void showMessage(final int strId, final MessageType messageType) {
        // The message is posted 300 ms later on a Handler bound to the calling thread's looper.
        // Messages are cleared again when it runs, so only the latest stays. With infinite
        // duration it remains until cleared by back, a new message or onDestroy.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Crouton.clearCroutonsForActivity((Activity) RemoteTrainerRequestManagerActivityBusinessProFlavor.this);
                Crouton croutonMsg;
                if (messageType == MessageType.INFO) {
                    croutonMsg = Toaster.makeInfoToast(strId,
                            R.id.layoutCroutonAnchorRequestSummary,
                            Toaster.ToastDuration.INFINITE_DURATION,
                            RemoteTrainerRequestManagerActivityBusinessProFlavor.this);
                } else {
                    croutonMsg = Toaster.makeAlertToast(strId,
                            R.id.layoutCroutonAnchorRequestSummary,
                            Toaster.ToastDuration.INFINITE_DURATION,
                            RemoteTrainerRequestManagerActivityBusinessProFlavor.this);
                }

                // The null check keeps a toast the Toaster could not build from being shown; each
                // message gets this activity as its lifecycle callback.
                if (croutonMsg != null) {
                    croutonMsg.setLifecycleCallback(RemoteTrainerRequestManagerActivityBusinessProFlavor.this);
                    croutonMsg.show();
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        // Messages are cleared before destruction so none stay tied to this activity.
        Crouton.clearCroutonsForActivity((Activity) this);
        super.onDestroy();
    }

    // Enums

    private enum MessageType {
        /**
         * INFO picks the info toast; any other value, here ALERT, picks the alert toast.
         */
        INFO,
        ALERT
    }
}
