package com.aldano.everywhererun.remotetrainer;

import static org.junit.Assert.assertEquals;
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

import static com.aldano.everywhererun.remotetrainer.RemoteTrainerSteps.*;

/**
 * The PayPal page of an order (a process of its own: the database helper is per process): what
 * each redirect of the payment service leads to, and the header's loading state.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentFragmentTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        oneUser();
    }

    @Test
    public void paymentPageStatesAreHandledAsTheirRedirectsSay() throws Exception {
        logIn();
        Intent fromDetails = new Intent(MainApplication.getContext(), QuestionnaireMain.class)
                .putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IDENTIFIER, 12L)
                .putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID, 121L);
        QuestionnaireMain questionnaire = Robolectric.buildActivity(QuestionnaireMain.class, fromDetails).setup().get();
        answerFirstPages(questionnaire, UserLevel.BEGINNER, TargetLevel.LOSE_WEIGHT);
        RemoteTrainerRequestManager manager = send(next(questionnaire, RemoteTrainerSendRequestActivity.class));
        OrderDetail order = awaitOrder(manager);
        WebView page = openPayment(manager);
        WebViewClient client = shadowOf(page).getWebViewClient();
        View progress = manager.findViewById(R.id.headerProgress);

        // While the PayPal page loads the header shows its progress and the page is locked.
        client.onLoadResource(page, order.getPaypalUrl());
        assertTrue(progress.isShown());
        assertFalse(page.isEnabled());
        client.onPageFinished(page, order.getPaypalUrl());
        assertFalse(progress.isShown());
        assertTrue(page.isEnabled());

        String base = TrainerWsStub.baseUrl();
        for (String failed : new String[] {"paypal/button/failed", "button/order-not-found", "button/user-request-not-found", "button/forbidden"}) {
            client.shouldOverrideUrlLoading(page, base + failed);
            idleFor(400);
            assertTrue(failed, shows(manager.findViewById(R.id.layoutCroutonAnchorRequestSummary), manager.getString(R.string.rt_order_failed_message)));
        }
        client.shouldOverrideUrlLoading(page, base + "paypal/button/cancel");
        assertAlert(manager, R.string.rt_order_cancel_order);
        assertNull(manager.getSupportFragmentManager().findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG));
        assertEquals("NEW", TrainerWsStub.orderStatus(order.getOrderId()));

        client.shouldOverrideUrlLoading(page, base + "paypal/button/duplicate-order");
        idleFor(100);
        assertNotNull(manager.getSupportFragmentManager().findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG));
    }
}
