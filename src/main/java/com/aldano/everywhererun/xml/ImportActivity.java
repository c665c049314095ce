package com.aldano.everywhererun.xml;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitLegacyActivity;
import com.aldano.everywhererun.filebrowser.FileBrowser;
import com.aldano.everywhererun.settings.Settings;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks a gpx file with FileBrowser, imports it in an AsyncTask, and keeps that task across
 * configuration changes so the result still reaches the current instance.
 */
public class ImportActivity extends U4fitLegacyActivity {
	
	private ImportTask importTask;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		switch (requestCode) {
			case 1:
				if(resultCode == RESULT_OK){
					if(result == null){
						//result not correct
						this.finishWithFailure();
						return;
					}
					
					if(!result.hasExtra("KEY_SELECTED_FILE_RESULT")){
						//extra missing
						this.finishWithFailure();
						return;
					}
					
					String result_file_url = result.getStringExtra("KEY_SELECTED_FILE_RESULT");
					
					// A null extra would throw here, since hasExtra only checks the key.
					if(result_file_url.equalsIgnoreCase("")){
						//extra empty
						this.finishWithFailure();
						return;
					}
					
					Toast.makeText(this, "result ok, file: " + result_file_url, Toast.LENGTH_LONG).show();
					
					//start import dialog and task !!!!!!
					this.importTask.execute(result_file_url, null, null);
					
					
				} else if(resultCode == RESULT_CANCELED) {
					this.finishWithFailure();
				}
				break;
	
			// Any unknown request code closes the screen without a message.
			default: 
				this.finish();
				break;
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	

	
	@Override 
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
	    switch (id) {
	    case 0:
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(getText(R.string.loading_data));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(false);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                //ignore - this dialog should not be cancelled
	            }
	        });
	        break;
	    }
	    if (progressDialog != null) {
	        // The dialog cannot be cancelled, and search and menu keys are swallowed so the import
	        // is not interrupted.
	        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_SEARCH:
	                    case KeyEvent.KEYCODE_MENU:
	                        // don't allow these buttons
	                        return true;
	                }
	                return false;
	            }
	        });
	    }
	    return progressDialog;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		//check existing asynctask or start browser for file to import:
		//LOGIC:
		//	check for a task retained after a configuration change
		//	if no retained task exists, importTask is null
		//		-> start initial state = starting file browser
		//	else, importTask is not null
		//		-> attach this activity to importTask
		this.importTask = (ImportTask) this.getLastNonConfigurationInstance();
		if(this.importTask == null){
			//no import task exists -> initial state -> get file to import:
			this.importTask = new ImportTask(this);
			//go for file browser !!!
			Handler handler = new Handler();
			// Posting delays the browser launch until after the current lifecycle callback has
			// returned.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Intent fileBrowserIntent = new Intent(ImportActivity.this,FileBrowser.class);
					fileBrowserIntent.putExtra("KEY_DEFAULT_PATH", Settings.getDefaultDirectory(ImportActivity.this).getPath());
					ArrayList<String> supportedFileExtensions = new ArrayList<String>();
					supportedFileExtensions.add("gpx");
					fileBrowserIntent.putExtra("KEY_SUPPORTED_FILE_EXTENSIONS", supportedFileExtensions);
					ImportActivity.this.startActivityForResult(fileBrowserIntent, 1);
					
				}
			});
			
		} else {
			//retained task exists and may still be working in background thread
			//-> attach new activity:
			this.importTask.attach(this);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaching before handing the task over keeps it from touching the activity being
		// destroyed; results arriving meanwhile wait for attach.
		super.onRetainNonConfigurationInstance();
		if (this.importTask != null)
			this.importTask.attach(null);
		return this.importTask;
	}
	

	private static class ImportTask extends AsyncTask<String, Void, Void>{
		
		private ImportActivity activity;
		private final Context appContext;
		boolean imported = false;
		
		//Flag to know if task is already completed when re-attaching
	    private boolean finished;
	
	    public ImportTask(ImportActivity activity) {
	      this.activity = activity;
	      this.appContext = activity.getApplicationContext();
	      this.finished = false;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	// Dialog id 0 matches the case in onCreateDialog and the dismissDialog call in
	    	// showImportResult.
	    	activity.showDialog(0);
	    }
	    
		@Override
		protected Void doInBackground(String... file_urls) {
			//just one file
			File[] fileList = new File[1];
			fileList[0] = new File(file_urls[0]);
			// The result map is keyed by file path; a missing key gives null, and unboxing it into
			// imported throws.
			imported = (Boolean) new REVXmlParser(fileList, appContext).importGPXFiles().get(fileList[0].getPath());
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        //Set flag only at the end otherwise activity may miss it on re-attach
	        this.finished = true;
	        this.deliverResult();
	    }
		
		//Re-attach this task to a new activity before it finishes in background
	    private void attach(ImportActivity activity) {
			//set new activity for task:
	        this.activity = activity;
	        if (this.finished) {
	          //Task is completed, finish the activity
	          this.deliverResult();
	        }
	    }
	    
	    //Called when task is finished in background or already finished if re-attaching to a new activity
	    private void deliverResult() {
	        // activity is null between retain and re-attach; delivery then waits for attach.
	        if (activity != null) {
	          activity.showImportResult(imported);
	        }
	    }
	
	}
	
	private void finishWithFailure(){
		Toast.makeText(this, "result not ok", Toast.LENGTH_LONG).show();
		this.finish();
	}
	
	private void showImportResult(boolean imported){
		// dismissDialog throws if dialog 0 was never shown for this instance, so that failure is
		// only logged.
		try {
			this.dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(imported)
			Toast.makeText(this, "gpx import succeeded!!", Toast.LENGTH_LONG).show();
		else 
			Toast.makeText(this, "gpx import NOT succeeded!!", Toast.LENGTH_LONG).show();
		this.finish();
		
	}
	
}
