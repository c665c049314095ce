package com.aldano.everywhererun.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.aldano.everywhererun.guidedworkout.SchemeItem;
import java.util.ArrayList;
import java.util.List;

// Loads and stores workout activities, workout plans and scheme items in the local history database,
// and creates and upgrades that database.
public class TracksDbAdapter implements ITracksDbAdapter {
    private static final String LOG_TAG;
    private SQLiteDatabase db;

    private class DatabaseHelper extends SQLiteOpenHelper {
        private DatabaseHelper(Context context) {
            // Schema version 11. Raising it requires a matching branch in onUpgrade, and onCreate
            // must then build the new schema directly.
            super(context, "history.db", null, 11);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TracksDbAdapter.LOG_TAG, "onCreate db version: " + db.getVersion());
            // A fresh install gets the full version 11 layout here, so none of the upgrade steps
            // run for it. Columns added by upgrades must also appear in these statements.
            db.execSQL("create table workoutItem(_id integer primary key autoincrement, name text not null, creationdate integer not null, duration integer, pausetime integer, distance real, avgspeed real, maxspeed real, minspeed real, avgaltitude real, maxaltitude real, minaltitude real, description text, pointsoffset integer, isfreeworkout integer not null, calories integer, wsession_id integer not null default 0, deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0, wsession_ext_id integer not null default 0, avg_hr real not null default 0, min_hr integer not null default 0, max_hr integer not null default 0, is_unstructured integer not null default 0);");
            db.execSQL("create table pointItem(_id integer primary key autoincrement, workoutid integer not null, latitude real not null, longitude real not null, altitude real not null, accuracy real not null, time integer not null, isastart integer not null, deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0, witem_ext_id integer not null default 0, wactivity_id integer not null default 0, wactivity_ext_id integer not null default 0);");
            db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
            UserProfileItem item = new UserProfileItem();
            // Uses the db passed in because the helper is still creating the database. The default
            // profile row must exist once the table is created.
            TracksDbAdapter.this.createNewUserProfileItem(item, db);
            // The version 5 tables must exist before the file migration at the end, which writes
            // into them.
            TracksDbAdapter.this.createNewTablesV5(db);
            db.execSQL("create table workout_activity_result(_id integer primary key autoincrement, distancedone real, speeddone real, timedone integer, wactivity_id integer not null default 0, witem_id integer not null default 0, deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0, wactivity_ext_id integer not null default 0, witem_ext_id integer not null default 0);");
            // Runs last in onCreate so that every table it may touch already exists.
            TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
            // Each branch matches one exact oldVersion and runs the whole chain up to version 11
            // itself. Branches never fall through into each other, so a new schema change must be
            // added to every branch.
            if (oldVersion == 1) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                // Plain ALTER ADD without NOT NULL. Existing rows get NULL for pointsoffset.
                db.execSQL("ALTER TABLE workoutItem ADD pointsoffset integer;");
                // Version 1 databases still hold doneVsPlannedResultItem. Its columns are added
                // before alterDoneVsPlannedResultItemToV5 and the later migration read it.
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timeplanned integer;");
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timedone integer;");
                // SQLite only accepts ADD with NOT NULL when a default is given. Existing rows
                // become 0.
                db.execSQL("ALTER TABLE workoutItem ADD isfreeworkout integer not null DEFAULT 0;");
                db.execSQL("ALTER TABLE workoutItem ADD calories integer DEFAULT 0;");
                // Created directly with the deleted, sync and external_id columns, so these
                // branches skip alterUserProfileItemToV5.
                db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                // New tables must exist before the mapping and migration steps below fill them.
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.updateFields2To3(db);
                TracksDbAdapter.this.updateFields3To4(db);
                // Old results are mapped to plan entities first. The next step moves
                // done-vs-planned data into workout_activity_result and relies on that mapping.
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                // The deletion triggers are dropped only after the data has been moved out of the
                // old tables.
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                // Runs last so that plans created by the earlier steps are covered too.
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // Version 2 already has pointsoffset, so it starts one column later than version 1 and
            // skips updateFields2To3.
            if (oldVersion == 2) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timeplanned integer;");
                db.execSQL("ALTER TABLE doneVsPlannedResultItem ADD timedone integer;");
                db.execSQL("ALTER TABLE workoutItem ADD isfreeworkout integer not null DEFAULT 0;");
                db.execSQL("ALTER TABLE workoutItem ADD calories integer DEFAULT 0;");
                db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.updateFields2To3(db);
                TracksDbAdapter.this.updateFields3To4(db);
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // Version 3 already has isfreeworkout and the doneVsPlannedResultItem time columns.
            // Only calories and the later steps remain.
            if (oldVersion == 3) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE workoutItem ADD calories integer DEFAULT 0;");
                db.execSQL("create table userprofileItem(_id integer primary key autoincrement, insertdate integer, birthdate integer, weight real, height real, sex integer,deleted integer not null default 0, sync integer not null default 0, external_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.updateFields3To4(db);
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // userprofileItem already exists here without the sync columns, so it is altered
            // rather than created.
            if (oldVersion == 4) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade from version " + oldVersion + " to " + newVersion);
                TracksDbAdapter.this.alterWorkoutItemPointItemToV5(db);
                TracksDbAdapter.this.alterDoneVsPlannedResultItemToV5(db);
                TracksDbAdapter.this.alterUserProfileItemToV5(db);
                TracksDbAdapter.this.createNewTablesV5(db);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
                TracksDbAdapter.this.mapOldResultToWorkoutPlanEntities4To5(db);
                TracksDbAdapter.this.migrateDataFromDoneVsPlannedToWorkoutActivityResult4To5(db);
                TracksDbAdapter.this.migrateWorkoutsFromFileToDatabaseV4To5(db);
                TracksDbAdapter.this.updateDashBoardV4To5(db);
                TracksDbAdapter.this.dropPointItemAndDoneVsPlannedDeletionTriggersV4To5(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
            }
            // From version 5 on, the workout_plan and user tables exist and are only extended.
            if (oldVersion == 5) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                // The NOT NULL default 0 leaves existing plans with 0 until a value is written.
                db.execSQL("ALTER TABLE workout_plan ADD wplan_training_start_date integer not null default 0");
                db.execSQL("ALTER TABLE workout_plan ADD wplan_sync_timestamp integer not null default 0");
                // Both recomputations read workout_plan and run after the new columns exist.
                TracksDbAdapter.this.computeSessionDoneFromResults(db);
                TracksDbAdapter.this.updateSyncFlagForBoughtPlans(db);
                // The heart-rate table must exist before the workoutItem heart-rate columns are
                // added alongside it.
                db.execSQL("create table heartrateItem(_id integer primary key autoincrement, external_id integer not null default 0, witem_id integer not null default 0, rate integer not null default 0, time integer not null, deleted integer not null default 0, sync integer not null default 0, witem_ext_id integer not null default 0, wactivity_result_id integer not null default 0, wactivity_result_ext_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemTableWithHeartRateFields(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Same as version 5 minus wplan_training_start_date, which version 6 already has.
            if (oldVersion == 6) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE workout_plan ADD wplan_sync_timestamp integer not null default 0");
                TracksDbAdapter.this.computeSessionDoneFromResults(db);
                TracksDbAdapter.this.updateSyncFlagForBoughtPlans(db);
                db.execSQL("create table heartrateItem(_id integer primary key autoincrement, external_id integer not null default 0, witem_id integer not null default 0, rate integer not null default 0, time integer not null, deleted integer not null default 0, sync integer not null default 0, witem_ext_id integer not null default 0, wactivity_result_id integer not null default 0, wactivity_result_ext_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemTableWithHeartRateFields(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Version 7 still lacks the heart-rate table and columns.
            if (oldVersion == 7) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("create table heartrateItem(_id integer primary key autoincrement, external_id integer not null default 0, witem_id integer not null default 0, rate integer not null default 0, time integer not null, deleted integer not null default 0, sync integer not null default 0, witem_ext_id integer not null default 0, wactivity_result_id integer not null default 0, wactivity_result_ext_id integer not null default 0);");
                TracksDbAdapter.this.alterWorkoutItemTableWithHeartRateFields(db);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Only the plan-name repair, the user column and the final step remain.
            if (oldVersion == 8) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                TracksDbAdapter.this.updateInvalidNameForWorkoutPlan(db);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            if (oldVersion == 9) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                db.execSQL("ALTER TABLE user ADD user_is_fidal integer not null default 0");
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
            // Only the last step remains.
            if (oldVersion == 10) {
                Log.i(TracksDbAdapter.LOG_TAG, "onUpgrade");
                Log.i(TracksDbAdapter.LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
                TracksDbAdapter.this.upgradeDatabaseFromV10ToV11(db);
            }
        }
    }

    /**
     * Returns the activities of one repetition, ordered by wactivity_seq, leaving out those whose
     * stored type equals typeToAvoid. The deleted flag is not filtered.
     */
    private List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, SQLiteDatabase database, WorkoutActivity.WorkoutActivityTypes typeToAvoid) {
        String[] args = {String.valueOf(workoutActivityId), typeToAvoid.getActivityType()};
        // The first argument true makes the query DISTINCT.
        Cursor cursor = database.query(true, "workout_activity", new String[]{"wactivity_id", "wactivity_repetition_id", "wactivity_external_id", "wactivity_type", "wactivity_time", "wactivity_distance", "wactivity_speed", "wactivity_pace", "wactivity_label", "wactivity_comment", "wactivity_read_comment", "wactivity_seq", "wactivity_deleted", "wactivity_sync", "wactivity_repetition_ext_id"}, "wactivity_repetition_id = ? and wactivity_type!=?", args, null, null, "wactivity_seq ASC", null);
        // An empty result closes the cursor and returns a new empty list, never null.
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>(0);
        }
        List<WorkoutActivity> workoutActivities = new ArrayList<>(cursor.getCount());
        do {
            long internalId = cursor.getLong(0);
            long repetitionId = cursor.getLong(1);
            long externalId = cursor.getLong(2);
            // valueOf throws IllegalArgumentException if the stored text is not a constant name,
            // and NullPointerException if it is NULL.
            WorkoutActivity.WorkoutActivityTypes type = WorkoutActivity.WorkoutActivityTypes.valueOf(cursor.getString(3));
            long time = cursor.getLong(4);
            double distance = cursor.getDouble(5);
            double speed = cursor.getDouble(6);
            int pace = cursor.getInt(7);
            WorkoutActivity.WorkoutActivityLabels label = WorkoutActivity.WorkoutActivityLabels.valueOf(cursor.getString(8));
            String comment = cursor.getString(9);
            // Only the value 1 reads as true. Any other integer, and NULL read as 0, gives false.
            boolean readComment = cursor.getInt(10) == 1;
            int seq = cursor.getInt(11);
            boolean deleted = cursor.getInt(12) == 1;
            boolean sync = cursor.getInt(13) == 1;
            long workoutRepetitionExtId = cursor.getLong(14);
            workoutActivities.add(new WorkoutActivity(internalId, repetitionId, externalId, type, time, distance, speed, pace, label, comment, readComment, seq, deleted, sync, workoutRepetitionExtId));
        } while (cursor.moveToNext());
        cursor.close();
        return workoutActivities;
    }

