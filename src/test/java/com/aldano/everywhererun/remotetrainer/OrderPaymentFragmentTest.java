/*
 * Checks how a request ends in the standard request manager. First, a renewal that the stub
 * refuses must show its message on the summary. Then an unpaid questionnaire order opens its
 * payment web view, and the test drives that view by calling its WebViewClient directly. Loading
 * callbacks toggle the header progress and whether the page is enabled, and each redirect URL
 * under the stub's base URL leads to a failure message, a cancel alert, or the order-complete
 * fragment.
 */
package com.aldano.everywhererun.remotetrainer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.QuestionnaireMain;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.telnonor.trainerws.json.pojos.OrderDetail;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.aldano.everywhererun.remotetrainer.RemoteTrainerSteps.*;

/**
 * Where an order ends (a process of its own: the database helper is per process): a renewal the
 * server refuses, and on the PayPal page the header's loading state and what each redirect of the
 * payment service leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentFragmentTest {

    /**
     * Starts the stub once for the class; setUp then gives each test a fresh state holding one
     * registered user.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        oneUser();
    }

    @Test
    public void ordersEndAsTheServerAndThePaymentRedirectsSay() throws Exception {
        logIn();
        // The action is written out as a literal string, and the trainer id key comes from the
        // send-request activity.
        Intent renewal = new Intent(MainApplication.getContext(), RemoteTrainerRequestManager.class)
                .setAction("com.aldano.everywhererun.remotetrainer.RemoteTrainerRequestManager.INTENT_ACTION_RENEW_PURCHASE")
                .putExtra(RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID, 12L);
        // The controller is kept so that the refused manager can be torn down before the
        // questionnaire flow starts a second one.
        ActivityController<RemoteTrainerRequestManager> refusal = Robolectric.buildActivity(RemoteTrainerRequestManager.class, renewal).setup();
        RemoteTrainerRequestManager refused = refusal.get();
        TrainerRequestFragment flow = (TrainerRequestFragment) refused.getSupportFragmentManager().findFragmentByTag(TrainerRequestFragment.CLASS_NAME);
        // Status 2 is the state in which the refusal message is expected on the summary; the 400
        // ms idle lets that message appear.
        waitUntil(() -> flow.getRequestStatus() == 2);
        idleFor(400);
        assertTrue(shows(refused.findViewById(R.id.layoutCroutonAnchorRequestSummary), refused.getString(R.string.rt_subscription_expired_on_renewal)));
        // Pausing, stopping and destroying the first manager leaves only the second one alive for
        // the payment checks.
        refusal.pause().stop().destroy();

        Intent fromDetails = new Intent(MainApplication.getContext(), QuestionnaireMain.class)
                .putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IDENTIFIER, 12L)
                .putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID, 121L);
        QuestionnaireMain questionnaire = Robolectric.buildActivity(QuestionnaireMain.class, fromDetails).setup().get();
        answerFirstPages(questionnaire, UserLevel.BEGINNER, TargetLevel.LOSE_WEIGHT);
        // Unlike the business-pro test, this test uses the manager returned by send for the order
        // and the payment page.
        RemoteTrainerRequestManager manager = send(next(questionnaire, RemoteTrainerSendRequestActivity.class));
        OrderDetail order = awaitOrder(manager);
        WebView page = openPayment(manager);
        // Robolectric records the client that the fragment set on the web view, so the test can
        // feed page events to it without any real page load.
        WebViewClient client = shadowOf(page).getWebViewClient();
        View progress = manager.findViewById(R.id.headerProgress);

        // While the PayPal page loads the header shows its progress and the page is locked.
        client.onLoadResource(page, order.getPaypalUrl());
        assertTrue(progress.isShown());
        assertFalse(page.isEnabled());
        // Finishing the load of the same URL reverses both effects: the progress is hidden and the
        // page is enabled again.
        client.onPageFinished(page, order.getPaypalUrl());
        assertFalse(progress.isShown());
        assertTrue(page.isEnabled());

        // All redirect URLs are built on the stub's base URL; only the path after it differs
        // between the cases.
        String base = TrainerWsStub.baseUrl();
        // Each failure path must show the same order-failed message. The path is used as the
        // assertion message, so a failing case names itself, and the 400 ms idle lets each message
        // be posted before the check.
        for (String failed : new String[] {"paypal/button/failed", "button/order-not-found", "button/user-request-not-found", "button/forbidden"}) {
            client.shouldOverrideUrlLoading(page, base + failed);
            idleFor(400);
            assertTrue(failed, shows(manager.findViewById(R.id.layoutCroutonAnchorRequestSummary), manager.getString(R.string.rt_order_failed_message)));
        }
        // Cancel asks for confirmation instead of ending the order: the alert is checked and
        // dismissed, and no order-complete fragment is added.
        client.shouldOverrideUrlLoading(page, base + "paypal/button/cancel");
        assertAlert(manager, R.string.rt_order_cancel_order);
        assertNull(manager.getSupportFragmentManager().findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG));

        // A duplicate order ends like a completed one, adding the order-complete fragment after a
        // short idle.
        client.shouldOverrideUrlLoading(page, base + "paypal/button/duplicate-order");
        idleFor(100);
        assertNotNull(manager.getSupportFragmentManager().findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG));
    }
}
