/*
 * Builds one tab for each category name the SchemeModel reports, and shows one SchemeListFragment
 * at a time for the selected category in a shared container. The activity registers itself as the
 * model's category listener. Each category the model delivers to onCategoryChanged is forwarded to
 * the fragment tagged with that category's name, which rebuilds its flat list of rows. The current
 * tab is kept in categoryName, and every click handler passes it back to the model with a type
 * index and an item index to find, open, delete, duplicate or hide a plan. Chat links arrive as an
 * intent action that carries a plan's external id.
 */
package com.aldano.everywhererun.guidedworkout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.racecustom.WorkoutActivityResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's workout plans by category (own, received, bought): one tab a category, each plan
 * opens in its editor; own plans can be added, and plans deleted, duplicated or hidden.
 */
public class GuidedWorkout extends U4fitActivity implements SchemeModel.CategoryListener {

	/**
	 * Holds the category name both in the launch intent and in the fragment's arguments.
	 */
	private static final String KEY_CATEGORY = "KEY_CATEGORY";
	/**
	 * This action marks a launch from a chat link; the plan's external id then comes in the extra
	 * below.
	 */
	private static final String ACTION_INVOKED_FROM_CHAT_URL = "ACTION_INVOKED_FROM_CHAT_URL";
	private static final String INTENT_EXTRA_KEY_PLAN_EXTERNAL_ID = "INTENT_EXTRA_KEY_PLAN_EXTERNAL_ID";

	private SchemeModel model;
	/**
	 * Name of the tab on screen. It is set by showCategory, and before the first tab is shown it
	 * can also be set by openPlanByExternalId.
	 */
	private String categoryName;
	private LinearLayout tabs;

	/**
	 * Starting an activity from a context that is not an activity requires FLAG_ACTIVITY_NEW_TASK,
	 * so the flag is added only in that case.
	 */
	public static void launch(WorkoutPlan.Category category, Context context) {
		Intent intent = new Intent(context, GuidedWorkout.class);
		intent.putExtra(KEY_CATEGORY, category.getCategory());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guided_workout);
		model = new SchemeModel(this);
		// The listener is registered before showCategory first runs, so it is already in place for
		// the first refresh.
		model.setListener(this);

		HeaderBasic header = findViewById(R.id.header);
		header.setTitle(getString(R.string.plans_guided_workout_title));
		header.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A missing or unknown category opens the own plans; for example EVENT maps to the
		// received tab.
		categoryName = tabCategory(getIntent().getStringExtra(KEY_CATEGORY));
		if (ACTION_INVOKED_FROM_CHAT_URL.equals(getIntent().getAction())) {
			// This runs before the tabs exist. If the plan is found, it overwrites categoryName
			// with the plan's tab and starts its editor, and the showCategory call below then
			// selects that tab.
			openPlanByExternalId(getIntent().getLongExtra(INTENT_EXTRA_KEY_PLAN_EXTERNAL_ID, 0));
		}

