/*
 * Runs on the IntentService worker thread and exports the database with Settings.exportDatabase.
 * It then opens a TracksDbAdapter and reports through the ResultReceiver from the intent extra:
 * code 1 if the export fails, 2 once the adapter opens, and 3 if opening throws.
 */
package com.aldano.everywhererun.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.aldano.everywhererun.UpdateDbActivityDialog;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.storage.ExternalStorage;
import com.aldano.everywhererun.settings.Settings;
import org.koin.java.KoinJavaComponent;

public class UpdateDbIntentService
	extends IntentService{
	
	private final ExternalStorage settingsKey = KoinJavaComponent.get(ExternalStorage.class);
	
	
	public UpdateDbIntentService() {
		// IntentService uses this name for its worker thread.
		super(UpdateDbIntentService.class.getName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(UpdateDbActivityDialog.EXTRA_RECEIVER);
		  // Now we know we're being run in a background thread, so we can do work and block.
		if(!Settings.exportDatabase(null, settingsKey, this)){
			receiver.send(1, null);
			return;
		}
		
		//Create a database adapter
		TracksDbAdapter dba = null;
		try{
			dba  = new TracksDbAdapter();
			dba.open();
			
			receiver.send(2, null);
	
		}catch(Exception e){
			e.printStackTrace();
			receiver.send(3, null);
		}
		
	}

}
