package com.aldano.everywhererun.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.profile.login.LoginWithEmail;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The user logs in through the app's own email login screen, as the login gates send them there. */
public final class LogIn {

    private LogIn() {
    }

    /**
     * Types the email and password into LoginWithEmail (started by the given intent, or by name when
     * it is null), waits until the screen closes and lets it leave the foreground.
     */
    public static LoginWithEmail withEmail(Intent intent, String email, String password) throws InterruptedException {
        // With a null intent the screen is built from its class alone.
        ActivityController<LoginWithEmail> controller = Robolectric.buildActivity(LoginWithEmail.class, intent).setup();
        LoginWithEmail login = controller.get();
        ((EditText) login.findViewById(R.id.edtUserMail)).setText(email);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.attemptLogin();
        // Waits up to 15 s for the login to close the screen. Unlike waitUntil there is no assert:
        // a login that never closes returns anyway, and the caller can check isFinishing on the
        // returned screen.
        long end = System.currentTimeMillis() + 15000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Takes the screen through pause, stop and destroy, as leaving it on a device would, so
        // its lifecycle-bound work ends before the next step.
        controller.pause().stop().destroy();
        return login;
    }
}
