/*
 * Shows a form for one workout activity and returns that activity's id to the caller. onCreate
 * sets up the header and cancel handlers and creates a WorkoutEntryForm over the main layout.
 * Depending on the intent action, it then fills the form from a stored activity or binds it to a
 * stored session. The form state is saved after setup and on each pause, and restored on resume.
 * Done returns RESULT_OK with KEY_ACTIVITY_ID only when buildActivity yields an activity, cancel
 * returns RESULT_CANCELED, and the back button finishes without setting a result.
 */
package com.aldano.everywhererun.racecustom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.header.HeaderBasic;

public class RaceOfflineCustomCreateTrait extends U4fitActivity {
	
	private WorkoutEntryForm formHelper;
	
	/**
	 * Reads a session by id; if the database call throws, the exception is printed and the blank
	 * new session is returned. The adapter is closed either way.
	 */
	private WorkoutSession loadSession(long session_id) {
			
			WorkoutSession session = new WorkoutSession();
			
			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			try
			{
				dbAdapter.open();
				session = dbAdapter.getWorkoutSessionById(session_id);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				dbAdapter.close();
			}
			
			return session;
		}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.race_offline_custom_new_trait_form);
		Button cancelButton = findViewById(R.id.cancel);
		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.race_trait));
		header.addTextButton(this, getString(R.string.header_done), new OnClickListener() {
			
			public void onClick(View v) {
				WorkoutActivity activity = formHelper.buildActivity();
				// A null activity keeps the screen open with a warning toast.
				if (activity == null) {
					Toast.makeText(RaceOfflineCustomCreateTrait.this, R.string.invalid_fields_warning, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent result = new Intent();
				result.putExtra("KEY_ACTIVITY_ID", activity.getWactivity_id());
				setResult(RESULT_OK, result);
				finish();
			} 
		});
		header.setBackButtonListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		formHelper = new WorkoutEntryForm((ViewGroup) this.findViewById(R.id.main));
		
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent result = new Intent();
				RaceOfflineCustomCreateTrait.this.setResult(RESULT_CANCELED, result);
				finish();
			}
		});
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Only the edit and new actions configure the form; with extras but any other action
			// the form stays blank.
			if (getIntent().getAction().equals("ACTION_ACTIVITY_EDITFORM")) {
				WorkoutActivity activity = loadActivity(extras.getLong("KEY_ACTIVITY_ID"));
				// The fields are filled from the stored activity, and the activity is also kept so
				// the form can act on it later.
				formHelper.populateFromActivity(activity); 
				formHelper.setActivity(activity);
				formHelper.setAction(getIntent().getAction());
			} else if (getIntent().getAction().equals("ACTION_ACTIVITY_NEWFORM")) {
				WorkoutSession session = loadSession(extras.getLong("KEY_SESSION_ID"));
				formHelper.setSession(session);
				formHelper.setAction(getIntent().getAction());
			}
		}
		
		// Saving the freshly set-up form gives the restoreState call in onResume an initial state
		// to bring back.
		formHelper.saveState();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		formHelper.saveState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Headers are refreshed before the saved field values are restored.
		formHelper.updateHeaders();
		formHelper.restoreState();
	}

	/**
	 * Same pattern as loadSession: on an exception the blank new activity is returned, and the
	 * adapter is always closed.
	 */
	private WorkoutActivity loadActivity(long activityId) {
		WorkoutActivity activity = new WorkoutActivity(); 
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try
		{
			dbAdapter.open();
			activity = dbAdapter.getWorkoutActivityById(activityId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dbAdapter.close();
		}
		
		return activity;
	}


	
}
