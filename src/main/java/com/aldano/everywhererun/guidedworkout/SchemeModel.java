package com.aldano.everywhererun.guidedworkout;

import android.content.Context;
import android.util.Log;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutPlan;
import com.aldano.everywhererun.db.WorkoutSelected;
import com.aldano.everywhererun.guidedworkout.utils.HiddenWorkoutPlanId;
import com.aldano.everywhererun.guidedworkout.utils.HiddenWorkoutPlanIdMapper;
import com.aldano.everywhererun.remotetrainer.purchases.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles manipulations on scheme data.
 */
public class SchemeModel {

	private static final String TAG = "d";

	private Context context;

	// Category names and corresponding categories.
	private HashMap<String, SchemeCategory> categoriesByName;

	private List<SchemeCategory> categories;
	private List<WorkoutType> workoutTypes;

	private CategoryListener listener;

	public SchemeModel(Context context) {
		this.context = context;
		categories = new ArrayList<SchemeCategory>();
		categoriesByName = new HashMap<String, SchemeCategory>();
	}

	/**
	 * Rebuilds only the categories missing from categoriesByName; entries already there are reused
	 * as they are. The categories list is refilled from the HashMap, so its order is not fixed.
	 */
	private void rebuildCategories() {

		// Starts empty so that a failure reading the hidden ids leaves every plan visible.
		List<HiddenWorkoutPlanId> hiddenWorkoutPlans = new ArrayList<HiddenWorkoutPlanId>();
		try {
			hiddenWorkoutPlans = HiddenWorkoutPlanIdMapper.getHiddenWorkoutPlanIds(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Build the "my workout plans" category if not yet present.
		if (!categoriesByName.containsKey(WorkoutPlan.Category.MINE.getCategory())) {
			SchemeCategory myWorkoutsCategory = buildCategory(WorkoutPlan.Category.MINE, hiddenWorkoutPlans);
			myWorkoutsCategory.setItemAddingAllowed(true);
			categoriesByName.put(WorkoutPlan.Category.MINE.getCategory(), myWorkoutsCategory);
		}

		// Build the "received" category if not yet present.
		if (!categoriesByName.containsKey(WorkoutPlan.Category.RECEIVED.getCategory())) {
			SchemeCategory receivedAndEventsWorkoutsCategory = buildReceivedAndEventCategory();
			categoriesByName.put(WorkoutPlan.Category.RECEIVED.getCategory(), receivedAndEventsWorkoutsCategory);
		}

		// Build the "bought" category if not yet present.
		if (!categoriesByName.containsKey(WorkoutPlan.Category.BOUGHT.getCategory())) {
			SchemeCategory boughtWorkoutsCategory = buildCategory(WorkoutPlan.Category.BOUGHT, hiddenWorkoutPlans);
			categoriesByName.put(WorkoutPlan.Category.BOUGHT.getCategory(), boughtWorkoutsCategory);
		}

		categories.clear();
		for (Map.Entry<String, SchemeCategory> entry : categoriesByName.entrySet()) {
			categories.add(entry.getValue());
		}
	}

	private SchemeCategory buildReceivedAndEventCategory() {
		SchemeCategory receivedWorkoutsCategory = loadCategory(WorkoutPlan.Category.RECEIVED);
		SchemeCategory eventWorkoutsCategory = loadCategory(WorkoutPlan.Category.EVENT);
		// get(0) is the weekly plans type: buildCategory adds only that type for categories other
		// than MINE.
		List<SchemeItem> receivedWorkoutPlans = receivedWorkoutsCategory.getSchemeTypes().get(0).getSchemeItems();
		List<SchemeItem> eventPlans = eventWorkoutsCategory.getSchemeTypes().get(0).getSchemeItems();
		// Add event plans to the received plans.
		receivedWorkoutPlans.addAll(eventPlans);
		// Sort items descending by their id.
		Collections.sort(receivedWorkoutPlans, Collections.reverseOrder(SchemeItem.ID_COMPARATOR));
		return receivedWorkoutsCategory;
	}

	/**
	 * Returns a placeholder with id -1 when the category is unknown; callers test for -1 before
	 * touching the database.
	 */
	private SchemeItem findSchemeItem(String categoryName, int schemeTypeIndex, int schemeItemIndex) {
		SchemeCategory schemeCategory = findCategory(categoryName);
		if (schemeCategory == null) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return new SchemeItem(-1, "", 0, 0, "", false, 0, WorkoutPlan.WorkoutPlanCurrentStatus.NOT_DONE, true, false, false);
		}
		SchemeItem schemeItem = schemeCategory.getSchemeItem(schemeTypeIndex, schemeItemIndex);
		return schemeItem;
	}

	/**
	 * Deletes the plan from the database and from the cached category, then refills the category
	 * list from the cache.
	 */
	public void deletePlan(final String categoryName, final int schemeTypeIndex, final int schemeItemIndex) {

		long itemId = getWorkoutPlanId(categoryName, schemeTypeIndex, schemeItemIndex);
		if (itemId == -1) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			WorkoutPlan workoutPlan = dbAdapter.getWorkoutPlanById(itemId);
			dbAdapter.deleteWorkoutPlan(workoutPlan.getWplan_id());
			// The cached item is removed by hand because rebuildCategories reuses cached
			// categories and would not reload them.
			removeSchemeItem(categoryName, itemId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rebuildCategories();

		SchemeCategory updatedCategory = findCategory(categoryName);
		if (updatedCategory == null) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}
	}

	public void duplicatePlan(final String categoryName, final int schemeTypeIndex,
							  final int schemeItemIndex) {

		long workoutPlanId = getWorkoutPlanId(categoryName, schemeTypeIndex, schemeItemIndex);
		if (workoutPlanId == -1) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}

		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			dbAdapter.duplicateWorkoutPlan(workoutPlanId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replaces the cached category with one reloaded from the database so the copy shows up
		// after the rebuild.
		refreshCategory(categoryName);
		rebuildCategories();

		SchemeCategory updatedCategory = findCategory(categoryName);
		if (updatedCategory == null) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}
	}

