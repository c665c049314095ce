/*
 * Lists workout XML files and folders for browsing on top of the shared browser base, with folder
 * creation turned off. Each row shows a folder's plain name or a file's display name, plus a
 * weekly or single marker. The marker comes from the file's root "weekly" attribute and is cached
 * per path. Each row also has a delete button, hidden for the up-one-level entry and for the
 * traits, workouts and plans folders. Opening a file sends its file Uri to RaceOfflineCustomImport
 * in a VIEW intent, and that activity parses and stores it.
 */
package com.aldano.everywhererun.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.racecustom.RaceOfflineCustomImport;
import com.aldano.everywhererun.settings.Settings;
import com.aldano.everywhererun.xml.XmlAttributeReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WorkoutFileBrowser extends AbstractFileBrowser {

	/**
	 * Keyed by full file path, so a file is parsed once per successful read while this activity
	 * lives. A failed read stores nothing and is retried on the next bind.
	 */
	private HashMap<String, Boolean> weeklyCache;

	private boolean isWeeklyWorkout(String filepath) throws IOException, ParserConfigurationException, SAXException {
		Boolean cachedAnswer = weeklyCache.get(filepath);
		if (null != cachedAnswer) {
			return cachedAnswer.booleanValue();
		} else {
			// An exception here propagates to getView, which then hides both markers for the row.
			Boolean isWeeklyWorkout = XmlAttributeReader.readBooleanAttribute(new File(filepath), "weekly");
			weeklyCache.put(filepath, isWeeklyWorkout);
			return isWeeklyWorkout.booleanValue();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setFolderCreationEnabled(false);

		// isWeeklyWorkout reads this map without a null check.
		weeklyCache = new HashMap<String, Boolean>();

	}

	@Override
	protected FileBrowserAdapter createAdapter(ArrayList<String> entries) {
		return new WorkoutRowAdapter(this, R.layout.race_file_row, entries);
	}

	@Override
	protected void openFile(final File selectedFile) {
		// The explicit component plus ACTION_VIEW makes RaceOfflineCustomImport take its VIEW
		// branch. The "file" scheme then has it parse straight from the Uri path.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(selectedFile), this, RaceOfflineCustomImport.class);
		startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.race_filelist;
	}

	// ////////////
	// //Adapter

	private class WorkoutRowAdapter extends FileBrowserAdapter {

		private final class RowHolder {
			public TextView nameView;
			public View weekView;
			public View singleView;
			public ImageView deleteButton;
		}

		public WorkoutRowAdapter(Context context, int rowResId, ArrayList<String> entries) {
			super(context, rowResId, entries);
		}

		private boolean isSettingsFolder(File file) {
			if (!file.isDirectory()) {
				return false;
			}

			File traits = Settings.getTraitsDir(context);
			File workouts = Settings.getWorkoutsDir(context);
			File plans = Settings.getPlansDir(context);

			try {
				// File.equals compares path strings, not canonical files. A row's path must be
				// spelled exactly as the Settings call returns it for its delete button to be
				// hidden.
				if (traits != null && file.equals(traits)) {
					return true;
				}
				if (workouts != null && file.equals(workouts)) {
					return true;
				}
				if (plans != null && file.equals(plans)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String currentPath = this.getItem(position);

			RowHolder rowHolder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.race_file_row, null);
				rowHolder = new RowHolder();
				rowHolder.nameView = convertView.findViewById(R.id.textfile);
				rowHolder.weekView = convertView.findViewById(R.id.week_training);
				rowHolder.singleView = convertView.findViewById(R.id.single_training);
				rowHolder.deleteButton = convertView.findViewById(R.id.bottomdel);
				convertView.setTag(rowHolder);
			} else {
				rowHolder = (RowHolder) convertView.getTag();
			}

			File currentFile = new File(currentPath);
			// Folders show their raw name, while files pass through Settings.getDisplayName.
			if(currentFile.isDirectory()){
				rowHolder.nameView.setText(currentFile.getName());
			}else{
				rowHolder.nameView.setText(Settings.getDisplayName(currentFile.getName()));
			}

			try {
				boolean isWeeklyWorkout = false;
				// Directories are never parsed; only files reach the cached attribute lookup.
				if (!currentFile.isDirectory()) {
					isWeeklyWorkout = isWeeklyWorkout(currentPath);
				}

				if (!currentFile.isDirectory() && isWeeklyWorkout) {
					rowHolder.singleView.setVisibility(View.GONE);
					rowHolder.weekView.setVisibility(View.VISIBLE);
				} else if (!currentFile.isDirectory() && !isWeeklyWorkout) {
					rowHolder.singleView.setVisibility(View.VISIBLE);
					rowHolder.weekView.setVisibility(View.GONE);
				} else {
					rowHolder.singleView.setVisibility(View.GONE);
					rowHolder.weekView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				rowHolder.singleView.setVisibility(View.GONE);
				rowHolder.weekView.setVisibility(View.GONE);
			}

			// A fresh listener is attached on every bind because recycled rows are reused for
			// other paths; it captures this bind's file.
			rowHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestDelete(currentFile);
				}

			});
			// A focusable child inside a list row would keep the row from receiving item clicks.
			rowHolder.deleteButton.setFocusable(false);
			// The up-one-level entry is recognised only at position 0, by matching the localized
			// string.
			if(position == 0 && currentPath.equals(getString(R.string.up_one_level))){
				rowHolder.deleteButton.setVisibility(View.GONE);
			}else if(isSettingsFolder(currentFile)){
				rowHolder.deleteButton.setVisibility(View.GONE);
			}else{
				rowHolder.deleteButton.setVisibility(View.VISIBLE);	
			}
			return convertView;
		}

	}

}
