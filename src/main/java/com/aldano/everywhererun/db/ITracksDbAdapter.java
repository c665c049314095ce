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

/**
 * Persistence contract for users, the dashboard, workout plans and their group, session,
 * repetition and activity hierarchy, recorded results, GPS points and heart-rate samples. Callers
 * go through this interface rather than a concrete database class.
 */
public interface ITracksDbAdapter {
	
	/**
	 * Call this before any other method that reads or writes data.
	 */
	void open();
	
	public User getUser();

	public User getUserById(long id);

	public UserProfileItem getLastUserProfileItem(long id);

	public int getLastUserProfileItemId();

	public long getTrainerId(long wsessionId);

	public long createNewUserProfileItem(UserProfileItem userProfileItem);

	public boolean removeUser();

	public boolean removeUser(long userId);

	public boolean updateUser(User user);
	
	public boolean updateUserProfileItem(UserProfileItem item);

	public boolean updateUserFidalState(boolean user_is_fidal);

	/**
	 * Use these three as a set: beginTransaction, then setTransactionSuccesful once the work is
	 * done, then endTransaction. Put endTransaction in a finally block so the transaction is
	 * always closed.
	 */
	public void beginTransaction();

	public void setTransactionSuccesful();

	public void endTransaction();

	/**
	 * Overwrites the dashboard totals with the values passed in. The no-argument overload below
	 * works the totals out itself.
	 */
	public boolean updateDashboardTotalStatistics(long totalWorkouts, long totalTime, int totalCalories,
			double totalDistances);
	
	public boolean updateDashBoardTotalStatistics();

	public boolean updateDashBoardItem(DashBoard dashBoard);

	public DashBoard getDashBoardItem();

	/**
	 * isFreeWorkout marks the new workout as a free workout. The return value is the new row id.
	 */
	public long createNewWorkout(String name,Date creationDate, boolean isFreeWorkout);

	public boolean removeHeartRateItems(long workoutId);

	/**
	 * These only switch the logical deleted flag on a workout's samples and leave the rows in
	 * place. removeHeartRateItems is the call that actually removes rows.
	 */
	public boolean updateHeartRateItemDeletedStatusByWorkoutId(long wItemId, boolean deleted);

	public boolean updatePointItemDeletedStatusByWorkoutId(long wItemId, boolean deleted);

	public WorkoutItem getWorkoutItem(long id);

	public GpsTrack getGpsTrack(long workoutItemId);

	public long getLastInsertedWorkoutItem();

	public long insertPoint(PointItem pointItem);

	public boolean removePoint(long workoutId);

	public ArrayList<GpsTrackSegment> getSegments(long workoutItemId);
	
	public long insertHeartRateItem(HeartRateItem heartRateItem);

	/**
	 * Stores the points received for workoutItemId, tying each one to that workout.
	 */
	public void addReceivedPointItems(long workoutItemId, List<PointItem> pointList);

	public List<PointItem> getPointItemByWorkoutItemId(long workoutId);
	
	/**
	 * recordCount and offset page through a workout's points, so a long track does not have to be
	 * loaded all at once.
	 */
	public List<PointItem> getPointItemByWorkoutItemId(long workoutItemId, int recordCount, int offset);

	public List<HeartRateItem> getHeartRateItemListByWorkoutItemId(long workoutItemId,int count,int offset);
	
	public List<HeartRateItem> getHeartRateItemListByWorkoutActivityResultId(long workoutActivityResultId,int count,int offset);

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor getAllPointItemsCursor(long workoutItemId);

	public int getPointItemCount(long workoutId);

	public boolean isPointItemsListEmpty(long workoutId);

	public Cursor getAllHeartRateItemsCursor(long workoutItemId);

	public int getHeartRateItemCount(long workoutItemId);

	public int getHeartRateItemCountByWorkoutActivityResult(long workoutActivityResultItemId);

	/**
	 * Filters workouts on their deleted flag (getDeleted) and sorts them by creation date, newest
	 * first when desc is true. The caller owns the returned Cursor and must close it.
	 */
	public Cursor getAllWorkoutItemsCursor(boolean desc,boolean getDeleted);

