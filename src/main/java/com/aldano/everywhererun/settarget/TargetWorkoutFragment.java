package com.aldano.everywhererun.settarget;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.aldano.everywhererun.MainApplication;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.profile.login.LoginUtils;
import com.aldano.everywhererun.racecustom.Trait;
import com.aldano.everywhererun.racecustom.Workout;
import com.aldano.everywhererun.racegraphics.RaceManagerGraphic;
import com.aldano.everywhererun.service.TtsResourcesChecker;
import com.aldano.everywhererun.settings.Settings;

public class TargetWorkoutFragment extends Fragment  {

	private final static String TAG = TargetWorkoutFragment.class.getSimpleName();
	
	private String targetTitle;
	private Button goButton;			// The button for the workout
	private Trait.TraitType traitType;
	
	
	/** The panel holding the trait **/
	private TargetPanel traitPanel;
	
	/**
	 * Go back one fragment
	 */
	private void goBack() {
		(getActivity()).getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Setup the header
	 */
	private void setHeader() {
		final Activity activity = getActivity();

		HeaderBasic header = activity.findViewById(R.id.header);

		/** Set the title **/
		header.setTitle(targetTitle);

		/** Set the right button **/
		header.removeAllButtons();

		header.addImageButton(activity, R.drawable.header_settings, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/** Launch the settings activity **/
				Intent settingsIntent = new Intent(activity, Settings.class);
				startActivity(settingsIntent);
			}
		});

	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/** Get the views **/
		final Activity activity = getActivity();
		
		/** Get the trait type for this fragment **/
		traitType = Trait.TraitType.fromIndex(getArguments().getInt("TRAIT_TYPE"));
		traitPanel = new TargetPanel((ViewGroup) activity.findViewById((R.id.main)));
		
		/** Generate a fake trait based on the id **/
		Trait fakeTrait = new Trait(traitType, Double.valueOf(3000f), Double.valueOf(6f), Long.valueOf(30 * 60 * 1000));
		traitPanel.applyTrait(fakeTrait);
		// Saved straight away so restoreValues in onResume has values even on first display.
		traitPanel.saveValues();
		
		// Get the target title
		targetTitle = getArguments().getString("TARGET_TITLE");
		// Without a title the screen cannot build a workout, so it reports an error and pops back.
		if (TextUtils.isEmpty(targetTitle)) {
			Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
			goBack();
			return;
		}

		// Get the button
		goButton = activity.findViewById(R.id.btnGoToWorkout);
		goButton.setOnClickListener(goClickListener);
		
