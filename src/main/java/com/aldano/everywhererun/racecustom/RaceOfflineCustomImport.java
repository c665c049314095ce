/*
 * Imports a workout XML document handed over by a VIEW intent, either from a file path or from a
 * content stream, and opens it. The parsed document must have a "workouts" root. It is converted
 * into a plan and stored among the user's own plans. The new id goes to the plan screen when the
 * root's weekly attribute is "true" in any case, and to the single-workout screen otherwise. A
 * second action instead opens WorkoutFileBrowser on the default workout folder.
 */
package com.aldano.everywhererun.racecustom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutMapperUtils;
import com.aldano.everywhererun.filebrowser.WorkoutFileBrowser;
import com.aldano.everywhererun.settings.Settings;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RaceOfflineCustomImport extends U4fitActivity{
	
	private void importDocument(Document doc, Uri resourceUri) {
		
		WorkoutPlan workouts = new WorkoutPlan(doc);
		Element root = doc.getDocumentElement();
		workouts.setSourceUri(resourceUri);
		
		// Any well-formed XML parses, so this root tag check is what rejects other documents with
		// error_load_file.
		if(isWorkoutRoot(root)){
			long planId = storePlan(workouts);
			// storePlan returns 0 on any failure, and a non-positive id is treated as a failed
			// store.
			if(planId <= 0){
				Toast.makeText(RaceOfflineCustomImport.this, R.string.error_load_file, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Matches "true" in any case, as the browsers' weekly marker does.
			if(root.getAttribute("weekly").equalsIgnoreCase("true")){
				
				Intent intent = new Intent(RaceOfflineCustomImport.this, WorkoutActivityResolver.getWorkoutPlanActivityClass());
				intent.putExtra("KEY_WORKOUT_PLAN_ID", planId);
				intent.setAction("ActionWeeklyWorkout");
				startActivity(intent);
				finish();
	
			}else{
				
				Intent intent = new Intent(RaceOfflineCustomImport.this, WorkoutActivityResolver.getWorkoutActivityClass());
				intent.putExtra("KEY_WORKOUT_PLAN_ID", planId);
				intent.setAction("ActionSimpleWorkout");
				startActivity(intent);
				finish();
	
			}
		}else{
			Toast.makeText(RaceOfflineCustomImport.this, R.string.error_load_file, Toast.LENGTH_LONG).show();
			finish();
		}
		
	}
	
	/**
	 * Stores the parsed plan with its weeks, sessions and traits among the user's own plans.
	 *
	 * @return the local id of the new plan, 0 when it could not be stored
	 */
	private long storePlan(WorkoutPlan workouts) {
		// The adapter is closed in finally, so it is released whether the insert succeeds or
		// throws.
		TracksDbAdapter dbAdapter = new TracksDbAdapter();
		try {
			dbAdapter.open();
			return dbAdapter.createWorkoutPlanWithHierarchy(
					WorkoutMapperUtils.convertToNewWorkoutPlan(workouts, com.aldano.everywhererun.db.WorkoutPlan.Category.MINE));
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			dbAdapter.close();
		}
	}
	
	private void handleIntent(){
		if(getIntent().getAction() != null){
			
			if(getIntent().getAction().contentEquals(Intent.ACTION_VIEW)){
				
				loadDocument();
				
			}else if(getIntent().getAction().contentEquals("com.aldano.everywhererun.IMPORTED_TRAINING")){
				
				// These extras match the defaults RaceOfflineCustomFileBrowser hard-codes: xml
				// files only, with .TMP and the hidden folder left out.
				Intent intent = new Intent(this, WorkoutFileBrowser.class);
				intent.putExtra("KEY_DEFAULT_PATH", Settings.getDefaultWorkoutPath(this));
				ArrayList<String> ext = new ArrayList<String>();
				ext.add("xml");
				intent.putExtra("KEY_SUPPORTED_FILE_EXTENSIONS", ext);
				ArrayList<String> hiddenFolders = new ArrayList<String>();
				hiddenFolders.add(".TMP");
				hiddenFolders.add(Settings.getHiddenFolderName(this));
				intent.putExtra("KEY_HIDDEN_FOLDERS", hiddenFolders);
				startActivity(intent);
				finish();
				
			}
		}
	}
	
	private void loadDocument(){
		if(getIntent().getAction() == null){
			return;
		}
		
		try {
			// With no data, getScheme returns null and the call lands in the catch with the load
			// error. Schemes other than file and content do nothing here.
			if(getIntent().getScheme().equals("file")){

				final Uri uri = getIntent().getData();
				final File file = new File(uri.getPath());
				final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        		importDocument(doc, uri);
        		
        	}else if(getIntent().getScheme().equals("content")){

				// Content Uris are read through a content resolver stream rather than a file path.
				final InputStream fin = getContentResolver().openInputStream(getIntent().getData());
        		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fin);
        		fin.close();
        		importDocument(doc, getIntent().getData());

        	}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(RaceOfflineCustomImport.this, R.string.error_load_file, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
	}

	/**
	 * Exact, case-sensitive tag match, so "Workouts" is rejected.
	 */
	private boolean isWorkoutRoot(Element root) {
		return root.getTagName().equals("workouts");
	}
	

}