    /**
     * The caller supplies the plans, so no plan lookup is made here.
     */
    @Override
    public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean considerSeq, WorkoutPlan.Category category, WorkoutPlan.Type type, List<WorkoutPlan> listSelectedWP) {
        return getFilteredSchemeItemsByCategoryAndType(this.db, considerSeq, category, type, listSelectedWP);
    }

    @Override
    public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean considerSeq, WorkoutPlan.Category category, WorkoutPlan.Type type) {
        List<WorkoutPlan> listSelectedWP;
        // Bought plans come from their own query. Every other category is filtered by category and
        // type.
        if (category == WorkoutPlan.Category.BOUGHT) {
            listSelectedWP = getBoughtWorkoutPlansFilteredByType(this.db, true, type);
        } else {
            listSelectedWP = getWorkoutPlansFilteredByCategoryAndType(considerSeq, category, type);
        }
        // The same filter runs on whichever plan list was chosen above.
        return getFilteredSchemeItemsByCategoryAndType(this.db, considerSeq, category, type, listSelectedWP);
    }

    @Override
    public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, boolean deleted) {
        return getWorkoutActivityByRepetitionId(workoutActivityId, this.db, deleted);
    }

    /**
     * Returns a repetition's activities whose deleted flag matches deleted, with no type
     * exclusion, ordered by wactivity_seq.
     */
    private List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, SQLiteDatabase database, boolean deleted) {
        // The flag is stored as 1 or 0, so the boolean is passed as that text.
        String[] args = {String.valueOf(workoutActivityId), String.valueOf(deleted ? 1 : 0)};
        Cursor cursor = database.query(true, "workout_activity", new String[]{"wactivity_id", "wactivity_repetition_id", "wactivity_external_id", "wactivity_type", "wactivity_time", "wactivity_distance", "wactivity_speed", "wactivity_pace", "wactivity_label", "wactivity_comment", "wactivity_read_comment", "wactivity_seq", "wactivity_deleted", "wactivity_sync", "wactivity_repetition_ext_id"}, "wactivity_repetition_id = ? and wactivity_deleted = ?", args, null, null, "wactivity_seq ASC", null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>(0);
        }
        List<WorkoutActivity> workoutActivities = new ArrayList<>(cursor.getCount());
        do {
            long internalId = cursor.getLong(0);
            long repetitionId = cursor.getLong(1);
            long externalId = cursor.getLong(2);
            WorkoutActivity.WorkoutActivityTypes type = WorkoutActivity.WorkoutActivityTypes.valueOf(cursor.getString(3));
            long time = cursor.getLong(4);
            double distance = cursor.getDouble(5);
            double speed = cursor.getDouble(6);
            int pace = cursor.getInt(7);
            WorkoutActivity.WorkoutActivityLabels label = WorkoutActivity.WorkoutActivityLabels.valueOf(cursor.getString(8));
            String comment = cursor.getString(9);
            boolean readComment = cursor.getInt(10) == 1;
            int seq = cursor.getInt(11);
            boolean workoutActivityDeleted = cursor.getInt(12) == 1;
            boolean sync = cursor.getInt(13) == 1;
            long workoutRepetitionExtId = cursor.getLong(14);
            workoutActivities.add(new WorkoutActivity(internalId, repetitionId, externalId, type, time, distance, speed, pace, label, comment, readComment, seq, workoutActivityDeleted, sync, workoutRepetitionExtId));
        } while (cursor.moveToNext());
        cursor.close();
        return workoutActivities;
    }

    /**
     * Combines both filters: it leaves out typeToAvoid and keeps only rows whose deleted flag
     * matches.
     */
    private List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutActivityId, SQLiteDatabase database, WorkoutActivity.WorkoutActivityTypes typeToAvoid, boolean deleted) {
        String[] args = {String.valueOf(workoutActivityId), typeToAvoid.getActivityType(), String.valueOf(deleted ? 1 : 0)};
        Cursor cursor = database.query(true, "workout_activity", new String[]{"wactivity_id", "wactivity_repetition_id", "wactivity_external_id", "wactivity_type", "wactivity_time", "wactivity_distance", "wactivity_speed", "wactivity_pace", "wactivity_label", "wactivity_comment", "wactivity_read_comment", "wactivity_seq", "wactivity_deleted", "wactivity_sync", "wactivity_repetition_ext_id"}, "wactivity_repetition_id = ? and wactivity_type!=? and wactivity_deleted = ?", args, null, null, "wactivity_seq ASC", null);
        if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList<>(0);
        }
        List<WorkoutActivity> workoutActivities = new ArrayList<>(cursor.getCount());
        do {
            long internalId = cursor.getLong(0);
            long repetitionId = cursor.getLong(1);
            long externalId = cursor.getLong(2);
            WorkoutActivity.WorkoutActivityTypes type = WorkoutActivity.WorkoutActivityTypes.valueOf(cursor.getString(3));
            long time = cursor.getLong(4);
            double distance = cursor.getDouble(5);
            double speed = cursor.getDouble(6);
            int pace = cursor.getInt(7);
            WorkoutActivity.WorkoutActivityLabels label = WorkoutActivity.WorkoutActivityLabels.valueOf(cursor.getString(8));
            String comment = cursor.getString(9);
            boolean readComment = cursor.getInt(10) == 1;
            int seq = cursor.getInt(11);
            boolean workoutActivityDeleted = cursor.getInt(12) == 1;
            boolean sync = cursor.getInt(13) == 1;
            long workoutRepetitionExtId = cursor.getLong(14);
            workoutActivities.add(new WorkoutActivity(internalId, repetitionId, externalId, type, time, distance, speed, pace, label, comment, readComment, seq, workoutActivityDeleted, sync, workoutRepetitionExtId));
        } while (cursor.moveToNext());
        cursor.close();
        return workoutActivities;
    }

    /**
     * Does nothing. The database is left open.
     */
    @Deprecated
    public void close() {
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // declared return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
