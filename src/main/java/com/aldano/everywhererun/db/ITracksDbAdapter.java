/*
 * Declares the storage operations used for a SQLite-backed store: user and profile rows, dashboard
 * totals, recorded workouts with their GPS points and heart-rate samples, and a nested plan
 * hierarchy of plan, group, session, repetition and activity with activity results. Lookups by
 * plain id take a local row id, while methods with ExternalId in their name or parameters work
 * with the server's ids, and several methods accept web-service response types to tie local rows
 * to synchronisation. Many reads come in pairs with and without a boolean deleted argument,
 * matching the deleted flag kept on rows such as PointItem's. Three methods expose transaction
 * control so a caller can group several writes.
 */
package com.aldano.everywhererun.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;

import com.telnonor.trainerws.json.pojos.Result;
import com.telnonor.trainerws.json.pojos.ResultsResponse;
import com.telnonor.trainerws.json.pojos.WorkoutPlanShortInfoResponse;
import com.telnonor.trainerws.json.pojos.WorkoutSendResponse;
import com.aldano.everywhererun.db.synchronization.UnsyncResultReference;
import com.aldano.everywhererun.guidedworkout.SchemeItem;
import com.aldano.everywhererun.history.DateBucket;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racecustom.WorkoutActivityExtras;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface ITracksDbAdapter {
	
	/**
	 * Declared without public, like a few methods further down; in a Java interface every method
	 * is implicitly public and abstract, so the modifier makes no difference.
	 */
	void open();
	
	public User getUser();

	public User getUserById(long userId);

	public UserProfileItem getLastUserProfileItem(long id);

	public int getLastUserProfileItemId();

	public long getTrainerId(long wsessionId);

	public long createNewUserProfileItem(UserProfileItem userProfileItem);

	/**
	 * The no-argument form and the userId form are separate overloads; only the second names which
	 * user row is targeted.
	 */
	public boolean removeUser();

	public boolean removeUser(long userId);

	public boolean updateUser(User user);
	
	public boolean updateUserProfileItem(UserProfileItem userProfileItem);

	public boolean updateUserFidalState(boolean isFidal);

	/**
	 * These three bracket a unit of work; with SQLiteDatabase the order is begin, mark successful
	 * once the work has succeeded, then end in a finally block, and ending without the mark rolls
	 * the work back.
	 */
	public void beginTransaction();

	public void setTransactionSuccesful();

	public void endTransaction();

	/**
	 * Java names are case-sensitive, so this method and updateDashBoardTotalStatistics below are
	 * two separate methods, not overloads; this one is given the four totals explicitly.
	 */
	public boolean updateDashboardTotalStatistics(long workoutCount, long totalTime, int totalCalories,
			double totalDistances);
	
	/**
	 * Takes no figures, so unlike the method above it receives no totals from the caller.
	 */
	public boolean updateDashBoardTotalStatistics();

	public boolean updateDashBoardItem(DashBoard dashBoard);

	public DashBoard getDashBoardItem();

	/**
	 * isFreeWorkout marks the new workout as a free workout. The return value is the new row id.
	 */
	public long createNewWorkout(String name,Date date, boolean isFreeWorkout);

	/**
	 * Heart-rate rows have both a physical removal and a deleted-flag update; the flag form keeps
	 * the rows, as the deleted column does for points.
	 */
	public boolean removeHeartRateItems(long workoutId);

	public boolean updateHeartRateItemDeletedStatusByWorkoutId(long workoutId, boolean deletedStatus);

	public boolean updatePointItemDeletedStatusByWorkoutId(long workoutId, boolean deletedStatus);

	public WorkoutItem getWorkoutItem(long id);

	public GpsTrack getGpsTrack(long workoutItemId);

	public long getLastInsertedWorkoutItem();

	public long insertPoint(PointItem point);

	public boolean removePoint(long workoutId);

	public ArrayList<GpsTrackSegment> getSegments(long workoutItemId);
	
	public long insertHeartRateItem(HeartRateItem heartRateItem);

	public void addReceivedPointItems(long workoutId, List<PointItem> pointItems);

	/**
	 * Unpaged form; for long tracks the overload below with recordCount and offset avoids loading
	 * every point at once.
	 */
	public List<PointItem> getPointItemByWorkoutItemId(long workoutId);
	
	/**
	 * recordCount and offset page through a workout's points, so a long track does not have to be
	 * loaded all at once.
	 */
	public List<PointItem> getPointItemByWorkoutItemId(long workoutId, int recordCount, int offset);

	/**
	 * Paged like the point query: count limits how many samples come back and offset skips that
	 * many first, for example count 100 and offset 200 for the third page.
	 */
	public List<HeartRateItem> getHeartRateItemListByWorkoutItemId(long workoutId,int count,int offset);
	
	/**
	 * Same paging as the overload above, but selects samples by activity result instead of by
	 * workout item.
	 */
	public List<HeartRateItem> getHeartRateItemListByWorkoutActivityResultId(long workoutActivityResultId,int count,int offset);

	/**
	 * The returned Cursor holds database resources, so the caller must close it when done, as with
	 * the workout-items cursor.
	 */
	public Cursor getAllPointItemsCursor(long workoutId);

	public int getPointItemCount(long workoutId);

	public boolean isPointItemsListEmpty(long workoutItemId);

	public Cursor getAllHeartRateItemsCursor(long workoutId);

	public int getHeartRateItemCount(long workoutId);

	public int getHeartRateItemCountByWorkoutActivityResult(long workoutActivityResultId);

	/**
	 * Filters workouts on their deleted flag and sorts them by creation date, newest first when
	 * desc is true. The caller owns the returned Cursor and must close it.
	 */
	public Cursor getAllWorkoutItemsCursor(boolean desc,boolean deleted);

	public long getCountWorkoutItems();

	public WorkoutSelected getWorkoutSelected();

	public WorkoutSelected getWorkoutSelectedById(long workoutSelectedId);

	public boolean updateWorkoutSelected(WorkoutSelected workoutSelected);

	public long getLastInsertedWorkoutSelectedId();

	public boolean removeWorkoutSelected();
	
	public boolean removeWorkoutSelectedById(long workoutSelectedId);

	public boolean updateSelectedWorkout(long wplan_id,long wplan_next_session_id);

	public WorkoutSession getWorkoutSessionById(long workoutSessionId);

	/**
	 * Differs from the next method by also restricting to workouts not yet synchronised.
	 */
	public AggregatedStatistics getAggregatedStatsNotDeletedNotSyncWorkouts();

	public AggregatedStatistics getAggregatedStatisticsNotDeletedWorkouts();

	public HomeSelectWorkoutInfo getHomeSelectWorkoutInfo();

	public List<WorkoutGroup> getWorkoutGroupListByPlanId(long workoutPlanId);

	public List<WorkoutSession> getWorkoutSessionListByGroupId(long workoutGroupId);

	public List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long workoutSessionId);

	public void deleteWorkoutRepetitionAndActivity(long workoutRepetitionId);
	
	/**
	 * The boolean only switches the creation-date ordering between descending and ascending.
	 */
	public ArrayList<DateBucket> getHistoryGroups(boolean isOrderByCreationDateDescending);

	public double getUserTotalRealDistance();
	
	public WorkoutPlan getWorkoutPlanWithHierarchy(long workoutPlanId);
	
	/**
	 * The deleted argument selects rows by their deleted flag; the same pattern repeats in the
	 * overloads of the group, session, repetition and activity getters below.
	 */
	public WorkoutPlan getWorkoutPlanWithHierarchy(long workoutPlanId, boolean deleted);
	
	public List<WorkoutGroup> getWorkoutGroupListByPlanId(long workoutPlanId, boolean deleted);

	public List<WorkoutSession> getWorkoutSessionListByGroupId(long workoutGroupId, boolean deleted);

	public List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long workoutSessionId, boolean deleted);
	
	public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutRepetitionId);
	
	public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutRepetitionId, boolean deleted);
	
	public long createWorkoutPlanWithHierarchy(WorkoutPlan workoutPlan);
	
	public long createWorkoutPlan(WorkoutPlan workoutPlan);
	
	public WorkoutPlan getWorkoutPlanById(long workoutPlanId);
	
	public WorkoutPlan getWorkoutPlanByExternalId(long externalId);	
	
	public long createWorkoutGroup(WorkoutGroup workoutGroup);
	
	public WorkoutGroup getWorkoutGroupById(long workoutGroupId);
	
	public long createWorkoutSession(WorkoutSession workoutSession);
	
	public long createWorkoutSessionWithHierarchy(WorkoutSession workoutSession);
	
	public long createWorkoutRepetition(WorkoutRepetition workoutRepetition);
	
	public long createWorkoutRepetitionWithHierarchy(WorkoutRepetition repetition);
	
	/**
	 * Returns the nested status type declared inside WorkoutPlan rather than a plan row.
	 */
	public WorkoutPlan.WorkoutPlanCurrentStatus getWorkoutPlanCurrentStatus(long workoutPlanId);

	public long createWorkoutItem(WorkoutItem workoutItem);
	
	/**
	 * Takes the session's external id, as the Ext suffix shows, not its local row id, together
	 * with a sync flag to filter on.
	 */
	public List<WorkoutItem> getWorkoutItemList(long wsessionExtId, boolean sync);

	public WorkoutItem getWorkoutItemByExternalId(long externalId);

	public WorkoutPlan getWorkoutPlanByCategoryAndExternalId(WorkoutPlan.Category category,	long externalId);

	/**
	 * calories is stored on the workout item and added to the dashboard totals.
	 */
	public void saveWorkoutResults(WorkoutItem workoutItem,int calories);

	public void updateResults(List<WorkoutItem> workoutItems);

	/**
	 * Sets the deleted flag on a result instead of removing the row. This lets the deletion be
	 * sent to the server later. When updateDashboardTotalStatistics is true, the workout is also
	 * taken off the dashboard totals.
	 */
	public void removeWorkoutResultsLogically(long workoutItemId, boolean updateDashboardTotalStatistics);

	/**
	 * Both sync queries take a threshold in milliseconds; the first returns references carrying
	 * what is needed to write a result file, the second plain plan ids.
	 */
	public List<UnsyncResultReference> getWorkoutItemIdListToBeSync(long olderThanMillis);

    public List<Long> getWorkoutPlanIdListToBeSync(long olderThanMillis);

    /**
     * Declared without public like open; both methods still belong to the public contract.
     */
    List<Long> getBoughtWorkoutPlanRequestIds();

    /**
     * Takes the short plan summaries received from the web service and returns ids of plans to
     * fetch.
     */
    List<Long> getWorkoutPlanIdsToDownload(List<WorkoutPlanShortInfoResponse> workoutPlanShortInfos);

	/**
	 * Receives results wrapped in the web-service Result type, so the web-service classes leak
	 * into this storage layer.
	 */
	public void updateWorkoutSessionsResults(List<Result<WorkoutItem>> receivedWorkoutSynchronizedResultList);

	public int getNotDeletedWorkoutItemCount(long sessionId);

	public int getDeletedWorkoutItemCountToBeReSync(long workoutPlanId);

	public WorkoutSession createEmptyWorkoutSessionFromGroupId(long workoutGroupId, String name,
			int position);

	public void deleteWorkoutSessionWithHierarchy(WorkoutSession workoutSession);

	public boolean deleteSelectedWorkoutSessionFromWorkoutPlans(long workoutSessionId);

	/**
	 * Takes the list adapter itself rather than a list, so the saved groups and sessions are
	 * whatever the adapter holds when called.
	 */
	public void saveWorkoutPlanGroupsAndSessions(WorkoutPlan workoutPlanToSave, BaseExpandableListAdapter workoutGroupAdapter);
	
	public WorkoutSession duplicateWorkoutSessionWithHierarchy(WorkoutSession workoutSession);

	/**
	 * The duplicate and delete methods that take a parent object return a List of Long ids, one
	 * per child row they touched.
	 */
	public List<Long> duplicateWorkoutSessionsWithHierarchy(WorkoutGroup workoutGroup);
	
	public List<Long> deleteWorkoutSessionsWithHierarchy(WorkoutGroup workoutGroup);

	public boolean removeWorkoutSession(long workoutSessionId);

	public void deleteWorkoutGroupWithHierarchy(long workoutPlanId,
			WorkoutGroup workoutGroup);

	public WorkoutGroup duplicateWorkoutGroupWithHierarchy(long workoutPlanId,
			WorkoutGroup workoutGroup, int position);

	public SchemeItem getFilteredSchemeItem(long workoutPlanId);
	
	public WorkoutSession createFreeWorkoutPlanWithHierarchy(String workoutName);

	public List<Long> duplicateWorkoutGroupsWithHierarchy(WorkoutPlan workoutPlanToDuplicate);

	public List<Long> deleteWorkoutGroupsWithHierarchy(WorkoutPlan workoutPlanToDelete);

	public WorkoutGroup getWorkoutGroupWithHierarchy(long workoutGroupId);

	public WorkoutSession createWorkoutPlanFromTargetWithHierarchy(Workout workout);
	
	public WorkoutRepetition getWorkoutRepetitionById(long workoutRepetitionId);
	
	public WorkoutRepetition getWorkoutRepetitionByExternalId(long externalId);
	
	/**
	 * Decrement and increment return boolean, reporting whether the update succeeded.
	 */
	public boolean decrementWorkoutSessionDoneCounterByOne(long workoutSessionId);
	
	public boolean incrementWorkoutSessionDoneCounterByOne(long workoutSessionId);

	public int getWorkoutSessionDoneCountByGroupId(long workoutGroupId);
	
	public int getSessionDoneFromSimpleWorkoutPlanId(long workoutPlanId, boolean deleted);

	public List<WorkoutRepetitionResult> getSessionResultsBySessionIdAndWorkoutItemId(long workoutSessionId, long workoutItemId);

	public boolean removeWorkoutGroup(long workoutGroupId);
	
	public long createWorkoutGroupWithHierarchy(WorkoutGroup workoutGroup);
	
	public List<Long> duplicateWorkoutRepetitionsWithHierarchy(WorkoutSession workoutSession);
	
	public List<Long> deleteWorkoutRepetitionsWithHierarchy(WorkoutSession workoutSession);
	
	public WorkoutActivity duplicateWorkoutRepetitionAndActivity(WorkoutActivity workoutActivity);
	
	public List<Long> duplicateWorkoutActivity(WorkoutRepetition workoutRepetition);
	
	public List<Long> deleteWorkoutActivity(WorkoutRepetition workoutRepetition);
	
	public WorkoutActivity getWorkoutActivityById(long workoutActivityId);
	
	public WorkoutActivityResult getWorkoutActivityResultById(long workoutActivityResultId);
	
	public List<WorkoutActivityResult> getWorkoutActivityResultByWorkoutItemId(long workoutItemId);
	
	public long createWorkoutActivity(WorkoutActivity workoutActivity);
	
	public long createWorkoutActivityResult(WorkoutActivityResult workoutActivityResult);
	
	public boolean removeWorkoutActivity(long workoutActivityId);

	public boolean removeWorkoutActivityResult(long workoutActivityResultId);
	
	public boolean updateWorkout(WorkoutItem workoutItem);
	
	public boolean isDatabaseReady();

	public boolean isFreeWorkout(long workoutSessionId);

	public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean sortDescending,
			WorkoutPlan.Category category, WorkoutPlan.Type type);

	public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean sortDescending,
            WorkoutPlan.Category category, WorkoutPlan.Type type, List<WorkoutPlan> listSelectedWP);

	public List<WorkoutGroup> getFilteredWorkoutGroups(long workoutPlanId);

	long createOfflineCustomWorkoutPlan(boolean isWeeklyPlan, WorkoutPlan.Type type, String name, String groupName);
	
	public boolean deleteWorkoutPlan(long workoutPlanId);
	
	public boolean duplicateWorkoutPlan(long workoutPlanId);

	List<WorkoutPlan> getWorkoutPlanByNameDistanceRaceTime(String name, double raceDistance, String raceTime);

	int getWorkoutPlanCountByNameAndReadOnlyStatus(String name, boolean readOnly);

	int getWorkoutPlanActivitiesCountByPlanId(long workoutPlanId, boolean deleted);

	List<WorkoutPlan> getWorkoutPlansFilteredByCategory(boolean sortDescending, WorkoutPlan.Category category);

	List<WorkoutPlan> getWorkoutPlansFilteredByCategoryAndType(boolean sortDescending, WorkoutPlan.Category category, WorkoutPlan.Type type);

	ArrayList<Long> getWorkoutPlansIdFilteredByCategory(boolean sortDescending, WorkoutPlan.Category category);

	public long getWorkoutActivityIdByExternalId(long externalId);

	public WorkoutActivity getWorkoutActivityByExternalId(long externalId);
	
	public WorkoutSession getWorkoutSessionByExternalId(long externalId);
	
	public long getWorkoutSessionIdByExternalId(long externalId);
	
	/**
	 * Returns a boxed Integer rather than int, so callers must allow for null.
	 */
	public Integer getDatabaseVersionReadMode();
	
	/**
	 * Both file writers declare IOException, so callers must catch or rethrow it.
	 */
	public void writeWorkoutItemWithHierarchyToFile(UnsyncResultReference reference, String fileName) throws IOException;

	public void writeWorkoutPlanWithHierarchyToFile(long workoutPlanId, String fileName) throws IOException;
	
	/**
	 * Takes both the plan that was sent and the server's reply, so the reply can be matched to
	 * local rows.
	 */
	public void manageSentWorkoutPlanResponse(WorkoutPlan workoutPlanToSend, WorkoutSendResponse sendResponse);
	
	public void manageSentResultResponse(long workoutItemId, ResultsResponse resultResponse);
	
	/**
	 * Returns int where most update methods here return boolean.
	 */
	public int updateWorkoutItemSyncStatus(long workoutItemId, long externalId, boolean synchStatus);
	
	public WorkoutGroup getWorkoutGroupByExternalId(long externalId);
	
	public boolean removeWorkoutPlan(long id);
	
	public List<WorkoutPlan> getWorkoutPlansByExternalIds(List<Long> externalIds);
	
	public List<Long> getWorkoutPlanExternalIdsByCategory(WorkoutPlan.Category category, boolean sortDescending);
	
	public boolean removeWorkoutRepetition(long workoutRepetitionId);

	/**
	 * The SQLiteDatabase parameter lets the caller choose which database handle the write goes
	 * through, such as one already inside a transaction.
	 */
	public boolean updateWorkoutActivityFromWS(WorkoutActivity wActivity, SQLiteDatabase db);
	
	public boolean updateWorkoutActivity(WorkoutActivity wActivity);
	
	public boolean updateWorkoutSession(WorkoutSession wsession);
	
	public boolean updateWorkoutGroup(WorkoutGroup workoutGroup);
	
	public boolean updateWorkoutNameAndDescription(long workoutItemId, String workoutName, String workoutDescription);
	
	public boolean updateWorkoutPlan(WorkoutPlan workoutPlan);
	
	public void setNextWorkoutToPerform(long wsession_id);
	
	/**
	 * Each of these four takes a local row id, the row's new external id and the external id of
	 * its parent level: activity to repetition, repetition to session, group to plan and session
	 * to group.
	 */
	public int updateWorkoutActivityExternalIds(long activityId, long workoutActivityExternalId, long workoutRepetitionExternalId);
	
	public int updateWorkoutRepetitionExternalIds(long repetitionId, long workoutRepetitionExternalId, long workoutSessionExternalId);
	
	public int updateWorkoutGroupExternalIds(long wgroup_id, long workoutGroupExternalId, long workoutPlanExternalId);
	
	public int updateWorkoutSessionExternalIds(long wsession_id, long workoutSessionExternalId, long workoutGroupExternalId);
	
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long workoutRepetitionId);

	/**
	 * Overloads taking SQLiteDatabase let the caller supply the handle to read from.
	 */
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long workoutRepetitionId, SQLiteDatabase db);
	
	public WorkoutSession getWorkoutSessionWithHierarchy(long workoutSessionId);
	
	public WorkoutSession getWorkoutSessionWithHierarchy(long workoutSessionId, boolean deleted);
	
	public WorkoutGroup getWorkoutGroupWithHierarchy(long workoutGroupId, boolean deleted);
	
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long workoutRepetitionId, boolean deleted);

	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long workoutRepetitionId, SQLiteDatabase db, boolean deleted);

	public List<Long> getWorkoutSessionIdListByGroupId(long workoutGroupId, boolean deleted);
	
	public List<Long> getWorkoutSessionIdListByGroupId(long workoutGroupId);
	
	public List<Long> getWorkoutGroupIdListByPlanId(long workoutPlanId, boolean deleted);
	
	public List<Long> getWorkoutGroupIdListByPlanId(long workoutPlanId);
	
	public List<Long> getWorkoutRepetitionIdListBySessionId(long workoutSessionId, boolean deleted);
	
	public List<Long> getWorkoutRepetitionIdListBySessionId(long workoutSessionId);
	
	public List<Long> getWorkoutGroupIdListByPlanIdAndDeletedStatus(long workoutPlanId, boolean deleted);
	
	public List<Long> getWorkoutSessionIdListByGroupIdAndDeletedStatus(long workoutGroupId, boolean deleted);
	
	public boolean updateWorkoutActivityResult(WorkoutActivityResult workoutActivityResult);
	
	public boolean updateWorkoutRepetition(WorkoutRepetition workoutRepetition);
	
	public boolean updateWorkoutActivityResultDeletedStatusByWorkoutItemId(long workoutItemId, boolean deleted);
	
	public boolean updateWorkoutItemDeletedStatus(long workoutItemId, boolean deleted);

	/**
	 * Saves workoutPlanToSave and workoutSession and renumbers the repetitions of the activities
	 * shown in activityAdapter; the repetition with id wrepetition_id is placed after them.
	 */
	void saveWorkoutPlanRepetitionAndActivities(WorkoutPlan workoutPlanToSave, WorkoutSession workoutSession,
			ArrayAdapter<WorkoutActivityExtras> activityAdapter, long wrepetition_id);

	void saveReceivedWorkoutPlans(List<WorkoutPlan> workoutPlansResultsList);

	@Deprecated
	void saveReceivedWorkoutPlans(List<WorkoutPlan> workoutPlans,
			WorkoutPlan.Category categoryToCheck);
	
	/**
	 * Also deprecated; it is the only method here that takes a whole GpsTrack.
	 */
	@Deprecated
	public long putGpsTrack(GpsTrack track);
}
