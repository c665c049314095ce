/*
 * Checks what the application does at start-up, with no @Config here so Robolectric builds the
 * manifest's own application class: Koin must serve the app's WorkerFactory and the application
 * itself, Firebase must hold an app, exactly the three named notification channels must exist, and
 * the unique sync work must be queued once.
 */
package com.aldano.everywhererun;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;

import com.aldano.everywhererun.db.synchronization.SyncWorkerFactory;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsUpKoinFirebaseChannelsAndThePeriodicSync() throws Exception {
        // The cast fails unless Robolectric created MainApplication, which is the class whose
        // start-up is under test.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        // Koin's modules give the app's own classes: the sync's worker factory, built from the
        // database adapter, the application and a mapper the modules also hold
        assertTrue(KoinJavaComponent.get(WorkerFactory.class) instanceof SyncWorkerFactory);
        assertSame(app, KoinJavaComponent.get(MainApplication.class));
        assertFalse(FirebaseApp.getApps(app).isEmpty());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A TreeSet lets the comparison ignore the order the channels come back in, while it still
        // fails on any extra or missing id.
        Set<String> channels = new TreeSet<>();
        for (NotificationChannel channel : notifications.getNotificationChannels()) channels.add(channel.getId());
        assertEquals(new TreeSet<>(Arrays.asList(app.getString(R.string.chat_msg_channel_id),
                app.getString(R.string.misc_channel_id), app.getString(R.string.ongoing_channel_id))), channels);
        // Of the three channels, only the chat channel's importance is pinned, and it must be
        // IMPORTANCE_HIGH.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel(app.getString(R.string.chat_msg_channel_id)).getImportance());

        List<WorkInfo> sync = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("workout_plan_and_results_synchronization").get(10, TimeUnit.SECONDS);
        // One entry under the unique name that is still ENQUEUED means start-up queued the work
        // but nothing has run it yet.
        assertEquals(1, sync.size());
        assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
    }
}
