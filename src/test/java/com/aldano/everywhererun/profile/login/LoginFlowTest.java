/*
 * Walks one new account through the account screens against TrainerWsStub. The flow covers sign-up
 * through the login router, one login refused for a missing field and one for a wrong password,
 * and a successful login. It then saves a profile that reaches both the local database and the
 * server, and logs out. Each activity is built from the intent its predecessor started, checked by
 * next, and the test waits by polling the main looper until a screen finishes or a condition
 * holds. The session id kept by MainApplication tells whether the user is logged in.
 */
package com.aldano.everywhererun.profile.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.UserProfileItem;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.ErrorCode;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void standIn() throws Exception {
        // Runs once, before any test in the class.
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the stub's reset state.
        TrainerWsStub.reset();
    }

    /**
     * Polls for up to 15 s for the activity to finish, running main-looper work and sleeping 5 ms
     * between checks; on timeout it returns without failing and leaves the caller's result-code
     * assertion to catch it.
     */
    private static void waitFor(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Pops the next intent the activity started and asserts its target class, so each screen is
     * built from what its predecessor really launched.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newUserRegistersLogsInEditsProfileAndLogsOut() throws Exception {
        // Without a session the profile's login button (a login-gated screen) opens the router,
        // the router's email button the email login, and its sign-up link the Register screen.
        UserProfile gate = Robolectric.buildActivity(UserProfile.class).setup().get();
        gate.findViewById(R.id.loginFrameLayout).findViewById(R.id.btnLogin).performClick();
        LoginManager router = Robolectric.buildActivity(LoginManager.class, next(gate, LoginManager.class)).setup().get();
        // The router's email handler is called directly, with a null view.
        router.loginWithEmail(null);
        LoginWithEmail login = Robolectric.buildActivity(LoginWithEmail.class, next(router, LoginWithEmail.class)).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        Register register = Robolectric.buildActivity(Register.class, next(login, Register.class)).setup().get();
        type(register, R.id.edtRegisterFullname, "Ann Runner");
        type(register, R.id.edtRegisterMail, "ann@example.org");
        type(register, R.id.edtRegisterPassword, "secret1");
        ((CheckBox) register.findViewById(R.id.cbRegisterConsent)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register);
        // A completed registration finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // Back on the login screen built earlier, the empty password makes the fields error toast
        // show at once, with no wait.
        type(login, R.id.edtUserMail, "ann@example.org");
        login.attemptLogin();
        assertEquals(login.getString(R.string.login_error_fields_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPassword, "wrong");
        login.attemptLogin();
        // The server's answer comes back later, so the loop waits for a second toast; the first
        // was the fields error above.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.shownToastCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(login.getString(ErrorCode.BAD_CREDENTIALS.getMessageResId()), ShadowToast.getTextOfLatestToast());
        // A refused login leaves the screen open.
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "secret1");
        login.attemptLogin();
        waitFor(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login stores a non-empty session id.
        assertFalse(android.text.TextUtils.isEmpty(MainApplication.getInstance().getSessionId()));

        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        // The values 180 and 80 set here are the height and weight asserted below.
        profile.onGenderChanged(103, true);
        profile.onHeightSet(102, 180);
        profile.onHeightSet(101, 80);
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(profile);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        // Stored locally (weight in grams) and marked synced, and the same figures on the server.
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        UserProfileItem stored = db.getLastUserProfileItem(db.getLastUserProfileItemId());
        assertEquals(80000.0, stored.getWeight(), 0.001);
        assertEquals(180.0, stored.getHeight(), 0.001);
        assertTrue(stored.getSex());
        assertTrue(stored.isSync());
        // path returns a missing node for an absent field, which reads as 0 or false, so a field
        // left out of the post fails these checks.
        JsonNode posted = new ObjectMapper().readTree(TrainerWsStub.lastProfileItem("ann@example.org"));
        assertEquals(80000.0, posted.path("weight").asDouble(), 0.001);
        assertEquals(180.0, posted.path("height").asDouble(), 0.001);
        assertTrue(posted.path("sex").asBoolean());

        UserProfile again = Robolectric.buildActivity(UserProfile.class).setup().get();
        // After this call the loop waits up to 15 s for the session id to be cleared.
        again.onFirstButtonClicked(0, null);
        end = System.currentTimeMillis() + 15000;
        while (!android.text.TextUtils.isEmpty(MainApplication.getInstance().getSessionId()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(android.text.TextUtils.isEmpty(MainApplication.getInstance().getSessionId()));
        // Logged out, the same button asks for a login again: the email login, the type last used.
        again.findViewById(R.id.loginFrameLayout).findViewById(R.id.btnLogin).performClick();
        next(again, LoginWithEmail.class);
    }
}
