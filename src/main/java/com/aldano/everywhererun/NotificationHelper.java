package com.aldano.everywhererun;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Builds notifications so channel settings apply on Android 8.0 and later, and per-notification
 * priority and defaults apply before 8.0.
 */
public final class NotificationHelper {

    /**
     * Creates and returns a notification that will function correctly in both >=8.0 and <8.0 devices
     * in terms of sound, importance, etc.
     */
    public static Notification createNotification(String title, String text, PendingIntent pendingIntent, NotificationChannelType type) {
        NotificationCompat.Builder builder = buildBuilder(title, text, pendingIntent, type);

        //Special characteristics of the ongoing notification
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setGroup("ONGOING_NOTIFICATION_GROUP_ID");

        Notification not = builder.build();

        return not;
    }

    private static NotificationCompat.Builder buildBuilder(String title, String text, PendingIntent pendingIntent, NotificationChannelType type) {
        Context context = MainApplication.getContext();
        // On 8.0 and later the channel id must match one registered by createChannels(), or the
        // notification is not shown.
        String channelId = context.getString(type.getIdRes());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.notification);
        builder.setColor(ContextCompat.getColor(MainApplication.getContext(), R.color.orange));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle((CharSequence) title);
        builder.setContentText((CharSequence) text);
        builder.setShowWhen(true);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        String group = type.getGroupTag();
        if (!TextUtils.isEmpty(group)) {
            builder.setCategory(group);
        }

        //Build < 8.0
        applyLegacyFlags(type, builder);
        return builder;
    }

    public static void showNotification(String title, String text, PendingIntent pendingIntent, int intintIcon, NotificationChannelType type) {
        Notification notification = buildBuilder(title, text, pendingIntent, type)
                .build();

        NotificationManagerCompat nm = NotificationManagerCompat.from(MainApplication.getContext());
        nm.notify(intintIcon, notification);
    }

    /**
     * Sets the correct flags in the notification so that it shows pop up/vibrates (pre Oreo)
     */
    private static void applyLegacyFlags(NotificationChannelType type, NotificationCompat.Builder builder) {
        //Build < 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(type.getPriority());
            if (type.isAlerting()) {
                // Applied only to alerting types, currently CHAT_MSG, so quiet types make no sound
                // or vibration on older devices.
                builder.setDefaults(Notification.PRIORITY_HIGH | Notification.DEFAULT_SOUND | Notification.DEFAULT_ALL | Notification.DEFAULT_VIBRATE);
            }
        }
    }



    /**
     * This method will create all the separate channels if it is Build > 8.0.
     */
    @TargetApi(Build.VERSION_CODES.O)
    static void createChannels(Context context) {
        if (isOreoOrLater()) {
            NotificationChannelType[] channels = NotificationChannelType.values();
            for (NotificationChannelType type : channels) {
                createChannel(type, context);
            }
        }
    }

    /**
     * This method will create a separate notification channel if it is Build > 8.0.
     * It is only a no op in previous build versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(NotificationChannelType type, Context context) {
        if (isOreoOrLater()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = context.getString(type.getIdRes());
            // The user-visible name of the channel.
            CharSequence name = context.getString(type.getNameRes());
            // An existing channel is left as it is, because the user may have changed its settings
            // and recreating it would overwrite them.
            NotificationChannel mChannel = notificationManager.getNotificationChannel(id); //trying to check for existance so doesn't override changes

            if (mChannel == null) {
                // The user-visible description of the channel.
                String description = context.getString(type.getDescriptionRes());
                int importance = type.getImportance();
                mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);
                if (type.isAlerting()) {
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                }

                // Badges are disabled only when the type asks for it; otherwise the platform
                // default is kept.
                if (!type.shouldShowBadge()) {
                    mChannel.setShowBadge(false);
                }

                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * This will bring up a notification settings screen for themselves for a given notification channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void openChannelSettings(NotificationChannelType type, Context context) {
        // Channel settings screens exist only from 8.0; on older versions the call does nothing.
        if (isOreoOrLater()) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getString(type.channelIdRes));
            context.startActivity(intent);
        }
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Each constant's id resource is the channel id Android keeps, so changing it creates a new
     * channel and orphans the old one.
     */
    public static enum NotificationChannelType {
        ONGOING(R.string.ongoing_channel_id, R.string.ongoing_channel_name, R.string.ongoing_channel_description,
                NotificationManager.IMPORTANCE_LOW, false, Notification.PRIORITY_LOW, false, null),
        CHAT_MSG(R.string.chat_msg_channel_id, R.string.chat_msg_channel_name, R.string.chat_msg_channel_description,
                NotificationManager.IMPORTANCE_HIGH, true, Notification.PRIORITY_HIGH, true, "msg"),
        MISCELLANEOUS(R.string.misc_channel_id, R.string.misc_channel_name, R.string.misc_channel_description,
                NotificationManager.IMPORTANCE_LOW, false, Notification.PRIORITY_LOW, false, null);

        /**
         * Id of the notification channel - persisted by Android
         */
        private final int channelIdRes;

        /**
         * Channel name shown to the user - they can modify it
         */
        private final int channelNameRes;

        /**
         * Description of the channel category - user can see (must be succinct)
         */
        private final int channelDescRes;

        /**
         * Importance is the sort order of the listings of the notifications and whether or not to show a popup for the notification. If a pop up occurs, it can either be disabled too or enabled
         */
        private final int importance;

        /**
         * The badge is the thing on the app icon that shows the notifications are on in count.
         */
        private final boolean showBadge;

        /**
         * The priority of the notification
         */
        private final int priority;

        /**
         * Whether to make sound, vibrate or display when notified for this (basically is this a "loud" type)
         */
        private final boolean alert;

        /**
         * Group the notifications of this type are put in.
         */
        private final String groupTag;

        NotificationChannelType(int channelIdRes, int channelNameRes, int channelDescRes,
                                int importance, boolean showBadge, int priority, boolean alert, String groupTag) {
            this.channelIdRes = channelIdRes;
            this.channelNameRes = channelNameRes;
            this.channelDescRes = channelDescRes;
            this.importance = importance;
            this.showBadge = showBadge;
            this.priority = priority;
            this.alert = alert;
            this.groupTag = groupTag;
        }

        public String getGroupTag() {
            return groupTag;
        }

        public int getDescriptionRes() {
            return channelDescRes;
        }

        public int getIdRes() {
            return channelIdRes;
        }

        public int getNameRes() {
            return channelNameRes;
        }

        public int getImportance() {
            return importance;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isAlerting() {
            return alert;
        }

        public boolean shouldShowBadge() {
            return showBadge;
        }

    }
}
