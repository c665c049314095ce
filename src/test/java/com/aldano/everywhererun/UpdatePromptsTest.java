/*
 * Starts Main against TrainerWsStub with chosen server versions or a chosen installed versionCode,
 * and checks which update prompt follows: a blocking update screen, an update notification, or a
 * one-time what's-new notification that its dialog clears. The stub is started once for the class
 * and reset before each test, so versions set by one test do not leak into the next. The server's
 * answer can arrive after setup returns, so waitFor polls until either an activity of the given
 * class starts or the given notification is posted, and it returns whichever comes first.
 */
package com.aldano.everywhererun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.aldano.everywhererun.stub.TrainerWsStub;
import com.aldano.everywhererun.whatsnew.WhatsnewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptsTest {

    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Before
    public void setUp() {
        TrainerWsStub.reset();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Main startMain() {
        // The package's launcher intent starts Main the way the app icon would, and setup() takes
        // it through create, start and resume.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(Main.class, launch).setup().get();
    }

    private static void installedVersion(int versionCode) {
        // Writes the versionCode that Robolectric's package manager reports for this app, so any
        // code reading its own installed version sees this value from now on.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = versionCode;
    }

    /** Runs the main loop until Main starts an activity of this class or posts this notification. */
    private static Object waitFor(Class<?> activity, int notificationId) throws InterruptedException {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Gives up after 15 seconds and returns null, which makes the caller's instanceof or null
        // checks fail instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever background work has posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drains every started activity and skips those of other classes that Main also
            // starts.
            while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(activity.getName())) {
                    return started;
                }
            }
            Notification posted = shadowOf(notifications).getNotification(notificationId);
            if (posted != null) return posted;
            // A short sleep lets background threads move on before the next pass.
            Thread.sleep(5);
        }
        return null;
    }

    @Test
    public void aVersionBelowTheOldestSupportedForcesTheUpdateScreenWithTheStoreAsOnlyExit() throws Exception {
        TrainerWsStub.setVersions("3", "2");
        startMain();
        // Either prompt may come back; this case expects the activity Intent rather than the
        // notification.
        Object shown = waitFor(UpdateAppActivity.class, 9000003);
        assertTrue(shown instanceof Intent);

        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, (Intent) shown).setup().get();
        // Back is consumed and the activity stays open, so the update button is the way out.
        assertTrue(update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(update.isFinishing());
        // The button opens the store page for the current flavour's package through a market URI.
        update.findViewById(R.id.Button01).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals("market://details?id=" + AppFlavor.getCurrentFlavor().getPackageName(), store.getDataString());
    }

    @Test
    public void aVersionBelowTheCurrentButSupportedOnlyNotifies() throws Exception {
        TrainerWsStub.setVersions("2", "1");
        startMain();
        Object shown = waitFor(UpdateAppActivity.class, 9000003);
        // Had Main started the update screen, waitFor would have returned it, because each pass
        // checks started activities before the notification.
        assertTrue(shown instanceof Notification);
        assertEquals(app().getString(R.string.app_update_available_notification_title),
                ((Notification) shown).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void whatsNewIsAnnouncedOnTheFirstRunAfterTheUpdateToForty() throws Exception {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        installedVersion(39);
        startMain();
        // This is checked right after setup without waiting, so when the what's-new notification
        // is posted, it must be posted during Main's start; at versionCode 39 it is not posted.
        assertNull(shadowOf(notifications).getNotification(9000006));

        installedVersion(40);
        // The changed versionCode alone makes this count as the first run after an update.
        assertTrue(AppUtils.isFirstRunAfterUpdate());
        startMain();
        Notification whatsNew = shadowOf(notifications).getNotification(9000006);
        assertNotNull(whatsNew);
        assertEquals(app().getString(R.string.whatsnew_notification_title_v40),
                whatsNew.extras.getString(Notification.EXTRA_TITLE));
        // Starting Main consumes the flag, so a later start finds it false.
        assertFalse(AppUtils.isFirstRunAfterUpdate());

        // The dialog is opened directly, with the v40 message and the app's version name as
        // extras, and it must show the message exactly as given.
        Intent show = new Intent(app(), WhatsnewActivity.class)
                .putExtra(WhatsnewActivity.INTENT_EXTRA_TEXT_CONTENT, app().getString(R.string.whatsnew_notification_message_v40))
                .putExtra(WhatsnewActivity.INTENT_EXTRA_ACTIVITY_VERSION_NAME, AppUtils.getVersionName(app()));
        ActivityController<WhatsnewActivity> dialog = Robolectric.buildActivity(WhatsnewActivity.class, show).setup();
        assertEquals(app().getString(R.string.whatsnew_notification_message_v40),
                ((TextView) dialog.get().findViewById(R.id.whatsnewTextViewContent)).getText().toString());
        // Back is consumed here too, and only the button finishes the dialog; once the dialog is
        // destroyed, the what's-new notification is gone.
        assertTrue(dialog.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.get().findViewById(R.id.whatsnewButton).performClick();
        assertTrue(dialog.get().isFinishing());
        dialog.destroy();
        assertNull(shadowOf(notifications).getNotification(9000006));
    }
}
