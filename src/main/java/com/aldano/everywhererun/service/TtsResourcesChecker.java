package com.aldano.everywhererun.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;

/**
 * 		Class TtsResourcesChecker checks the availability of
 * 		text-to-speech resources on a device.
 */
public class TtsResourcesChecker
	extends 
		U4fitActivity
	implements 
		TtsResourcesConfirmDialog.ConfirmDialogListener,
		TtsResourcesNotInstalledDialog.NotInstalledDialogListener{
	
	//Class constants
	private static final String TAG = TtsResourcesChecker.class.getName();
	
	//Class variables
	private Intent forwardIntent;
	/**
	 * Holds "setSynthesizer" and "TTS_CHECK_KEY", which make the check run once per install.
	 */
	private SharedPreferences preferences;
	
	/**
	 * 		Check for TTS data and forward the parent intent after the
	 * 		completion of TTS data checking
	 * @param parentIntent	- Intent
	 */
	private void checkAndForward(Intent parentIntent){
		
		//Check if it is time to test if TTS resources are available. 
		if(shouldCheckTts()){
			
			//Use preferences to indicate if we have set the default text to speech synthesizer. 
			//Avoid attempting to set the default text to speech synthesizer thinking we have not 
			//already done so in some situations.
			boolean hasSetSynthesizer = preferences.getBoolean("setSynthesizer", false);
			
			//On Jelly Bean and newer assume the resources are there and forward the request.
			if (!hasSetSynthesizer && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// Flag saved before forwarding so later launches skip this branch.
				preferences.edit().putBoolean("setSynthesizer", true).commit();
				launchIntent(parentIntent);
			//On older versions we will try to do a TTS data check.	
			} else if (!hasSetSynthesizer && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					Intent checkIntent = new Intent();
				    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				    try{
				    	// Request 123 returns via onActivityResult; if the check cannot start,
				    	// nothing is forwarded and the activity stays open.
				    	startActivityForResult(checkIntent, 123);
				    } catch(Exception e){
				    	e.printStackTrace();
				    }
			}else{
				Log.d(TAG, "Forward request");
				launchIntent(parentIntent);
			}
		
		} else {
			Log.d(TAG, "Forward request");
			launchIntent(parentIntent);
		}

	}
	
	/**
	 * 		Start the new activity passed as intent parameter.
	 * @param parentIntent
	 */
	private void launchIntent(Intent parentIntent){
		
		//Check whether this activity was started for a result
		ComponentName callingActivity = getCallingActivity();
		
		// When started for a result, forward with request 12 and relay the result in
		// onActivityResult; otherwise start and finish.
		if (callingActivity != null) {
			try{
				//Forward the request and pass its result back to the caller
				startActivityForResult(parentIntent, 
						12);
			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, "Can not start an activity and get results back: invalid Intent");
			}
		}else{
			
			try{
				startActivity(parentIntent);
			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, "Can not start an activity: invalid Intent");
			}
			
			//Stop the current activity
			finish();
		}
	}

	/**
	 * 		Return TTS data check state.
	 * @return boolean 
	 */
	private boolean shouldCheckTts(){
		// Returns true only on the first call ever; the flag is cleared right away, so even a
		// failed check is not repeated.
		boolean shouldCheck = preferences.getBoolean("TTS_CHECK_KEY", true);
		if (shouldCheck) {
			preferences.edit().putBoolean("TTS_CHECK_KEY", false).commit();
		}
		return shouldCheck;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	    // Request codes: 123 first data check, 1234 install, 12345 recheck after install, 12
	    // forwarded activity.
	    if (requestCode == 123) {
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            // Success, remember in preferences that the synthesizer is set
	            // and forward the request.
	        	preferences.edit().putBoolean("setSynthesizer", true).commit();
	        	launchIntent(forwardIntent);
	        } else {
	            // Missing data, ask the user if he or she wants to install it.
	        	showCheckDialog(getString(R.string.no_tts_resources_dialog_text), 
						0, new Bundle());
	        }
	        
	    } else if (requestCode == 1234) {
	        // The user intended to install missing TTS data.
	        // Perform another check because we want to be 100% certain the TTS 
	        // settings are correct no matter what the chosen engine
	        Intent checkIntent = new Intent();
	        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	        try{
	        	// After an install, the data is checked again before forwarding.
	        	startActivityForResult(checkIntent, 12345);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        
	    } else if (requestCode == 12345) {
	        // Perform another TTS check to make sure the intended engine has now
	        // been installed.
	        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	            // Success, forward the request.	        	
	        	preferences.edit().putBoolean("setSynthesizer", true).commit();
	        	launchIntent(forwardIntent);
	        	
	        } else {
	            showNotInstalledDialog(getString(R.string.no_tts_resources_installed_by_the_user_text), 
	            		1, new Bundle());
	        }
	        
	    } else if (requestCode == 12) {
	    	
	    	// Mirrors only OK or CANCELED back to this activity's caller.
	    	if(resultCode == RESULT_OK){
	    		setResult(RESULT_OK);
	    	}else{
	    		setResult(RESULT_CANCELED);
	    	}
	        finish(); // End this Activity
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Initialize preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//Retrieve the forward intent
		try{
			// A missing extra or a null Bundle throws here and finishes the activity.
			forwardIntent = (Intent) getIntent().getExtras().getParcelable("PARCELABLE_INTENT_EXTRA_KEY");
			
			//Check and attempt to forward to use real intent
			if(savedInstanceState == null){
				checkAndForward(forwardIntent);
			}
		
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Fatal error while retrieving intent object");
			
			//We can not survive without a forward intent
	        //Force close the checker activity
	        finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.e(TAG, "onDestroy");
	}
	
	/**
	 * 		Show the fragment that tells the user the text-to-speech resources are not installed
	 */
	private void showNotInstalledDialog(String message, int eventId, Bundle args){		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Tag lookup prevents stacking duplicate dialogs, such as after rotation.
		if(fragmentManager.findFragmentByTag("TTS_RESOURCES_NOT_INSTALLED_FRAG_ALERT_DIALOG_TAG") != null) {
			return;
		}
		
		TtsResourcesNotInstalledDialog dialogFragment = TtsResourcesNotInstalledDialog.newInstance(message, eventId, args);
		dialogFragment.show(fragmentManager, "TTS_RESOURCES_NOT_INSTALLED_FRAG_ALERT_DIALOG_TAG");
	}
	
	/**
	 * 		Show the fragment that asks the user to install text-to-speech resources
	 */
	private void showCheckDialog(String message, int eventId, Bundle args){		
		FragmentManager fragmentManager = getSupportFragmentManager();
		if(fragmentManager.findFragmentByTag("TTS_RESOURCES_CHECKER_FRAG_ALERT_DIALOG_TAG") != null) {
			return;
		}
		
		TtsResourcesConfirmDialog dialogFragment = TtsResourcesConfirmDialog.newInstance(message, eventId, args);
		dialogFragment.show(fragmentManager, "TTS_RESOURCES_CHECKER_FRAG_ALERT_DIALOG_TAG");
	}

	@Override
	public void onCancel(int eventId, Bundle args) {
		
		// Declining install (event 0) moves to the not-installed dialog; cancelling that one
		// (event 1) does nothing.
		if(eventId == 0){
			showNotInstalledDialog(getString(R.string.no_tts_resources_installed_by_the_user_text), 
					1, new Bundle());
		}
	}

	@Override
	public void onConfirm(int eventId, Bundle args) {
		
		switch(eventId){
			
		case 0:
			//User wants to install a missing text-to-speech engine
			Intent installIntent = new Intent();
			installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			try{
				startActivityForResult(installIntent, 1234);
			}catch(Exception e){
				e.printStackTrace();
				showNotInstalledDialog(getString(R.string.no_tts_resources_installed_by_the_user_text), 
						1, new Bundle());
			}
			break;
			
		// Event 1: proceed to the forwarded activity without speech.
		case 1:
			//User wants to proceed without running a text-to-speech engine
			launchIntent(forwardIntent);
			break;
		}
	}
}
