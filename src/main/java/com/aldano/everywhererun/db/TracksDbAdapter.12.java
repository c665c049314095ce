package com.aldano.everywhererun.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TracksDbAdapter implements ITracksDbAdapter {

	private static final String LOG_TAG;
	
	private List<WorkoutItem> getWorkoutItemList(long wsessionExtId,boolean sync,SQLiteDatabase db)
	{
		// The sync flag is bound as "1" or "0" to match how the boolean columns are stored.
		String[] args={String.valueOf(wsessionExtId),sync ? "1" : "0"};
		Cursor c=db.query(true, "workoutItem", new String[] {"_id","name","creationdate","duration","pausetime"
				,"distance","avgspeed","maxspeed","minspeed","avgaltitude","maxaltitude","minaltitude"
				,"description","pointsoffset","isfreeworkout","calories","wsession_id","deleted","sync","external_id","wsession_ext_id"
				,"avg_hr","min_hr","max_hr", "is_unstructured"}, "wsession_ext_id = ? AND sync = ?", args, null, null,
         null, null);	
		// When no rows match, the cursor is closed and an empty list is returned, never null.
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutItem>(0);
        }
		// The list is presized to the row count, so it holds exactly one item per row.
		List<WorkoutItem> wiList=new ArrayList<WorkoutItem>(c.getCount());
		do{
			long itemid=c.getLong(0);
			String name=c.getString(1);
			Date creationdate=new Date(c.getLong(2));
			long duration=c.getLong(3);
			long pauseTime = c.getLong(4);
			double distance =c.getDouble(5);
			double avgspeed=c.getDouble(6);
			double maxspeed=c.getDouble(7);
			double minspeed=c.getDouble(8);
			double avgaltitude=c.getDouble(9);
			double maxaltitude=c.getDouble(10);
			double minaltitude=c.getDouble(11);
			String description=c.getString(12);
			long pointsoffset=c.getLong(13);
			// Only a stored 1 counts as true. Any other value, including NULL read as 0, gives
			// false.
			boolean isFreeWorkout=((c.getInt(14)==1) ? true:  false);
			int calories=c.getInt(15);
			long wstessionId=c.getLong(16);
			boolean deleted=((c.getInt(17)==1) ? true:  false);
			boolean sync_=((c.getInt(18)==1) ? true:  false);
			long external_id=c.getLong(19);
			long wsessioneExtId=c.getLong(20);
			double avgHr=c.getDouble(21);
			int minhr=c.getInt(22);
			int maxhr=c.getInt(23);
			boolean isUnstructured=c.getInt(24)==1 ? true:false;				
			WorkoutItem wi=new WorkoutItem(itemid,name,creationdate,duration,pauseTime,distance,avgspeed,maxspeed,minspeed,
					avgaltitude,maxaltitude,minaltitude,description,pointsoffset,isFreeWorkout,calories,wstessionId,
					deleted,sync_,external_id,wsessioneExtId,avgHr,minhr,maxhr,isUnstructured);				
			wiList.add(wi);
			}while(c.moveToNext());	
		c.close();
		return wiList;		
	}
			
	private WorkoutPlan getWorkoutPlanById(long rowId,SQLiteDatabase db){
		String[] args={String.valueOf(rowId)};
		Cursor c=db.query(true, "workout_plan", new String[] {"wplan_id","wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur"
				, "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", 
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session"
				, "wplan_lastmodified", "wplan_trainer_id","wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, 
				"wplan_id = ?", args, null, null,
         null, null);
		
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            // A missing row is reported by throwing, not by returning null. Callers must expect
            // the exception.
            throw new SQLException("No element found for row: " + rowId);
         }
		
		long wplanId=c.getLong(0);
		long wplanExtId=c.getLong(1);
		// Dates are stored as epoch milliseconds. A NULL column reads as 0, which becomes the
		// epoch.
		Date wplanDate=new Date(c.getLong(2));
		String wPlanName=c.getString(3);
		int wplanScheduledDuration=c.getInt(4);
		// valueOf needs the stored text to be exactly an enum constant name. Any other text throws
		// IllegalArgumentException, and a NULL column throws NullPointerException.
		WorkoutPlan.Type wplanType=WorkoutPlan.Type.valueOf(c.getString(5));
		boolean wplanReadOnly=((c.getInt(6)==1) ? true:  false);
		String wplanReferencePace=c.getString(7);
		String wplanRacetime=c.getString(8);
		double wplanDistance=c.getDouble(9);
		String wplanDescription=c.getString(10);
		// Same rule as the type: the stored category must be an exact Category constant name.
		WorkoutPlan.Category wplanCategory=WorkoutPlan.Category.valueOf(c.getString(11));
		boolean wplanDeleted=((c.getInt(12)==1) ? true:  false);
		boolean wplanSync=((c.getInt(13)==1) ? true:  false);
		long wplanNextSession=c.getLong(14);
		Date wplanLastmodified=new Date(c.getLong(15));
		long wplanTrainerId=c.getLong(16);
		long wplanRequestId=c.getLong(17);
		Date wplanTrainingStartDate=new Date(c.getLong(18));
		long wplanSyncTimestamp=c.getLong(19);
		
		
		c.close();
		return new WorkoutPlan(wplanId,wplanExtId, wplanDate, wPlanName, wplanScheduledDuration, wplanType, 
				wplanReadOnly, wplanReferencePace, wplanRacetime, wplanDistance, wplanDescription, wplanCategory, 
				wplanDeleted, wplanSync, wplanNextSession, wplanLastmodified,wplanTrainerId,wplanRequestId, wplanTrainingStartDate, wplanSyncTimestamp);		
	}
	
	private List<WorkoutPlan> getWorkoutPlanByNameDistanceRaceTime(String wplan_name,double wplan_distance, String wplan_race_time,SQLiteDatabase db){
	
		// Only the name is wrapped in "%", so it matches anywhere in wplan_name. The race time has
		// no wildcards, so it must match the whole stored value. The distance is bound as text
		// from String.valueOf, for example 10.0 becomes "10.0".
		String[] args={"%" + wplan_name + "%",String.valueOf(wplan_distance),wplan_race_time};
		Cursor c=db.query(true, "workout_plan", new String[] {"wplan_id","wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur"
				, "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", 
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session"
				, "wplan_lastmodified", "wplan_trainer_id","wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, 
				"wplan_name LIKE ? AND wplan_distance = ? AND wplan_race_time LIKE ?", args, null, null,
         null, null);
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutPlan>(0);
        }
		List<WorkoutPlan> wplanList=new ArrayList<WorkoutPlan>(c.getCount());
		do{
			long wplanId=c.getLong(0);
			long wplanExtId=c.getLong(1);
			Date wplanDate=new Date(c.getLong(2));
			String wPlanName=c.getString(3);
			int wplanScheduledDuration=c.getInt(4);
			WorkoutPlan.Type wplanType=WorkoutPlan.Type.valueOf(c.getString(5));
			boolean wplanReadOnly=((c.getInt(6)==1) ? true:  false);
			String wplanReferencePace=c.getString(7);
			String wplanRacetime=c.getString(8);
			double wplanDistanceDb=c.getDouble(9);
			String wplanDescription=c.getString(10);
			WorkoutPlan.Category wplanCategory=WorkoutPlan.Category.valueOf(c.getString(11));
			boolean wplanDeleted=((c.getInt(12)==1) ? true:  false);
			boolean wplanSync=((c.getInt(13)==1) ? true:  false);
			long wplanNextSession=c.getLong(14);
			Date wplanLastmodified=new Date(c.getLong(15));
			long wplanTrainerId=c.getLong(16);
			long wplanRequestId=c.getLong(17);
			Date wplanTrainingStartDate=new Date(c.getLong(18));
			long wplanSyncTimestamp=c.getLong(19);
			wplanList.add(new WorkoutPlan(wplanId,wplanExtId, wplanDate, wPlanName, wplanScheduledDuration, wplanType, 
					wplanReadOnly, wplanReferencePace, wplanRacetime, wplanDistanceDb, wplanDescription, wplanCategory, 
					wplanDeleted, wplanSync, wplanNextSession, wplanLastmodified,wplanTrainerId,wplanRequestId, wplanTrainingStartDate, wplanSyncTimestamp));
		}while (c.moveToNext());
		c.close();
		return wplanList;
	}
	
	private int getWorkoutPlanCountByNameAndReadOnlyStatus(String wplan_name,boolean wplan_readonly,SQLiteDatabase db) {
		int wplanCount=0;		
		String sql="select count(*) from workout_plan where wplan_name LIKE ? AND wplan_readonly = ?";
		// The pattern gets only a trailing "%", so this counts plans whose name starts with
		// wplan_name, not names that merely contain it. The boolean is bound as "1" or "0", the
		// same encoding the readers decode.
		String[] args={wplan_name + "%",String.valueOf(wplan_readonly ? 1 : 0)};
		Cursor c=db.rawQuery(sql, args);
		// count(*) always returns exactly one row, even when nothing matches, so the result is
		// read without checking for an empty cursor.
		c.moveToFirst();
		wplanCount=c.getInt(0);
		c.close();
		Log.d(LOG_TAG, "WorkoutPlan count" + wplanCount);		
		return wplanCount;
	}
	
		private List<Long> getWorkoutPlanIdListToBeSync(long diff,SQLiteDatabase db){
		
		List<String> argList=new ArrayList<String>(3);
		argList.add("0");	
		int count=WorkoutPlan.Category.PLANS_CAT_WEB_SERVICE_GENERATED.size();
		for(int i=0;i<count;i++){
			argList.add(WorkoutPlan.Category.PLANS_CAT_WEB_SERVICE_GENERATED.get(i).getCategory());
		}
		// unsynced plans, excluding categories generated by the web service
		String whereClause="wplan_sync = ? AND wplan_category NOT IN (" + TextUtils.join(",", Collections.nCopies(count, "?")) + ")";		
		if(diff > 0){
			// The cutoff is now minus diff. For example, diff = 86400000 keeps only plans whose
			// wplan_date is more than one day in the past. With diff <= 0 there is no date filter
			// at all.
			long futurDate=System.currentTimeMillis()-diff;			
			// This argument is appended after the category arguments because its "?" comes last in
			// the where clause. Binding is by position.
			argList.add(String.valueOf(futurDate));
			whereClause+=" AND (?  > wplan_date)";					
		}
		String args[]=new String[argList.size()];
		argList.toArray(args);
		Cursor c=db.query(true, "workout_plan", new String[] {"wplan_id"}, whereClause, args, null, null,
				"wplan_date DESC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
			return new ArrayList<Long>(0);
		}
		List<Long> wplanIdList=new ArrayList<Long>(c.getCount());
		do{					
			// The column is looked up by name, so changing the projection order does not affect
			// this read.
			wplanIdList.add(c.getLong(c.getColumnIndex("wplan_id")));			
		}while(c.moveToNext());	
		c.close();
		return wplanIdList;
	
	}

	private WorkoutPlan getWorkoutPlanWithHierarchy(long wplanId,SQLiteDatabase db)
	{
		WorkoutPlan wp;
		try{
			// All plan, group and session reads run inside one transaction, so the whole hierarchy
			// is read together. If any step throws, setTransactionSuccessful is skipped and the
			// finally block still ends the transaction.
			db.beginTransaction();			
			wp=getWorkoutPlanById(wplanId);			
			List<Long> wgroupListId=getWorkoutGroupIdListByPlanId(wplanId);
			List<WorkoutGroup> wgList=new ArrayList<WorkoutGroup>(wgroupListId.size());
			for(long groupId : wgroupListId){
				WorkoutGroup wg=getWorkoutGroupWithHierarchy(groupId);
				wgList.add(wg);
			}
			// The groups are attached in the order of the id list returned for the plan.
			wp.setWplan_wgroupList(wgList);
			db.setTransactionSuccessful();
		} finally {				
			db.endTransaction();
		}
		return wp;
	}
	
	private List<WorkoutPlan> getWorkoutPlansFilteredByCategoryAndType(SQLiteDatabase db,boolean isSortDesc,WorkoutPlan.Category category,WorkoutPlan.Type wplanType,WorkoutPlan.Type wplanType2){
		String order=isSortDesc ? "DESC" : "ASC";
		// Only rows with wplan_deleted = 0 are returned, and only those whose type is one of the
		// two types passed in.
		String sql="wplan_deleted=? and wplan_category=? and (wplan_type=? or wplan_type=?)";
		String args[]={String.valueOf(0), category.getCategory(),wplanType.getType(),wplanType2.getType()};
		Cursor c=db.query("workout_plan",new String[] {"wplan_id","wplan_external_id", "wplan_date", "wplan_name", "wplan_scheduled_dur"
				, "wplan_type", "wplan_readonly", "wplan_reference_pace", "wplan_race_time", "wplan_distance", 
				"wplan_description", "wplan_category", "wplan_deleted", "wplan_sync", "wplan_next_session"
				, "wplan_lastmodified", "wplan_trainer_id","wplan_request_id", "wplan_training_start_date", "wplan_sync_timestamp"}, 
				sql, args, null, null,
         "wplan_date " + order);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutPlan>(0);
        }
		ArrayList<WorkoutPlan> wpList=new ArrayList<WorkoutPlan>();
		
		do{
			long wplanId=c.getLong(0);
			long wplanExtId=c.getLong(1);
			Date wplanDate=new Date(c.getLong(2));
			String wPlanName=c.getString(3);
			int wplanScheduledDuration=c.getInt(4);
			WorkoutPlan.Type wplanTypeDb=WorkoutPlan.Type.valueOf(c.getString(5));
			boolean wplanReadOnly=((c.getInt(6)==1) ? true:  false);
			String wplanReferencePace=c.getString(7);
			String wplanRacetime=c.getString(8);
			double wplanDistance=c.getDouble(9);
			String wplanDescription=c.getString(10);
			WorkoutPlan.Category wplanCategory=WorkoutPlan.Category.valueOf(c.getString(11));
			boolean wplanDeleted=((c.getInt(12)==1) ? true:  false);
			boolean wplanSync=((c.getInt(13)==1) ? true:  false);
			long wplanNextSession=c.getLong(14);
			Date wplanLastmodified=new Date(c.getLong(15));
			long wplanTrainerId=c.getLong(16);
			long wplanRequestId=c.getLong(17);
			Date wplanTrainingStartDate=new Date(c.getLong(18));
			long wplanSyncTimestamp=c.getLong(19);
			wpList.add(new WorkoutPlan(wplanId,wplanExtId, wplanDate, wPlanName, wplanScheduledDuration, wplanTypeDb, 
					wplanReadOnly, wplanReferencePace, wplanRacetime, wplanDistance, wplanDescription, wplanCategory, 
					wplanDeleted, wplanSync, wplanNextSession, wplanLastmodified, wplanTrainerId, wplanRequestId, wplanTrainingStartDate, wplanSyncTimestamp));
		}while(c.moveToNext());
		c.close();
		return wpList;
	}
	
	private ArrayList<Long> getWorkoutPlansIdFilteredByCategory(SQLiteDatabase db,boolean isSortDesc,WorkoutPlan.Category category){
		String order=isSortDesc ? "DESC" : "ASC";
		String sql="wplan_deleted=? and wplan_category=? and (wplan_type=? or wplan_type=?)";
		// Unlike the type-filtered reader, the two types here are fixed to PLAN and
		// SIMPLE_WORKOUT, and the rows are ordered by name, not by date.
		String args[]={String.valueOf(0), category.getCategory(),WorkoutPlan.Type.PLAN.getType(),WorkoutPlan.Type.SIMPLE_WORKOUT.getType()};
		Cursor c=db.query("workout_plan",new String[] {"wplan_id"}, sql, args, null, null,
				"wplan_name " + order);
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<Long>(0);
        }
		ArrayList<Long> wpIdList=new ArrayList<Long>();
		
		do{
			wpIdList.add(c.getLong(c.getColumnIndex("wplan_id")));
		}while(c.moveToNext());
		c.close();
		return wpIdList;
	}
		
	
	private WorkoutRepetition getWorkoutRepetitionById(long rowId,SQLiteDatabase db){
		String[] args={String.valueOf(rowId)};
		Cursor c=db.query(true, "workout_repetition", new String[] {"wrepetition_id","wrepetition_wsession_id"
				,"wrepetition_external_id","wrepetition_number", "wrepetition_description","wrepetition_seq","wrepetition_deleted",
				"wrepetition_sync","wrepetition_wsession_ext_id"}, "wrepetition_id = ?", args, null, null,
         null, null);
		
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            throw new SQLException("No element found for row: " + rowId);
         }
		WorkoutRepetition wp;
		long wrepetitionId=c.getLong(0);
		long wrepetitionWsessionId=c.getLong(1);
		long wrepetitionExternalId=c.getLong(2);
		int wrepetitionNumber=c.getInt(3);
		String wrepetitionDescription=c.getString(4);
		int wrepetitionSeq=c.getInt(5);
		boolean wrepetitionDeleted=((c.getInt(6)==1) ? true:  false);
		boolean wrepetitionSync=((c.getInt(7)==1) ? true:  false);
		long wrepetitionWsessionExtId=c.getLong(8);
		
		wp=new WorkoutRepetition(wrepetitionId, wrepetitionWsessionId, wrepetitionExternalId, 
				wrepetitionNumber,wrepetitionDescription, wrepetitionSeq, wrepetitionDeleted, 
				wrepetitionSync, wrepetitionWsessionExtId);		
		c.close();
		return wp;	
	}
	
	private List<Long> getWorkoutRepetitionIdListBySessionId(long wsessionId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(wsessionId)};
		Cursor c=db.query(true, "workout_repetition", new String[] {"wrepetition_id"}, 
				"wrepetition_wsession_id = ?", args, null, null,
       "wrepetition_seq ASC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<Long>(0);
        }
		List<Long> wrepetitionIdList=new ArrayList<Long>(c.getCount());
		do{
			wrepetitionIdList.add(c.getLong(0));	
			}while(c.moveToNext());	
		c.close();		
		return wrepetitionIdList;
	}
	
	private List<WorkoutRepetition> getWorkoutRepetitionListBySessionId(long wsessionId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(wsessionId)};
		Cursor c=db.query(true, "workout_repetition", new String[] {"wrepetition_id","wrepetition_wsession_id"
				,"wrepetition_external_id","wrepetition_number", "wrepetition_description","wrepetition_seq","wrepetition_deleted",
				"wrepetition_sync","wrepetition_wsession_ext_id"}, "wrepetition_wsession_id = ?", args, null, null,
       "wrepetition_seq ASC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
           return new ArrayList<WorkoutRepetition>(0);
        }
		List<WorkoutRepetition> wrepetitionList=new ArrayList<WorkoutRepetition>(c.getCount());
		do{
			long wrepetitionId=c.getLong(0);
			long wrepetitionWsessionId=c.getLong(1);
			long wrepetitionExternalId=c.getLong(2);
			int wrepetitionNumber=c.getInt(3);
			String wrepetitionDescription=c.getString(4);
			int wrepetitionSeq=c.getInt(5);
			boolean wrepetitionDeleted=((c.getInt(6)==1) ? true:  false);
			boolean wrepetitionSync=((c.getInt(7)==1) ? true:  false);
			long wrepetitionWsessionExtId=c.getLong(8);
			wrepetitionList.add(new WorkoutRepetition(wrepetitionId, wrepetitionWsessionId, 
					wrepetitionExternalId, wrepetitionNumber,wrepetitionDescription, wrepetitionSeq, 
					wrepetitionDeleted, wrepetitionSync, wrepetitionWsessionExtId));	
		}while(c.moveToNext());	
		c.close();
		return wrepetitionList;	
	}
	
	private WorkoutSelected getWorkoutSelected(SQLiteDatabase db)
	{
		// There is no filter and no ordering, so when several rows exist only the first one the
		// query returns is used. An empty table throws.
		Cursor c=db.query(true, "workout_selected", new String[] {"wselected_id", "wselected_wplanid"}, null, null, null, null, null, null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            throw new SQLException("No element found");
         }
		long wselectedId=c.getLong(0);
		long wselecteWorkoutPlanId=c.getLong(1);
		c.close();
		return new WorkoutSelected(wselectedId, wselecteWorkoutPlanId);
	}
	
	private WorkoutSelected getWorkoutSelectedById(long rowId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(rowId)};
		// Looks up by the row's own id. The returned object also carries the plan id stored in
		// that row.
		Cursor c=db.query(true, "workout_selected", new String[] {"wselected_id", "wselected_wplanid"} , "wselected_id = ?", args, null, null,
          null, null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
            throw new SQLException("No element found for row: " + rowId);
        }
		long wselectedId=c.getLong(0);
		long wselectedWorkoutPlanId=c.getLong(1);
		c.close();
		return new WorkoutSelected(wselectedId, wselectedWorkoutPlanId);		
	}

	
	private WorkoutSession getWorkoutSessionById(long rowId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(rowId)};		
		Cursor c=db.query(true, "workout_session", new String[] {"wsession_id"
				,"wsession_wgroup_id","wsession_external_id","wsession_name", "wsession_description"
				,"wsession_creation_time","wsession_done","wsession_seq","wsession_deleted","wsession_sync"
				,"wsession_wgroup_ext_id"}, "wsession_id = ?", args, null, null,
	         null, null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
	           throw new SQLException("No element found for row: " + rowId);
	        }		
		WorkoutSession wp;
		
			long wsessionId=c.getLong(0);
			long wSessionWGroupId=c.getLong(1);
			long wSessionExternalId=c.getLong(2);
			String  wSessionName=c.getString(3);
			String wSessionDescription=c.getString(4);
			Date wSessionCreationTime=new Date(c.getLong(5));
			// wsession_done is kept as an int, not converted to a boolean. The done count treats
			// any value above zero as done.
			int wSessionDone=c.getInt(6);
			int wSessionSeq=c.getInt(7);
			boolean wSessionDeleted=((c.getInt(8)==1) ? true:  false);
			boolean wSessionSync=((c.getInt(9)==1) ? true:  false);
			long wSessionWSessionExtId=c.getLong(10);
					
			wp=new WorkoutSession(wsessionId, wSessionWGroupId, wSessionExternalId, 
					wSessionName,wSessionDescription, wSessionCreationTime, wSessionDone, wSessionSeq, 
					wSessionDeleted, wSessionSync, wSessionWSessionExtId);			
		
		c.close();
		return wp;	
	}
	
	private int getWorkoutSessionDoneCountByGroupId(long wgroupId,SQLiteDatabase db) {
		int res=0;
		String[] args={String.valueOf(wgroupId),String.valueOf(0)};		
		Cursor c=db.query(true, "workout_session", new String[] {"wsession_id"}, 
				"wsession_wgroup_id = ? AND wsession_deleted = ? AND wsession_done > 0", args, null, null,
         null, null);
		// The result is the number of matching rows in the cursor. Only non-deleted sessions with
		// wsession_done above zero are counted.
		res=c.getCount();
		c.close();			
		return res;
	}


	private List<WorkoutSession> getWorkoutSessionListByGroupId(long wgroupId,SQLiteDatabase db)
	{
		String[] args={String.valueOf(wgroupId)};		
		Cursor c=db.query(true, "workout_session", new String[] {"wsession_id"
				,"wsession_wgroup_id","wsession_external_id","wsession_name", "wsession_description"
				,"wsession_creation_time","wsession_done","wsession_seq","wsession_deleted","wsession_sync"
				,"wsession_wgroup_ext_id"}, "wsession_wgroup_id = ?", args, null, null,
	         "wsession_seq ASC", null);
		if ((c.getCount() == 0) || !c.moveToFirst()) {			
			c.close();			
	           return new ArrayList<WorkoutSession>(0);
	        }		
		List<WorkoutSession> wsList=new ArrayList<WorkoutSession>(c.getCount());
		do{
			long wsessionId=c.getLong(0);
			long wSessionWGroupId=c.getLong(1);
			long wSessionExternalId=c.getLong(2);
			String  wSessionName=c.getString(3);
			String wSessionDescription=c.getString(4);
			Date wSessionCreationTime=new Date(c.getLong(5));
			int wSessionDone=c.getInt(6);
			int wSessionSeq=c.getInt(7);
			boolean wSessionDeleted=((c.getInt(8)==1) ? true:  false);
			boolean wSessionSync=((c.getInt(9)==1) ? true:  false);
			long wSessionWSessionExtId=c.getLong(10);
			WorkoutSession wp=new WorkoutSession(wsessionId, wSessionWGroupId, wSessionExternalId, 
					wSessionName,wSessionDescription, wSessionCreationTime, wSessionDone, wSessionSeq, 
					wSessionDeleted, wSessionSync, wSessionWSessionExtId);
			wsList.add(wp);
		}while(c.moveToNext());		
		c.close();
		return wsList;	
	}
	
}
