/*
 * Binds the set-target form (distance, speed and pace, and time widgets, three toggles and a
 * running/walking choice) to a WorkoutStateMachine. Toggle changes go to the machine as actions,
 * and its state-change callback runs applyState, which shows or hides widgets and fills them from
 * the stored targets. Targets are held in km, km/h and ms, and each widget read or write converts
 * to or from the distance unit chosen in Settings. applyTrait loads a preset by setting targets
 * and checking toggles. buildTrait reads the state and widget values back into a Trait, or returns
 * null when the choice is incomplete or a value is zero.
 */
package com.aldano.everywhererun.settarget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.StateMachine;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.WorkoutStateMachine;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.numberwidgets.NumberWidget;
import com.aldano.numberwidgets.PaceWidget;
import com.aldano.numberwidgets.TimeWidget;


import java.security.InvalidParameterException;

public class TargetPanel {

	/**
	 * Created in the constructor; its state decides what applyState shows and what buildTrait
	 * accepts.
	 */
	private WorkoutStateMachine raceModel;
	private Context context;
	
	private NumberWidget distanceWidget;
	private NumberWidget speedWidget;
	private PaceWidget paceWidget;
	private TimeWidget timeWidget;
	private TextView speedHeader;
	private TextView distanceHeader;
	private RadioButton runningButton;
	
	// Check box for user inputs
	private ToggleButton distanceToggle;
	private ToggleButton speedToggle;
	private ToggleButton timeToggle;
	
	// The ideal final values - not necessarily ever actually achieved.
	private double speedTarget; // kmph always
	/**
	 * Together with speedTarget, these are assigned only in applyTrait and read by applyState when
	 * a state showing that quantity is entered, so they stay 0 until a preset is applied.
	 */
	private double distanceTarget; // km always
	private long timeTarget; 	// ms always
	
	/**
	 * Copies of the widget values in storage units (km/h, km, ms), filled by saveValues and
	 * written back by restoreValues; restoring before any save writes zeros.
	 */
	private double savedSpeed;
	private double savedDistance;
	private long savedTime;
	
	private StateMachine.Listener stateListener = new StateMachine.Listener() {
		@Override
		public void onStateChanged(StateMachine.State newState, StateMachine.State prevState) {
			TargetPanel.this.onStateChanged(newState, prevState);
		}
	};
	
	// This listener has to check the selected toggle IDs and act upon the logic.
	private final CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
		
