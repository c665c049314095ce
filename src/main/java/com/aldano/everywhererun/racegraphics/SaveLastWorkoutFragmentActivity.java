/*
 * Shows the summary of the most recently inserted workout and lets the user save or delete it. On
 * creation it builds the header and save button, gets a detector for unfinalized workouts and
 * fills in the stats from the last workout and the latest profile weight, which also computes the
 * calories. Saving stores the results with those calories, moves a non-free session on to its next
 * workout, marks the workout finalized and opens the share flow. Deleting removes the results and
 * returns to Main. Each dialog uses a tag so it is shown only once, and its button reports back to
 * onFirstButtonClicked with an action code; Back never leaves directly.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.aldano.everywhererun.Main;
import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.synchronization.SynchronizationService;
import com.aldano.everywhererun.di.workoutdetector.WorkoutDetectorComponent;
import com.aldano.everywhererun.dialog.ButtonType;
import com.aldano.everywhererun.dialog.ComplexAlertDialogFragment;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.UnitConverter;
import com.aldano.everywhererun.profile.UserProfile;
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector;
import com.aldano.everywhererun.rateus.RateUsDialog;
import com.aldano.everywhererun.social.facebook.share.workoutresult.ShareWorkoutResultActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SaveLastWorkoutFragmentActivity extends U4fitActivity implements ComplexAlertDialogFragment.OnFirstButtonListener, RateUsDialog.RemindLaterListener, RateUsDialog.RateUsConfirmListener, RateUsDialog.RateUsDeclineListener {
	public static final String			TAG								= SaveLastWorkoutFragmentActivity.class.getSimpleName();
	private Button						saveButton;
	private TextView					caloriesView;
	private SimpleDateFormat			timeFormat;
	/**
	 * Set by updateCalories and passed to saveWorkoutResults, so it must be computed before
	 * saving; showWorkoutStats does this during onCreate.
	 */
	private int							calories;
	private WorkoutNotFinalizedDetector	notFinalizedDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_last_workout);
		setHeader();
		saveButton = findViewById(R.id.btnSaveWorkout);
		saveButton.setOnClickListener(saveClickListener);
		// The duration in milliseconds is formatted as a UTC time of day, so no zone offset shifts
		// it: 3725000 ms shows "1h 02m 05s". Hours run only from 0 to 23.
		timeFormat = new SimpleDateFormat("H'h' mm'm' ss's'");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		WorkoutDetectorComponent daggerComponent = new WorkoutDetectorComponent();
		notFinalizedDetector = daggerComponent.getDetector();
		populateSummary();
	}

	private void populateSummary() {
		// These defaults appear if the lookup fails; fields read before a failure keep their
		// loaded values.
		double distance = 0;
		double avgSpeed = 0.0;
		double avgHeartRate = 0.0;
		int minHeartRate = 0;
		int maxHeartRate = 0;
		long time = 0;
		double weight = 0;
		Date date	=	new Date();
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		dbAdapter.open();
		try {
			long lastWorkoutId = dbAdapter.getLastInsertedWorkoutItem();
			WorkoutItem workoutItem = dbAdapter.getWorkoutItem(lastWorkoutId);
			weight = dbAdapter.getLastUserProfileItem(dbAdapter.getLastUserProfileItemId()).getWeight();
			distance = workoutItem.getDistance();
			avgSpeed = workoutItem.getAvgSpeed();
			// Stored duration is in seconds.
			time = workoutItem.getDuration() * 1000L;
			date = workoutItem.getCreationDate();
			avgHeartRate = workoutItem.getAvgHeartRate();
			minHeartRate = workoutItem.getMinHeartRate();
			maxHeartRate = workoutItem.getMaxHeartRate();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "workout item not present");
		}
		TextView tvHeader	=	findViewById(R.id.tvHeader);
		// Gives text such as "5 March - 18:30" in the default locale.
		String  pattern		=	"d MMMM - HH:mm";
		SimpleDateFormat simpleDateFormat		=	new SimpleDateFormat(pattern);
		String dateString	=	simpleDateFormat.format(date);
		tvHeader.setText(dateString);
		showWorkoutStats(distance, avgSpeed, time, weight, avgHeartRate, minHeartRate, maxHeartRate);

	}

	private void setHeader() {

		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.tab_summary));

		header.addImageButton(this, R.drawable.header_delete, new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager manager = getSupportFragmentManager();
				// Repeated taps do not stack a second delete dialog.
				if (manager.findFragmentByTag(CONFIRM_DELETE_LAST_WORKOUT_DIALOG_TAG) != null) {
					return;
				}
				ButtonType buttonType = ButtonType.TWO_BUTTONS;
				// ALERT_REMOVE_LAST_WORKOUT_ACTION sends the confirm click to
				// onFirstButtonClicked, which performs the deletion.
				ComplexAlertDialogFragment dialogFragment = ComplexAlertDialogFragment.newInstance(getString(R.string.warning), getString(R.string.delete_workout_confirm),
						ALERT_REMOVE_LAST_WORKOUT_ACTION, null, buttonType, false);
				dialogFragment.show(manager, CONFIRM_DELETE_LAST_WORKOUT_DIALOG_TAG);

			}
		});

		header.setBackButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog();

			}
		});

	}

	private OnClickListener	saveClickListener	=	new OnClickListener() {

											@Override
											public void onClick(View v) {
												// Stays null if the id lookup fails, which below
												// counts as not finalized.
												Long workoutId = null;
												boolean finalized = true;
												TracksDbAdapter dbAdapter = null;
												try {
													dbAdapter = new TracksDbAdapter();
													dbAdapter.open();
													workoutId = dbAdapter.getLastInsertedWorkoutItem();
													WorkoutItem workoutItem = dbAdapter.getWorkoutItem(workoutId);
													// Saves with the calories computed for the summary.
													dbAdapter.saveWorkoutResults(workoutItem, calories);
													boolean freeWorkout = dbAdapter.isFreeWorkout(workoutItem.getWsessionId());
													setNextWorkoutIfNotFree(dbAdapter, freeWorkout, workoutItem);
													// Reached only when every earlier step succeeds, so
													// a failed save leaves the workout unfinalized.
													notFinalizedDetector.markFinalized(workoutId);
												} catch (Exception e) {
													e.printStackTrace();
													Log.e(TAG, "Fatal error while saving the workout!");
													Toast.makeText(MainApplication.getContext(), R.string.error, Toast.LENGTH_LONG).show();
												} finally {
													// Closing has its own catch, so a failure there
													// cannot skip the steps below.
													if(dbAdapter != null) {
														try {
															dbAdapter.close();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}
												// Without an id there is no share flow, so Main is
												// opened instead.
												if(workoutId == null) {
													finalized = false;
												} else {
													
													try {
														ShareWorkoutResultActivity.startActivity(SaveLastWorkoutFragmentActivity.this, "com.aldano.everywhererun.social.facebook.sharing.workoutresult.ACTION_RETURN_TO_MAIN_ACTIVITY", workoutId);
													} catch (Exception e) {
														finalized = false;
														Log.e(TAG, "Fatal: can not start the social flow!");
													}
													
												}
												// Sync and event logging run whether or not saving
												// succeeded.
												SynchronizationService.startActionSyncAllResults(SaveLastWorkoutFragmentActivity.this);
												FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_SAVED_WORKOUT, SaveLastWorkoutFragmentActivity.this);
												if(!finalized) {
													Main.launchMain(SaveLastWorkoutFragmentActivity.this);
												}
												// The activity always closes after the save tap.
												finish();
											}

										};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		dbAdapter.open();
		try {
			double distance = dbAdapter.getWorkoutItem(dbAdapter.getLastInsertedWorkoutItem()).getDistance();
			double weight = dbAdapter.getLastUserProfileItem(dbAdapter.getLastUserProfileItemId()).getWeight();
			updateCalories(distance, weight);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Error retrieve data form db: last workout or profile item");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the update-profile dialog is showing, Back is consumed so that dialog stays the
		// only prompt. Otherwise the cancel dialog opens and Back is consumed as well.
		if(keyCode == KeyEvent.KEYCODE_BACK) {	
			if(getSupportFragmentManager().findFragmentByTag(SHOW_UPDATE_PROFILE_DIALOG_TAG) != null) {
				return true;
			}
			showCancelDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The tags keep each dialog from being shown twice, and the action codes tell
	 * onFirstButtonClicked which dialog's button was pressed.
	 */
	private static final String	SHOW_UPDATE_PROFILE_DIALOG_TAG					=	"TAG_UPDATE_PROFILE_DIALOG";
	private static final String	CONFIRM_DELETE_LAST_WORKOUT_DIALOG_TAG			=	"CONFIRM_DELETE_LAST_WORKOUT_DIALOG";
	private static final int	ALERT_REMOVE_LAST_WORKOUT_ACTION				=	201;
	private static final String	CANCEL_DIALOG_TAG								=	"TAG_CANCEL_DIALOG";
	private static final int	CANCEL_DIALOG_ACTION							=	200;
	private static final int	UPDATE_PROFILE_DIALOG_ACTION					=	202;

	private void showWorkoutStats(double distance, double avgSpeed, long time, double weight, double avgHeartRate, int minHeartRate, int maxHeartRate) {
		TextView distanceView = findViewById(R.id.tvDistanceValue);
		TextView speedView = findViewById(R.id.tvSpeedValue);
		TextView timeView = findViewById(R.id.tvTimeValue);
		distanceView.setText(UnitFormatter.formatDistance(distance, this));
		speedView.setText(UnitFormatter.formatPace(avgSpeed, "0.00", null, this));
		timeView.setText(timeFormat.format(time));

		/* Calories */
		caloriesView = findViewById(R.id.tvCaloriesValue);
		TextView distanceHeaderView = findViewById(R.id.tvDistanceHeader);
		TextView speedHeaderView = findViewById(R.id.tvSpeedHeader);
		distanceHeaderView.setText(UnitFormatter.getDistanceUnit(this));
		speedHeaderView.setText(UnitFormatter.getPaceOrSpeedPattern(this));
		updateCalories(distance, weight);

		// When average, minimum and maximum heart rate are all zero, the heart-rate section is
		// hidden.
		if(avgHeartRate == 0.0 && maxHeartRate == 0 && minHeartRate == 0) {
			findViewById(R.id.layoutHeartRateStats).setVisibility(View.GONE);
		} else {
			TextView avgHrView = findViewById(R.id.tvAvgBpmValue);
			TextView maxHrView = findViewById(R.id.tvMaxBpmValue);
			TextView minHrView = findViewById(R.id.tvMinBpmValue);
			avgHrView.setText(String.valueOf(Math.round(avgHeartRate)));
			maxHrView.setText(String.valueOf(maxHeartRate));
			minHrView.setText(String.valueOf(minHeartRate));
		}
		// Shows the profile prompt after the stats unless the preference disables it.
		showUpdateProfileDialog();

	}

	private void updateCalories(double distance, double weight) {
		// Distance and weight are both divided by 1000 before roundedScaledProduct, e.g. 5000 and
		// 70000 become 5.0 and 70.0.
		double distanceKm = distance / 1000.0;
		double weightKg = weight / 1000.0; 
		int calories = UnitConverter.roundedScaledProduct(distanceKm, weightKg);
		this.calories = calories;
		caloriesView.setText(String.valueOf(calories));
	}

	private boolean isProfileUpdateEnabled() {
		SharedPreferences preferences = getSharedPreferences("UserInformation", MODE_PRIVATE);
		// Defaults to true, so the prompt appears until the user accepts it once.
		return preferences.getBoolean("KEY_UPDATE_PROFILE", true);
	}

	private void setUpdateProfilePreference(boolean enabled) {
		SharedPreferences preferences = getSharedPreferences("UserInformation", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit writes at once, so the flag is stored before the profile screen opens.
		editor.putBoolean("KEY_UPDATE_PROFILE", enabled).commit();
	}

	private void showCancelDialog() {
		FragmentManager manager = getSupportFragmentManager();
		// Does nothing if the cancel dialog is already shown.
		if(manager.findFragmentByTag(CANCEL_DIALOG_TAG) != null) {
			return;
		}
		ButtonType buttonType = ButtonType.ONE_BUTTON;
		// Its CANCEL_DIALOG_ACTION has an empty branch in onFirstButtonClicked, so closing it
		// leaves the user on this screen.
		ComplexAlertDialogFragment dialogFragment = ComplexAlertDialogFragment.newInstance(null, getString(R.string.save_last_workout_back_dialog_message), CANCEL_DIALOG_ACTION, null, buttonType, false);
		dialogFragment.show(getSupportFragmentManager(), CANCEL_DIALOG_TAG);
	}

	private void showUpdateProfileDialog() {
		if(!isProfileUpdateEnabled() ) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		if(manager.findFragmentByTag(SHOW_UPDATE_PROFILE_DIALOG_TAG) != null) {
			return;
		}
		ButtonType buttonType = ButtonType.ONE_BUTTON;
		ComplexAlertDialogFragment dialogFragment = ComplexAlertDialogFragment.newInstance(null, this.getString(R.string.save_last_workout_update_profile_message), UPDATE_PROFILE_DIALOG_ACTION, null, buttonType, false);
		dialogFragment.show(getSupportFragmentManager(), SHOW_UPDATE_PROFILE_DIALOG_TAG);

	}



	@Override
	public void onFirstButtonClicked(int action, Bundle data) {
		if(action == ALERT_REMOVE_LAST_WORKOUT_ACTION) {	
			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			dbAdapter.open();
			try {
				long workoutId =	dbAdapter.getLastInsertedWorkoutItem();
				// The workout is removed through removeWorkoutResultsLogically rather than by the
				// save path's steps.
				dbAdapter.removeWorkoutResultsLogically(workoutId, false);
				FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_DELETED_WORKOUT, this);
				// Main opens before marking the workout finalized; if the marking throws, it is
				// only logged.
				Main.launchMain(this);
				notFinalizedDetector.markFinalized(workoutId);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "workout item not found or db error");
			}

		}
		else if(action == CANCEL_DIALOG_ACTION) {
			
		} else if(action == UPDATE_PROFILE_DIALOG_ACTION) {
			// Cleared before the profile screen opens, so the prompt is not shown again.
			setUpdateProfilePreference(false);
			Intent i = new Intent(this, UserProfile.class);
			i.setAction("ACTION_PROFILE_AFTER_RACE");
			// Request code 0; the result comes back to onActivityResult, which recomputes
			// calories.
			startActivityForResult(i, 0);
		}

	}

	@Override
	public void onRemindLater(int actionCode, Bundle data) {
		
	}

	@Override
	public void onRateUsDeclined(int actionCode, Bundle data) {
		
	}
	
	
	private void setNextWorkoutIfNotFree(TracksDbAdapter dbAdapter, boolean freeWorkout, WorkoutItem workoutItem) {
		// Free workouts do not move their session on to a next workout.
		if(!freeWorkout) {
			dbAdapter.setNextWorkoutToPerform(workoutItem.getWsessionId());
		}
	}

}
