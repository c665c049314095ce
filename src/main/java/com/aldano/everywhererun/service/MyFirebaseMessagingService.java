/*
 * Receives Firebase Cloud Messaging events for the app. Incoming notification messages become chat
 * alerts, and new registration tokens are saved locally and reported to the app's server. A
 * message with a notification payload plays a short sound when the trainer chat screen is visible;
 * otherwise it posts a notification that opens that screen for the sender. Static helpers let the
 * rest of the app read the current token, using the stored copy before asking Firebase, and force
 * a token refresh.
 */
package com.aldano.everywhererun.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.aldano.everywhererun.AppFlavor;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.NotificationHelper;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.business.BusinessUtils;
import com.aldano.everywhererun.chat.UserChatToTrainer;
import com.aldano.everywhererun.devicetoken.DeviceTokenPrefs;
import com.aldano.everywhererun.logging.CrashReporter;

import java.io.IOException;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final AudioManager audioManager;
    private Handler handler;
    
    static {
        // Fetched once, when the class loads, from the application context, so MainApplication
        // must already be set up by then.
        audioManager = (AudioManager)MainApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }
    
    private PendingIntent buildPendingIntent(final Context context, final Intent intent) {
        // addNextIntentWithParentStack puts any parent activities declared for the chat activity
        // beneath it in the task the notification opens.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        return stackBuilder.getPendingIntent(0, 134217728 | PendingIntent.FLAG_IMMUTABLE);
    }
    
    public static void fetchToken(final MainApplication mainApplication, final TokenCallback tokenCallback) {
        // A stored token skips the Firebase call, and the callback then runs synchronously on the
        // caller's thread. Otherwise it runs later, when the instance-id task completes.
        final String deviceToken = DeviceTokenPrefs.getDeviceToken(mainApplication);
        if (!TextUtils.isEmpty((CharSequence)deviceToken)) {
            if (tokenCallback != null) {
                tokenCallback.onToken(deviceToken);
            }
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            // A failed task reports null, and so does a successful task with no result.
            if (!task.isSuccessful() && tokenCallback != null) {
                tokenCallback.onToken(null);
            }
            else {
                String token = null;
                if (task.getResult() != null) {
                    token = ((InstanceIdResult)task.getResult()).getToken();
                }
                if (tokenCallback != null) {
                    tokenCallback.onToken(token);
                }
            }
        });
    }
    
    private void playChatSound() {
        // Posted to the handler created in onCreate, so playback starts on the thread that ran
        // onCreate.
        this.handler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                try {
                    final int ringerMode = MyFirebaseMessagingService.audioManager.getRingerMode();
                    // Ringer mode 0 is silent and 1 is vibrate; the sound plays only in any other
                    // mode, such as normal.
                    if (ringerMode != 0) {
                        if (ringerMode != 1) {
                            final MediaPlayer create = MediaPlayer.create(MyFirebaseMessagingService.this.getApplicationContext(), R.raw.chatforegroundmessagesound);
                            create.setOnPreparedListener((MediaPlayer.OnPreparedListener)new MediaPlayer.OnPreparedListener() {
                                public void onPrepared(final MediaPlayer mediaPlayer) {
                                    mediaPlayer.start();
                                }
                            });
                            // Each message gets its own MediaPlayer, released once it finishes, so
                            // repeated messages never share a player.
                            create.setOnCompletionListener((MediaPlayer.OnCompletionListener)new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(final MediaPlayer mediaPlayer) {
                                    mediaPlayer.release();
                                }
                            });
                            create.start();
                        }
                    }
                }
                catch (Exception ex) {
                    CrashReporter.logError("Error while trying to play the incoming message sound effect. Cause: ", ex);
                }
            }
        });
    }
    
    private void sendTokenToServer(final String str) {
        final MainApplication instance = MainApplication.getInstance();
        // The previous token is read before being overwritten, so it can be kept as the old token
        // and sent alongside the new one.
        final String deviceToken = DeviceTokenPrefs.getDeviceToken(instance);
        DeviceTokenPrefs.saveDeviceToken(instance, str);
        // The synced flag stays false until the server accepts the update; an error response or an
        // exception leaves it false.
        DeviceTokenPrefs.setDeviceTokenSynced(instance, false);
        if (!TextUtils.isEmpty((CharSequence)deviceToken)) {
            DeviceTokenPrefs.saveOldDeviceToken(instance, deviceToken);
        }
        try {
            instance.getRequestManager().updateDeviceToken(MainApplication.getInstance().getSessionId(), "application/vnd.ews.v1.5+json", AppFlavor.getCurrentFlavorName(), BusinessUtils.getClientCode(), new Response.Listener<String>() {
                @Override
                public void onResponse(final String s) {
                    DeviceTokenPrefs.setDeviceTokenSynced(instance, true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError volleyError) {
                }
            }, deviceToken, str);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void showChatNotification(final String title, final String body, final Map<String, String> data) {
        // While the chat screen is visible, an incoming message gets only a sound, not a
        // notification.
        if (UserChatToTrainer.chatVisible) {
            this.playChatSound();
        }
        else {
            final Intent intent = new Intent((Context)this, (Class)UserChatToTrainer.class);
            intent.setAction("ACTION_CHAT_FROM_NOTIFICATION");
            Long senderId = null;
            // id_sender is parsed as a long. A missing or non-numeric value throws inside the try,
            // leaving senderId null and the intent without the extra.
            if (data != null && data.size() > 0) {
                try {
                    senderId = Long.valueOf(data.get("id_sender"));
                    intent.putExtra("KEY_PARAM_SENDER_ID", senderId);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            int notificationId;
            // Messages from one sender share a notification id, so a newer one replaces the older;
            // sender 42 always uses id 42. Without a sender, the uptime in milliseconds, truncated
            // to int, serves as the id.
            if (senderId == null) {
                notificationId = (int)SystemClock.elapsedRealtime();
            }
            else {
                notificationId = (int)(long)senderId;
            }
            NotificationHelper.showNotification(title, body, this.buildPendingIntent((Context)this, intent), notificationId, NotificationHelper.NotificationChannelType.CHAT_MSG);
        }
    }
    
    public void onCreate() {
        super.onCreate();
        // A Handler built without arguments binds to the looper of the thread running onCreate,
        // which is where playChatSound posts.
        this.handler = new Handler();
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final RemoteMessage.Notification notification = remoteMessage.getNotification();
        final Map<String, String> data = remoteMessage.getData();
        // Data-only messages carry no notification payload and are ignored here.
        if (notification == null) {
            return;
        }
        this.showChatNotification(notification.getTitle(), notification.getBody(), (Map<String, String>)data);
    }
    
    @Override
    public void onNewToken(final String s) {
        this.sendTokenToServer(s);
    }
    
    public static void startTokenRefresh() {
        // deleteInstanceId is a blocking call, so it runs on its own thread. After deletion
        // Firebase issues a new token, which arrives through onNewToken.
        new Thread() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * Receives a token or null, either synchronously on the caller's thread or later from the
     * Firebase task listener.
     */
    public interface TokenCallback
    {
        void onToken(final String p0);
    }
}
