/*
 * Decides whether to show the rate-us dialog, using a workout count passed in by newInstance and
 * two values in the default SharedPreferences, and acts on the user's answer. The check runs once
 * in onCreate. When the dialog is disabled or not due, the fragment removes itself straight away.
 * Otherwise it shows RateUsDialog with itself as the target fragment, so the dialog's three
 * buttons call back into the listener methods here. Each of these stores the choice and removes
 * this fragment.
 */
package com.aldano.everywhererun.rateus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.rateus.RateUsDialog.RateUsConfirmListener;
import com.aldano.everywhererun.rateus.RateUsDialog.RateUsDeclineListener;
import com.aldano.everywhererun.rateus.RateUsDialog.RemindLaterListener;

public class RateUsFragment extends Fragment implements RateUsConfirmListener, RateUsDeclineListener, RemindLaterListener {
	private static final String KEY_PARAM_WORKOUT_N = "KEY_PARAM_WORKOUT_N";
	private Activity activity;
	private int workoutCount;
	private FragmentManager fragmentManager;

	/**
	 * Instantiate a new instance of this fragment.
	 *
	 * @param howManyWorkouts the number used to decide if we can show the Rate Us dialog
	 * @return A new instance of fragment RateUsFragment.
	 */
	public static RateUsFragment newInstance(int howManyWorkouts) {
		RateUsFragment fragment = new RateUsFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_PARAM_WORKOUT_N, howManyWorkouts);
		fragment.setArguments(args);
		return fragment;
	}

	public RateUsFragment() {
	}

	private void setPreviousSavedWorkouts(int previousWorkouts) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().putInt("previous_saved_workouts", previousWorkouts).commit();
	}

	private int getPreviousSavedWorkouts() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getInt("previous_saved_workouts", 0);
	}

	/**
	 * Defaults to true, so the dialog stays enabled until a choice turns it off.
	 */
	private boolean shouldShowRateUsDialog() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		return prefs.getBoolean("show_rate_us_dialog", true);
	}

	private boolean isRateUsDue() {
		int prevSavedWorkouts = getPreviousSavedWorkouts();
		/*
		 * Due at the tenth workout, then at every multiple of five above ten that is past
		 * the workout count saved when the user last asked to be reminded later.
		 */
		if (workoutCount == 0) {
			return false;
		}

		if (workoutCount == 10 && prevSavedWorkouts == 0) {
			return true;
		}
		// For example, after remind-later at workout 10, counts 15, 20 and so on are due. 12 is
		// not, since it is no multiple of five. 10 itself is not, since it is not past the saved
		// 10.
		return (prevSavedWorkouts < workoutCount && workoutCount > 10
												&& workoutCount % 5 == 0);
	}

	private void checkAndShowRateUs() {
		// The count is kept in a field because onRemindLater later saves it as the new baseline.
		workoutCount = getArguments().getInt(KEY_PARAM_WORKOUT_N);
		if (!shouldShowRateUsDialog()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();
			return;
		}

		if (!isRateUsDue()) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();

			return;
		}
		// If a dialog with this tag is already attached, no second one is added.
		if (fragmentManager.findFragmentByTag("FRAG_RATE_US_DIALOG") != null) {
			return;
		}

		RateUsDialog f = RateUsDialog.newInstance(getString(R.string.rate_us_cat_title), getString
				(R.string
				.rate_us_screen_summary), 0, null);
		// The target fragment lets RateUsDialog's buttons find this fragment as their listener
		// when the hosting activity does not implement the interfaces.
		f.setTargetFragment(this, 100);
		f.show(fragmentManager, "FRAG_RATE_US_DIALOG");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		fragmentManager = getFragmentManager();
		checkAndShowRateUs();
	}

	@Override
	public void onRemindLater(int resultCode, Bundle extraBundle) {
		// Saving the current count as the baseline makes isRateUsDue wait for a larger multiple of
		// five.
		setPreviousSavedWorkouts(workoutCount);
		setShowRateUsDialog(true);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(this);
		transaction.commit();
	}

	@Override
	public void onRateUsDeclined(int resultCode, Bundle extraBundle) {
		setShowRateUsDialog(false);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(this);
		transaction.commit();
	}

	private void setShowRateUsDialog(boolean isFalse) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.edit().putBoolean("show_rate_us_dialog", isFalse).commit();
	}

	@Override
	public void onFirstButtonClicked(int resultCode, Bundle extraBundle) {

		// The dialog is switched off before the store page opens, so it stays off even if no store
		// app is found and only a toast appears.
		setShowRateUsDialog(false);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(this);
		transaction.commit();

		try {
			AppUtils.openStorePage(getContext());
		} catch (android.content.ActivityNotFoundException e) {
			ToastHelper.showToast(activity, R.string.error);
		}
	}
}
