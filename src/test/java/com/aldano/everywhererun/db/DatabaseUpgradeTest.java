/*
 * Checks that TracksDbAdapter upgrades history databases written at versions 1 to 10 to version 11
 * and keeps their data, and that Main routes a version-10 file through UpdateDbActivityDialog and
 * UpdateDbIntentService. Files for versions 1 to 4 are written with raw SQL. Files for versions 5
 * to 10 start from the current schema, and the steps that later versions added are dropped.
 * Setting the SQLite user version and closing the file makes the adapter's next open run its
 * upgrade. The helper is static and shared, so each case closes it before rewriting its file and
 * reaches it again through reflection.
 */
package com.aldano.everywhererun.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.UpdateDbActivityDialog;
import com.aldano.everywhererun.service.UpdateDbIntentService;
import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * An old history.db of each version 1-10 is opened the way UpdateDbIntentService opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /** The adapter's one helper is built once per process, so its file is found through it. */
    private static SQLiteOpenHelper helper() throws Exception {
        // Constructing an adapter makes sure the static helper exists before the field is read;
        // get(null) works because the field is static.
        new TracksDbAdapter();
        Field field = TracksDbAdapter.class.getDeclaredField("tracksDbOpenHelper");
        field.setAccessible(true);
        return (SQLiteOpenHelper) field.get(null);
    }

    private static File freshFile() throws Exception {
        // Opening the helper creates the file if needed and yields its path; closing it first lets
        // SQLiteDatabase.deleteDatabase remove the file together with its journal files.
        File file = new File(helper().getWritableDatabase().getPath());
        helper().close();
        SQLiteDatabase.deleteDatabase(file);
        return file;
    }

    private static void writeOld(File file, int version, String... sql) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : sql) {
            old.execSQL(statement);
        }
        // The user version written here decides which upgrade steps the helper runs on its next
        // open.
        old.setVersion(version);
        old.close();
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(1))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void versionsOneToFourMoveOldResultsIntoPlans() throws Exception {
        for (int version = 1; version <= 4; version++) {
            File file = freshFile();
            // The workout table grows with the version: pointsoffset from 2, isfreeworkout from 3
            // and calories from 4; the results table gains its time columns from 3.
            String workout = "create table workoutItem(_id integer primary key autoincrement, name text not null, creationdate integer not null, duration integer, pausetime integer, distance real, avgspeed real, maxspeed real, minspeed real, avgaltitude real, maxaltitude real, minaltitude real, description text"
                    + (version >= 2 ? ", pointsoffset integer" : "")
                    + (version >= 3 ? ", isfreeworkout integer not null default 0" : "")
                    + (version >= 4 ? ", calories integer default 0" : "") + ");";
            String results = "create table doneVsPlannedResultItem(_id integer primary key autoincrement, workoutid integer not null, distanceplanned real, distancedone real, speedplanned real, speeddone real"
                    + (version >= 3 ? ", timeplanned integer, timedone integer" : "") + ");";
            // Each version gets one workout, one done-vs-planned result and one start point, all
            // tied to workout id 1.
            writeOld(file, version, workout, results,
                    "create table pointItem(_id integer primary key autoincrement, workoutid integer not null, latitude real not null, longitude real not null, altitude real not null, accuracy real not null, time integer not null, isastart integer not null);",
                    "insert into workoutItem(name, creationdate, duration, distance, description) values ('Lake loop', 1400000000000, 1800000, 5000, '')",
                    "insert into doneVsPlannedResultItem(workoutid, distanceplanned, distancedone, speedplanned, speeddone) values (1, 5000, 5000, 10, 10)",
                    "insert into pointItem(workoutid, latitude, longitude, altitude, accuracy, time, isastart) values (1, 45.0, 9.0, 100, 5, 1400000000000, 1)");
            // Version 4 also had a user profile table; reopening the same file adds it and sets
            // the version to 4 again.
            if (version == 4) {
                writeOld(file, version, "create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer);",
                        "insert into userprofileItem(insertdate, birthdate, weight, height, sex) values (1400000000000, 900000000000, 70, 180, 0)");
            }

            // Opening the adapter upgrades the file from the written version up to 11.
            TracksDbAdapter adapter = new TracksDbAdapter();
            adapter.open();

            assertEquals("version " + version, 11, helper().getReadableDatabase().getVersion());
            WorkoutItem item = adapter.getWorkoutItem(1);
            assertEquals("Lake loop", item.getName());
            List<WorkoutActivityResult> results1 = adapter.getWorkoutActivityResultByWorkoutItemId(1);
            // versions 1 and 2 also get the empty result item updateFields2To3 adds to planned workouts
            assertEquals("version " + version, version <= 2 ? 2 : 1, results1.size());
            // Index 0 is the result written above, so its done distance is still 5000.
            assertEquals(5000.0, results1.get(0).getDistanceDone(), 0.001);
            assertEquals(1, adapter.getPointItemByWorkoutItemId(1).size());
            // After the upgrade the workout hangs on a session that carries the workout's own
            // name.
            WorkoutSession session = adapter.getWorkoutSessionById(item.getWsessionId());
            assertEquals("Lake loop", session.getWsession_name());
            // Versions 1 to 3 wrote no profile table, yet the upgrade must still leave a profile
            // with id 1; version 4 keeps the profile it inserted.
            assertEquals(1, adapter.getLastUserProfileItemId());
        }
    }

    @Test
    public void versionsFiveToTenGainTheLaterColumns() throws Exception {
        for (int version = 5; version <= 10; version++) {
            File file = freshFile();
            // The current schema is built first, and each step below removes what a later version
            // added, so the file looks like the one that version left.
            TracksDbAdapter current = new TracksDbAdapter();
            current.open();
            long workoutId = current.createNewWorkout("Hill repeats", new Date(1_600_000_000_000L), true);
            SQLiteDatabase db = helper().getWritableDatabase();
            // Thresholds: up to version 5 the training start date is missing, up to 6 the sync
            // timestamp, up to 7 the heart rate table and columns, and up to 9 user_is_fidal.
            if (version <= 5) db.execSQL("ALTER TABLE workout_plan DROP COLUMN wplan_training_start_date");
            if (version <= 6) db.execSQL("ALTER TABLE workout_plan DROP COLUMN wplan_sync_timestamp");
            if (version <= 7) {
                db.execSQL("DROP TABLE heartrateItem");
                db.execSQL("ALTER TABLE workoutItem DROP COLUMN avg_hr");
                db.execSQL("ALTER TABLE workoutItem DROP COLUMN min_hr");
                db.execSQL("ALTER TABLE workoutItem DROP COLUMN max_hr");
            }
            if (version <= 9) db.execSQL("ALTER TABLE user DROP COLUMN user_is_fidal");
            // is_unstructured is dropped for every version, so even version 10 has a column to
            // gain.
            db.execSQL("ALTER TABLE workoutItem DROP COLUMN is_unstructured");
            db.setVersion(version);
            // Closing the shared helper makes the next open read the lowered version and upgrade.
            helper().close();

            TracksDbAdapter adapter = new TracksDbAdapter();
            adapter.open();

            SQLiteDatabase upgraded = helper().getReadableDatabase();
            assertEquals("version " + version, 11, upgraded.getVersion());
            assertTrue(hasColumn(upgraded, "workoutItem", "is_unstructured"));
            assertTrue(hasColumn(upgraded, "workoutItem", "max_hr"));
            assertTrue(hasColumn(upgraded, "workout_plan", "wplan_sync_timestamp"));
            assertTrue(adapter.getUser() != null);
            assertEquals("Hill repeats", adapter.getWorkoutItem(workoutId).getName());
            // For versions up to 7 the heart rate table comes back empty; in the other versions
            // this workout never had heart rate rows.
            assertEquals(0, adapter.getHeartRateItemCount(workoutId));
        }
    }

    @Test
    public void mainSendsAnOldDatabaseThroughTheUpdateDialogAndService() throws Exception {
        // Dropping the column and setting version 10 make Main find a database that still needs
        // the upgrade.
        TrainerWsStub.startForApp();
        freshFile();
        TracksDbAdapter current = new TracksDbAdapter();
        current.open();
        long workoutId = current.createNewWorkout("Track night", new Date(1_600_000_000_000L), true);
        SQLiteDatabase db = helper().getWritableDatabase();
        db.execSQL("ALTER TABLE workoutItem DROP COLUMN is_unstructured");
        db.setVersion(10);
        helper().close();

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        Intent toDialog = shadowOf(main).getNextStartedActivity();
        // Main's first started activity must be the database update dialog.
        assertEquals(UpdateDbActivityDialog.class.getName(), toDialog.getComponent().getClassName());

        UpdateDbActivityDialog dialog = Robolectric.buildActivity(UpdateDbActivityDialog.class, toDialog).setup().get();
        Intent toService = shadowOf(dialog).getNextStartedService();
        while (toService.getComponent() == null) {
            toService = shadowOf(dialog).getNextStartedService(); // Main's own service starts come first
        }
        // The dialog hands the upgrade to UpdateDbIntentService.
        assertEquals(UpdateDbIntentService.class.getName(), toService.getComponent().getClassName());
        // On this host ResultReceiver.send calls back on the sending thread, so the service's
        // work runs here, on the main thread, instead of on its worker thread.
        UpdateDbIntentService service = Robolectric.buildService(UpdateDbIntentService.class, toService).create().get();
        // Calling onHandleIntent through reflection runs the upgrade synchronously, because
        // building the service with create() does not run it.
        Method work = UpdateDbIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(service, toService);
        // The service reports back to the dialog, which finishes with RESULT_OK once the upgrade
        // is done.
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        SQLiteDatabase upgraded = helper().getReadableDatabase();
        assertEquals(11, upgraded.getVersion());
        assertTrue(hasColumn(upgraded, "workoutItem", "is_unstructured"));
        TracksDbAdapter reopened = new TracksDbAdapter();
        reopened.open();
        assertEquals("Track night", reopened.getWorkoutItem(workoutId).getName());
    }

    @Test
    public void mainSurvivesARecreationWhileTheUpgradeIsPending() throws Exception {
        TrainerWsStub.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        // Main reads the version from this test's own database path, not from the helper's file
        File file = app.getDatabasePath(TracksDbAdapter.DATABASE_NAME);
        file.getParentFile().mkdirs();
        // No statements are run, so the file is an empty database whose only old trait is user
        // version 10.
        writeOld(file, 10);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
        assertEquals(UpdateDbActivityDialog.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Recreating Main while the upgrade dialog is pending must not make Main finish.
        controller.recreate();
        assertEquals(false, controller.get().isFinishing());
    }
}
