/*
 * Drives the business-pro request manager through two requests against the stub web service.
 * First, a renewal ends in the refused state, and a retry passes through the progress view back to
 * that same state. Second, a purchase started after the questionnaire shows its order number and
 * status on the summary. Each request is observed through the TrainerRequestFragment that the
 * activity holds under its class-name tag.
 */
package com.aldano.everywhererun.remotetrainer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.QuestionnaireMain;
import com.aldano.everywhererun.remotetrainer.request.businesspro.RemoteTrainerRequestManagerActivityBusinessProFlavor;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.telnonor.trainerws.json.pojos.OrderDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldano.everywhererun.remotetrainer.RemoteTrainerSteps.*;

/**
 * The business-pro request manager (its flavour is off, nothing starts it): a refused renewal
 * leaves its summary in the error state with a retry, and a questionnaire request shows the order.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessProRequestManagerTest {

    /**
     * Runs once before any activity is built, so the stub web service is already listening when
     * the app makes its first request; the data itself is reset per test by oneUser.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    /**
     * Builds the manager and fully sets it up (create, start, resume, visible) for trainer id 12;
     * the two calls in the test differ only in the action.
     */
    private static RemoteTrainerRequestManagerActivityBusinessProFlavor start(String action) {
        Intent intent = new Intent(MainApplication.getContext(), RemoteTrainerRequestManagerActivityBusinessProFlavor.class)
                .setAction(action)
                .putExtra(RemoteTrainerRequestManagerActivityBusinessProFlavor.INTENT_EXTRA_KEY_TRAINER_ID, 12L);
        return Robolectric.buildActivity(RemoteTrainerRequestManagerActivityBusinessProFlavor.class, intent).setup().get();
    }

    /**
     * Looks the fragment up on every call instead of caching it, so a polling lambda always sees
     * the fragment the manager holds at that moment; the cast fails if another fragment type sits
     * under that tag.
     */
    private static TrainerRequestFragment flow(RemoteTrainerRequestManagerActivityBusinessProFlavor manager) {
        return (TrainerRequestFragment) manager.getSupportFragmentManager().findFragmentByTag(TrainerRequestFragment.CLASS_NAME);
    }

    @Test
    public void summaryShowsTheRefusalThenTheOrder() throws Exception {
        // Registration must come before log-in, because logIn signs in with the account that
        // oneUser registers.
        oneUser();
        logIn();
        RemoteTrainerRequestManagerActivityBusinessProFlavor refused = start(RemoteTrainerRequestManagerActivityBusinessProFlavor.INTENT_ACTION_RENEW_PURCHASE);
        // Status 2 is the state in which this test expects the retry button; waitUntil polls for
        // up to 15 seconds and fails the test if it is never reached.
        waitUntil(() -> flow(refused).getRequestStatus() == 2);
        // Advances the looper clock by 400 ms so that views updated after a delay, such as the
        // summary message, are in place before the checks.
        idleFor(400);
        assertTrue(refused.findViewById(R.id.btnRetry).isShown());
        assertFalse(refused.findViewById(R.id.orderLayout).isShown());
        assertTrue(shows(refused.findViewById(R.id.layoutCroutonAnchorRequestSummary), refused.getString(R.string.rt_subscription_expired_on_renewal)));
        // Clicking retry switches the views within the click itself, with no idling: progress
        // becomes shown and retry hidden.
        refused.findViewById(R.id.btnRetry).performClick();
        assertTrue(refused.findViewById(R.id.progressLayout).isShown());
        assertFalse(refused.findViewById(R.id.btnRetry).isShown());
        // The retried renewal must end in the same refused state, with the retry button back after
        // a short idle.
        waitUntil(() -> flow(refused).getRequestStatus() == 2);
        idleFor(100);
        assertTrue(refused.findViewById(R.id.btnRetry).isShown());

        Intent fromDetails = new Intent(MainApplication.getContext(), QuestionnaireMain.class)
                .putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_IDENTIFIER, 12L)
                .putExtra(RemoteTrainerDetails.KEY_PARAM_REMOTE_TRAINER_PRODUCT_ID, 121L);
        QuestionnaireMain questionnaire = Robolectric.buildActivity(QuestionnaireMain.class, fromDetails).setup().get();
        answerFirstPages(questionnaire, UserLevel.BEGINNER, TargetLevel.LOSE_WEIGHT);
        // Sends the questionnaire request through the standard flow (profile saved, standard
        // manager started); the manager that send returns is not used here.
        send(next(questionnaire, RemoteTrainerSendRequestActivity.class));
        // A business-pro manager then takes up the questionnaire purchase; it is started directly
        // with its own action.
        RemoteTrainerRequestManagerActivityBusinessProFlavor manager = start(RemoteTrainerRequestManagerActivityBusinessProFlavor.INTENT_ACTION_PURCHASE_FROM_QUESTIONNAIRE);
        // Status 3 is the point at which the order detail is read, as in awaitOrder.
        waitUntil(() -> flow(manager).getRequestStatus() == 3);
        idleFor(100);
        OrderDetail order = flow(manager).getOrderDetail();
        // The expected lines use the same format strings as the screen, filled with the order's
        // own id and status, so the check does not depend on the stub's particular values.
        assertTrue(shows(manager.findViewById(R.id.orderLayout), manager.getString(R.string.businesspro_order_number, order.getOrderId())));
        assertTrue(shows(manager.findViewById(R.id.orderLayout), manager.getString(R.string.businesspro_order_status, order.getOrderStatus())));
        assertFalse(manager.findViewById(R.id.progressLayout).isShown());
        // Back is held while the order is shown.
        assertTrue(back(manager));
        // A true result from onKeyDown alone would not prove the screen stays open; isFinishing
        // confirms that back did not close it.
        assertFalse(manager.isFinishing());
    }
}
