package com.aldano.everywhererun;

import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsUpKoinFirebaseChannelsAndThePeriodicSync() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

        assertNotNull(KoinJavaComponent.get(WorkerFactory.class));
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(app.getRequestManager());
        assertNotNull(app.getImageLoader());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(3, notifications.getNotificationChannels().size());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel(app.getString(R.string.chat_msg_channel_id)).getImportance());

        List<WorkInfo> sync = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("workout_plan_and_results_synchronization").get(10, TimeUnit.SECONDS);
        assertEquals(1, sync.size());
        assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
    }
}