		// Fires on both check and uncheck and sends the same action either way, so the machine
		// alone decides the resulting state; an action it rejects with IllegalArgumentException
		// only produces a short toast.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			if (id == R.id.toggleButtonDistance) {
				try {
					raceModel.handleEvent(WorkoutStateMachine.Action.DISTANCE);
				} catch (IllegalArgumentException e) {
					Toast.makeText(context, "Non permesso", Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.toggleButtonSpeed) {
				try {
					raceModel.handleEvent(WorkoutStateMachine.Action.SPEED);
				} catch (IllegalArgumentException e) {
					Toast.makeText(context, "Non permesso", Toast.LENGTH_SHORT).show();
				}
			} else if (id == R.id.toggleButtonTime) {
				try {
					raceModel.handleEvent(WorkoutStateMachine.Action.TIME);
				} catch (IllegalArgumentException e) {
					Toast.makeText(context, "Non permesso", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	public TargetPanel(ViewGroup root) {
		// Sets up events and references to views of interest.
		context= root.getContext();
		distanceWidget= root.findViewById(R.id.numberWidgetDistance);
		speedWidget= root.findViewById(R.id.numberWidgetSpeed);
		paceWidget = root.findViewById(R.id.paceWidget);
		timeWidget= root.findViewById(R.id.timeWidget);
		speedHeader= root.findViewById(R.id.speedHeader);
		distanceHeader = root.findViewById(R.id.distanceHeader);
		distanceToggle = root.findViewById(R.id.toggleButtonDistance);
		speedToggle= root.findViewById(R.id.toggleButtonSpeed);	
		timeToggle	= root.findViewById(R.id.toggleButtonTime);
		distanceToggle.setOnCheckedChangeListener(toggleListener);
		speedToggle.setOnCheckedChangeListener(toggleListener);
		timeToggle.setOnCheckedChangeListener(toggleListener);
		
		RadioButton walkingButton= root.findViewById(R.id.walking_label);
		runningButton= root.findViewById(R.id.running_label);
		// Preselecting running makes getGait return RUNNING until the user picks walking.
		runningButton.setChecked(true);
		
		raceModel = new WorkoutStateMachine();
		// The listener is added before RESET so the state reached by the reset goes through
		// applyState, giving the widgets their first visibility and zero values.
		raceModel.addListener(stateListener);
		raceModel.handleEvent(WorkoutStateMachine.Action.RESET);
		
	}

	/**
	 * Returns the distance widget value in km. In MILES mode the value goes through milesToMeters
	 * and is divided by 1000, so 3 miles becomes milesToMeters(3)/1000 km. Any distance unit other
	 * than KM or MILES throws InvalidParameterException.
	 */
	private Double getDistanceKm() {
		Double distance= distanceWidget.stopRepeat();
		if (Settings.getDistanceUnit(context).equals("KM")) {
			return distance; // in KM, as workout code expects.
		} else if (Settings.getDistanceUnit(context).equals("MILES")) {
			// to Meters to KM
			return app.units.UnitFormatter.milesToMeters(distance) / 1000.0;
		} else {
			throw new InvalidParameterException();
		}
	}
	
	/**
	 * Reads the pace widget (already as km/h through getSpeedKmh) or the speed widget, depending
	 * on the speed unit; an unknown speed unit leaves 0.0. The value then gets the same
	 * miles-to-km conversion as distance, so 6 mph becomes milesToMeters(6)/1000 km/h.
	 */
	private Double getPaceOrSpeed() {
		Double value = 0.0;
		if(Settings.getSpeedUnit(context).equals("PACE"))
		{
			value = paceWidget.getSpeedKmh();
		}
		else if(Settings.getSpeedUnit(context).equals("SPEED"))
		{
			value = speedWidget.stopRepeat();
		}
		if (Settings.getDistanceUnit(context).equals("KM")) {
			return value; // in KM, as workout code expects.
		} else if (Settings.getDistanceUnit(context).equals("MILES")) {
			// to Meters to KM
			return app.units.UnitFormatter.milesToMeters(value) / 1000.0;
		} else {
			throw new InvalidParameterException();
		}
	}
	
	private long getTime() {
		return timeWidget.stopRepeat();
	}
	
	private Trait.TraitLabel getGait()
	{
		return runningButton.isChecked()? Trait.TraitLabel.RUNNING : Trait.TraitLabel.WALKING;
	}
	
	/**
	 * Goes through the converting setters, so if the distance unit changed in Settings between
	 * save and restore, the same physical values are shown in the new unit.
	 */
	public void restoreValues() {
		setPaceOrSpeed(savedSpeed);
		setDistance(savedDistance);
		setTime(savedTime);
	}
	
	/**
	 * Can throw InvalidParameterException, like getDistanceKm and getPaceOrSpeed, when the
	 * distance unit is neither KM nor MILES.
	 */
	public void saveValues(){
		savedSpeed = getPaceOrSpeed();
		savedDistance = getDistanceKm();
		savedTime =getTime();
	}
	
	/**
	 * Takes km/h; MILES mode multiplies by 1000 and converts meters to miles, so 10 km/h becomes
	 * metersToMiles(10000) mph, and an unknown unit writes 0.0. Both speed and pace widgets get
	 * the value, so whichever one is visible shows it.
	 */
	private void setPaceOrSpeed(Double pace) {
		Double value = 0.0;
		if (Settings.getDistanceUnit(context).equals("KM")) {
			// as workout code expects.
			value = pace;
		} else if (Settings.getDistanceUnit(context).equals("MILES")) {
			// to miles per hr
			value = app.units.UnitFormatter.metersToMiles(pace * 1000);
		}
		speedWidget.setValue(value);
		paceWidget.setSpeed(value);
	}
	
	/**
	 * Applies the new state to the widgets.
	 */
	private void onStateChanged(StateMachine.State newState, StateMachine.State prevState) {
		applyState(newState);
	}
	
	/**
	 * The cast assumes the machine reports only WorkoutStateMachine.State values. Single-quantity
	 * states zero the other two fields, while two-quantity states leave the third field as it is.
	 */
	private void applyState(StateMachine.State state) {
		switch (((WorkoutStateMachine.State) state)) {
		case INIT:
			distanceWidget.hide();
			speedWidget.hide();
			paceWidget.hide();
			timeWidget.hide();
			setPaceOrSpeed(0.0);
			setDistance(0.0);
			setTime(0);
			break;
			
		case SPEED:
			distanceWidget.hide();
			speedWidget.show();
			paceWidget.show();
			timeWidget.hide();
			setPaceOrSpeed(speedTarget);
			setDistance(0.0);
			setTime(0);
			break;
			
		case DISTANCE:
			distanceWidget.show();
			speedWidget.hide();
			paceWidget.hide();
			timeWidget.hide();
			setPaceOrSpeed(0.0);
			setDistance(distanceTarget);
			setTime(0);
			break;
			
		case TIME:
			distanceWidget.hide();
			speedWidget.hide();
			paceWidget.hide();
			timeWidget.show();
			setPaceOrSpeed(0.0);
			setDistance(0.0);
			setTime(timeTarget);
			break;
		case DISTANCE_TIME:
			distanceWidget.show();
			speedWidget.hide();
			paceWidget.hide();
			timeWidget.show();
			setDistance(distanceTarget);
			setTime(timeTarget);
			break;
		case  SPEED_DISTANCE:
			distanceWidget.show();
			speedWidget.show();
			paceWidget.show();
			timeWidget.hide();
			setPaceOrSpeed(speedTarget);
			setDistance(distanceTarget);
			break;
		case SPEED_TIME:
			distanceWidget.hide();
			speedWidget.show();
			paceWidget.show();
			timeWidget.show();
			setPaceOrSpeed(speedTarget);
			setTime(timeTarget);
			break;
		// With all three selected, buildTrait returns null, so every widget is hidden and zeroed;
		// control then falls through to the default break.
		case  SPEED_DISTANCE_TIME:
			distanceWidget.hide();
			speedWidget.hide();
			paceWidget.hide();
			timeWidget.hide();
			setPaceOrSpeed(0.0);
			setDistance(0.0);
			setTime(0);
		default:
			break;
		}
	}
	
	/**
	 * Chooses the speed or pace widget and rewrites both headers from Settings. For a speed unit
	 * that is neither PACE nor SPEED, neither branch runs, so widget visibility and the speed
	 * header are left as they were.
	 */
	public void updateLabels() { 
		if(Settings.getSpeedUnit(context).equals("PACE"))
		{
			speedWidget.setVisibility(View.GONE);
			paceWidget.setVisibility(View.VISIBLE);
		}
		else if(Settings.getSpeedUnit(context).equals("SPEED"))
		{
			speedWidget.setVisibility(View.VISIBLE);
			paceWidget.setVisibility(View.GONE);
		}
		String unit = UnitFormatter.getDistanceUnit(context);
		distanceHeader.setText(context.getString(R.string.st_header_distance, unit));
		if(Settings.getSpeedUnit(context).equals("PACE"))
		{
			speedHeader.setText(context.getString(R.string.st_header_pace, UnitFormatter.getDistanceUnit(context)));
		}
		else if(Settings.getSpeedUnit(context).equals("SPEED"))
		{
			String pattern = UnitFormatter.getPaceOrSpeedPattern(context);
			speedHeader.setText(context.getString(R.string.st_header_speed, pattern));
		}
	}
	
	/**
	 * Takes km; MILES mode converts through meters, so 5 km becomes metersToMiles(5000) miles, and
	 * an unknown unit writes 0.0.
	 */
	private void setDistance(Double distanceKm) {
		Double distance = 0.0;
		if (Settings.getDistanceUnit(context).equals("KM")) {
			// as workout code expects.
			distance = distanceKm;
		} else if (Settings.getDistanceUnit(context).equals("MILES")) {
			// to miles
			distance = app.units.UnitFormatter.metersToMiles(distanceKm * 1000);
		}
		distanceWidget.setValue(distance);
	}

	private void setTime(long millis) {
		timeWidget.setTime(millis);
	}
	
	/**
	 * Each target is assigned before its toggle is checked, because checking fires toggleListener,
	 * the machine changes state and applyState reads the target. setChecked notifies only when the
	 * checked state changes, so a toggle that is already checked sends no action. Preset types
	 * missing from the switch change nothing.
	 */
	public void applyTrait(Trait preset) {
		// Trait distance is in meters, so 10000 becomes 10.0 km.
		double distance = preset.getDistance() / 1000.0; // meter to km
		double speed = preset.getSpeedKmH();		   // kmph always, set speed to speedwidget
		long time = preset.getTime();
		
		switch (preset.getType()) {
		case DISTANCE_TIME:
			distanceTarget = distance;
			distanceToggle.setChecked(true);
			timeTarget = time;
			timeToggle.setChecked(true);
			break;
		case DISTANCE_SPEED:
			distanceTarget = distance;
			distanceToggle.setChecked(true);
			speedTarget = speed;
			speedToggle.setChecked(true);
			break;
		case DISTANCE:
			distanceTarget = distance;
			distanceToggle.setChecked(true);
			break;
		case TIME_SPEED:
			timeTarget = time;
			timeToggle.setChecked(true);
			speedTarget = speed;
			speedToggle.setChecked(true);
			break;
		case TIME:
			timeTarget = time;
			timeToggle.setChecked(true);
			break;
		}
	}
	
	/**
	 * Builds a Trait with distance in meters, speed in km/h and time in ms, labelled with the
	 * current gait. Returns null for states without distance or time and whenever a required value
	 * reads 0.
	 */
	public Trait buildTrait() {
		Trait.TraitType type = null;
		double distance = 0; // meters
		double speed = 0; // km/h
		long time = 0; // ms
		switch ((WorkoutStateMachine.State) raceModel.getState()) {
			case INIT:
			case SPEED:
			case SPEED_DISTANCE_TIME:
				return null; // not legal to proceed without either one of these set.
			case DISTANCE:
				// Catch the case where the distance chosen was 0 (not allowed) returning null.
				if (getDistanceKm() == 0) {
					return null;
				}
				type = Trait.TraitType.DISTANCE;
				//Distance always stored at meter level, hence the conversion
				distance = app.units.UnitFormatter.roundTo(getDistanceKm() * 1000.0,3);
			break;
			case TIME:
				if (getTime() == 0) {
					return null;
				}
				type = Trait.TraitType.TIME;
				time = getTime();
			break;
			case DISTANCE_TIME:
				// Each getter re-reads its widget, so the zero check and the stored value come
				// from separate calls.
				if (getDistanceKm() == 0 || getTime() == 0) {
					return null;
				}
				type = Trait.TraitType.DISTANCE_TIME;
				distance = app.units.UnitFormatter.roundTo(getDistanceKm() * 1000.0,3);
				time = getTime();
			break;
			case SPEED_DISTANCE:
				if (getDistanceKm() == 0 || getPaceOrSpeed() == 0) {
					return null;
				}
				type = Trait.TraitType.DISTANCE_SPEED;
				distance = app.units.UnitFormatter.roundTo(getDistanceKm() * 1000.0,3);
				// Speed goes through roundTo with 3, the same as distance, whose km value is first
				// scaled to meters, so 5.0 km gives roundTo(5000.0, 3).
				speed = app.units.UnitFormatter.roundTo(getPaceOrSpeed(),3);
			break;
			case SPEED_TIME:
				if (getPaceOrSpeed() == 0 || getTime() == 0) {
					return null;
				}
				type = Trait.TraitType.TIME_SPEED;
				time = getTime();
				speed = app.units.UnitFormatter.roundTo(getPaceOrSpeed(),3);
			break;
			default:
				return null;
		}
		
		// type is always set here, because every other path has already returned.
		Trait trait = new Trait(type, Double.valueOf(distance), Double.valueOf(speed), Long.valueOf(time));
		// Gait comes from the radio button at build time, not from any preset passed to
		// applyTrait.
		trait.setLabel(getGait());
		return trait;
	}
}
