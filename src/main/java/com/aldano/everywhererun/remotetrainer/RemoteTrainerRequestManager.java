/*
 * Runs the flow that sends a request to a remote trainer, shows the resulting order, leads the
 * user through a web payment page and ends on a completion screen. onCreate adds a visible
 * SendRequestToTrainerFragment and a headless TrainerRequestFragment. The headless fragment does
 * the request work and reports back through the callbacks this activity implements, mainly
 * onOrderDetailLoaded and onErrorResponse. Depending on the order, the activity then swaps the
 * container for the payment, order-complete or no-payment end screen. The orderDetail field, the
 * headless fragment's request status and the fragments found by tag decide what back presses and
 * results do; a swap that fails with IllegalStateException is retried in onPostResume through
 * flags kept across state saves.
 */
package com.aldano.everywhererun.remotetrainer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.telnonor.trainerws.json.pojos.OrderDetail;
import com.telnonor.trainerws.json.pojos.SocialItem;
import com.telnonor.trainerws.json.pojos.TrainerOffer;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.chat.ChatEventLogger;
import com.aldano.everywhererun.chat.UserChatToTrainer;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.fidal.RegisterRunCard;
import com.aldano.everywhererun.remotetrainer.request.businesspro.ProNoPaymentClientsEndOfFlow;
import com.aldano.everywhererun.social.facebook.FacebookUtils;
import com.aldano.everywhererun.social.facebook.share.purchase.SharePurchaseActivity;
import com.aldano.everywhererun.social.facebook.share.purchase.utils.SocialItemUtils;
import app.model.ErrorCode;
import app.resources.toast.Toaster;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Every fragment of the flow and the alert dialog report to this one activity through these
 * interfaces, so the activity alone decides which screen fills the container; LifecycleCallback is
 * registered on the croutons built in showCrouton.
 */