		tabs = findViewById(R.id.gwTabs);
		for (final String name : model.getCategoryNames()) {
			TextView tab = (TextView) getLayoutInflater().inflate(R.layout.gw_tab, tabs, false);
			tab.setText(categoryLabel(name));
			// The tag holds the raw category name, which showCategory compares against to mark the
			// selected tab.
			tab.setTag(name);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCategory(name);
				}
			});
			tabs.addView(tab);
		}
		showCategory(categoryName);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Plans may have been changed in the editors meanwhile.
		showCategory(categoryName);
	}

	SchemeModel getModel() {
		return model;
	}

	/**
	 * Event plans are listed among the received ones; categories without a tab open the own plans.
	 */
	private static String tabCategory(String category) {
		if (WorkoutPlan.Category.RECEIVED.getCategory().equals(category) || WorkoutPlan.Category.EVENT.getCategory().equals(category)) {
			return WorkoutPlan.Category.RECEIVED.getCategory();
		}
		if (WorkoutPlan.Category.BOUGHT.getCategory().equals(category)) {
			return category;
		}
		return WorkoutPlan.Category.MINE.getCategory();
	}

	private String categoryLabel(String name) {
		if (WorkoutPlan.Category.RECEIVED.getCategory().equals(name)) {
			return getString(R.string.plans_category_received);
		} else if (WorkoutPlan.Category.BOUGHT.getCategory().equals(name)) {
			return getString(R.string.plans_category_bought);
		}
		return getString(R.string.plans_category_mine);
	}

	/**
	 * The steps run in a fixed order: highlight the tab, refresh the model, then create a fragment
	 * only if none is tagged with this name. commitNow is synchronous, so by the time
	 * reloadCategory pushes data the new fragment is already findable by tag in onCategoryChanged.
	 * Reselecting the current tab keeps its fragment, while replace removes the fragment of any
	 * other tab.
	 */
	private void showCategory(String name) {
		categoryName = name;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			tab.setSelected(name.equals(tab.getTag()));
		}
		// The received tab has its own refresh in the model; every other name goes through the
		// generic one.
		if (WorkoutPlan.Category.RECEIVED.getCategory().equals(name)) {
			model.refreshReceivedCategory();
		} else {
			model.refreshCategory(name);
		}
		if (getSupportFragmentManager().findFragmentByTag(name) == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.gwCategoryContainer, SchemeListFragment.newInstance(name), name)
					.commitNow();
		}
		model.reloadCategory(name);
		setHeaderButtons();
	}

	/**
	 * All buttons are cleared on every tab switch, so only the own-plans tab ends up with the add
	 * button.
	 */
	private void setHeaderButtons() {
		HeaderBasic header = findViewById(R.id.header);
		header.removeAllButtons();
		if (WorkoutPlan.Category.MINE.getCategory().equals(categoryName)) {
			header.addImageButton(this, R.drawable.header_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(GuidedWorkout.this, MenuAddNewWorkoutplanActivity.class));
				}
			});
		}
	}

	@Override
	public void onCategoryChanged(SchemeCategory updatedCategory) {
		// A category whose fragment is not currently present under that tag is ignored. A fragment
		// created later reads the category from the model itself in onCreateView.
		CategoryFragment fragment = (CategoryFragment) getSupportFragmentManager().findFragmentByTag(updatedCategory.getName());
		if (fragment != null) {
			fragment.onCategoryChanged(updatedCategory);
		}
	}

	/**
	 * Weekly plans open in the plan activity with the weekly action, and all others in the workout
	 * activity; both receive the local plan id under KEY_WORKOUT_PLAN_ID.
	 */
	private void openPlan(long planId, boolean weekly) {
		Intent intent;
		if (weekly) {
			intent = new Intent(this, WorkoutActivityResolver.getWorkoutPlanActivityClass());
			intent.setAction("ActionWeeklyWorkout");
		} else {
			intent = new Intent(this, WorkoutActivityResolver.getWorkoutActivityClass());
			intent.setAction("ActionSimpleWorkout");
		}
		intent.putExtra("KEY_WORKOUT_PLAN_ID", planId);
		startActivity(intent);
	}

	/**
	 * A plan named by a chat link opens when it is stored here already; else only its tab shows.
	 */
	private void openPlanByExternalId(long externalId) {
		// A fresh adapter is opened for this lookup and closed in finally, so it is closed even
		// when the lookup throws. Any exception is only printed, and the screen then opens on the
		// tab taken from the intent.
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			WorkoutPlan plan = dbAdapter.getWorkoutPlanByExternalId(externalId);
			// Only a stored plan with a positive local id opens; PLAN-type plans are sent to the
			// weekly editor.
			if (plan != null && plan.getWplan_id() > 0) {
				categoryName = tabCategory(plan.getWplan_category().getCategory());
				openPlan(plan.getWplan_id(), plan.getWplan_type() == WorkoutPlan.Type.PLAN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbAdapter.close();
		}
	}

	/**
	 * The two indexes come from a fragment row; a plan id of 0 or below opens nothing.
	 */
	private void onItemClicked(int typeIndex, int itemIndex) {
		long planId = model.getWorkoutPlanId(categoryName, typeIndex, itemIndex);
		if (planId > 0) {
			openPlan(planId, model.isWeeklyItem(categoryName, typeIndex, itemIndex));
		}
	}

	/**
	 * The choices depend on the item: delete only when it is erasable, duplicate only when it is
	 * not read-only, and hide always. For example, a read-only item that cannot be erased offers
	 * hide alone.
	 */
	private void onItemLongClicked(final int typeIndex, final int itemIndex) {
		SchemeItem item = model.findCategory(categoryName).getSchemeItem(typeIndex, itemIndex);
		if (item.getId() <= 0) {
			return;
		}
		// The string resource ids also serve as action codes, so the click handler maps the chosen
		// position back to its action through this list.
		final List<Integer> actions = new ArrayList<Integer>();
		if (item.isErasable()) {
			actions.add(R.string.plans_action_delete);
		}
		if (!item.isReadonly()) {
			actions.add(R.string.plans_action_duplicate);
		}
		actions.add(R.string.plans_action_hide);
		String[] labels = new String[actions.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getString(actions.get(i));
		}
		new AlertDialog.Builder(this)
				.setTitle(item.getName())
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int action = actions.get(which);
						if (action == R.string.plans_action_delete) {
							model.deletePlan(categoryName, typeIndex, itemIndex);
						} else if (action == R.string.plans_action_duplicate) {
							model.duplicatePlan(categoryName, typeIndex, itemIndex);
						} else {
							model.hidePlan(categoryName, typeIndex, itemIndex);
						}
						// The category is reloaded after every action so the list shows the
						// change.
						model.reloadCategory(categoryName);
					}
				})
				.show();
	}

	/**
	 * The plans of one category, listed under the names of their types.
	 */
	public static class SchemeListFragment extends CategoryFragment {

		/**
		 * Flattened rows of the list, each {type index, item index}. They are filled by
		 * onCategoryChanged and read by the adapter and both click listeners.
		 */
		private final List<int[]> rows = new ArrayList<int[]>();
		/**
		 * Starts as an empty category until the first update arrives.
		 */
		private SchemeCategory category = new SchemeCategory();
		private BaseAdapter adapter;

		static SchemeListFragment newInstance(String categoryName) {
			SchemeListFragment fragment = new SchemeListFragment();
			Bundle args = new Bundle();
			args.putString(KEY_CATEGORY, categoryName);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.gw_category, container, false);
			ListView listView = view.findViewById(R.id.gwPlanList);
			listView.setEmptyView(view.findViewById(R.id.gwEmpty));
			adapter = new SchemeAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					int[] row = rows.get(position);
					// Type name rows (item index -1) ignore clicks.
					if (row[1] >= 0) {
						((GuidedWorkout) getActivity()).onItemClicked(row[0], row[1]);
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					int[] row = rows.get(position);
					if (row[1] >= 0) {
						((GuidedWorkout) getActivity()).onItemLongClicked(row[0], row[1]);
					}
					// Returning true consumes the long press on every row, type name rows
					// included, so no plain click follows it.
					return true;
				}
			});
			// If the model already holds this category, the rows are built straight away.
			// Otherwise they arrive later through the activity's onCategoryChanged.
			SchemeCategory loaded = ((GuidedWorkout) getActivity()).getModel().findCategory(getArguments().getString(KEY_CATEGORY));
			if (loaded != null) {
				onCategoryChanged(loaded);
			}
			return view;
		}

		/**
		 * Rows are {type index, item index}; a type name row has item index -1. Empty types are left
		 * out.
		 */
		@Override
		public void onCategoryChanged(SchemeCategory updatedCategory) {
			category = updatedCategory;
			rows.clear();
			for (int t = 0; t < category.getSchemeTypes().size(); t++) {
				List<SchemeItem> items = category.getSchemeType(t).getSchemeItems();
				if (items.isEmpty()) {
					continue;
				}
				// Example: types with 2, 0 and 1 items give the rows {0,-1}, {0,0}, {0,1}, {2,-1},
				// {2,0}.
				rows.add(new int[]{t, -1});
				for (int i = 0; i < items.size(); i++) {
					rows.add(new int[]{t, i});
				}
			}
			// The adapter stays null until onCreateView, so an update that arrives earlier only
			// fills the rows.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		private class SchemeAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return rows.size();
			}

			@Override
			public Object getItem(int position) {
				return rows.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gw_plan_row, parent, false);
				}
				int[] row = rows.get(position);
				TextView title = convertView.findViewById(R.id.gwPlanName);
				TextView summary = convertView.findViewById(R.id.gwPlanSummary);
				// Type name rows reuse the plan row layout, with the summary hidden and the view
				// selected. Since views are recycled, each branch resets both the visibility and
				// the selected state.
				if (row[1] < 0) {
					title.setText(category.getSchemeType(row[0]).getName());
					summary.setVisibility(View.GONE);
					convertView.setSelected(true);
					return convertView;
				}
				SchemeItem item = category.getSchemeItem(row[0], row[1]);
				convertView.setSelected(false);
				title.setText(item.getName());
				summary.setVisibility(View.VISIBLE);
				// Weekly plans show their week count and other plans their trait count, each
				// through a quantity string so the plural form matches the number.
				if (item.isWeekly()) {
					summary.setText(getResources().getQuantityString(R.plurals.plans_weeks_count, item.getWeekNumbers(), item.getWeekNumbers()));
				} else {
					summary.setText(getResources().getQuantityString(R.plurals.plans_traits_count, item.getTraitsNumber(), item.getTraitsNumber()));
				}
				return convertView;
			}
		}
	}
}
