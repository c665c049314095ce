/*
 * Runs the remote-trainer request wizard as one activity that swaps fragments in a single
 * container: level choice, then target choice, then questionnaire page 1 and page 2, then page 3
 * or page 4 depending on the target, or the send-request screen directly. The answers live in one
 * InternalWizardData object stored as JSON under a single key in a private SharedPreferences file.
 * Fragments read it through getWizardData and hand it back through the listener callbacks, which
 * save it before moving on. Each forward step is added to the back stack, so the header's back
 * button and the system back button walk back through the steps. The trainer id, product id and
 * trainer flag must arrive as intent extras, and a fresh start clears any earlier answers.
 */
package com.aldano.everywhererun.remotetrainer.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.header.HeaderBasic;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity;

public class QuestionnaireMain extends U4fitActivity implements
    ChooseLevelList.ChooseLevelListener, ChooseTargetList.ChooseTargetListener,
    QuestionnaireP1.QuestionnaireP1Listener, QuestionnaireP2.QuestionnaireP2Listener,
    QuestionnaireP3.QuestionnaireP3Listener, QuestionnaireP4.QuestionnaireP4Listener {

	/**
	 * Intent extra keys read in onCreate; the starting activity must put values under these exact
	 * names.
	 */
	public static final String                   REMOTE_TRAINER_IDENTIFIER           = "REMOTE_TRAINER_IDENTIFIER";
	public static final String                   REMOTE_TRAINER_IS_FIDAL             = "REMOTE_TRAINER_IS_FIDAL";
	public static final String                   REMOTE_TRAINER_PRODUCT_ID           = "REMOTE_TRAINER_PRODUCT_ID";

	private static final String                  LOG_TAG                             = QuestionnaireMain.class
	                                                                                     .getSimpleName();

	public static final int                      DEFAULT_DISTANCE                    = 21000;
	/**
	 * 270 matches "04:30" when read as minutes and seconds: 4 × 60 + 30 = 270.
	 */
	public static final int                      DEFAULT_PACE                        = 270;
	public static final String                   DEFAULT_PACE_AS_STRING              = "04:30";

	/**
	 * Tags for the questionnaire pages; the level and target lists are added without a tag.
	 */
	private static final String                  QUESTIONNAIRE_P1_TAG                = "q1";
	private static final String                  QUESTIONNAIRE_P2_TAG                = "q2";
	private static final String                  QUESTIONNAIRE_P3_TAG                = "q3";
	private static final String                  QUESTIONNAIRE_P4_TAG                = "q4";
	/**
	 * Used both as the default for a missing key and as the value written when serialization
	 * fails, so a failed save is later read back as "nothing stored" and restoreWizardData builds
	 * a fresh request.
	 */
	private static final String                  EMPTY_STRING                        = "";

	public static final String                   WIZARD_DATA_PREF                    = "WIZARD_DATA_PREF";
	public static final String                   USER_REQUEST_DATA_PREF_KEY          = "USER_REQUEST_DATA_PREF_KEY";

	/**
	 * A single mapper shared by every instance of this activity; Jackson's ObjectMapper can be
	 * shared once it is configured.
	 */
	private final static ObjectMapper            objectMapper                        = new ObjectMapper();

	/**
	 * Filled from the extras in onCreate; Bundle.getLong returns 0 when a key is absent, and both
	 * stay 0 when there are no extras at all.
	 */
	private long                                 trainerId;
	private long                                 productId;
	private boolean                              trainerIsFidal;
	/**
	 * Assigned in onCreate, so every save or restore depends on onCreate having run first.
	 */
	private SharedPreferences                    sharedPreferences;

	/**
	 * Restores the Wizard Data for the selected product and the current trainer
	 * from the SharedPreferences. If the wizard data were never stored, a new
	 * wizard data object is created: in this last case, the trainer id and
	 * product list are properly initialized.
	 * 
	 * @return the wizard data or null to signal an error in the process
	 */
	private InternalWizardData restoreWizardData() {
		String wizardDataAsJson = sharedPreferences.getString(
		    USER_REQUEST_DATA_PREF_KEY, EMPTY_STRING);

		InternalWizardData internalWizardData = null;
		// An empty string means no data has been stored since the preferences were last cleared.
		if (EMPTY_STRING.equals(wizardDataAsJson)) {
			internalWizardData = new InternalWizardData(trainerId, productId);
		} else {
			try {
				// When the stored JSON cannot be parsed, the exception is caught and null is
				// returned, so callers of getWizardData must be ready for null.
				internalWizardData = objectMapper.readValue(wizardDataAsJson,
				    InternalWizardData.class);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "Error during deserialization");
			}
		}

		return internalWizardData;
	}

	/**
	 * Saves the wizard data as JSON in the SharedPreferences.
	 */
	private void saveWizardData(InternalWizardData internalWizardData) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// If writeValueAsString throws, this empty default is what gets stored, which erases any
		// earlier answers.
		String wizardDataAsString = EMPTY_STRING;
		try {
			wizardDataAsString = objectMapper
			    .writeValueAsString(internalWizardData);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "Error while serializing!");
		}
		editor.putString(USER_REQUEST_DATA_PREF_KEY, wizardDataAsString);
		// commit writes synchronously before returning, so a fragment that calls getWizardData
		// right after a save reads the new JSON.
		editor.commit();
	}

	/**
	 * Sets the header
	 */
	private void setHeader() {
		HeaderBasic headerBasic = findViewById(R.id.header);
		headerBasic.setTitle(getString(R.string.rt_choose_level));
		headerBasic.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final  FragmentManager sfm = getSupportFragmentManager();
				// Pops one wizard step while any remain, otherwise closes the activity, which
				// matches the system back button.
				if (sfm.getBackStackEntryCount() != 0) {
					sfm.popBackStack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public InternalWizardData getWizardData() {
		return restoreWizardData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rt_wizard_main);
		sharedPreferences = getSharedPreferences(WIZARD_DATA_PREF,
		    Context.MODE_PRIVATE);

		Bundle extras = getIntent().getExtras();
		// Without extras only an error is shown: the header listener is not set and no fragment is
		// added.
		if (extras != null) {
			trainerId = extras.getLong(REMOTE_TRAINER_IDENTIFIER);
			productId = extras.getLong(REMOTE_TRAINER_PRODUCT_ID);
			trainerIsFidal = extras.getBoolean(REMOTE_TRAINER_IS_FIDAL);
			setHeader();

			// Only on a fresh start; after recreation the fragment manager restores its own
			// fragments, and the stored answers are kept.
			if (savedInstanceState == null) {
				// Create the level Choose Fragment
				final  FragmentTransaction ft = getSupportFragmentManager()
				    .beginTransaction();
				ft.add(R.id.fragmentContainer, ChooseLevelList.newInstance());
				ft.commit();
				// The fragment transaction runs later on the main thread, so the preferences are
				// already cleared when the level list first reads the wizard data and gets a fresh
				// request.
				sharedPreferences.edit().clear().commit();
			}
		} else {
			Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
			Log.e(LOG_TAG,
			    "Fatal error: cannot retrieve the trainer's identifier");
		}

	}

	@Override
	public void onLevelChanged(InternalWizardData internalWizardData) {
		saveWizardData(internalWizardData);

		final  FragmentTransaction ft = getSupportFragmentManager()
		    .beginTransaction();
		ft.replace(R.id.fragmentContainer, ChooseTargetList.newInstance());
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onQuestionnaireP1Finish() {
		final  FragmentTransaction ft = getSupportFragmentManager()
		    .beginTransaction();
		ft.replace(R.id.fragmentContainer, QuestionnaireP2.newInstance(),
		    QUESTIONNAIRE_P2_TAG);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onQuestionnaireP2Finish(AbstactWizardData.TargetLevel targetLevel) {

		// IMPROVE_PERFORMANCE goes to page 3 and RACE to page 4; any other target, including null,
		// skips both and opens the send-request screen.
		if (targetLevel == AbstactWizardData.TargetLevel.IMPROVE_PERFORMANCE
		    || targetLevel == AbstactWizardData.TargetLevel.RACE) {

			if (targetLevel == AbstactWizardData.TargetLevel.IMPROVE_PERFORMANCE) {
				final  FragmentTransaction ft = getSupportFragmentManager()
				    .beginTransaction();
				ft.replace(R.id.fragmentContainer, QuestionnaireP3.newInstance(),
				    QUESTIONNAIRE_P3_TAG);
				ft.addToBackStack(null);
				ft.commit();
			} else if (targetLevel == AbstactWizardData.TargetLevel.RACE) {
				final  FragmentTransaction ft = getSupportFragmentManager()
				    .beginTransaction();
				ft.replace(R.id.fragmentContainer, QuestionnaireP4.newInstance(),
				    QUESTIONNAIRE_P4_TAG);
				ft.addToBackStack(null);
				ft.commit();
			}

		} else {
			// Only the trainer flag and id travel in the intent; the wizard answers stay in the
			// preferences. These same two keys are repeated in onQuestionnaireP3Finish and
			// onQuestionnaireP4Finish.
			final  Intent i = new Intent(this,
			    RemoteTrainerSendRequestActivity.class);
			i.putExtra(
			    "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_IS_FIDAL",
			    trainerIsFidal);
			i.putExtra(
			    "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID",
			    trainerId);
			startActivity(i);
		}

	}

	@Override
	public void onQuestionnaireP3Finish() {
		final  Intent i = new Intent(this,
		    RemoteTrainerSendRequestActivity.class);
		i.putExtra(
		    "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_IS_FIDAL",
		    trainerIsFidal);
		i.putExtra(
		    "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID",
		    trainerId);
		startActivity(i);
	}

	@Override
	public void onQuestionnaireP4Finish() {
		final  Intent i = new Intent(this,
		    RemoteTrainerSendRequestActivity.class);
		i.putExtra(
		    "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_IS_FIDAL",
		    trainerIsFidal);
		i.putExtra(
		    "com.aldano.everywhererun.remotetrainer.RemoteTrainerSendRequestActivity.INTENT_EXTRA_KEY_TRAINER_ID",
		    trainerId);
		startActivity(i);
	}

	@Override
	public void onSaveQuestionnaireData(InternalWizardData internalWizardData) {
		saveWizardData(internalWizardData);
	}

	@Override
	public void onTargetChanged(InternalWizardData internalWizardData) {
		saveWizardData(internalWizardData);

		final  FragmentTransaction ft = getSupportFragmentManager()
		    .beginTransaction();
		ft.replace(R.id.fragmentContainer, QuestionnaireP1.newInstance(),
		    QUESTIONNAIRE_P1_TAG);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void resetOnRestoreErrors() {
		InternalWizardData newInternalWizardData = new InternalWizardData(
		    trainerId, productId);
		saveWizardData(newInternalWizardData);

		// A null name together with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
	}

	@Override
	public InternalWizardData resetTargetWizardData() {
		InternalWizardData internalWizardData = restoreWizardData();
		AbstactWizardData.UserLevel userLevelObj = internalWizardData.getReqUserLevel();

		InternalWizardData newInternalWizardData = new InternalWizardData(
		    trainerId, productId);
		newInternalWizardData.setReqUserLevel(userLevelObj);

		saveWizardData(newInternalWizardData);

		return newInternalWizardData;
	}
}