	public long getWorkoutPlanId(final String categoryName, final int schemeTypeIndex, final int schemeItemIndex) {
		SchemeItem schemeItem = findSchemeItem(categoryName, schemeTypeIndex, schemeItemIndex);
		long planId = schemeItem.getId();
		return planId;
	}

	public boolean isWeeklyItem(final String categoryName, final int schemeTypeIndex, final int schemeItemIndex) {
		SchemeItem schemeItem = findSchemeItem(categoryName, schemeTypeIndex, schemeItemIndex);
		return schemeItem.isWeekly();
	}

	/**
	 * Populates initial categories. They are initially empty. They could be filled with {@link #refreshCategory(String)}
	 * called for each category.
	 */
	private void initCategories() {
		SchemeCategory myWorkouts = new SchemeCategory(WorkoutPlan.Category.MINE.getCategory(), new ArrayList<SchemeType>(), true);
		SchemeCategory eventWorkouts = new SchemeCategory(WorkoutPlan.Category.RECEIVED.getCategory(), new ArrayList<SchemeType>(), false);
		SchemeCategory boughtWorkouts = new SchemeCategory(WorkoutPlan.Category.BOUGHT.getCategory(), new ArrayList<SchemeType>(), false);

		categories.clear();
		categories.add(myWorkouts);
		categories.add(eventWorkouts);
		categories.add(boughtWorkouts);

		if (workoutTypes == null) {
			workoutTypes = new ArrayList<WorkoutType>();
			workoutTypes.add(WorkoutType.PLAN);
			workoutTypes.add(WorkoutType.SIMPLE_WORKOUT);
		}
	}

	public void hidePlan(final String categoryName, final int schemeTypeIndex, final int schemeItemIndex) {
		long wPlanId = getWorkoutPlanId(categoryName, schemeTypeIndex, schemeItemIndex);
		if (wPlanId == -1) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}
		TracksDbAdapter tracksDb = new TracksDbAdapter();
		try {
			tracksDb.open();
			WorkoutSelected wplanSelected = tracksDb.getWorkoutSelected();
			// The selected plan is reset to 0 before hiding, so a hidden plan never stays
			// selected.
			wplanSelected.setWselected_wplanid(0);
			tracksDb.updateWorkoutSelected(wplanSelected);
			// Hiding only records the id; the plan itself stays in the database.
			HiddenWorkoutPlanIdMapper.addHiddernWorkoutPlanId(context, wPlanId);
			removeSchemeItem(categoryName, wPlanId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rebuildCategories();

		SchemeCategory updatedCategory = findCategory(categoryName);
		if (updatedCategory == null) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}
	}

