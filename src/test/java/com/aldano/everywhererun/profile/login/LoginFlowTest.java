package com.aldano.everywhererun.profile.login;

// PENDING (social helper): not compiled yet; drop into src/test/java/com/aldano/everywhererun/profile/login/
// once MainApplication, U4fitActivity, TracksDbAdapter, BusinessUtils, MyFirebaseMessagingService and
// Settings are in the build, then run and adjust. Issue 11's "Done when" path against the stand-in.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        TrainerWsStub.reset();
    }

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

    @Test
    public void newUserRegistersLogsInEditsProfileAndLogsOut() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.edtRegisterFullname, "Ann Runner");
        type(register, R.id.edtRegisterMail, "ann@example.org");
        type(register, R.id.edtRegisterPassword, "secret1");
        ((CheckBox) register.findViewById(R.id.cbRegisterConsent)).setChecked(true);
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        LoginWithEmail login = Robolectric.buildActivity(LoginWithEmail.class).setup().get();
        type(login, R.id.edtUserMail, "ann@example.org");
        login.attemptLogin();
        assertEquals(login.getString(R.string.login_error_fields_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etPassword, "wrong");
        login.attemptLogin();
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.shownToastCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "secret1");
        login.attemptLogin();
        waitFor(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(android.text.TextUtils.isEmpty(MainApplication.getInstance().getSessionId()));

        UserProfile profile = Robolectric.buildActivity(UserProfile.class).setup().get();
        profile.onGenderChanged(103, true);
        profile.onHeightSet(102, 180);
        profile.onHeightSet(101, 80);
        profile.findViewById(R.id.btnSave).performClick();
        waitFor(profile);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());

        UserProfile again = Robolectric.buildActivity(UserProfile.class).setup().get();
        again.onFirstButtonClicked(0, null);
        end = System.currentTimeMillis() + 15000;
        while (!android.text.TextUtils.isEmpty(MainApplication.getInstance().getSessionId()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(LoginUtils.startLogin(again, 1, null));
    }
}
