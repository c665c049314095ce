/*
 * Drives the flip dashboard: a header with a trait counter and progress bar, a target panel, and
 * distance, time and pace wheels fed from the race tracker. attach stores the tracker, workout and
 * handler and draws the current trait. resume registers the state and lap listeners and posts one
 * state update and one progress update through the handler, and pause removes the listeners. Lap
 * events redraw the target for the new trait, or a summary for the last one, while state events
 * start or stop the time wheel's timer. All view updates are posted through the handler given to
 * attach, so attach must come before resume or stop.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.progresswheels.DistanceProgressWheel;
import com.aldano.everywhererun.progresswheels.SpeedProgressWheel;
import com.aldano.everywhererun.progresswheels.TimeProgressWheel;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Trait.TraitType;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racecustom.WorkoutActivityResolver;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine.State;
import com.aldano.everywhererun.racegraphics.ChronoStateMachine.StateListener;
import com.aldano.everywhererun.racegraphics.RaceTracker.LapListener;
import com.aldano.everywhererun.sensors.heartrate.gatt.HeartRateGattManager;
import com.aldano.everywhererun.settings.Settings;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FlipDashboard implements DashboardHolder.DashboardDisplay {
	
	/**
	 * Placeholder shown in value fields that have no target.
	 */
	private static final String TEXT_UNSET = "-";
	
	private RaceTracker chrono;
	private UnitFormatter formatter;
	private TextView speedTitleView;
	private TextView speedValueView;
	private TextView currentTraitView;
	private TextView totalTraitsView;
	private TextView valueView;
	private TextView titleView;
	private ProgressBar traitProgressBar;
	/**
	 * Formats millisecond durations; bindViews sets it to UTC.
	 */
	private SimpleDateFormat timeFormat;
	/**
	 * Both listeners are created in bindViews but only registered on the tracker in resume.
	 */
	protected StateListener stateListener;
	protected LapListener lapListener;
	private AbstractSelectWorkoutInfoWidget workoutIndicator1;
	private AbstractSelectWorkoutInfoWidget workoutIndicator2;
	private Handler handler;
	private Context context;
	private DistanceProgressWheel distanceWheel;
	private TimeProgressWheel timeWheel;
	private SpeedProgressWheel speedWheel;
	private LinearLayout targetLayout;
	private HeartRateStateWidget heartRateWidget;
	private String distanceUnit;
	private String speedUnit;
	private String timeTitle;
	private Workout workout;

	public FlipDashboard(ViewGroup parentView) {
		bindViews(parentView);
	}
	
	/**
	 * Posts a single progress refresh; progressUpdater never reposts itself, so each refresh comes
	 * from a caller such as resume or stop.
	 */
	private void scheduleProgressUpdate(){
		Runnable runnable = progressUpdater;
		handler.post(runnable);
	}
	
	protected void scheduleStateUpdate() {
		handler.post(stateUpdater);
	}
	
	@Override
	public void resume() {
		// Checks for the listener first so that repeated resumes do not register it twice. The lap
		// observer below is removed again in pause().
		if(!chrono.hasStateListener(stateListener)){
			chrono.addStateListener(stateListener);
		}
		chrono.addLapObserver(lapListener);
		
		
		scheduleStateUpdate();
		scheduleProgressUpdate();
		workoutIndicator1.startListening();
		workoutIndicator2.startListening();
		heartRateWidget.detachChronoListener();
	}
	
	@Override
	public void pause() {
		// pause may run before attach, while chrono is still null; the indicators and heart-rate
		// widget below are bound in the constructor, so they are called either way.
		if (chrono != null) {
			chrono.removeStateListener(stateListener);
			chrono.removeLapObserver(lapListener);
		}
		
		workoutIndicator1.stopListening();
		workoutIndicator2.stopListening();
		heartRateWidget.attachChronoListener();
	}

	/**
	 * Shows the target of a normal (not last) trait.
	 */
	private void showTrait(int traitIndex) {
		// Every wheel is first reset to zero and the speed field to "-", so nothing from the
		// previous trait survives; the switch then fills in only what this trait's type targets.
		Trait t = workout.get(traitIndex);
		TraitType type = t.getType();
		speedTitleView.setText(speedUnit);
		speedValueView.setText(TEXT_UNSET);
		distanceWheel.setProgress(0);
		distanceWheel.setText("00:00");
		distanceWheel.setBottomText("");
		
		speedWheel.setProgress(0);
		speedWheel.setText("00:00");
		speedWheel.setBottomText(speedUnit);
		
		applyTraitVisibility(type);
		
		// DISTANCE and TIME traits have no pace target, so the speed wheel is left indeterminate;
		// any other type gets both a distance target and a pace reference.
		switch (type) {
		case DISTANCE:
			titleView.setText(distanceUnit);
			double d = t.getDistance();
			distanceWheel.setMaxDistance(d);
			valueView.setText(formatter.formatDistance(d));
			distanceWheel.setBottomText(distanceUnit);
			speedWheel.setIndeterminate(true);
			break;
		
		case TIME:
			titleView.setText(timeTitle);
			long time = t.getTime();
			// With the UTC format, a 5400000 ms target shows as 1:30:00.
			String text = timeFormat.format(time);
			valueView.setText(text);
			timeWheel.setTotalDuration(time);
			timeWheel.setBottomText(timeTitle);
			timeWheel.setText("00:00");
			speedWheel.setIndeterminate(true);
			
			// Posting a state update rebases the time wheel on the tracker's elapsed time for the
			// trait, and restarts it if running, once the new total duration is set.
			scheduleStateUpdate();
			
			break;
		
		default:
			
			titleView.setText(distanceUnit);
			d = t.getDistance();
			distanceWheel.setMaxDistance(d);
			
			valueView.setText(formatter.formatDistance(d));
		
			double speed = t.getSpeedKmH();
			// The pace text is written only for a finite speed, otherwise the "-" set above stays;
			// the wheel reference is still set from the raw value.
			if(!Double.isInfinite(speed) && !Double.isNaN(speed)){
				String formattedSpeed = formatter.formatPace(speed, "0.00", null);
				speedValueView.setText(formattedSpeed);
			}
			distanceWheel.setBottomText(distanceUnit);
			speedWheel.setProgress(0.f);
			speedWheel.setReferenceValue((float) speed);
			speedWheel.setIndeterminate(false);
			break;
		}
	}
	
	private void bindViews(ViewGroup parentView) {
		
		// Looks up every view once, so the layout passed in must contain all these ids; the
		// formatter fixes the unit strings used for the rest of the session.
		this.context = parentView.getContext();
		this.formatter = new UnitFormatter(this.context);
		currentTraitView = parentView.findViewById(R.id.currentTrait);
		totalTraitsView = parentView.findViewById(R.id.totalTraits);
		traitProgressBar = parentView.findViewById(R.id.traitProgressBar);
		traitProgressBar.setMax(100);
		traitProgressBar.setProgress(0);
		
		workoutIndicator1 = parentView.findViewById(R.id.workoutIndicator1);
		workoutIndicator2 = parentView.findViewById(R.id.workoutIndicator2);
		titleView = parentView.findViewById(R.id.tvTitle);
		
		valueView = parentView.findViewById(R.id.tvValue);
		speedTitleView = parentView.findViewById(R.id.tvSpeedTitle);
		speedValueView = parentView.findViewById(R.id.tvSpeedValue);
		// Formatting in UTC makes a duration in milliseconds read as hours, minutes and seconds,
		// with no local time-zone offset added.
		timeFormat = new SimpleDateFormat("H:mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		GregorianCalendar.getInstance();
		
		distanceWheel = parentView.findViewById(R.id.distanceProgressWheel);
		timeWheel = parentView.findViewById(R.id.timeProgressWheel);
		speedWheel = parentView.findViewById(R.id.speedProgressWheel);
		
		
		// Unit and title strings are upper-cased once here and reused by showTrait and
		// showSummary.
		distanceUnit = formatter.getDistanceUnit().toUpperCase();
		speedUnit = formatter.getPaceOrSpeedPattern().toUpperCase();
		timeTitle = context.getString(R.string.time).toUpperCase();
		
		targetLayout = parentView.findViewById(R.id.layoutTarget);
		
		targetLayout.setOnClickListener(targetClickListener);
		
		
		
		stateListener = new StateListener() {
			@Override
			public void onStateChanged(State newState, State oldState) {
				scheduleStateUpdate();
			}
		};
		
		// Passing true stops the time wheel's timer; updateChronoState then rebases it on the new
		// trait's elapsed time, using the state read before the redraw.
		lapListener = new LapListener() {
			@Override
			public void onLap(int newTraitIndex) {
				State state = chrono.getState();
				updateTrait(newTraitIndex, true);
				updateChronoState(state);
			}
		};
		
		heartRateWidget = parentView.findViewById(R.id.hrStateWidget);
		View headerSpace = parentView.findViewById(R.id.headerSpace);
		// Without Bluetooth LE the heart-rate widget is hidden and a spacer takes its place in the
		// header.
		if (Settings.isBluetoothLeSupported(context)) {
			heartRateWidget.setVisibility(View.VISIBLE);
			headerSpace.setVisibility(View.GONE);
		} else {
			heartRateWidget.setVisibility(View.GONE);
			headerSpace.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void attach(RaceTracker chrono, FragmentActivity activity, Handler scheduler, HeartRateGattManager hrManager) {
		// The handler is kept for every later post, which is why attach has to come before resume
		// and stop.
		this.handler = scheduler;
		
		this.chrono = chrono;
		this.workout = chrono.getWorkout();
		workoutIndicator1.attach(chrono, activity, scheduler);
		workoutIndicator2.attach(chrono, activity, scheduler);
		
		int traitIndex = this.chrono.getTraitIndex();
    	
		// Passing false leaves the time wheel's timer alone, since no lap has just ended.
		updateTrait(traitIndex, false);
		
		// Without a heart-rate manager the widget stays unbound; its visibility was already
		// decided in bindViews.
		if (hrManager != null) {
			heartRateWidget.bind(chrono, hrManager, scheduler);
		}
	}

	private void updateTrait(int traitIndex, boolean showWinnerDialog) {
		// The total shown is the workout size minus one: a workout with 5 entries reads out of 4.
		int tracesT = workout.size() -1;
		int currentTrait = traitIndex + 1;
		
		if(showWinnerDialog){
			timeWheel.stopTimer();
		}				
						
		if(!chrono.isLastTrait()){
			//Normal trait
			showTrait(traitIndex);
		}else{
			//Last trait - show summary
			showSummary(traitIndex);
			// On the last trait the counter is pinned to the total, so the bar reads full.
			currentTrait = tracesT;
		}

		totalTraitsView.setText(String.valueOf(tracesT));
		currentTraitView.setText(String.valueOf(currentTrait));
		
		// Percentage of traits done: with 5 workout entries (total 4) and trait index 1,
		// currentTrait is 2 and the bar is round(200 / 4) = 50.
		int progress = Math.round((100.f * (currentTrait)) / (tracesT) );
		traitProgressBar.setProgress(progress);
	}

	private void showSummary(int traitCount) {
		// Looks at the entry before the given index to decide whether the finished trait was
		// timed, so the index must be at least 1.
		Trait lastTrait = workout.get(traitCount-1);
		
		// After a timed trait the time wheel is disabled and hidden, and the distance wheel comes
		// back for the summary.
		if(lastTrait.getType()==TraitType.TIME){
			//reset wheel
			timeWheel.setEnabled(false);
			timeWheel.setVisibility(View.GONE);
			distanceWheel.setVisibility(View.VISIBLE);
			titleView.setText(timeTitle);
		}else{
			titleView.setText(distanceUnit);
		}
		
		speedTitleView.setText(speedUnit);
		
		distanceWheel.setProgress(0);
		distanceWheel.setBottomText(distanceUnit);
		speedWheel.setText(speedUnit);
		speedWheel.setIndeterminate(true);
		speedWheel.resetText();
		
		
		valueView.setText(TEXT_UNSET);
		speedValueView.setText(TEXT_UNSET);
	}

	/**
	 * Reads distance and trait average speed fresh on every run; the two fields only hold the last
	 * values read.
	 */
	private Runnable progressUpdater = new Runnable() {
		double distance = 0d;
		float speed = 0f;

		@Override
		public void run() {
				int index = chrono.getTraitIndex();
				distance = chrono.getDistance();
				speed = (float) chrono.getTraitAverageSpeed();
				
				// During a normal trait both wheels follow the live values; on the last trait they
				// show text only, while their progress stays at zero.
				if(!chrono.isLastTrait()){
					
					distanceWheel.setDistance(distance);
					distanceWheel.setText(formatter.formatDistance(distance));
					
					// NaN or infinite averages are skipped, so the wheel keeps its previous text
					// and progress.
					if(!Double.isInfinite(speed) && !Double.isNaN(speed)){
						speedWheel.setText(formatter.formatPace(speed, "0.00", null));
						speedWheel.setProgress(speed);
					}
					
				}else{
					
					if(!Double.isInfinite(speed) && !Double.isNaN(speed)){
						speedWheel.setText(formatter.formatPace(speed, "0.00", null));
						speedWheel.setProgress(0);
					}
					
					distanceWheel.setText(formatter.formatDistance(distance));
					distanceWheel.setDistance(0);
				}
		}
	};
	
	private Runnable stateUpdater = new Runnable() {

		@Override
		public void run() {
			State state = chrono.getState();
			updateChronoState(state);
			
			// Only STARTED, STOPPED and FINISHED change the timer; every other state only gets the
			// base time from updateChronoState.
			switch(state){
			case STARTED:
				timeWheel.startTimer();
				break;
			case STOPPED:
				timeWheel.stopTimer();
				break;
			case FINISHED:
				timeWheel.stopTimer();
				break;
			default:
				break;
			}	
		}
		
	};
	
	private View.OnClickListener targetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The trait position is parsed back from the one-based counter text; on the last trait
			// the counter holds the total, so index is replaced with -1 and the activity id stays
			// 0.
			int index = Integer.valueOf(currentTraitView.getText().toString()).intValue()-1;
			long activityId = 0;
			if(!chrono.isLastTrait()){
				
				//Handle wrong traitCount value
				if(index >= workout.size()){
					Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
					return;
				}
				
				activityId = workout.get(index).getLocalActivityId();
			}else{
				index = -1;
			}
			
			// Opens the workout's activity list, passing the session id, the current activity id
			// and its position as extras.
			Intent intent = new Intent(context, WorkoutActivityResolver.getWorkoutActivityClass());
			intent.setAction("com.aldano.everywhererun.racecustom.RaceOfflineCustomCreateWorkoutWithDynamicListView.ACTION_SHOW_ACTIVITIES_DURING_WORKOUT");
			intent.putExtra("KEY_SESSION_ID", workout.getLocalSessionId());
			intent.putExtra("com.aldano.everywhererun.racecustom.RaceOfflineCustomCreateWorkoutWithDynamicListView.KEY_CURRENT_WORKOUT_ACTIVITY_ID", activityId);
			intent.putExtra("com.aldano.everywhererun.racecustom.KEY_CURRENT_WORKOUT_ACTIVITY_POSITION", index);
			
			context.startActivity(intent);
		}
	};

	/*
	 * Common action for 2 handlers
	 */
	private void updateChronoState(State state) {
		// In INIT the timer has no start point yet. Otherwise base = now minus the trait's elapsed
		// time, i.e. the realtime at which the trait began: now 100000 ms with 30000 ms elapsed
		// gives base 70000.
		if(state!=State.INIT){
			long time_delta = SystemClock.elapsedRealtime() - chrono.getTraitElapsedMillis();
			timeWheel.setBaseTime(time_delta);
		}
	}

	private void applyTraitVisibility(TraitType ttype) {
		// Only a TIME trait swaps the distance wheel for the time wheel; the speed wheel is shown
		// in every case.
		this.speedWheel.setVisibility(View.VISIBLE);
		switch(ttype){
		case DISTANCE:
			distanceWheel.setVisibility(View.VISIBLE);
			timeWheel.setVisibility(View.GONE);
			break;
		case TIME:
			distanceWheel.setVisibility(View.GONE);
			timeWheel.setVisibility(View.VISIBLE);
			break;
		default:
			distanceWheel.setVisibility(View.VISIBLE);
			timeWheel.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void stop() {
		// stop leaves the listeners registered and triggers one last refresh of the indicators,
		// the wheels and the heart-rate widget, so the final values stay on screen.
		this.workoutIndicator1.requestUpdate();
		this.workoutIndicator2.requestUpdate();

		scheduleProgressUpdate();
		heartRateWidget.refresh();
	}
}
