/*
 * Shared steps for the remote-trainer tests, each acting on a Robolectric activity the way a user
 * would and then letting the main looper run. Most steps follow a fixed order. oneUser resets the
 * stub and registers the account that logIn signs in with. next builds whichever activity the
 * previous one started, and send chains the summary click, updateProfile and next to return the
 * request manager. awaitOrder and openPayment then work on that manager. Timing relies on
 * waitUntil for work finished off the main thread and on idleFor for delayed messages on it.
 */
package com.aldano.everywhererun.remotetrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.run.LogIn;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.TargetLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.AbstactWizardData.UserLevel;
import com.aldano.everywhererun.remotetrainer.questionnaire.ChooseLevelItem;
import com.aldano.everywhererun.remotetrainer.questionnaire.ChooseTargetItem;
import com.aldano.everywhererun.remotetrainer.questionnaire.QuestionnaireMain;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.telnonor.trainerws.json.pojos.OrderDetail;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The steps of the remote-trainer screens that the job tests share, as a user takes them. */
final class RemoteTrainerSteps {

    /**
     * The one account every test uses: oneUser registers it and logIn signs in with it, so the two
     * must stay in step.
     */
    static final String EMAIL = "ann@example.org";

    private RemoteTrainerSteps() {
    }

    /** A fresh stand-in state holding one registered user. */
    static void oneUser() {
        // The reset comes first, so users, orders and purchases from an earlier test are gone
        // before the user is registered again.
        TrainerWsStub.reset();
        TrainerWsStub.registerUser(EMAIL, "secret1", "Ann Runner");
    }

    /**
     * Polls for up to 15 seconds, running the main looper and sleeping 5 ms between checks so that
     * results posted from other threads get delivered; the final assertTrue fails the test if the
     * condition never held.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Advances the main looper's clock by the given time, running messages posted with delays up
     * to that point, without waiting in real time.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // taken only once; if nothing was started the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, as if the user had
        // arrived on it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text exactly;
     * a match counts only if it is shown, meaning it and all its ancestors are visible.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A hidden match returns false only for this branch; the parent's loop goes on
            // searching its other children.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The alert the flow shows under its tag, dismissed once its message is read. */
    static void assertAlert(FragmentActivity activity, int message) {
        // Idles first so that a dialog fragment added by a pending transaction can be found by the
        // lookup.
        idleFor(100);
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ALERT_DIALOG_TAG");
        assertNotNull(alert);
        Dialog dialog = alert.getDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(message)));
        // Dismissing and then idling removes the fragment under the tag, so a later assertAlert
        // finds the next alert instead of this one.
        alert.dismiss();
        idleFor(100);
    }

    /**
     * Clicks the first row whose adapter item passes the test, using its position as the id too;
     * the item is the raw adapter object, so callers cast it to whatever the list holds.
     */
    static void pick(ListView list, Predicate<Object> item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.test(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                idleFor(100);
                return;
            }
        }
        // Reached only when no row matched, so a missing row fails the test.
        throw new AssertionError("no such row");
    }

    static void logIn() throws Exception {
        // Needs oneUser to have run first, since it signs in with the account that oneUser
        // registers.
        LogIn.withEmail(null, EMAIL, "secret1");
    }

    /** Level and target as chosen in the lists, then the first two pages left at their defaults. */
    static void answerFirstPages(QuestionnaireMain questionnaire, UserLevel level, TargetLevel target) {
        // Both picks read the same list view: once the level is chosen, that view must hold target
        // items, or the cast to ChooseTargetItem fails.
        pick(questionnaire.findViewById(android.R.id.list), item -> ((ChooseLevelItem) item).getUserLevelChoice() == level);
        pick(questionnaire.findViewById(android.R.id.list), item -> ((ChooseTargetItem) item).getTargetLevelChoice() == target);
        questionnaire.findViewById(R.id.btnNextPage).performClick();
        idleFor(100);
        questionnaire.findViewById(R.id.btnNextPage).performClick();
        idleFor(100);
    }

    /** Saves the profile screen that the caller opened for a result, and hands the result back. */
    static void updateProfile(Activity caller) throws Exception {
        // Takes the start-for-result intent from the queue; it is kept so the result can be routed
        // back to the same request.
        ShadowActivity.IntentForResult forProfile = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UserProfile.class.getName(), forProfile.intent.getComponent().getClassName());
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, forProfile.intent).setup().get();
        profile.onGenderChanged(103, true);
        profile.onHeightSet(102, 170);
        profile.onHeightSet(101, 60);
        profile.findViewById(R.id.btnSave).performClick();
        // Saving can finish the screen only after work off the main thread, so the step polls
        // isFinishing instead of checking it at once.
        waitUntil(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Hands RESULT_OK back to the caller for the same intent, which Robolectric matches to the
        // original request, so the caller carries on as after a real save.
        shadowOf(caller).receiveResult(forProfile.intent, Activity.RESULT_OK, null);
    }

    /** Sends the summary: the profile screen it opens is saved, and the request manager starts. */
    static RemoteTrainerRequestManager send(RemoteTrainerSendRequestActivity summary) throws Exception {
        // The summary must list at least one row before it is sent.
        assertTrue(((ListView) summary.findViewById(android.R.id.list)).getCount() > 0);
        summary.findViewById(R.id.btnSendRequestToTrainer).performClick();
        updateProfile(summary);
        // After the profile result, the summary starts the request manager, and that activity is
        // returned.
        return next(summary, RemoteTrainerRequestManager.class);
    }

    static OrderDetail awaitOrder(RemoteTrainerRequestManager manager) throws Exception {
        TrainerRequestFragment flow = (TrainerRequestFragment) manager.getSupportFragmentManager()
                .findFragmentByTag(TrainerRequestFragment.CLASS_NAME);
        // Status 3 is where the order detail is read; the short idle lets the screen show it
        // first.
        waitUntil(() -> flow.getRequestStatus() == 3);
        idleFor(100);
        return flow.getOrderDetail();
    }

    static boolean back(Activity activity) {
        // Sends only the key-down event and returns whether the activity consumed it; true means
        // back was held.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static WebView openPayment(RemoteTrainerRequestManager manager) {
        // Continue must add the payment fragment, checked after the idle; the web view is then
        // found through the activity's own views.
        manager.findViewById(R.id.btnContinue).performClick();
        idleFor(100);
        assertNotNull(manager.getSupportFragmentManager().findFragmentByTag(OrderPaymentFragment.CLASS_NAME));
        return manager.findViewById(R.id.webview);
    }
}
