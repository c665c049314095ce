/*
 * Shows a two-row list offering a weekly workout plan or a simple workout. Picking a row first
 * stores a new offline custom plan of that type in the database, then opens the activity that
 * WorkoutActivityResolver gives for that type, passing the new plan id and a new-plan flag, and
 * closes this menu. Tapping the outer layout closes the menu without creating anything.
 */
package com.aldano.everywhererun.guidedworkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitListActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.racecustom.WorkoutActivityResolver;

/**
 * Displays options to add a new workout plan
 */
public class MenuAddNewWorkoutplanActivity extends U4fitListActivity {

	/**
	 * Inserts a plan named after its type and returns its database id. If opening or inserting
	 * throws, the stack trace is printed and the initial 0 is returned. The adapter is closed in
	 * either case.
	 */
	private long createWorkoutPlan(boolean isWeeklyPlan) {
		long wPlanId = 0;
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			WorkoutPlan.Type wPlanType = WorkoutPlan.Type.PLAN;
			String wPlanName = getString(R.string.week_workout1);
			// The defaults describe a weekly plan, and a simple workout replaces both the type and
			// the name, so the two always match.
			if (!isWeeklyPlan) {
				wPlanType = WorkoutPlan.Type.SIMPLE_WORKOUT;
				wPlanName = getString(R.string.simple_workout1);
			}

			wPlanId = dbAdapter.createOfflineCustomWorkoutPlan(isWeeklyPlan, wPlanType, wPlanName, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbAdapter.close();
		}
		return wPlanId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_add_new_plan);

		RelativeLayout mainLayout = findViewById(R.id.mainAddNewPlanLayout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Row order matters: onListItemClick treats position 0 as the weekly plan and any other
		// position as a simple workout.
		String[] workoutNames = new String[]{getString(R.string.week_workout1), getString(R.string.simple_workout1)};
		setListAdapter(new PlanTypeAdapter(this, workoutNames));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// For example, tapping row 1 sets this to false, so a SIMPLE_WORKOUT plan is created and
		// the simple-workout activity is opened.
		boolean isWeeklyPlan = true;
		if (position != 0) {
			isWeeklyPlan = false;
		}

		// The plan row is stored before the next activity starts, so its id can be sent in
		// KEY_WORKOUT_PLAN_ID.
		long wPlanId = createWorkoutPlan(isWeeklyPlan);

		if (isWeeklyPlan) {
			Intent intent = new Intent(this, WorkoutActivityResolver.getWorkoutPlanActivityClass());
			intent.setAction("ActionWeeklyWorkout");
			intent.putExtra("KEY_WORKOUT_PLAN_ID", wPlanId);
			intent.putExtra("KEY_NEW_PLAN", true);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WorkoutActivityResolver.getWorkoutActivityClass());
			intent.setAction("ActionSimpleWorkout");
			intent.putExtra("KEY_NEW_PLAN", true);
			intent.putExtra("KEY_WORKOUT_PLAN_ID", wPlanId);
			startActivity(intent);
		}

		// Finishing here takes the menu off the back stack, so pressing back in the opened
		// activity does not return to this menu.
		finish();
	}

	/**
	 * Adapter over a fixed array of names in which each row's id equals its position.
	 */
	private class PlanTypeAdapter extends BaseAdapter {
		private String[] workoutNames;

		public PlanTypeAdapter(Context context, String[] workoutNames) {
			this.workoutNames = workoutNames;
		}

		@Override
		public int getCount() {
			return workoutNames.length;
		}

		@Override
		public Object getItem(int position) {
			return workoutNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflate only when initially created
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.gw_menu_row, null);
			}

			// The text is set on every call because a recycled row still shows its previous name.
			TextView text = convertView.findViewById(R.id.menuText);
			text.setText(workoutNames[position]);
			return convertView;
		}
	}
}