		/** Show proper blocks **/
		showBlocksForTraitType(activity);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		// 103 is the workout launch, directly or through the resources checker; success closes
		// this activity.
		if (requestCode == 103) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().finish();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				System.out.println("Ho premuto il tasto back!");
			}
		} else if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (goButton != null) {
					goButton.performClick();
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.st_race_offline_simple_custom_new_trait, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saved on pause and restored on resume so edited fields survive leaving and returning.
		traitPanel.saveValues();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setHeader();
		// Labels are refreshed before values are restored into them.
		traitPanel.updateLabels();
		traitPanel.restoreValues();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	private View.OnClickListener goClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Activity activity = getActivity();
			
			/** Create the target Resource **/
			/** Check if the values in the target are good **/
			Workout workout = new Workout(targetTitle, false);
			Trait fakeTrait = traitPanel.buildTrait();
			
			workout.add(fakeTrait);
			
			// A null trait means the fields did not validate; the workout is not launched.
			if (fakeTrait == null) {
				Toast.makeText(activity, R.string.invalid_fields_warning, Toast.LENGTH_LONG).show();
				return;
			}
			
			/** Check if the user is logged in **/
    		if (LoginUtils.startLogin(TargetWorkoutFragment.this, getActivity(), 100, null)) {
    			/** The user is not logged in. Return now, so after the login will return to this fragment **/
    			return;
    		}
    		
            // Declared outside the try so the finally block can close it on both success and
            // failure.
            TracksDbAdapter mDbHelper = null;
    		
			/** The user is logged in **/
            try {
            	mDbHelper = new TracksDbAdapter();
                mDbHelper.open();
                
                /** Convert the full workout plan to a classic workout **/
        		workout = WorkoutMapperUtils.convertWorkoutSessionToWorkout(mDbHelper.createWorkoutPlanFromTargetWithHierarchy(workout), false);
            } catch (Exception e) {
            	e.printStackTrace();
            	Log.e(TAG, "Fatal error while creating the WorkoutPlan!");
            	// The application context is used here so the toast does not depend on the
            	// fragment still being attached.
            	Toast.makeText(MainApplication.getContext(), R.string.error, Toast.LENGTH_LONG).show();
            	return;
            } finally {
            	// Null only if the adapter constructor threw; otherwise it is always closed.
            	if (mDbHelper != null) {
	            	mDbHelper.close();
            	}
            }
			
			Intent intent = new Intent(activity, RaceManagerGraphic.class);
			intent.setAction("com.aldano.everywhererun.CUSTOM_RACE");
			intent.putExtra("KeyTraitDataArrayList", (Parcelable) workout);
			
			try {
				// Result code 103 is routed back to onActivityResult above.
				TargetWorkoutFragment.this.launchWithResourcesCheck(intent, 103);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	
	/**
	 * Launch the intent with the resource checking if needed
	 * @param intent
	 * @param requestCode
	 */
	private void launchWithResourcesCheck(Intent intent, int requestCode) {
		// Below API 23 the launch goes through TtsResourcesChecker, which receives the real intent
		// as an extra; the requestCode parameter is not used and 103 is always sent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Intent resourcesIntent = new Intent(getActivity(), TtsResourcesChecker.class);
			resourcesIntent.putExtra("PARCELABLE_INTENT_EXTRA_KEY", intent);
			startActivityForResult(resourcesIntent, 103);
		} else {
			startActivityForResult(intent, 103);
		}
	}
	
	

	/**
	 * Static new instance method building a fragment with some parameters.
	 * 
	 * @param title The title for the fragment.
	 * @param traitTypeId The index of the trait type.
	 * @return The new fragment.
	 */
	public static TargetWorkoutFragment newInstance(String title, int traitTypeId) {
		TargetWorkoutFragment f = new TargetWorkoutFragment();

		Bundle args = new Bundle();
		args.putInt("TRAIT_TYPE", traitTypeId);
		args.putString("TARGET_TITLE", title);
		f.setArguments(args);

		return f;
	}
	
	
	/**
	 * Only the blocks for the chosen trait type stay visible; an unlisted type leaves the layout
	 * as inflated.
	 */
	private void showBlocksForTraitType(Activity activity) {
        
		/** The trait selector panel **/
        LinearLayout distanceLayoutBlock = ((LinearLayout) activity.findViewById(R.id.distanceLayoutBlock));		// The distance selector panel
        LinearLayout timeLayoutBlock = ((LinearLayout) activity.findViewById(R.id.timeLayoutBlock));				// The time selector block
        LinearLayout speedLayoutBlock = ((LinearLayout) activity.findViewById(R.id.speedLayoutBlock));				// The speed panel
        
        if (traitType == Trait.TraitType.DISTANCE) {
			distanceLayoutBlock.setVisibility(View.VISIBLE);
			timeLayoutBlock.setVisibility(View.GONE);
			speedLayoutBlock.setVisibility(View.GONE);
      	} else if (traitType == Trait.TraitType.TIME) {
      		distanceLayoutBlock.setVisibility(View.GONE);
      		timeLayoutBlock.setVisibility(View.VISIBLE);
      		speedLayoutBlock.setVisibility(View.GONE);
      	} else if (traitType == Trait.TraitType.DISTANCE_SPEED) {
      		distanceLayoutBlock.setVisibility(View.VISIBLE);
      		timeLayoutBlock.setVisibility(View.GONE);
      		speedLayoutBlock.setVisibility(View.VISIBLE);
      	} else if (traitType == Trait.TraitType.DISTANCE_TIME) {
      		distanceLayoutBlock.setVisibility(View.VISIBLE);
      		timeLayoutBlock.setVisibility(View.VISIBLE);
      		speedLayoutBlock.setVisibility(View.GONE);
      	}
	}
	
}