public class RemoteTrainerRequestManager extends U4fitActivity implements
        ComplexAlertDialogFragment.OnFirstButtonListener,
        SendRequestToTrainerFragment.SendRequestListener,
        TrainerRequestFragment.RequestCallback,
        OrderPaymentFragment.PaymentCallbacks,
        RemoteTrainerOrderCompleteFragment.OrderCompleteListener,
        ProNoPaymentClientsEndOfFlow.ProNoPaymentClientsListener,
        LifecycleCallback {
    private static final String TAG = RemoteTrainerRequestManager.class.getSimpleName();

    /**
     * Actions checked in onCreate: the renew action marks the request as a renewal and logs a
     * purchase-summary event, the questionnaire action logs a questionnaire-summary event, and any
     * other non-null action goes on with no event and isRenewPurchase false.
     */
    private static final String INTENT_ACTION_RENEW_PURCHASE = "com.aldano.everywhererun.remotetrainer.RemoteTrainerRequestManager.INTENT_ACTION_RENEW_PURCHASE";
    private static final String INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE = "com.aldano.everywhererun.remotetrainer.RemoteTrainerRequestManager.INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE";

    /**
     * Bundle key for reloadProNoPayment, so a no-payment screen still waiting to be shown survives
     * recreation.
     */
    private static final String KEY_RELOAD_PRO_NO_PAYMENT_FLOW_FRAGMENT = "KEY_RELOAD_PRO_NO_PAYMENT_FLOW_FRAGMENT";

    /**
     * Told apart in onActivityResult: 101 is passed when run-card registration is started from
     * onErrorResponse, and 201 is handled there as a message having been sent.
     */
    private static final int REQUEST_CODE_USER_SALES_INTENT = 101;
    private static final int REQUEST_CODE_WRITE_ME = 201;

    // PRIVATE MEMBER VARIABLES
    private long trainerId;

    /**
     * Headless fragment that performs the request. It is created on first start and looked up by
     * tag after recreation, so it can be null, and callers check for that.
     */
    private TrainerRequestFragment requestFlow;
    /**
     * Set by onOrderDetailLoaded, or taken back from requestFlow in onCreate when its status is 3;
     * several handlers do nothing while it is null.
     */
    private OrderDetail orderDetail;
    /**
     * Set when committing the order-complete screen threw; onPostResume commits it and clears the
     * flag. It is saved together with imageUrl and trainerIsFidal, because onPostResume needs both
     * to rebuild the fragment.
     */
    private boolean needToReloadOrderComplete;
    /**
     * Same role as needToReloadOrderComplete, but for the no-payment end screen.
     */
    private boolean reloadProNoPayment;
    private boolean trainerIsFidal;
    private String imageUrl;

    /**
     * Selects which Toaster helper showCrouton uses.
     */
    private enum MessageStyle {INFO, ALERT}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout supplies fragmentContainer, which every screen of the flow replaces, and
        // layoutCroutonAnchorRequestSummary, where showCrouton anchors its messages.
        setContentView(R.layout.rt_request_summary_activity);

        // Getting intent params
        final Intent intent = getIntent();
        String intentAction = null;
        Bundle extras = null;

        // Extras and action stay null when there is no intent, and the check below treats any of
        // the three being null as an error.
        if (intent != null) {
            extras = getIntent().getExtras();
            if (extras != null) {
                trainerId = extras.getLong("com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID");
            }

            intentAction = intent.getAction();
        }

        boolean isRenewPurchase = false;
        // A missing intent, extras or action shows a short generic error toast and asks the
        // activity to finish.
        if ((intent == null) || (extras == null) || (intentAction == null)) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }

        // TextUtils.isEmpty also covers a null action, so equals is never called on null here.
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(INTENT_ACTION_RENEW_PURCHASE)) {
                isRenewPurchase = true;
                FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_PURCHASE_SUMMARY, this);
            } else if (intentAction.equals(INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE)) {
                FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_QUESTIONNAIRE_SUMMARY, this);
            }
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // On first creation the two fragments go in separate transactions: the visible one into
        // the container and the headless one with no container. Each gets its tag so that
        // recreation, canLeave and the callbacks can find it.
        if (savedInstanceState == null) {
            // Adding send request fragment
            final SendRequestToTrainerFragment sendRequestFragment = SendRequestToTrainerFragment.newInstance(trainerId, isRenewPurchase);
            final FragmentTransaction firstFragment = fragmentManager.beginTransaction();
            firstFragment.add(R.id.fragmentContainer, sendRequestFragment, SendRequestToTrainerFragment.NAME);
            firstFragment.commit();

            // Adding request flow fragment
            requestFlow = TrainerRequestFragment.newInstance(trainerId, isRenewPurchase);
            final FragmentTransaction headlessFragment = fragmentManager.beginTransaction();
            headlessFragment.add(requestFlow, TrainerRequestFragment.CLASS_NAME);
            headlessFragment.commit();
        } else {
            // After recreation the fragment manager restores the fragments by itself, so only the
            // flags and trainer data come from the bundle and the fragments are fetched by tag.
            needToReloadOrderComplete = savedInstanceState.getBoolean(NEED_TO_REALOAD_ORDER_COMPLETE_FRAG);
            reloadProNoPayment = savedInstanceState.getBoolean(KEY_RELOAD_PRO_NO_PAYMENT_FLOW_FRAGMENT);
            imageUrl = savedInstanceState.getString(IMAGE_URL);
            trainerIsFidal = savedInstanceState.getBoolean(TRAINER_IS_FIDAL);

            requestFlow = (TrainerRequestFragment) fragmentManager.findFragmentByTag(TrainerRequestFragment.CLASS_NAME);
            final SendRequestToTrainerFragment sendRequestFragment = (SendRequestToTrainerFragment) fragmentManager.findFragmentByTag(SendRequestToTrainerFragment.NAME);
            if (requestFlow != null) {
                // Restoring the UI according to the request flow status
                switch (requestFlow.getRequestStatus()) {
                    case 0:
                        if (sendRequestFragment != null) {
                            sendRequestFragment.resetRequestStatus();
                        }
                        break;
                    case 1:
                        Crouton.clearCroutonsForActivity(this);
                        showCrouton(R.string.rt_request_error_msg, MessageStyle.INFO);
                        break;
                    case 2:
                        Crouton.clearCroutonsForActivity(this);
                        showCrouton(R.string.rt_request_error_msg, MessageStyle.INFO);
                        break;
                    case 3:
                        orderDetail = requestFlow.getOrderDetail();
                        if (sendRequestFragment != null) {
                            sendRequestFragment.setOrderDetail(orderDetail);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears croutons tied to this activity, so none stay queued once it is destroyed.
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Commits the screens whose earlier commit in onOrderDetailLoaded threw
        // IllegalStateException; by this point the activity has resumed and transactions can be
        // committed again. Each flag is cleared so the replace happens only once.
        if (needToReloadOrderComplete) {
            final FragmentTransaction forOrderComplete = getSupportFragmentManager().beginTransaction();
            // true here matches what onOrderDetailLoaded passes for a completed order with no
            // payment; onPaymentSucceeded passes false instead.
            forOrderComplete.replace(R.id.fragmentContainer, RemoteTrainerOrderCompleteFragment.newInstance(true, imageUrl, trainerIsFidal),
                    RemoteTrainerOrderCompleteFragment.TAG);
            forOrderComplete.commit();
        }

        needToReloadOrderComplete = false;

        if (reloadProNoPayment) {
            final FragmentTransaction forProNpPayment = getSupportFragmentManager().beginTransaction();
            forProNpPayment.replace(R.id.fragmentContainer, ProNoPaymentClientsEndOfFlow.create(trainerIsFidal, imageUrl),
                    ProNoPaymentClientsEndOfFlow.TAG);
            forProNpPayment.commit();
            reloadProNoPayment = false;
        }
    }

    @Override
    public void onError() {
        Crouton.clearCroutonsForActivity(this);

        showCrouton(R.string.rt_request_error_msg, MessageStyle.INFO);

        final SendRequestToTrainerFragment fragment = (SendRequestToTrainerFragment) getSupportFragmentManager().findFragmentByTag(SendRequestToTrainerFragment.NAME);
        if (fragment != null) {
            fragment.onError();
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        Crouton.clearCroutonsForActivity(this);

        final SendRequestToTrainerFragment fragment = (SendRequestToTrainerFragment) getSupportFragmentManager().findFragmentByTag(SendRequestToTrainerFragment.NAME);
        if (fragment != null) {
            fragment.onError();
        }

        //get error from error body
        ErrorCode errorCode = ErrorCode.fromError(error);
        if (errorCode == ErrorCode.USER_MUST_BE_FIDAL) {
            RegisterRunCard.start(this, "ACTION_REGISTER_RUNCARD_ON_FIDAL_TRAINER", REQUEST_CODE_USER_SALES_INTENT);
        } else if (errorCode == ErrorCode.RUNCARD_EXPIRED) {
            RegisterRunCard.start(this, "ACTION_REGISTER_RUNCARD_ON_EXPIRED_ERROR", REQUEST_CODE_USER_SALES_INTENT);
        } else if (errorCode == ErrorCode.SUBSCRIPTION_NOT_RENEWABLE) {
            showCrouton(R.string.rt_subscription_expired_on_renewal, MessageStyle.INFO);
        } else {
            showCrouton(R.string.rt_request_error_msg, MessageStyle.INFO);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // For the back key, croutons are cleared and canLeave decides; returning true consumes the
        // key, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Crouton.clearCroutonsForActivity(this);
            if (!canLeave()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFirstButtonClicked(final int requestCode, final Bundle bundle) {
        // First button of the dialogs from showAlert: logs that the purchase flow was interrupted,
        // opens the main screen and finishes. requestCode and bundle are ignored, so the button
        // does the same thing for either alert.
        Main.launchMain(this);
        FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_PURCHASE_FLOW_INTERRUPTED, this);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // When run-card registration returns OK, the request is retried: the send fragment's
        // status is reset, progress is shown, then the headless fragment sends again. Nothing is
        // retried when either fragment is missing, and any other result shows the request error.
        if (requestCode == REQUEST_CODE_USER_SALES_INTENT) {
            if (resultCode == RESULT_OK) {
                final SendRequestToTrainerFragment sendRequestFragment = (SendRequestToTrainerFragment) fragmentManager.findFragmentByTag(SendRequestToTrainerFragment.NAME);
                if ((requestFlow != null) && (sendRequestFragment != null)) {
                    sendRequestFragment.resetRequestStatus();
                    sendRequestFragment.showProgress();
                    requestFlow.sendRequest();
                }
            } else {
                showCrouton(R.string.rt_request_error_msg, MessageStyle.INFO);
            }
        } else if (requestCode == REQUEST_CODE_WRITE_ME) {
            // A sent message goes to the send fragment while it exists and an order is loaded;
            // otherwise it goes to the order-complete fragment if that one is present.
            if (resultCode == RESULT_OK) {
                SendRequestToTrainerFragment sendRequestFragment = (SendRequestToTrainerFragment) fragmentManager.findFragmentByTag(SendRequestToTrainerFragment.NAME);
                RemoteTrainerOrderCompleteFragment orderCompleteFragment = (RemoteTrainerOrderCompleteFragment) fragmentManager.findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG);
                if (sendRequestFragment != null && orderDetail != null) {
                    sendRequestFragment.onMessageSent();
                } else if (orderCompleteFragment != null)
                    orderCompleteFragment.markMessageSent();

            }
        }
    }

    @Override
    public void onRefreshRequested() {
        if (requestFlow != null) {
            requestFlow.sendRequest();
        }
    }

    @Override
    public void onContinueRequested() {
        if (orderDetail != null) {
            final String paypalUrl = orderDetail.getPaypalUrl();
            final TrainerOffer offer = (TrainerOffer) orderDetail.getProductDetailsList().get(0);
            final String productType = offer.getType().name();
            final double orderAmount = orderDetail.getOrderAmountIva();
            final String currency = offer.getCurrency().name();
            final int duration = offer.getDuration();
            final double offerPrice = offer.getFullPrice().doubleValue();
            final String orderStatus = orderDetail.getOrderStatus();
            final String promotionalOfferApplyUrl = orderDetail.getPromotionalOfferUrl();
            // The order's social item is serialised to JSON and passed to the payment fragment
            // together with the price and offer data read above.
            final String postParams = SocialItemUtils.toJSON(orderDetail.getSocialItem());

            final FragmentManager fragmentManager = getSupportFragmentManager();

            if ((orderAmount != 0.0d) && !TextUtils.isEmpty(paypalUrl)) {
                final OrderPaymentFragment paymentFragment = OrderPaymentFragment.newInstance(30, paypalUrl, productType,
                        orderAmount, currency, duration, offerPrice, orderStatus, promotionalOfferApplyUrl, postParams);
                final FragmentTransaction urlPaymentFragment = fragmentManager.beginTransaction();
                urlPaymentFragment.replace(R.id.fragmentContainer, paymentFragment, OrderPaymentFragment.CLASS_NAME);
                urlPaymentFragment.commit();
            } else {
                Log.e(TAG, "price = 0 && paypal url not empty: it shouldn't happen");
            }
        }
    }

    @Override
    public void onCheckoutStarted(final int requestCode) {
        // Do nothing
    }

    @Override
    public void onPaymentLoadError(final int requestCode, final int errorCode, final String description, final String failingUrl) {
        showCrouton(R.string.rt_order_refresh_page_info, MessageStyle.ALERT);
    }

    @Override
    public void onPaymentSucceeded(final int requestCode, final String url) {

        if (orderDetail != null) {
            final TrainerOffer offer = (TrainerOffer) orderDetail.getProductDetailsList().get(0);
            final String imageUrl = offer.getTrainerImageUrl();
            final boolean trainerIsFidal = offer.isTrainerFidal();

            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction showOrderCompleteFragment = fragmentManager.beginTransaction();
            showOrderCompleteFragment.replace(R.id.fragmentContainer, RemoteTrainerOrderCompleteFragment.newInstance(false, imageUrl, trainerIsFidal),
                    RemoteTrainerOrderCompleteFragment.TAG);
            showOrderCompleteFragment.commit();
        }
    }

    @Override
    public void onPaymentFailed(final int requestCode, final String url) {
        // A failed payment shows a message while the payment fragment stays on screen.
        showCrouton(R.string.rt_order_failed_message, MessageStyle.ALERT);
    }

    @Override
    public void onPaymentCancelled(final int requestCode, final String url) {
        // A cancelled payment shows a one-button warning through showAlert, which is skipped if a
        // dialog is already open.
        showAlert(getString(R.string.warning), getString(R.string.rt_order_cancel_order), ButtonType.ONE_BUTTON);
    }

    @Override
    public void onPaymentRetried(final int requestCode) {
        // A retry clears the failure message from onPaymentFailed or onPaymentLoadError.
        Crouton.clearCroutonsForActivity(this);
    }

    @Override
    public void onHeaderBackPressed() {
        // Asks the same back-press question that canLeave asks during payment.
        showAlert(getString(R.string.warning), getString(R.string.rt_order_question_back_press), ButtonType.TWO_BUTTONS);
    }

    @Override
    public void onBackToMainClicked() {
        Main.launchMain(this);
        finish();
    }

    @Override
    public void onContinueClicked() {
        if (orderDetail != null) {
            // Sharing the purchase on Facebook when possible, otherwise going back to main
            if (FacebookUtils.isFacebookSDKSupported()) {
                final SocialItem socialItem = orderDetail.getSocialItem();
                if (SocialItemUtils.areMandatoryPropertiesValid(socialItem)) {
                    final String postParams = SocialItemUtils.toJSON(socialItem);
                    if (!TextUtils.isEmpty(postParams)) {
                        SharePurchaseActivity.startActivity(this, postParams);
                        finish();
                        return;
                    }
                }
            }
            Log.i(TAG, "Invalid post params or Facebook SDK not supported");
            Main.launchMain(this);
            finish();
            return;
        }
        Log.i(TAG, "Something wrong with order detail: shouldn't never happen");
        Main.launchMain(this);
        finish();
    }

    @Override
    public void onOrderDetailLoaded(final OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        final double orderAmount = this.orderDetail.getOrderAmountIva();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        boolean hasNoPaymentSubscription = AppFlavor.isBusinessPro() && orderDetail.isCanSkipPayment();


        if (hasNoPaymentSubscription) {
            final TrainerOffer offer = (TrainerOffer) this.orderDetail.getProductDetailsList().get(0);
            // commit throws IllegalStateException once the activity state has been saved; the
            // catch keeps the trainer data in fields and sets reloadProNoPayment, so onPostResume
            // redoes the replace.
            try {
                final FragmentTransaction showOrderCompleteFragment = fragmentManager.beginTransaction();
                showOrderCompleteFragment.replace(R.id.fragmentContainer, ProNoPaymentClientsEndOfFlow.create(offer.isTrainerFidal(), offer.getTrainerImageUrl()),
                        ProNoPaymentClientsEndOfFlow.TAG);
                showOrderCompleteFragment.commit();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                imageUrl = offer.getTrainerImageUrl();
                trainerIsFidal = offer.isTrainerFidal();
                reloadProNoPayment = true;
            }
        } else {


            if ((orderAmount != 0.0d) && !TextUtils.isEmpty(this.orderDetail.getPaypalUrl())) {
                final SendRequestToTrainerFragment sendRequestToTrainerFragment = (SendRequestToTrainerFragment) fragmentManager.findFragmentByTag(SendRequestToTrainerFragment.NAME);
                if (sendRequestToTrainerFragment != null) {
                    Crouton.clearCroutonsForActivity(this);
                    sendRequestToTrainerFragment.showOrderDetail(orderDetail);
                }
            } else {

                // Logging add-to-cart and purchase events
                final TrainerOffer offer = (TrainerOffer) this.orderDetail.getProductDetailsList().get(0);

                final TrainerOffer.ProductType typeOfProduct = offer.getType();
                final String productType = typeOfProduct.getProductType();
                // Currency.getInstance throws IllegalArgumentException for a name that is not an
                // ISO 4217 code, and its toString gives that code back.
                final String currency = Currency.getInstance(offer.getCurrency().name()).toString();

                final Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", productType);
                parameters.putString("fb_currency", currency);

                // BigDecimal.valueOf goes through the double's string form, so for example 9.9 is
                // logged as 9.9 rather than its binary expansion.
                FacebookEventLogger.logValueEvent("fb_mobile_add_to_cart", BigDecimal.valueOf(orderAmount), parameters, this);

                final Bundle purchaseParams = new Bundle();
                purchaseParams.putString("fb_content_type", productType);
                purchaseParams.putString(FacebookEventLogger.EventParam.EVENT_PARAM_EVENT_DATE_TIME_UTC.name(), FacebookEventLogger.currentTimestamp());

                FacebookEventLogger.logPurchase(BigDecimal.valueOf(orderAmount), Currency.getInstance(offer.getCurrency().name()), purchaseParams, this);
                // The fields are set before the commit, so a deferred replace in onPostResume, or
                // a state save in between, still has the trainer data.
                imageUrl = offer.getTrainerImageUrl();
                trainerIsFidal = offer.isTrainerFidal();
                try {
                    final FragmentTransaction showOrderCompleteFragment = fragmentManager.beginTransaction();
                    showOrderCompleteFragment.replace(R.id.fragmentContainer, RemoteTrainerOrderCompleteFragment.newInstance(true, imageUrl, trainerIsFidal),
                            RemoteTrainerOrderCompleteFragment.TAG);
                    showOrderCompleteFragment.commit();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    needToReloadOrderComplete = true;
                }


            }
        }
    }

    /**
     * Shows the message 300 ms later on a Handler bound to the calling thread's looper. It first
     * clears any crouton still shown, so only one message is visible. INFINITE_DURATION keeps the
     * message until it is cleared, which is why the handlers and onDestroy clear croutons.
     */
    private void showCrouton(final int errorMessage, final MessageStyle style) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Crouton.clearCroutonsForActivity(RemoteTrainerRequestManager.this);
                final Crouton crouton;
                if (style == MessageStyle.INFO) {
                    crouton = Toaster.makeAlertToast(errorMessage, R.id.layoutCroutonAnchorRequestSummary, Toaster.ToastDuration.INFINITE_DURATION, RemoteTrainerRequestManager.this);
                } else {
                    crouton = Toaster.makeInfoToast(errorMessage, R.id.layoutCroutonAnchorRequestSummary, Toaster.ToastDuration.INFINITE_DURATION, RemoteTrainerRequestManager.this);
                }

                if (crouton != null) {
                    // The activity is registered as lifecycle callback; its onDisplayed and
                    // onRemoved do nothing.
                    crouton.setLifecycleCallback(RemoteTrainerRequestManager.this);
                    crouton.show();
                }
            }
        }, 300);
    }

    private void showAlert(final String title, final String message, final ButtonType buttonType) {
        // All alerts share one tag, so a call made while a dialog is already shown is dropped; for
        // example, repeated back presses during payment show a single question.
        if ((getSupportFragmentManager().findFragmentByTag("FRAGMENT_ALERT_DIALOG_TAG") != null)) {
            // In case an alert dialog is already opened, just return
            return;
        }

        final ComplexAlertDialogFragment dialogFragment = ComplexAlertDialogFragment.newInstance(title, message, 40, null, buttonType, false);
        dialogFragment.show(getSupportFragmentManager(), "FRAGMENT_ALERT_DIALOG_TAG");
    }


    @Override
    public void onBackRequested() {
        if (canLeave()) {
            finish();
        }
    }


    @Override
    public void onChatClicked() {
        openChat();
    }


    @Override
    public void onWriteMeRequested() {
        // Each write-me path logs its own chat entry point and then opens the same chat.
        ChatEventLogger.logAction(ChatEventLogger.ChatEntryPoint.COMING_AFTER_WIZARD_PRE_PAY,this);
        openChat();
    }

    @Override
    public void onWriteMeClicked() {
        ChatEventLogger.logAction(ChatEventLogger.ChatEntryPoint.COMING_AFTER_WIZARD_POST_PAY,this);
        openChat();

    }

    @Override
    public void onDisplayed() {

    }

    @Override
    public void onRemoved() {

    }

    private void openChat() {
        // The chat is opened for this trainer's id under KEY_PARAM_SENDER_ID with plain
        // startActivity.
        final Intent writeMeIntent = new Intent(this, UserChatToTrainer.class);
        writeMeIntent.putExtra("KEY_PARAM_SENDER_ID", trainerId);
        startActivity(writeMeIntent);
    }

    /**
     * Decides whether back may close the activity, and may show the back-press question on the
     * way. Without the send or request fragment, an open payment fragment asks and keeps the user,
     * a completion or no-payment screen returns false, and otherwise the answer is true. With both
     * fragments, status 0 keeps the user. Status 3 with an order keeps the user too, asking only
     * when payment is due, so amount 0 keeps them with no dialog. Other statuses, or status 3
     * without an order, return true.
     */
    private boolean canLeave() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final SendRequestToTrainerFragment sendRequestFragment = (SendRequestToTrainerFragment) fragmentManager.findFragmentByTag(SendRequestToTrainerFragment.NAME);
        final RemoteTrainerOrderCompleteFragment completeFragment = (RemoteTrainerOrderCompleteFragment) fragmentManager.findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG);
        final OrderPaymentFragment paymentFragment = (OrderPaymentFragment) fragmentManager.findFragmentByTag(OrderPaymentFragment.CLASS_NAME);
        final Fragment proNoPaymentFlowFragment = fragmentManager.findFragmentByTag(ProNoPaymentClientsEndOfFlow.TAG);
        if ((sendRequestFragment == null) || (requestFlow == null)) {
            // Whenever the user is paying through paypal should prompt him about the fact that he hasn't confirmed the order
            if ((paymentFragment != null)) {
                showAlert(getString(R.string.warning), getString(R.string.rt_order_question_back_press),
                        ButtonType.TWO_BUTTONS);
                return false;
            }

            return (completeFragment == null && proNoPaymentFlowFragment == null);
        }

        boolean toReturn = true;
        final int requestStatus = requestFlow.getRequestStatus();
        switch (requestStatus) {
            case 0:
                toReturn = false;
                break;
            case 3:
                if (orderDetail != null) {
                    if ((orderDetail.getOrderAmountIva() != 0.0d) && !TextUtils.isEmpty(orderDetail.getPaypalUrl())) {
                        showAlert(getString(R.string.warning), getString(R.string.rt_order_question_back_press),
                                ButtonType.TWO_BUTTONS);
                    }
                    toReturn = false;
                }
                break;
        }

        return toReturn;
    }

    /**
     * Keys for onSaveInstanceState; orderDetail is not saved and comes back from requestFlow in
     * onCreate when its status is 3.
     */
    private static final String IMAGE_URL = "IMAGE_URL";
    private static final String TRAINER_IS_FIDAL = "TRAINER_IS_FIDAL";
    private static final String NEED_TO_REALOAD_ORDER_COMPLETE_FRAG = "NEED_TO_REALOAD_ORDER_COMPLETE_FRAG";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TRAINER_IS_FIDAL, trainerIsFidal);
        outState.putBoolean(NEED_TO_REALOAD_ORDER_COMPLETE_FRAG, needToReloadOrderComplete);
        outState.putBoolean(KEY_RELOAD_PRO_NO_PAYMENT_FLOW_FRAGMENT, reloadProNoPayment);
        outState.putString(IMAGE_URL, imageUrl);

    }
}
