/*
 * Lets the user enter a past workout by hand and store it in the tracks database. Each row opens a
 * picker or dialog tagged with a numeric id, and the listener callbacks write the result back into
 * the row and the matching field. Changing the distance recomputes burned calories from the user's
 * last profile weight. On save, saveWorkout converts units, merges the chosen date and time, and
 * inserts a plan, group, session, repetition, activity and workout item. It then links each record
 * to its parent by id and adds the totals to the dashboard statistics.
 */
package com.aldano.everywhererun.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.dialog.DatePickerFragment;
import com.aldano.everywhererun.dialog.TimePickerFragment;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutActivity;
import com.aldano.everywhererun.db.WorkoutGroup;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutRepetition;
import com.aldano.everywhererun.db.WorkoutSession;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.UnitConverter;
import com.aldano.everywhererun.settings.Settings;
import app.units.UnitFormatter;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HistoryAddWorkout extends U4fitActivity 
								implements DatePickerFragment.OnDateSelectedListener,
										TimePickerFragment.OnTimeSelectedListener,
										DistanceDialog.DistanceListener, 
										DurationDialog.DurationListener, 
										BurnedCaloriesDialog.BurnedCaloriesListener,
										HeartRateDialog.HeartRateListener  {
	
	private static final String TAG = HistoryAddWorkout.class.getName();
	
	/**
	 * Shared scratch calendar: the pickers read their initial values from it, and saveWorkout
	 * reuses it to build the final timestamp.
	 */
	private Calendar calendar;
	private HeaderBasic header;
	
	private AbstractRowWidget beginDateRow;
	private AbstractRowWidget creationTimeRow;
	private AbstractRowWidget durationRow;
	private AbstractRowWidget totalDistanceRow;
	private AbstractRowWidget burnedCaloriesRow;
	private AbstractRowWidget avgHeartRateRow;
	private AbstractRowWidget maxHeartRateRow;
	private AbstractRowWidget minHeartRateRow;
	
	private Button saveButton;
	
	private EditText nameEditText;
	
	private SimpleDateFormat timeFormat;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat durationFormat;

	private FragmentManager fragmentManager;
	
	private TracksDbAdapter dbAdapter;
	
	/**
	 * Kilometres while editing; saveWorkout multiplies it by 1000 in place, so it holds metres
	 * afterwards.
	 */
	private double distance;
	/**
	 * Milliseconds while editing; saveWorkout divides it by 1000 in place, so it holds whole
	 * seconds afterwards.
	 */
	private long durationMillis;
	private double weight; // gr. from user profile
	private int avgHeartRate, maxHeartRate, minHeartRate; // bpm
	
	/**
	 * Set from the begin date row; only its year, month and day are used on save.
	 */
	private long startTimeMillis;
	/**
	 * Set from the creation time row; only its hour and minute are used on save.
	 */
	private long endTimeMillis;

	/**
	 * Exceptions from close are printed and swallowed, so leaving the screen never fails because
	 * of the database.
	 */
	private void closeDbAdapter() {
		try {
			dbAdapter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setHeader() {
		header = findViewById(R.id.header);
		header.setTitle(getString(R.string.history_manual_entry_header));
		header.addImageButton(this, R.drawable.header_settings, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens Settings on top of this activity; onResume refreshes the distance text
				// when the user comes back.
				Intent i = new Intent(HistoryAddWorkout.this, Settings.class);
				startActivity(i);
			}
		});
		header.setBackButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the adapter before finishing, so the back button in the header releases
				// the database the same way as the hardware back key.
				closeDbAdapter();
				HistoryAddWorkout.this.finish();
			}
		});
	}
	
	/**
	 * Needs dbAdapter to be open already. If looking up the profile id or the profile fails, it
	 * returns 0.0, and calories are then computed with zero weight.
	 */
	private double getLastUserWeight() {
		
		long id;
		double weight = 0.0;
		
		try {
			id = dbAdapter.getLastUserProfileItemId();
		} catch (Exception e) {
			e.printStackTrace();
			return weight;
		}
		
		try {
			weight = dbAdapter.getLastUserProfileItem(id).getWeight();
		} catch (Exception e) {
			e.printStackTrace();
			return weight;
		}
		
		return weight;
	}
	private void saveWorkout() {
		
		// The name check comes before the unit conversions, so a rejected save leaves distance and
		// duration in kilometres and milliseconds.
		if (TextUtils.isEmpty(nameEditText.getText().toString()) == true) {
			throw new InvalidParameterException();
		}
		
		// Convert distance to meters
		distance *= 1000.0;
		
		// Convert duration to seconds
		durationMillis = durationMillis/1000;
		
		// Called after the conversions, so getTotalDistance receives metres and seconds and turns
		// the seconds back into milliseconds. The returned speed is stored as the workout's
		// average.
		double avg = getTotalDistance();
		
		String name = nameEditText.getText().toString();
		calendar.setTimeInMillis(startTimeMillis);
		
		// Day from the begin date
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Hour and minute from the creation time
		calendar.setTimeInMillis(endTimeMillis);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		
		// Parses the row text; a non-numeric value throws NumberFormatException, which
		// saveClickListener reports with the generic error toast.
		int calories = Integer.valueOf(burnedCaloriesRow.getValue());
		
		// Combines the begin date's day with the creation time's hour and minute. Seconds and
		// milliseconds are kept from endTimeMillis because this set call does not touch them.
		calendar.set(year, month, day, hour, minutes);
		
		// Workout plan (just one item)
		WorkoutPlan wplan = new WorkoutPlan(
				0L, 0L, calendar.getTime(), 
				name, 0, WorkoutPlan.Type.FREE, true, "", "", 
				distance, "", WorkoutPlan.Category.MINE, false, false, 0L, 
				new Date(0L), 0L, 0L, new Date(0L), 0L);
		
		// Workout group
		WorkoutGroup wgroup = new WorkoutGroup(0L, 0L, 0L, "week1",
				1, false, false, 0, 0L);
		
		// Workout session
		WorkoutSession wsession = new WorkoutSession(0L, 0L, 0L, name, "", calendar.getTime(), 
				1, 1, false, false, 0L);
				
		// Workout repetition
		WorkoutRepetition wrepetition = new WorkoutRepetition(0L, 0L, 0L, 0, "", 
				1, false, false, 0L);
		
		// Workout activity
		WorkoutActivity wactivity = new WorkoutActivity(0L, 0L, 0L, 
				WorkoutActivity.WorkoutActivityTypes.FREE, 
				0L, 0.0, 0.0, 0, WorkoutActivity.WorkoutActivityLabels.UNKNOWN, 
				"", true, 1, false, false, 0L);
		
		// Create items
		long wplan_id = dbAdapter.createWorkoutPlan(wplan);
		// Each record is inserted first only to obtain its id. The parent links are filled in by
		// the update calls below, once all ids exist.
		long wgroup_id = dbAdapter.createWorkoutGroup(wgroup);
		long wsession_id = dbAdapter.createWorkoutSession(wsession);
		long wrepetition_id = dbAdapter.createWorkoutRepetition(wrepetition);
		long wactivity_id = dbAdapter.createWorkoutActivity(wactivity);
		// Creates the workout row under its name and date; updateWorkout below then writes the
		// full item under the same id.
		long wi_id = dbAdapter.createNewWorkout(name, calendar.getTime(), true);
		
		// Update items
		wplan.setWplan_id(wplan_id);
		dbAdapter.updateWorkoutPlan(wplan);
		
		// Links the group to the plan, the session to the group, the repetition to the session and
		// the activity to the repetition. The workout item points to the session.
		wgroup.setWgroup_id(wgroup_id);
		wgroup.setWgroup_wplan_id(wplan_id);
		dbAdapter.updateWorkoutGroup(wgroup);
		
		wsession.setWsession_id(wsession_id);
		wsession.setWsession_wgroup_id(wgroup_id);
		dbAdapter.updateWorkoutSession(wsession);
		
		// Duration is in seconds and distance in metres here, and the heart rates are 0 for any
		// rate the user left unset.
		WorkoutItem winame = new WorkoutItem(wi_id, name, calendar.getTime(), durationMillis, 
				0L, distance, avg, 0.0, 0.0, 0.0, 
				0.0, 0.0, "", 0L, true, calories, 
				wsession_id, false, false, 0L, 0L,
				avgHeartRate, minHeartRate, maxHeartRate, false);
		
		dbAdapter.updateWorkout(winame);
		
		wrepetition.setWrepetition_id(wrepetition_id);
		wrepetition.setWrepetition_wsession_id(wsession_id);
		dbAdapter.updateWorkoutRepetition(wrepetition);
		
		wactivity.setWactivity_id(wactivity_id);
		wactivity.setWactivity_repetition_id(wrepetition_id);
		dbAdapter.updateWorkoutActivity(wactivity);
	
		Log.i(TAG, "avg " + avgHeartRate);
		Log.i(TAG, "min " + minHeartRate);
		Log.i(TAG, "max " + maxHeartRate);
		// Adds this workout's duration, calories and distance to the dashboard totals stored under
		// id 1.
		boolean updateDashboard = dbAdapter.updateDashboardTotalStatistics(1L, 
				winame.getDuration(), winame.getCalories(), winame.getDistance());
		Log.d(TAG, "Dashboard updated: " + updateDashboard);
		// Closes the adapter after a successful save; the click listener then finishes the
		// activity.
		dbAdapter.close();
	}
	
	/**
	 * Divides the profile weight, which is in grams, by 1000 and passes the kilogram value with
	 * the distance in kilometres to the converter. For example, 70000 g gives 70 kg. The result
	 * overwrites any calories the user typed in.
	 */
	private void updateCalories() {
		
		// Get weight in kgs.
		double weightKG = weight / 1000;
		
		int calories = UnitConverter.roundedScaledProduct(distance, weightKG);
		
		burnedCaloriesRow.setValue(String.valueOf(calories));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.history_add_workout);
		setHeader();
		
		// Initialize calendar to time now
		calendar = GregorianCalendar.getInstance();
		
		dateFormat = new SimpleDateFormat("dd MMM yyyy");
		timeFormat = new SimpleDateFormat("HH:mm");
		// Formats a duration as if it were a time of day. UTC removes any offset, so 1800000 ms
		// prints as "0h 30m 00s".
		durationFormat = new SimpleDateFormat("H'h' mm'm' ss's'");
		durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		beginDateRow = findViewById(R.id.beginDate);
		beginDateRow.setOnClickListener(beginDateClickListener);
		setBeginDateText(calendar.getTime());
		
		creationTimeRow = findViewById(R.id.creationTime);
		creationTimeRow.setOnClickListener(creationTimeClickListener);
		setCreationTimeText(calendar.getTime());
		
		durationRow = findViewById(R.id.duration);
		durationRow.setOnClickListener(durationClickListener);
		// Defaults: 30 minutes and 3.0 km. The calories row gets its first value from
		// updateCalories at the end of onCreate.
		durationMillis = 30*60*1000;
		setDurationText(durationMillis);
		
		totalDistanceRow = findViewById(R.id.totalDistance);
		totalDistanceRow.setOnClickListener(distanceClickListener);
		distance = 3.0;
		setDistanceText(distance);
	
		burnedCaloriesRow = findViewById(R.id.burnedCalories);
		burnedCaloriesRow.setOnClickListener(caloriesClickListener);
		
		avgHeartRateRow = findViewById(R.id.rowAvgHeartRate);
		avgHeartRateRow.setOnClickListener(avgHeartRateClickListener);
		avgHeartRateRow.setValue("-");
		// A rate of 0 means unset and is shown as "-".
		avgHeartRate = 0;
		
		maxHeartRateRow = findViewById(R.id.rowMaxHeartRate);
		maxHeartRateRow.setOnClickListener(maxHeartRateClickListener);
		maxHeartRateRow.setValue("-");
		maxHeartRate = 0;
		
		minHeartRateRow = findViewById(R.id.rowMinHeartRate);
		minHeartRateRow.setOnClickListener(minHeartRateClickListener);
		minHeartRateRow.setValue("-");
		minHeartRate = 0;
		
		saveButton = findViewById(R.id.saveHistoryAddWorkout);
		saveButton.setOnClickListener(saveClickListener);
		
		nameEditText = findViewById(R.id.historyWorkoutName);
		
		fragmentManager = getSupportFragmentManager();
		// The adapter must be opened before getLastUserWeight, and updateCalories needs both the
		// weight and burnedCaloriesRow, so these steps stay in this order.
		dbAdapter = new TracksDbAdapter();
		dbAdapter.open();
		
		weight = getLastUserWeight();
		
		updateCalories();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		
		// Closes the database on the hardware back key, then lets the superclass finish the
		// activity as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeDbAdapter();
		}
		
		return super.onKeyDown(keyCode, ev);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws the distance so a unit change made in Settings shows when the user returns.
		setDistanceText(distance);
	}
	
	/**
	 * Despite its name, it returns a speed. Zero duration returns 0.0 instead of calling the
	 * formatter. For example, 3000 m over 1800 s calls speedFromDistanceTime(3000, 1800000).
	 */
	public double getTotalDistance() {
		
		if (durationMillis == 0) {
			return 0.0;
		} else {
			return UnitFormatter.speedFromDistanceTime(distance, durationMillis * 1000);
		}
		
	}
	
	// Callback when "Save Workout" button is clicked
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
				saveWorkout();
				HistoryAddWorkout.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			    // An empty name gets its own message; any other failure during saving shows the
			    // generic error toast.
			    if (e instanceof InvalidParameterException) {
			    	Toast.makeText(HistoryAddWorkout.this, getString(R.string.history_error_workoutname_empty), 
			    		Toast.LENGTH_SHORT).show();
			    } else {
			    	Toast.makeText(HistoryAddWorkout.this, getString(R.string.error),
			    		Toast.LENGTH_SHORT).show();
			    }
			}
		}
	};
	
	// Callback when "Begin Date" row is clicked
	private View.OnClickListener beginDateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Do not open if already open
			if (hasFragment("TAG_FRAGMENT_CREATION_DATE") == true) {
				return;
			}
			
			DatePickerFragment.newInstance(
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE),
					0
					).show(fragmentManager, "TAG_FRAGMENT_CREATION_DATE");
			
		}
	};
	
	private void setCreationTimeText(Date currentTime) {
		
		String time = timeFormat.format(currentTime);
		creationTimeRow.setValue(time);
		// Stores the full picked instant; saveWorkout takes only its hour and minute.
		endTimeMillis = currentTime.getTime();
	}
	
	// Callback when "Creation Time" row is clicked
	private View.OnClickListener creationTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_CREATION_TIME") == true) {
				return;
			}
						
			// Opens at the calendar's hour and minute, which were set in onCreate or by the last
			// date selection. The time picker does not update the calendar.
			TimePickerFragment.newInstance(
					calendar.get(Calendar.HOUR_OF_DAY), 
					calendar.get(Calendar.MINUTE),
					1
					).show(fragmentManager, "TAG_FRAGMENT_CREATION_TIME");
			
		}
	};
	
	private void setDurationText(long durationMillis) {
		
		String text = durationFormat.format(durationMillis);
		durationRow.setValue(text);
	}
	
	// Callback when "Duration" row is clicked
	private View.OnClickListener durationClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_DURATION") == true) {
				return;
			}
			
			DurationDialog.newInstance(
					durationMillis,
					2
					).show(fragmentManager, "TAG_FRAGMENT_DURATION");
		}
	};
	
	/**
	 * Each dialog is shown with a fixed tag, so a non-null lookup means that dialog is already on
	 * screen.
	 */
	private boolean hasFragment(String tag) {
		
		return fragmentManager.findFragmentByTag(tag) != null;
	}

	@Override
	public void onDateSelected(int id, long selection) {
		
		// Moves the shared calendar to the picked day, so the next date picker opens on it.
		calendar.setTimeInMillis(selection);
		setBeginDateText(new Date(selection));
	}
	
	private void setBeginDateText(Date currentTime) {
		
		String date = dateFormat.format(currentTime);
		beginDateRow.setValue(date);
		startTimeMillis = currentTime.getTime();
	}
	
	// Callback when the burned calories value is set.
	@Override
	public void onBurnedCaloriesSet(int id, int calories) {
		
		burnedCaloriesRow.setValue(String.valueOf(calories));
	}
	
	// Callback when the total distance row is clicked
	private View.OnClickListener distanceClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_TOTAL_DISTANCE") == true) {
				return;
			}
			
			DistanceDialog.newInstance(
					distance, 
					3).show(fragmentManager, "TAG_FRAGMENT_TOTAL_DISTANCE");
		}
	};
	
	private View.OnClickListener caloriesClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_BURNED_CALORIES") == true) {
				return;
			}
			
			// The row text, parsed as an integer, becomes the dialog's starting value; id 4
			// identifies it.
			BurnedCaloriesDialog.newInstance(
					Integer.valueOf(burnedCaloriesRow.getValue()), 
					4).show(fragmentManager, "TAG_FRAGMENT_BURNED_CALORIES");
		}
	};
	
	private View.OnClickListener avgHeartRateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_AVG_HEART_RATE") == true) {
				return;
			}
			
			// Ids 5, 6 and 7 tell onHeartRateSet which of the three rows and fields to update;
			// each dialog starts at 0.
			HeartRateDialog.newInstance(
					5, 
					getString(R.string.history_avg_heart_rate_title), 0).show(fragmentManager, "TAG_FRAGMENT_AVG_HEART_RATE");
		}
	};
	
	private View.OnClickListener maxHeartRateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_MAX_HEART_RATE") == true) {
				return;
			}
			
			HeartRateDialog.newInstance(
					6, 
					getString(R.string.history_max_heart_rate_title), 0).show(fragmentManager, "TAG_FRAGMENT_MAX_HEART_RATE");
		}
	};
	
	private View.OnClickListener minHeartRateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (hasFragment("TAG_FRAGMENT_MIN_HEART_RATE") == true) {
				return;
			}
			
			HeartRateDialog.newInstance(
					7, 
					getString(R.string.history_min_heart_rate_title), 0).show(fragmentManager, "TAG_FRAGMENT_MIN_HEART_RATE");
		}
	};
	
	private void setDistanceText(double distance) {
		
		Double valueDisp = distance;
		String unitDisp = getString(R.string.distance_unit_kms);
		
		// The stored value is always kilometres; only the display is converted. For example, with
		// MILES, 3.0 km becomes 3000 m before metersToMiles.
		if (Settings.getDistanceUnit(this).equals("KM")) {
			// Leave as is
		} else if (Settings.getDistanceUnit(this).equals("MILES")) {
			
			// In meters
			double newValueDisp = valueDisp*1000;
			
			newValueDisp = UnitFormatter.metersToMiles(newValueDisp);
			
			valueDisp = newValueDisp;
			unitDisp = getString(R.string.distance_unit_miles);
		}
		
		// Set total distance row
		String distancePattern = getString(R.string.history_distance);
		final String title = String.format(distancePattern, unitDisp);
		
		// Pads to two integer digits and three decimals, so 3.0 shows as "03.000".
		final DecimalFormat formatter = new DecimalFormat("00.000");
		formatter.setMaximumIntegerDigits(2);
		
		totalDistanceRow.setTitle(title);
		totalDistanceRow.setValue(formatter.format(valueDisp));
	}

	@Override
	public void onTimeSelected(int id, long selection) {
		
		// Only the row and endTimeMillis change; the calendar keeps its date and time.
		setCreationTimeText(new Date(selection));
	}

	@Override
	public void onDistanceSet(int id, double distance) {
		
		this.distance = distance;
		setDistanceText(distance);
		// A new distance recomputes calories, replacing any value the user set by hand.
		updateCalories(); // Updates burned calories
	}

	@Override
	public void onDurationSet(int id, long durationMillis) {
		
		// Stored in milliseconds as returned by the dialog; saveWorkout converts it to seconds.
		this.durationMillis = durationMillis;
		setDurationText(durationMillis);
	}

	@Override
	public void onHeartRateSet(int id, int rate) {
		
		// Routes by the id each dialog was created with. A rate of 0 shows "-" and is stored as 0,
		// and an unknown id is only logged.
		switch (id) {
		case 5:
			String valueAvg = "-";
	
			if (rate != 0) {
				valueAvg = String.valueOf(rate);
			}
			
			avgHeartRateRow.setValue(valueAvg);
			avgHeartRate = rate;
			break;
		case 6:
			
			Log.i(TAG, "---> ID_FRAGMENT_MAX_HEART_RATE");
			
			String valueMax = "-";
			
			if (rate != 0) {
				valueMax = String.valueOf(rate);
			}
			
			maxHeartRateRow.setValue(valueMax);
			maxHeartRate = rate;
			break;
		case 7:
			
			Log.i(TAG, "---> ID_FRAGMENT_MIN_HEART_RATE");
			
			String valueMin = "-";
			
			if (rate != 0) {
				valueMin = String.valueOf(rate);
			}
			
			minHeartRateRow.setValue(valueMin);
			minHeartRate = rate;
			break;
		default:
			Log.e(TAG, "Unrecognized case");
			break;
		}
		
	}
}