	public long getCountWorkoutItems();

	public WorkoutSelected getWorkoutSelected();

	public WorkoutSelected getWorkoutSelectedById(long rowId);

	public boolean updateWorkoutSelected(WorkoutSelected item);

	public long getLastInsertedWorkoutSelectedId();

	public boolean removeWorkoutSelected();
	
	public boolean removeWorkoutSelectedById(long wselected_id);

	public boolean updateSelectedWorkout(long wplan_id,long wplan_next_session_id);

	public WorkoutSession getWorkoutSessionById(long workoutSessionId);

	public AggregatedStatistics getAggregatedStatsNotDeletedNotSyncWorkouts();

	public AggregatedStatistics getAggregatedStatisticsNotDeletedWorkouts();

	public HomeSelectWorkoutInfo getHomeSelectWorkoutInfo();

	public List<WorkoutGroup> getWorkoutGroupListByPlanId(long workoutPlanId);

	public List<WorkoutSession> getWorkoutSessionListByGroupId(long workoutGroupId);

	public List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long workoutSessionId);

	public void deleteWorkoutRepetitionAndActivity(long workoutRepetitionId);
	
	public ArrayList<DateBucket> getHistoryGroups(boolean isOrderByCreationDateDescending);

	public double getUserTotalRealDistance();
	
	/**
	 * The WithHierarchy methods load or save the whole tree below the given node: plan, then
	 * groups, then sessions, then repetitions, then activities. The overloads with a deleted
	 * parameter pick rows by their logical deleted flag.
	 */
	public WorkoutPlan getWorkoutPlanWithHierarchy(long wplanId);
	
	public WorkoutPlan getWorkoutPlanWithHierarchy(long wplanId, boolean deleted);
	
	public List<WorkoutGroup> getWorkoutGroupListByPlanId(long wplanId, boolean deleted);

	public List<WorkoutSession> getWorkoutSessionListByGroupId(long wgroupId, boolean deleted);

	public List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long id, boolean deleted);
	
	public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutRepetitionId);
	
	public List<WorkoutActivity> getWorkoutActivityByRepetitionId(long workoutRepetitionId, boolean deleted);
	
	/**
	 * Saves the plan together with every child it holds. The methods without WithHierarchy save
	 * only their own row.
	 */
	public long createWorkoutPlanWithHierarchy(WorkoutPlan workoutPlan);
	
	public long createWorkoutPlan(WorkoutPlan newWorkoutPlan);
	
	public WorkoutPlan getWorkoutPlanById(long wplan_id);
	
	public WorkoutPlan getWorkoutPlanByExternalId(long external_id);	
	
	public long createWorkoutGroup(WorkoutGroup workoutGroup);
	
	public WorkoutGroup getWorkoutGroupById(long workoutGroupId);
	
	public long createWorkoutSession(WorkoutSession workoutSession);
	
	public long createWorkoutSessionWithHierarchy(WorkoutSession workoutSession);
	
	public long createWorkoutRepetition(WorkoutRepetition workoutRepetition);
	
	public long createWorkoutRepetitionWithHierarchy(WorkoutRepetition workoutRepetition);
	
	public WorkoutPlan.WorkoutPlanCurrentStatus getWorkoutPlanCurrentStatus(long workoutPlanId);

	public long createWorkoutItem(WorkoutItem workoutItem);
	
	public List<WorkoutItem> getWorkoutItemList(long wsessionExtId, boolean sync);

	public WorkoutItem getWorkoutItemByExternalId(long externalId);

	public WorkoutPlan getWorkoutPlanByCategoryAndExternalId(WorkoutPlan.Category category,	long external_id);

	/**
	 * calories is stored on the workout item and added to the dashboard totals.
	 */
	public void saveWorkoutResults(WorkoutItem detailworkoutItem,int calories);

	public void updateResults(List<WorkoutItem> workoutItemList);

	/**
	 * Sets the deleted flag on a result instead of removing the row. This lets the deletion be
	 * sent to the server later. When updateDashboardTotalStatistics is true, the workout is also
	 * taken off the dashboard totals.
	 */
	public void removeWorkoutResultsLogically(long workoutId, boolean updateDashboardTotalStatistics);

	public List<UnsyncResultReference> getWorkoutItemIdListToBeSync(long olderThanMillis);

    public List<Long> getWorkoutPlanIdListToBeSync(long olderThanMillis);

    List<Long> getBoughtWorkoutPlanRequestIds();

    /**
     * From the server's short plan descriptions, returns the ids of the plans that still need to
     * be downloaded.
     */
    List<Long> getWorkoutPlanIdsToDownload(List<WorkoutPlanShortInfoResponse> workoutPlanShortInfo);

	public void updateWorkoutSessionsResults(List<Result<WorkoutItem>> resultList);

	public int getNotDeletedWorkoutItemCount(long sessionId);

	/**
	 * Counts deleted results that still have to be sent to the server again.
	 */
	public int getDeletedWorkoutItemCountToBeReSync(long workoutPlanId);

	public WorkoutSession createEmptyWorkoutSessionFromGroupId(long workoutGroupId, String name,
			int sequence);

	public void deleteWorkoutSessionWithHierarchy(WorkoutSession selectedWorkoutSession);

	public boolean deleteSelectedWorkoutSessionFromWorkoutPlans(long workoutSessionId);

	public void saveWorkoutPlanGroupsAndSessions(WorkoutPlan wplan, BaseExpandableListAdapter adapter);
	
	public WorkoutSession duplicateWorkoutSessionWithHierarchy(WorkoutSession selectedWorkoutSession);

	public List<Long> duplicateWorkoutSessionsWithHierarchy(WorkoutGroup wgroup);
	
	public List<Long> deleteWorkoutSessionsWithHierarchy(WorkoutGroup wgroup);

	public boolean removeWorkoutSession(long wsession_id);

	public void deleteWorkoutGroupWithHierarchy(long wplanId,
			WorkoutGroup selectedWorkoutGroup);

	public WorkoutGroup duplicateWorkoutGroupWithHierarchy(long destWPlanId,
			WorkoutGroup selectedWorkoutGroup, int duplicatedIdx);

	public SchemeItem getFilteredSchemeItem(long wplanId);
	
	public WorkoutSession createFreeWorkoutPlanWithHierarchy(String workoutName);

	public List<Long> duplicateWorkoutGroupsWithHierarchy(WorkoutPlan wplan);

	public List<Long> deleteWorkoutGroupsWithHierarchy(WorkoutPlan wplan);

	public WorkoutGroup getWorkoutGroupWithHierarchy(long group_id);

	public WorkoutSession createWorkoutPlanFromTargetWithHierarchy(Workout target);
	
	public WorkoutRepetition getWorkoutRepetitionById(long workoutRepetitionId);
	
	public WorkoutRepetition getWorkoutRepetitionByExternalId(long externalId);
	
	/**
	 * The decrement and increment methods change a session's done counter by exactly one per call.
	 */
	public boolean decrementWorkoutSessionDoneCounterByOne(long workoutSessionId);
	
	public boolean incrementWorkoutSessionDoneCounterByOne(long workoutSessionId);

	public int getWorkoutSessionDoneCountByGroupId(long workoutGroupId);
	
	public int getSessionDoneFromSimpleWorkoutPlanId(long wplanId, boolean deleted);

	public List<WorkoutRepetitionResult> getSessionResultsBySessionIdAndWorkoutItemId(long wsessionId, long workoutItemId);

	public boolean removeWorkoutGroup(long id);
	
	public long createWorkoutGroupWithHierarchy(WorkoutGroup workoutGroup);
	
	public List<Long> duplicateWorkoutRepetitionsWithHierarchy(WorkoutSession wsession);
	
	public List<Long> deleteWorkoutRepetitionsWithHierarchy(WorkoutSession wsession);
	
	public WorkoutActivity duplicateWorkoutRepetitionAndActivity(WorkoutActivity workoutActivity);
	
	public List<Long> duplicateWorkoutActivity(WorkoutRepetition workoutRepetition);
	
	public List<Long> deleteWorkoutActivity(WorkoutRepetition workoutRepetition);
	
	public WorkoutActivity getWorkoutActivityById(long workoutActivityRowId);
	
	public WorkoutActivityResult getWorkoutActivityResultById(long workoutActivityResultId);
	
	public List<WorkoutActivityResult> getWorkoutActivityResultByWorkoutItemId(long workoutItemId);
	
	public long createWorkoutActivity(WorkoutActivity workoutActivity);
	
	public long createWorkoutActivityResult(WorkoutActivityResult workoutActivityResult);
	
	public boolean removeWorkoutActivity(long id);

	public boolean removeWorkoutActivityResult(long id);
	
	public boolean updateWorkout(WorkoutItem workoutItem);
	
	public boolean isDatabaseReady();

	public boolean isFreeWorkout(long workoutSessionId);

	public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean sortDescending,
			WorkoutPlan.Category category, WorkoutPlan.Type type);

	public List<SchemeItem> getFilteredSchemeItemsByCategoryAndType(boolean sortDescending,
            WorkoutPlan.Category category, WorkoutPlan.Type type, List<WorkoutPlan> listSelectedWP);

	public List<WorkoutGroup> getFilteredWorkoutGroups(long wplanId);

	long createOfflineCustomWorkoutPlan(boolean addInitialSession, WorkoutPlan.Type planType, String planName, String groupName);
	
	public boolean deleteWorkoutPlan(long wplanId);
	
	public boolean duplicateWorkoutPlan(long wplanId);

	List<WorkoutPlan> getWorkoutPlanByNameDistanceRaceTime(String name, double distance, String raceTime);

	int getWorkoutPlanCountByNameAndReadOnlyStatus(String name, boolean readOnly);

	int getWorkoutPlanActivitiesCountByPlanId(long planId, boolean deleted);

	List<WorkoutPlan> getWorkoutPlansFilteredByCategory(boolean sortDescending, WorkoutPlan.Category category);

	List<WorkoutPlan> getWorkoutPlansFilteredByCategoryAndType(boolean sortDescending, WorkoutPlan.Category category, WorkoutPlan.Type filterType);

	ArrayList<Long> getWorkoutPlansIdFilteredByCategory(boolean sortDescending, WorkoutPlan.Category category);

	public long getWorkoutActivityIdByExternalId(long external_id);

	public WorkoutActivity getWorkoutActivityByExternalId(long workoutActivityExternalId);
	
	public WorkoutSession getWorkoutSessionByExternalId(long externalId);
	
	public long getWorkoutSessionIdByExternalId(long workoutSessionExternalId);
	
	/**
	 * Reads the schema version with a read-only access to the database.
	 */
	public Integer getDatabaseVersionReadMode();
	
	public void writeWorkoutItemWithHierarchyToFile(UnsyncResultReference ref, String fileName) throws IOException;

	public void writeWorkoutPlanWithHierarchyToFile(long workoutPlanId, String fileName) throws IOException;
	
	/**
	 * Applies the server's reply to a sent plan or result to the local rows, for example the
	 * external ids the server gave them.
	 */
	public void manageSentWorkoutPlanResponse(WorkoutPlan sentWorkoutPlan, WorkoutSendResponse workoutSendResponse);
	
	public void manageSentResultResponse(long localResultId, ResultsResponse resultResponse);
	
	public int updateWorkoutItemSyncStatus(long workoutItemId, long externalId, boolean syncStatus);
	
	public WorkoutGroup getWorkoutGroupByExternalId(long externalId);
	
	public boolean removeWorkoutPlan(long id);
	
	public List<WorkoutPlan> getWorkoutPlansByExternalIds(List<Long> externalIds);
	
	public List<Long> getWorkoutPlanExternalIdsByCategory(WorkoutPlan.Category category, boolean sortDescending);
	
	public boolean removeWorkoutRepetition(long id);

	/**
	 * Works on the SQLiteDatabase handle passed in rather than opening its own, so it can run
	 * inside a transaction the caller already has open.
	 */
	public boolean updateWorkoutActivityFromWS(WorkoutActivity wActivity, SQLiteDatabase database);
	
	public boolean updateWorkoutActivity(WorkoutActivity wActivity);
	
	public boolean updateWorkoutSession(WorkoutSession wsession);
	
	public boolean updateWorkoutGroup(WorkoutGroup wgroup);
	
	public boolean updateWorkoutNameAndDescription(long workoutItemId, String name, String description);
	
	public boolean updateWorkoutPlan(WorkoutPlan workoutPlan);
	
	public void setNextWorkoutToPerform(long wsession_id);
	
	/**
	 * The update*ExternalIds methods write the server-side ids onto the local row and its parent
	 * link. They return the number of rows changed, so 0 means nothing matched.
	 */
	public int updateWorkoutActivityExternalIds(long activityId, long activityExternalId, long repetitionExtId);
	
	public int updateWorkoutRepetitionExternalIds(long repetitionId, long external_id, long workoutSessionExternalId);
	
	public int updateWorkoutGroupExternalIds(long wgroup_id, long wgroup_external_id, long wplan_external_id);
	
	public int updateWorkoutSessionExternalIds(long wsession_id, long wsession_external_id, long wgroup_external_id);
	
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long workoutRepetitionId);

	/**
	 * The overloads with a dbToProcess parameter read through the caller's open handle.
	 */
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long id, SQLiteDatabase dbToProcess);
	
	public WorkoutSession getWorkoutSessionWithHierarchy(long workoutSessionId);
	
	public WorkoutSession getWorkoutSessionWithHierarchy(long wsessionId, boolean deleted);
	
	public WorkoutGroup getWorkoutGroupWithHierarchy(long wgroupId, boolean deleted);
	
	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long id, boolean deleted);

	public WorkoutRepetition getWorkoutRepetitionWithHierarchy(long id, SQLiteDatabase dbToProcess, boolean deleted);

	public List<Long> getWorkoutSessionIdListByGroupId(long wgroupId, boolean deleted);
	
	public List<Long> getWorkoutSessionIdListByGroupId(long workoutGroupId);
	
	public List<Long> getWorkoutGroupIdListByPlanId(long wplanId, boolean deleted);
	
	public List<Long> getWorkoutGroupIdListByPlanId(long wplan_id);
	
	public List<Long> getWorkoutRepetitionIdListBySessionId(long id, boolean deleted);
	
	public List<Long> getWorkoutRepetitionIdListBySessionId(long workoutSessionId);
	
	/**
	 * Returns only the ids of children whose deleted flag matches the value given.
	 */
	public List<Long> getWorkoutGroupIdListByPlanIdAndDeletedStatus(long workoutPlanId, boolean deleted);
	
	public List<Long> getWorkoutSessionIdListByGroupIdAndDeletedStatus(long workoutGroupId, boolean workoutSessionDeletedStatus);
	
	public boolean updateWorkoutActivityResult(WorkoutActivityResult result);
	
	public boolean updateWorkoutRepetition(WorkoutRepetition wrepetition);
	
	public boolean updateWorkoutActivityResultDeletedStatusByWorkoutItemId(long id, boolean deletedFlag);
	
	public boolean updateWorkoutItemDeletedStatus(long itemId, boolean deleted);

	/**
	 * Saves wplan and wsession and renumbers the repetitions of the activities shown in adapter;
	 * the repetition with id wrepetition_id is placed after them.
	 */
	void saveWorkoutPlanRepetitionAndActivities(WorkoutPlan wplan, WorkoutSession wsession,
			ArrayAdapter<WorkoutActivityExtras> adapter, long wrepetition_id);

	void saveReceivedWorkoutPlans(List<WorkoutPlan> wplanList);

	/**
	 * Deprecated. Use the single-argument overload above, which does not check the category.
	 */
	@Deprecated
	void saveReceivedWorkoutPlans(List<WorkoutPlan> wplan_list,
			WorkoutPlan.Category category);
	
	/**
	 * Deprecated. Tracks are now saved as a workout plus its point rows.
	 */
	@Deprecated
	public long putGpsTrack(GpsTrack track);
}
