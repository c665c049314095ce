/*
 * Feeds RemoteMessage objects to MyFirebaseMessagingService created by Robolectric and checks what
 * the shadow NotificationManager holds afterwards. Messages built with notification title and body
 * keys show one chat notification per sender, with the sender id used as the notification id. A
 * message with data only shows nothing. A new token becomes the current one, the earlier token is
 * kept as the old one, and the pair is marked as not synced.
 */
package com.aldano.everywhererun.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds the bundle with the Firebase notification keys (gcm.n.*), so that RemoteMessage reads
     * a title and body; the sender goes in as a plain data entry.
     */
    private static RemoteMessage message(String title, String body, String sender) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        // When the sender is null the key is left out entirely rather than stored as null.
        if (sender != null) {
            bundle.putString("id_sender", sender);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void trainerMessageShowsAChatNotificationPerSender() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(message("Coach Anna", "Easy 5 km today", "42"));
        // The same sender id 42 is used twice, so the second notification should replace the
        // first.
        service.onMessageReceived(message("Coach Anna", "And stretch afterwards", "42"));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A single entry after two messages shows the replacement by id; its text is the later
        // body.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(42);
        assertEquals("Coach Anna", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("And stretch afterwards", shown.extras.getString(Notification.EXTRA_TEXT));
        // The channel is compared against a string resource, so renaming the channel id in
        // resources does not break the test.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_msg_channel_id), shown.getChannelId());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("id_sender", "42");

        // Without any gcm.n keys the RemoteMessage carries no notification part, only the sender
        // data.
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsKeptUnsyncedWithThePreviousOneUntilTheServerTakesIt() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A stored token is needed beforehand, so there is a previous value for onNewToken to move
        // aside.
        DeviceTokenPrefs.saveDeviceToken(service, "token-1");

        service.onNewToken("token-2");

        assertEquals("token-2", DeviceTokenPrefs.getDeviceToken(service));
        assertEquals("token-1", DeviceTokenPrefs.getOldDeviceToken(service));
        // The token is marked unsynced until the server has taken the new one.
        assertFalse(DeviceTokenPrefs.isDeviceTokenSynced(service));
    }
}
