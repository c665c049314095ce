/*
 * Lets the user pick one workout data type from a list and hands the choice to a listener.
 * buildInfoList makes the list of string resource ids: trait items appear only for non-free
 * workouts, and heart rate only when Bluetooth LE is supported. InfoAdapter turns each id into row
 * text and fills the distance unit into the current-km labels. On a click, the id is mapped
 * through infoTypes to a WorkoutInfoType, that type's index goes to the listener, and the fragment
 * pops itself off the back stack. onAttach must run before onStart and any click, because
 * setHeader and popBackStack read activity.
 */
package com.aldano.everywhererun.racegraphics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.UnitFormatter;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectWorkoutInfoFragment extends ListFragment {
	private OnInfoSelectedListener listener;
	private FragmentActivity activity;
	private Context context;
	/**
	 * Maps each list item's string resource id to the data type it stands for. It is filled in
	 * populateInfoTypes and read in onListItemClick, so every id that buildInfoList can add needs
	 * an entry here, or the lookup returns null.
	 */
	private HashMap<Integer, AbstractSelectWorkoutInfoWidget.WorkoutInfoType> infoTypes;
	/**
	 * Upper-cased distance unit, set in onActivityCreated and read by InfoAdapter.getView when it
	 * formats the current-km labels.
	 */
	private String unitName;
	private ListAdapter listAdapter;
	public static final String TAG = SelectWorkoutInfoFragment.class.getSimpleName();

	/**
	 * Stores the free-workout flag in the arguments bundle under the same key that
	 * onActivityCreated reads back, so the two key strings must stay identical.
	 */
	public static SelectWorkoutInfoFragment newInstance(boolean isAFreeWorkout) {
		SelectWorkoutInfoFragment fragment = new SelectWorkoutInfoFragment();
		Bundle args = new Bundle();
		args.putBoolean("KEY_PARAM_IS_A_FREE_WORKOUT", isAFreeWorkout);
		fragment.setArguments(args);
		return fragment;
	}

	/** pops this fragment from the backstack. */
	private void popBackStack() {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() != 0) {
			fragmentManager.popBackStack();
		}
	}

	private void populateInfoTypes() {
		// A fresh map is built on each call, so running onActivityCreated again replaces the old
		// entries rather than adding to them.
		infoTypes = new HashMap<Integer, AbstractSelectWorkoutInfoWidget.WorkoutInfoType>();

		infoTypes.put(R.string.current_km_time_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.CURRENT_KM_TIME);
		infoTypes.put(R.string.current_km_distance_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.CURRENT_KM_DISTANCE);
		infoTypes.put(R.string.current_km_avg_pace_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.CURRENT_KM_AVG_PACE);
		infoTypes.put(R.string.current_km_avg_speed_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.CURRENT_KM_AVG_SPEED);
		infoTypes.put(R.string.instant_pace_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.INSTANT_PACE);
		infoTypes.put(R.string.instant_speed_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.INSTANT_SPEED);

		infoTypes.put(R.string.total_workout_time_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TOTAL_TIME);
		infoTypes.put(R.string.total_workout_distance_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TOTAL_DISTANCE);
		infoTypes.put(R.string.total_workout_pace_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TOTAL_AVG_PACE);
		infoTypes.put(R.string.total_workout_speed_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TOTAL_AVG_SPEED);

		infoTypes.put(R.string.trait_time_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TRAIT_TIME);
		infoTypes.put(R.string.trait_distance_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TRAIT_DISTANCE);
		infoTypes.put(R.string.trait_pace_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TRAIT_AVG_PACE);
		infoTypes.put(R.string.trait_speed_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TRAIT_AVG_SPEED);

		infoTypes.put(R.string.total_calories_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.TOTAL_CALORIES);
		infoTypes.put(R.string.instant_heart_rate_list_item, AbstractSelectWorkoutInfoWidget.WorkoutInfoType.INSTANT_HEART_RATE);
	}

	private void setHeader() {
		// The header is looked up in the activity's layout, not in this fragment's own view.
		// Because onStart calls this, the title and back-button listener are set again each time
		// the fragment starts.
		HeaderBasic header = activity.findViewById(R.id.headerWorkoutDataTypeList);
		header.setTitle(getString(R.string.select_data_type));
		header.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBackStack();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Assumes the fragment was made through newInstance; without arguments, getArguments
		// returns null and this line throws.
		boolean isAFreeWorkout = getArguments().getBoolean("KEY_PARAM_IS_A_FREE_WORKOUT");
		context = getActivity();
		// context must be assigned before this call, because buildInfoList passes it to the
		// Bluetooth LE check.
		List<Integer> infoList = buildInfoList(isAFreeWorkout);

		populateInfoTypes();
		unitName = UnitFormatter.getDistanceUnit(context).toUpperCase();

		// The resource id 0 is accepted because getView inflates its own row layout instead of
		// relying on the adapter's default.
		listAdapter = new InfoAdapter(context, 0, infoList);
		setListAdapter(listAdapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.workout_select_info_list, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// List items are boxed string resource ids; the unboxed id is the key for the infoTypes
		// lookup.
		int workoutDataTypeString = (Integer) l.getItemAtPosition(position);

		// The listener is optional; if none is set, the click still closes the list through
		// popBackStack.
		if (listener != null) {
			// The listener gets an int position from WorkoutInfoType.indexOf, not the enum value
			// itself.
			listener.onInfoSelected(AbstractSelectWorkoutInfoWidget.WorkoutInfoType.indexOf(infoTypes.get(workoutDataTypeString)));
		}
		popBackStack();
	}

	@Override
	public void onStart() {
		super.onStart();
		setHeader();
	}

	/** builds the list of workout data types for display.
	 * 
	 * @param isAFreeWorkout - {@code true} if this is a free run
	 * @return the string resource ids of the selectable workout data types
	 */
	private List<Integer> buildInfoList(boolean isAFreeWorkout) {
		List<Integer> infoList = new ArrayList<Integer>();

		infoList.add(R.string.current_km_time_list_item);
		infoList.add(R.string.current_km_distance_list_item);
		infoList.add(R.string.current_km_avg_pace_list_item);
		infoList.add(R.string.current_km_avg_speed_list_item);
		infoList.add(R.string.instant_pace_list_item);
		infoList.add(R.string.instant_speed_list_item);

		infoList.add(R.string.total_workout_time_list_item);
		infoList.add(R.string.total_workout_distance_list_item);
		infoList.add(R.string.total_workout_pace_list_item);
		infoList.add(R.string.total_workout_speed_list_item);

		// The four trait items are skipped for free workouts, so those lists are four entries
		// shorter and their positions differ from a regular workout's.
		if (!isAFreeWorkout) {
			infoList.add(R.string.trait_time_list_item);
			infoList.add(R.string.trait_distance_list_item);
			infoList.add(R.string.trait_pace_list_item);
			infoList.add(R.string.trait_speed_list_item);
		}

		infoList.add(R.string.total_calories_list_item);

		// Heart rate is listed last, and only when the device supports Bluetooth LE.
		if (Settings.isBluetoothLeSupported(context)) {
			infoList.add(R.string.instant_heart_rate_list_item);
		}
		return infoList;
	}

	/** sets the OnInfoSelectedListener. */
	public void setListener(OnInfoSelectedListener listener) {
		this.listener = listener;
	}

	/** The interface for listening to a type of workout data being selected. */	
	public interface OnInfoSelectedListener {
		/** called on info selected.
		 * 
		 * @param selection - the workout data type selected
		 */
		public void onInfoSelected(int selection);
	}

	/**
	 * A non-static inner class, so getView can use the fragment's getString and its unitName field
	 * directly.
	 */
	class InfoAdapter extends ArrayAdapter<Integer> {
		private Context context;

		public InfoAdapter(Context context, int textViewResourceId, List<Integer> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView;

			// A recycled row is reused when the list passes one in; a new row is inflated only
			// when convertView is null.
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.workout_select_info_row, parent, false);
			}
			else {
				rowView = convertView;
			}
			TextView textView = rowView.findViewById(R.id.item);
			int selectString = (Integer) getItem(position);
			String text = getString(selectString);

			// Only the four current-km labels go through String.format with unitName, so only
			// those strings should hold a format placeholder. A stray placeholder in any other
			// label would appear as literal text, and a missing one in these four would leave the
			// unit out.
			if (selectString == R.string.current_km_time_list_item 
					|| selectString == R.string.current_km_distance_list_item 
					|| selectString == R.string.current_km_avg_pace_list_item
					|| selectString == R.string.current_km_avg_speed_list_item) {
				text = String.format(text, unitName);
			}
			textView.setText(text);
			return rowView;
		}
	}
}