	public void reloadCategory(String categoryName) {
		rebuildCategories();

		SchemeCategory updatedCategory = findCategory(categoryName);
		if (updatedCategory == null) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return;
		}
		notifyListener(updatedCategory);
	}

	/**
	 * List of categories names which can be displayed as tabs for UI.
	 *
	 * @return List of names, or empty list.
	 */
	public List<String> getCategoryNames() {
		// The categories list is only initialised while still empty; the names always come back
		// in the fixed order of initCategories.
		if (categories.isEmpty()) {
			initCategories();
		}
		List<String> categoryNames = new ArrayList<String>(3);
		categoryNames.add(WorkoutPlan.Category.MINE.getCategory());
		categoryNames.add(WorkoutPlan.Category.RECEIVED.getCategory());
		categoryNames.add(WorkoutPlan.Category.BOUGHT.getCategory());
		return categoryNames;
	}

	/**
	 * Removes scheme item that has given id (from given category) from scheme data.
	 *
	 * @param categoryName
	 * @param workoutPlanId
	 */
	private void removeSchemeItem(final String categoryName, final long workoutPlanId) {

		// Id 0 or an empty category name is ignored.
		if (workoutPlanId == 0 || categoryName == null || categoryName.length() == 0) {
			Log.i(TAG, "deleteInternalData, invalid parameters");
			return;
		}

		try {
			SchemeCategory category = categoriesByName.get(categoryName);

			// Removes only the first item with that id and stops at the first type containing it.
			for (SchemeType schemeType : category.getSchemeTypes()) {

				// First find the element.
				int deleteIndex = -1;
				for (int m = 0; m < schemeType.getSchemeItems().size(); m++) {
					SchemeItem schemeItem = schemeType.getSchemeItems().get(m);
					if (workoutPlanId == schemeItem.getId()) {
						deleteIndex = m;
						break;
					}
				}

				// Delete the element, if found.
				if (deleteIndex >= 0) {
					schemeType.getSchemeItems().remove(deleteIndex);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SchemeCategory findCategory(String categoryName) {
		for (SchemeCategory category : categories) {
			if(category.getName().equalsIgnoreCase(categoryName)){
				return category;
			}
		}
		return null;
	}

	public void refreshCategory(final String categoryName) {

		if (categoryName == null || categoryName.length() == 0) {
			Log.i(TAG, "refreshCategory, invalid category name");
			return;
		}

		// RECEIVED and EVENT are merged by buildReceivedAndEventCategory and must not be loaded
		// alone here.
		if (WorkoutPlan.Category.RECEIVED.name().equals(categoryName) || WorkoutPlan.Category.EVENT.name().equals(categoryName)) {
			throw new IllegalArgumentException("Do not use this method Model#refreshCategory(String categoryName). "
					+ "Use Model#refreshReceivedAndEventsCategories()");
		}

		// valueOf needs the exact enum constant name.
		WorkoutPlan.Category category = WorkoutPlan.Category.valueOf(categoryName);
		if (category != null) {
			SchemeCategory schemeCategory = loadCategory(category);
			categoriesByName.put(categoryName, schemeCategory);
		}
	}

	/**
	 * Loads (builds) scheme data for all workout types of the given category.
	 *
	 * @param category
	 * @param hiddenWorkoutPlanIds - plans that won't be included into result
	 * @return the built scheme category
	 */
	private SchemeCategory buildCategory(WorkoutPlan.Category category, List<HiddenWorkoutPlanId> hiddenWorkoutPlanIds) {

		SchemeCategory schemeCategory = new SchemeCategory();

		SchemeType plans = new SchemeType();
		plans.setName(context.getString(R.string.week_workout_plural));
		List<SchemeItem> schemeItemList = loadSchemeItems(category, WorkoutPlan.Type.PLAN);
		// Hidden plans are removed from the lists in place, so each list is shown without them.
		if (hiddenWorkoutPlanIds.size() > 0) {
			removeHiddenItems(schemeItemList, hiddenWorkoutPlanIds);
		}
		plans.setSchemeItems(schemeItemList);
		schemeCategory.addSchemeType(plans);

		// Only MINE gets a second type for simple workouts; every other category has just the
		// weekly plans type at index 0.
		if (category == WorkoutPlan.Category.MINE) {
			SchemeType simples = new SchemeType();
			simples.setName(context.getString(R.string.simple_workout_plural));
			List<SchemeItem> simpleSchemeItems = loadSchemeItems(category, WorkoutPlan.Type.SIMPLE_WORKOUT);
			if (hiddenWorkoutPlanIds.size() > 0) {
				removeHiddenItems(simpleSchemeItems, hiddenWorkoutPlanIds);
			}
			simples.setSchemeItems(simpleSchemeItems);
			schemeCategory.addSchemeType(simples);
		}

		schemeCategory.setName(category.getCategory());
		return schemeCategory;
	}

	public void refreshReceivedCategory() {
		SchemeCategory receivedCategory = buildReceivedAndEventCategory();
		categoriesByName.put(WorkoutPlan.Category.RECEIVED.getCategory(), receivedCategory);
		// Listeners are told before the list is rebuilt, with the newly built category.
		notifyListener(receivedCategory);

		rebuildCategories();
	}

	/**
	 * Retrieves the purchased scheme item added with {@link #addPurchasedItems(String, List)}.
	 *
	 * @param categoryName
	 * @param schemeTypeIndex
	 * @param schemeItemIndex
	 * @return the purchased scheme item, or an empty one if the category does not exist
	 */
	public PurchasedSchemeItem getPurchasedItem(String categoryName, int schemeTypeIndex, int schemeItemIndex) {
		SchemeCategory category = findCategory(categoryName);
		if (category == null) {
			Log.d(TAG, "Category not existent! Shouldn't happen!");
			return new PurchasedSchemeItem("", "", true, "", 0, 0);
		}

		// The cast assumes the position holds an item added by addPurchasedItems; any other item
		// throws ClassCastException.
		return (PurchasedSchemeItem) category.getSchemeItem(schemeTypeIndex, schemeItemIndex);
	}

	/**
	 * Loads data from local database and build appropriate scheme category.
	 *
	 * @param category
	 * @return the built scheme category
	 */
	private SchemeCategory loadCategory(WorkoutPlan.Category category) {
		// Hidden plans are left out of the result.
		List<HiddenWorkoutPlanId> hiddenWorkoutPlanIds = new ArrayList<HiddenWorkoutPlanId>(0);
		try {
			hiddenWorkoutPlanIds = HiddenWorkoutPlanIdMapper.getHiddenWorkoutPlanIds(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildCategory(category, hiddenWorkoutPlanIds);
	}

	/**
	 * Removes from the scheme items those whose ids are among the given hidden ids.
	 *
	 * @param schemeItems
	 * @param hiddenWorkoutPlanIds List from plans, that should be ignored ("hidden").
	 * @return List of scheme items without the hidden ones.
	 */
	private List<SchemeItem> removeHiddenItems(List<SchemeItem> schemeItems, List<HiddenWorkoutPlanId> hiddenWorkoutPlanIds) {

		// Matches are collected first and removed after the loop, since removing during a for-each
		// would throw ConcurrentModificationException.
		List<SchemeItem> itemsToRemove = new ArrayList<SchemeItem>(0);
		for (SchemeItem schemeItem : schemeItems) {
			for (HiddenWorkoutPlanId hiddenIdItem : hiddenWorkoutPlanIds) {
				if (schemeItem.getId() == hiddenIdItem.getId()) {
					itemsToRemove.add(schemeItem);
				}
			}
		}
		// Remove items whose ids are among the hidden ids.
		if (schemeItems.size() > 0) {
			for (SchemeItem schemeItem : itemsToRemove) {
				try {
					schemeItems.remove(schemeItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The same list comes back, changed in place.
		return schemeItems;
	}

	private List<SchemeItem> loadSchemeItems(WorkoutPlan.Category category, WorkoutPlan.Type workoutPlanType) {
		List<SchemeItem> schemeItems = new ArrayList<SchemeItem>();
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			// On failure the empty list is returned, so the category shows no items instead of
			// failing.
			schemeItems = dbAdapter.getFilteredSchemeItemsByCategoryAndType(true, category, workoutPlanType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schemeItems;
	}

	/**
	 * Replaces the scheme item with the given id in category {@code categoryName}
	 * with a fresh copy loaded from the database.
	 *
	 * @param categoryName
	 * @param itemId
	 */
	public void replaceSchemeItem(final String categoryName, final long itemId) {

		// Id 0 or an empty category name is ignored.
		if (itemId == 0 || categoryName == null || categoryName.length() == 0) {
			Log.i(TAG, "updateData, invalid parameters");
			return;
		}

		try {

			TracksDbAdapter dbAdapter = new TracksDbAdapter();
			dbAdapter.open();
			SchemeItem updatedSchemeItem = dbAdapter.getFilteredSchemeItem(itemId);

			SchemeCategory category = categoriesByName.get(categoryName);

			for (SchemeType schemeType : category.getSchemeTypes()) {
				// First find the element.
				int updateIndex = -1;
				// The newPlan flag and the selected status are UI state that the reloaded item
				// would lose, so they are kept from the old item.
				boolean wasSelected = false;
				boolean isNewPlan = false;
				for (int i = 0; i < schemeType.getSchemeItems().size(); i++) {
					SchemeItem schemeItem = schemeType.getSchemeItems().get(i);
					if (itemId == schemeItem.getId()) {
						updateIndex = i;
						isNewPlan = schemeItem.isNewPlan();
						wasSelected = schemeItem.getPlanStatus() == WorkoutPlan.WorkoutPlanCurrentStatus.SELECTED;
						break;
					}
				}

				if (updateIndex >= 0) {
					// Delete old item, insert new, at the same position.
					schemeType.getSchemeItems().remove(updateIndex);
					updatedSchemeItem.setNewPlan(isNewPlan);

					// Keep the selected status of the replaced item.
					if (wasSelected) {
						updatedSchemeItem.setPlanStatus(WorkoutPlan.WorkoutPlanCurrentStatus.SELECTED);
					}
					// Put back at the same index so the list order does not change.
					schemeType.getSchemeItems().add(updateIndex, updatedSchemeItem);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a dummy scheme item for each purchase to the beginning of the weekly plans
	 * of the given category.
	 *
	 * @param categoryName
	 * @param purchases
	 */
	public void addPurchasedItems(final String categoryName, final List<Purchase> purchases) {
		// A null purchase list throws here; an empty one is ignored.
		if (categoryName == null || categoryName.length() == 0) {
			Log.i(TAG, "addDummySchemeItems, invalid parameters");
			return;
		}

		if (purchases.size() == 0) {
			Log.i(TAG, "addDummySchemeItems, empty purchase list");
			return;
		}

		SchemeCategory category = categoriesByName.get(categoryName);
		// The weekly plans type is matched by its localized name, the same string buildCategory
		// sets.
		for (SchemeType schemeType : category.getSchemeTypes()) {
			// Only the weekly plans type gets the purchased items.
			if (schemeType.getName().equalsIgnoreCase(context.getString(R.string.week_workout_plural))) {
				List<SchemeItem> schemeItems = schemeType.getSchemeItems();
				// Each purchase is put at index 0, so they end up in reverse order: purchases [A,
				// B] give B, A, then the existing plans.
				for (Purchase purchase : purchases) {
					// Add new dummy (fake) item to beginning of the list.
					schemeItems.add(0, new PurchasedSchemeItem("", "", true,
							purchase.getReqTrainerUsername(), purchase.getReqId(), purchase.getReqTrainerId()));
				}
			}
		}
	}

	public void setListener(CategoryListener listener) {
		this.listener = listener;
	}

	private void notifyListener(SchemeCategory updatedCategory) {
		if (listener != null) {
			listener.onCategoryChanged(updatedCategory);
		}
	}

	public interface CategoryListener {

		void onCategoryChanged(SchemeCategory updatedCategory);
	}

	public enum WorkoutType {
		PLAN, SIMPLE_WORKOUT
	}

}
