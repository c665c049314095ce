/*
 * Walks one user through the whole remote-trainer path in a single test, because each step depends
 * on the state the previous step left in the stub and in the app session. The user picks a trainer
 * from the list, answers the questionnaire and sends the request, which produces an unpaid order.
 * The test then opens the payment page, marks the order paid and follows the success redirect,
 * finds the purchase listed, renews it, and opens the chat. Screens are chained with the
 * RemoteTrainerSteps helpers, each new screen built from the intent the previous one started.
 */
package com.aldano.everywhererun.remotetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.chat.UserChatToTrainer;
import com.aldano.everywhererun.remotetrainer.purchases.Purchase;
import com.aldano.everywhererun.remotetrainer.purchases.PurchaseMain;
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
import org.robolectric.shadows.ShadowToast;

import static com.aldano.everywhererun.remotetrainer.RemoteTrainerSteps.*;

/**
 * The remote-trainer jobs against the web-service stand-in: trainer list, details, questionnaire,
 * request, the unpaid order and its PayPal page, purchases and their renewal, the chat with the
 * trainer.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTrainerFlowTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    /**
     * Every test starts from a reset stub holding one registered user, so orders and purchases
     * made by other tests are not listed.
     */
    @Before
    public void setUp() {
        oneUser();
    }

    @Test
    public void trainerIsChosenAskedPaidForListedRenewedAndChattedWith() throws Exception {
        logIn();
        // The session id from log-in is kept so the test can later check that both the payment
        // page and the chat carry it in their cookies.
        String session = MainApplication.getInstance().getSessionId();

        RemoteTrainerMain main = Robolectric.buildActivity(RemoteTrainerMain.class).setup().get();
        ListView trainers = main.findViewById(android.R.id.list);
        // The adapter is set only once the trainer list arrives from the stub, so the test waits
        // for it before counting rows.
        waitUntil(() -> trainers.getAdapter() != null);
        // The stub serves three trainers, and the adapter items are plain display names, which
        // pick then matches by equality.
        assertEquals(3, trainers.getCount());
        assertEquals("Anna Rossi", trainers.getAdapter().getItem(0));
        assertEquals("Brian Hall", trainers.getAdapter().getItem(1));
        pick(trainers, "Anna Rossi"::equals);

        RemoteTrainerDetails details = next(main, RemoteTrainerDetails.class);
        assertEquals("Anna Rossi", ((TextView) details.findViewById(R.id.namePersonalTrainer)).getText().toString());
        details.findViewById(R.id.btnBuyFromTrainer).performClick();

        QuestionnaireMain questionnaire = next(details, QuestionnaireMain.class);
        answerFirstPages(questionnaire, UserLevel.ATHLETE, TargetLevel.RACE);
        // With the race target, the next page needs a distance and a pace. When both are empty,
        // Next shows the answer-required toast and starts nothing, and peekNextStartedActivity
        // checks this without consuming the queue.
        questionnaire.findViewById(R.id.btnNextPage).performClick();
        assertEquals(questionnaire.getString(R.string.social_rt_answer_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(questionnaire).peekNextStartedActivity());
        ((EditText) questionnaire.findViewById(R.id.rtRaceDistance)).setText("21.1");
        ((EditText) questionnaire.findViewById(R.id.rtRacePace)).setText("5:10");
        questionnaire.findViewById(R.id.btnNextPage).performClick();

        RemoteTrainerRequestManager manager = send(next(questionnaire, RemoteTrainerSendRequestActivity.class));
        OrderDetail order = awaitOrder(manager);
        // A fresh order has status NEW, and the continue button is shown so the user can go on to
        // payment.
        assertEquals("NEW", order.getOrderStatus());
        assertTrue(manager.findViewById(R.id.layoutContinue).isShown());
        // Back on an unpaid order is consumed and asks whether to leave, through the alert that
        // assertAlert finds by its tag.
        assertTrue(back(manager));
        assertAlert(manager, R.string.rt_order_question_back_press);

        PurchaseMain unpaid = Robolectric.buildActivity(PurchaseMain.class).setup().get();
        // Before payment the purchase list is empty; the screen signals this with a toast, which
        // the test polls for.
        waitUntil(() -> unpaid.getString(R.string.rt_list_no_purchase_found_msg).equals(ShadowToast.getTextOfLatestToast()));

        WebView page = openPayment(manager);
        assertEquals(order.getPaypalUrl(), shadowOf(page).getLastLoadedUrl());
        // The cookie stored for the payment URL must carry the session id obtained at log-in.
        assertTrue(CookieManager.getInstance().getCookie(order.getPaypalUrl()).contains("JSESSIONID=" + session));
        // Back is still held once the payment page is open, and the same leave question appears
        // again.
        assertTrue(back(manager));
        assertFalse(manager.isFinishing());
        assertAlert(manager, R.string.rt_order_question_back_press);

        // The test's own payment, and the redirect to the success URL that the paid page sends.
        TrainerWsStub.setOrderPaid(order.getOrderId());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                TrainerWsStub.baseUrl() + "paypal/button/success?order=" + order.getOrderId());
        idleFor(100);
        // After a short idle, the success redirect for a paid order adds the order-complete
        // fragment.
        assertNotNull(manager.getSupportFragmentManager().findFragmentByTag(RemoteTrainerOrderCompleteFragment.TAG));

        PurchaseMain purchases = Robolectric.buildActivity(PurchaseMain.class).setup().get();
        ListView bought = purchases.findViewById(android.R.id.list);
        // After payment the list fills from the stub, and exactly one purchase is expected.
        waitUntil(() -> bought.getCount() == 1);
        assertEquals("Anna Rossi", ((Purchase) bought.getAdapter().getItem(0)).getReqTrainerUsername());
        View row = bought.getAdapter().getView(0, null, bought);
        // The row's target line must be the localized race-target text, showing that the
        // questionnaire answer reached the purchase.
        assertEquals(purchases.getString(R.string.rt_target_partecipate_to_a_race), ((TextView) row.findViewById(R.id.purchaseRequestTarget)).getText().toString());

        // A renewable purchase renews through the same request: a new order, unpaid again.
        pick(bought, item -> true);
        // Picking the purchase opens the profile screen for a result; the renewal manager is
        // started once that result is handed back.
        updateProfile(purchases);
        RemoteTrainerRequestManager renewal = next(purchases, RemoteTrainerRequestManager.class);
        // The renewal waits for status 3 just like a first order, but its order carries RENEWAL
        // instead of NEW.
        OrderDetail renewed = awaitOrder(renewal);
        assertEquals("RENEWAL", renewed.getOrderStatus());
        assertTrue(renewal.findViewById(R.id.layoutContinue).isShown());

        // The chat is opened from the first manager, which is still alive after the renewal screen
        // was built.
        manager.findViewById(R.id.btnWriteMe).performClick();
        UserChatToTrainer chat = next(manager, UserChatToTrainer.class);
        WebView chatPage = chat.findViewById(R.id.webview);
        // The chat web view loads the comet page on the stub's site URL, which can take several
        // polling rounds.
        waitUntil(() -> (TrainerWsStub.siteUrl() + "/chat/comet").equals(shadowOf(chatPage).getLastLoadedUrl()));
        String cookie = CookieManager.getInstance().getCookie("http://127.0.0.1");
        // The chat cookie on the loopback host bundles the session id with the chat settings, with
        // its commas percent-encoded; the cookie text serves as the assertion message.
        assertTrue(cookie, cookie.contains("chat=JSESSIONID=" + session + "%2CcloseButton=false%2CchatWith=11"));
    }
}
