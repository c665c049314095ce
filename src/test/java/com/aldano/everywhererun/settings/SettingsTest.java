/*
 * Drives the Settings and SettingsBackupAndSync preference screens by clicking list rows and
 * dialog items as a user would, then checks started activities, summaries, stored values and the
 * result sent back on Back. The helpers open the screen with an optional intent action, find a row
 * by preference key and read the next started intent. After each click the main looper is run,
 * because preference handlers and dialogs act through posted work. The sync test reads
 * WorkManager's unique work queue before and after switching to wifi-only, to see that the queued
 * work was replaced.
 */
package com.aldano.everywhererun.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.aldano.everywhererun.About;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.sensors.heartrate.HeartRateActivity;
import com.aldano.everywhererun.social.facebook.FbLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * This must match the unique work name SettingsBackupAndSync enqueues under; otherwise the
     * lookup returns an empty list and get(0) throws.
     */
    private static final String SYNC_WORK = "workout_plan_and_results_synchronization";

    /**
     * A null action gives the full settings screen; ACTION_WORKOUT_IN_PROGRESS gives the reduced
     * one.
     */
    private static Settings open(String action) {
        Intent intent = new Intent().setAction(action);
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the row of the preference with this key, as the user does in the list. */
    private static void tap(Settings settings, String key) {
        // Rows are found through the adapter because row positions move when preferences are
        // hidden or added.
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not Preference objects, or that have another key, are skipped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails with the key when no row matches, rather than clicking the wrong position.
        fail("no row " + key);
    }

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A chooser intent carries only an action and no component, so the action is returned; any
        // other intent returns its target class name and throws if it has none.
        return next.getAction() != null && next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreen() {
        Settings settings = open(null);
        tap(settings, "SettingsTTS");
        assertEquals(SettingsTTS.class.getName(), next(settings));
        tap(settings, "rate_us_screen_key");
        assertEquals(RateUsListActivity.class.getName(), next(settings));
        tap(settings, "suggest_the_app_key");
        assertEquals(Intent.ACTION_CHOOSER, next(settings));
        tap(settings, "facebook_login_key");
        assertEquals(FbLoginActivity.class.getName(), next(settings));
        tap(settings, "backup_sync_key");
        assertEquals(SettingsBackupAndSync.class.getName(), next(settings));
        tap(settings, "heart_rate_key");
        assertEquals(HeartRateActivity.class.getName(), next(settings));
        // This key comes from a string resource, unlike the fixed keys above.
        tap(settings, settings.getString(R.string.settings_notification_screen_key));
        assertEquals(NotificationChannelsSettingsActivity.class.getName(), next(settings));
        tap(settings, "about_key");
        assertEquals(About.class.getName(), next(settings));
        // Backup/restore and the run card are removed; the business reset is for Business Pro only.
        assertNull(settings.findPreference("backup_cat_key"));
        assertNull(settings.findPreference("runcard_cat_key"));
        assertNull(settings.findPreference(settings.getString(R.string.settings_business_reset_cat_key)));
    }

    @Test
    public void milesChangeTheSummariesAndTheUnitsShownElsewhereAndBackReportsIt() {
        Settings settings = open(null);
        ListPreference speed = (ListPreference) settings.findPreference("setSpeedUnit");
        // Before any change the speed summary shows km/h.
        assertEquals(settings.getString(R.string.speed) + " (km/h)", speed.getSummary());

        tap(settings, "setDistanceUnit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In the distance unit dialog, item 1 is MILES and item 0 is kilometres.
        shadowOf(dialog.getListView()).performItemClick(1); // MILES
        ShadowLooper.idleMainLooper();

        assertEquals(settings.getString(R.string.distance_unit_summary_imperial),
                settings.findPreference("setDistanceUnit").getSummary());
        assertEquals(settings.getString(R.string.speed) + " (mph)", speed.getSummary());
        // Switching distance to miles also rewrites the speed entries, so pace is shown per mile.
        assertEquals(settings.getString(R.string.pace) + " (mm:ss/mi)", speed.getEntries()[0]);
        assertEquals("MILES", Settings.getDistanceUnit(settings));
        // UnitFormatter reads the same stored unit, so other screens show mph without reopening
        // settings.
        assertEquals("mph", UnitFormatter.getPaceOrSpeedPattern("SPEED", settings));

        tap(settings, "setSpeedUnit");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0); // PACE
        ShadowLooper.idleMainLooper();
        // Choosing pace while in miles gives a summary with mm:ss/mi.
        assertEquals(settings.getString(R.string.pace) + " (mm:ss/mi)", speed.getSummary());

        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns a result with CRITICAL_SETTINGS_CHANGED set, because the units changed.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("CRITICAL_SETTINGS_CHANGED", false));
    }

    @Test
    public void voiceOnThenOffIsWhatTheCuesRead() {
        Settings settings = open(null);
        // Each tap toggles the checkbox and stores the value that SettingsTTS reads.
        tap(settings, "setSynthesizer");
        assertTrue(SettingsTTS.isSynthesizerEnabled(settings));
        tap(settings, "setSynthesizer");
        assertFalse(SettingsTTS.isSynthesizerEnabled(settings));
    }

    @Test
    public void wifiOnlySyncReplacesTheQueuedSyncWork() throws Exception {
        SettingsBackupAndSync sync = Robolectric.buildActivity(SettingsBackupAndSync.class).setup().get();
        ShadowLooper.idleMainLooper();
        WorkManager work = WorkManager.getInstance(sync);
        // get waits up to 10 seconds on the WorkManager future; the first entry is the sync work
        // the screen queued when it opened.
        UUID before = work.getWorkInfosForUniqueWork(SYNC_WORK).get(10, TimeUnit.SECONDS).get(0).getId();

        ListView list = sync.getListView();
        // Row 0 of the sync screen is the network type preference.
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // Item 1 of the network type dialog is wifi only, which maps to NetworkType.UNMETERED.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1); // wifiOnly
        ShadowLooper.idleMainLooper();

        assertEquals(sync.getString(R.string.backup_sync_wifi_only), sync.findPreference("workManagerNetworkType").getSummary());
        assertEquals(NetworkType.UNMETERED, SettingsBackupAndSync.getSyncConstraint(sync));
        List<WorkInfo> queued = work.getWorkInfosForUniqueWork(SYNC_WORK).get(10, TimeUnit.SECONDS);
        // The last entry is read because the list can still hold the replaced, cancelled work as
        // well as the new one.
        WorkInfo now = queued.get(queued.size() - 1);
        // A new id shows that the work was queued again with the new constraint, not left as it
        // was.
        assertNotEquals(before, now.getId());
        assertEquals(WorkInfo.State.ENQUEUED, now.getState());
    }

    @Test
    public void duringAWorkoutTheUnitsAndOtherScreensAreHidden() {
        // The workout action removes the unit, heart rate and backup groups but keeps the voice
        // and about rows.
        Settings settings = open("ACTION_WORKOUT_IN_PROGRESS");
        assertNull(settings.findPreference("units_of_measurement"));
        assertNull(settings.findPreference("heart_rate_cat_key"));
        assertNull(settings.findPreference("backup_sync_cat_key"));
        assertNotNull(settings.findPreference("setSynthesizer"));
        assertNotNull(settings.findPreference("about_key"));
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The default is true, so reading false proves the extra was set to false rather than
        // missing.
        assertFalse(shadowOf(settings).getResultIntent().getBooleanExtra("CRITICAL_SETTINGS_CHANGED", true));
    }
}
