/*
 * Lets the user walk the folder tree from the default workout path and either pick a workout XML
 * file to import or delete files and empty folders. loadDirectory is the single entry point. For a
 * folder, it makes the folder currentDir, fills entries with non-hidden subfolders then .xml files
 * (each group sorted), and redraws the adapter. For a non-empty file, it starts
 * RaceOfflineCustomImport with a VIEW intent. Rows show a weekly or single marker from the root
 * "weekly" attribute, cached per path. Deletion starts at a row button, which records selectedFile
 * and selectedName before showDeleteDialog reads them.
 */
package com.aldano.everywhererun.racecustom;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.settings.Settings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RaceOfflineCustomFileBrowser extends ListActivity {

	// Weekly flag per file path
	private HashMap<String, Boolean> weeklyCache;

	private FileListAdapter adapter;

	private String defaultPath = "";
	/**
	 * Fixed to ABSOLUTE, so every entry except ".." is a full path from File.getPath, and clicks
	 * build the File straight from it.
	 */
	private final PathMode pathMode = PathMode.ABSOLUTE;
	/**
	 * Folder names are matched case-insensitively and left out of every listing; the array is
	 * filled in onCreate.
	 */
	private String[] hiddenFolders;
	private String[] supportedExtensions;

	/**
	 * Backing list shared with the adapter: populateList rewrites it and adapter.remove deletes
	 * from it, so both see the same rows.
	 */
	private ArrayList<String> entries = new ArrayList<String>();

	// Current directory
	private File currentDir;

	/**
	 * Set by a row's delete button just before showDeleteDialog, which reads both fields.
	 * selectedName is the entry string to drop from the list.
	 */
	private File selectedFile = null;
	private String selectedName = "";

	/**
	 * Base type for the delete-button listeners created in getView.
	 */
	abstract class RowClickListener implements View.OnClickListener {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.race_filelist);

		// Without ready storage the activity closes before any field below is set.
		if (!Settings.isStorageReady(this)) {
			finish();
			return;
		}

		weeklyCache = new HashMap<String, Boolean>();

		// The default path is both the starting folder and the top limit: populateList offers no
		// ".." while currentDir equals it.
		defaultPath = Settings.getDefaultWorkoutPath(this);
		currentDir = new File(defaultPath);

		try {
			if (!currentDir.exists()) {
				Toast.makeText(this, R.string.path_access_error, Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.folder_creation_security_error, Toast.LENGTH_LONG).show();
			finish();
		}

		// The adapter wraps entries itself, so later edits to entries show up after
		// notifyDataSetChanged.
		this.adapter = new FileListAdapter(this, R.layout.race_file_row, entries);
		this.setListAdapter(this.adapter);

		// .TMP and the app's hidden folder name are excluded from listings.
		hiddenFolders = new String[2];
		hiddenFolders[0] = ".TMP";
		hiddenFolders[1] = Settings.getHiddenFolderName(this);
		
		// Only files ending in ".xml", in any case, are listed.
		supportedExtensions = new String[1];
		supportedExtensions[0] = "xml";

		// Load initial directory
		loadDirectory(currentDir);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A row equal to the up_one_level string moves to the parent. Any other row goes to
		// loadDirectory, which opens folders and hands files to the importer.
		if (entries.get(position).equals(getString(R.string.up_one_level))) {
			this.goUp();
		} else {
			File file = null;
			switch (pathMode) {
			case ABSOLUTE:
				file = new File(entries.get(position));
				break;
			case RELATIVE:
				file = new File(currentDir.getAbsolutePath() + entries.get(position));
				break;
			}
			if (file != null)
				this.loadDirectory(file);
		}
	}

	/**
	 * Go one directory up
	 */
	private void goUp() {
		// At the file system root getParent is null, and the click does nothing.
		if (currentDir.getParent() != null)
			this.loadDirectory(this.currentDir.getParentFile());
	}

	private void showDeleteDialog() {

		// Reuses the generic confirm layout, hiding the path, checkbox and filename field so only
		// the question and two buttons remain.
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);

		TextView path = dialog.findViewById(R.id.dialog_path);
		TextView question = dialog.findViewById(R.id.dialog_question);
		EditText editText = dialog.findViewById(R.id.dialog_insert_filename);
		CheckBox reset = dialog.findViewById(R.id.CheckBoxReset);
		Button button1 = dialog.findViewById(R.id.Button01);
		Button button2 = dialog.findViewById(R.id.Button02);

		path.setVisibility(View.GONE);
		question.setVisibility(View.VISIBLE);
		reset.setVisibility(View.GONE);
		editText.setVisibility(View.GONE);

		button1.setText(R.string.ok);
		button2.setText(R.string.cancel);

		// Relies on selectedFile having been set by the row's delete listener.
		question.setText(getString(R.string.delete_file_confirm) + "\n" + selectedFile.getName());

		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (selectedFile.exists()) {
						// Folders are deleted only when empty, because File.delete cannot remove a
						// non-empty directory. For example, a folder holding one file is refused
						// with a message.
						if (selectedFile.isDirectory() && selectedFile.list().length > 0) {
							showMessage(R.string.directory_not_empy);
						} else if (selectedFile.delete()) {
							// Removing by entry string updates the shared entries list without
							// reloading the folder.
							adapter.remove(selectedName);
							adapter.notifyDataSetChanged();
						} else {
							showMessage(R.string.delete_file_error);
						}
					}
				} catch (SecurityException e) {
					Toast.makeText(RaceOfflineCustomFileBrowser.this, R.string.folder_creation_security_error,
							Toast.LENGTH_LONG).show();
					// A security failure closes the whole browser, not just the dialog.
					finish();
				}

				dialog.dismiss();

			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Load a directory
	 * 
	 * @param dir
	 */
	private void loadDirectory(File dir) {

		// Anything that is not a directory, including a missing path, falls to the else branch.
		if (dir.isDirectory()) {
			this.currentDir = dir;

			FilenameFilter xmlFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {

					for (int i = 0, n = supportedExtensions.length; i < n; i++) {
						// Case-insensitive suffix test with the dot included: "Run.XML" passes,
						// while "notes.xml.bak" and a bare "xml" do not.
						if (name.toLowerCase(Locale.US).endsWith("." + supportedExtensions[i])) {

							return true;
						}
					}
					return false;
				}
			};

			FilenameFilter dirFilter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Only real subfolders pass here; files are collected by the other filter.
					File testFile = new File(dir, name);
					if (!testFile.isDirectory()) {
						return false;
					}
					for (int i = 0, m = hiddenFolders.length; i < m; i++) {
						if (name.equalsIgnoreCase(hiddenFolders[i])) {
							return false;
						}
					}
					return true;
				}
			};

			File[] files = dir.listFiles(xmlFilter);
			// listFiles returns null on an I/O error, which becomes an empty group instead of a
			// crash.
			if (files == null)
				files = new File[0];
			// File sorts by path string, so names order case-sensitively: "B.xml" comes before
			// "a.xml".
			Arrays.sort(files);

			File[] folders = dir.listFiles(dirFilter);
			if (folders == null)
				folders = new File[0];
			Arrays.sort(folders);

			// Folders are passed first so they appear above files.
			this.populateList(folders, files);
		} else {
			// length() is 0 for both an empty and a missing file, so either one shows
			// xml_empty_error. Any other file is opened by RaceOfflineCustomImport.
			if (!(dir.length() == 0)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir), this, RaceOfflineCustomImport.class);
				startActivity(intent);
			} else {
				Toast.makeText(RaceOfflineCustomFileBrowser.this, R.string.xml_empty_error, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Populate the list.
	 * 
	 * @param dirs
	 *            the directories.
	 * @param files
	 *            the files.
	 */
	private void populateList(File[] dirs, File[] files) {
		// The list is rebuilt from scratch on each navigation, dropping the previous folder's
		// entries.
		entries.clear();

		/*
		 * Add ".." in any case except if the current dir is the default dir, in this case omit it.
		 */
		if (currentDir.getParent() != null && !currentDir.getAbsolutePath().equalsIgnoreCase(defaultPath)) {
			// The default path is compared case-insensitively with the absolute path. So a default
			// of "/sdcard/Workouts" also suppresses ".." in "/sdcard/workouts".
			this.entries.add("..");
		}

		// Only ABSOLUTE is handled; folders go before files, matching the order loadDirectory
		// passes them.
		switch (this.pathMode) {
		case ABSOLUTE:
			for (File dir : dirs)
				entries.add(dir.getPath());
			for (File file : files)
				entries.add(file.getPath());
			break;
		}

		adapter.notifyDataSetChanged();
	}

	public void showMessage(int strId) {
		Toast.makeText(RaceOfflineCustomFileBrowser.this, strId, Toast.LENGTH_LONG).show();
	}

	// ////////////////
	// Adapter

	private class FileListAdapter extends ArrayAdapter<String> {

		/**
		 * The same list object as the activity's entries, read at click time to fetch the row's
		 * entry.
		 */
		private ArrayList<String> items;

		public FileListAdapter(Context context, int rowResId, ArrayList<String> entries) {

			super(context, rowResId, entries);
			this.items = entries;

		}

		private boolean isSettingsFolder(File file) {
			if (!file.isDirectory()) {
				return false;
			}

			// File.equals compares path strings, so a listed folder hides its delete button only
			// when its path matches the Settings value exactly.
			File traits = Settings.getTraitsDir(RaceOfflineCustomFileBrowser.this);
			File workouts = Settings.getWorkoutsDir(RaceOfflineCustomFileBrowser.this);
			File plans = Settings.getPlansDir(RaceOfflineCustomFileBrowser.this);

			try {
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

		private final class RowHolder {
			public TextView nameView;
			public TextView weekView;
			public TextView singleView;
			public ImageView deleteButton;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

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

			if(currentFile.isDirectory()){
				rowHolder.nameView.setText(currentFile.getName());
			}else{
				rowHolder.nameView.setText(Settings.getDisplayName(currentFile.getName()));
			}
			
			// Directories skip the weekly lookup, and a parse or read failure hides both markers.
			try {
				boolean isWeeklyWorkout = false;
				if (!currentFile.isDirectory()) {
					isWeeklyWorkout = isWeeklyFile(currentPath);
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
			
			

			ImageView bottomdel = rowHolder.deleteButton;

			// Each bind attaches a fresh listener capturing this position and file, since recycled
			// rows change content.
			bottomdel.setOnClickListener(new RowClickListener() {

				@Override
				public void onClick(View view) {
					selectedFile = currentFile;
					// Reads the entry from the shared list by the captured position at the moment
					// of the click.
					selectedName = items.get(position);
					showDeleteDialog();
				}
			});
			// A focusable child would stop the row from receiving list item clicks.
			rowHolder.deleteButton.setFocusable(false);
			// ".." can only be the first entry, so it is matched at position 0 and gets no delete
			// button.
			if(position == 0 && currentPath.equals("..")){
				rowHolder.deleteButton.setVisibility(View.GONE);
			}else if(isSettingsFolder(currentFile)){
				rowHolder.deleteButton.setVisibility(View.GONE);
			}else{
				rowHolder.deleteButton.setVisibility(View.VISIBLE);	
			}
			

			return convertView;
		}

	}

	/**
	 * Caching per path keeps scrolling from reparsing files. A failure throws before the put, so
	 * it is retried on the next bind.
	 */
	private boolean isWeeklyFile(String filepath) throws IOException, ParserConfigurationException, SAXException {
		Boolean cachedAnswer = weeklyCache.get(filepath);
		if (null != cachedAnswer) {
			return cachedAnswer.booleanValue();
		} else {
			Boolean isWeeklyFile = getXmlBooleanAttribute(filepath, "weekly");
			weeklyCache.put(filepath, isWeeklyFile);
			return isWeeklyFile.booleanValue();
		}

	}

	private boolean getXmlBooleanAttribute(String filepath, String attribute) throws IOException,
			ParserConfigurationException, SAXException {
		File file = new File(filepath);
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The whole document is parsed only to read one root attribute.
			Document document = builder.parse(file);
			// getAttribute returns an empty string when the attribute is absent, and
			// Boolean.parseBoolean treats that as false. parseBoolean accepts "true" in any case,
			// so weekly="TRUE" counts as weekly and weekly="yes" does not.
			String value = document.getDocumentElement().getAttribute(attribute);

			return Boolean.parseBoolean(value);

		} catch (Exception e) {
			// The failure is logged and rethrown, so getView hides the row's markers.
			Log.i("checkXMLAttribute", "Attribute: " + attribute + "\nException: " + e);
			throw e;
		}

	}

	/**
	 * An enumeration containing the two supported path modes: relative or absolute paths.
	 */
	private enum PathMode {
		ABSOLUTE, RELATIVE
	}

}
