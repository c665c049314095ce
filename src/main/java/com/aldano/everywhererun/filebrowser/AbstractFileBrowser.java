/*
 * Reads its start folder, extensions and hidden folder names from intent extras, then lists one
 * folder at a time into the entries list that the subclass's adapter displays. loadDirectory
 * rebuilds that list and notifies the adapter after each move or deletion. Subclasses supply the
 * layout, the adapter and what opening a file does. Navigation never goes above the start folder,
 * because the up entry is left out there.
 */
package com.aldano.everywhererun.filebrowser;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.aldano.everywhererun.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists the folders and the files with a supported extension of a directory, starting at the
 * directory given in KEY_DEFAULT_PATH. Folders named in KEY_HIDDEN_FOLDERS are not shown; a tap
 * on a folder opens it, on the first entry goes one level up, on a file hands it to openFile.
 */
public abstract class AbstractFileBrowser extends ListActivity {

    /**
     * Handed once to createAdapter and then cleared and refilled in place, so the adapter must
     * keep using this same list.
     */
    private final ArrayList<String> entries = new ArrayList<String>();
    private FileBrowserAdapter adapter;
    private File defaultDir;
    private File currentDir;
    private List<String> supportedExtensions = new ArrayList<String>();
    private List<String> hiddenFolders = new ArrayList<String>();
    private boolean folderCreationEnabled = true;

    protected abstract FileBrowserAdapter createAdapter(ArrayList<String> entries);

    protected abstract void openFile(File selectedFile);

    protected abstract int getLayoutResId();

    /** Folder creation is offered to subclasses that allow it; this browser itself creates none. */
    protected void setFolderCreationEnabled(boolean enabled) {
        folderCreationEnabled = enabled;
    }

    protected boolean isFolderCreationEnabled() {
        return folderCreationEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is set before setListAdapter, which would otherwise install a
        // default list layout.
        setContentView(getLayoutResId());

        String defaultPath = getIntent().getStringExtra("KEY_DEFAULT_PATH");
        ArrayList<String> extensions = getIntent().getStringArrayListExtra("KEY_SUPPORTED_FILE_EXTENSIONS");
        ArrayList<String> hidden = getIntent().getStringArrayListExtra("KEY_HIDDEN_FOLDERS");
        // Missing extras keep the empty defaults: with no extension no file is listed, with no
        // names no folder is hidden.
        if (extensions != null) {
            supportedExtensions = extensions;
        }
        if (hidden != null) {
            hiddenFolders = hidden;
        }

        adapter = createAdapter(entries);
        setListAdapter(adapter);

        defaultDir = defaultPath == null ? null : new File(defaultPath);
        // A missing or non-directory start path ends the activity after a toast; the return keeps
        // loadDirectory from running on it.
        if (defaultDir == null || !defaultDir.isDirectory()) {
            Toast.makeText(this, R.string.history_folder_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loadDirectory(defaultDir);
    }

    protected File getCurrentDir() {
        return currentDir;
    }

    protected void loadDirectory(File dir) {
        currentDir = dir;
        File[] folders = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() && !isHidden(file.getName());
            }
        });
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && isSupported(file.getName());
            }
        });
        // listFiles returns null when the folder cannot be listed, which is treated as empty.
        if (folders == null) {
            folders = new File[0];
        }
        if (files == null) {
            files = new File[0];
        }
        // File sorting compares path names, so folders and files are each in path order, with
        // folders listed first.
        Arrays.sort(folders);
        Arrays.sort(files);

        entries.clear();
        // no way up from the start folder
        if (dir.getParentFile() != null && !dir.equals(defaultDir)) {
            entries.add(getString(R.string.up_one_level));
        }
        for (File folder : folders) {
            entries.add(folder.getPath());
        }
        for (File file : files) {
            entries.add(file.getPath());
        }
        adapter.notifyDataSetChanged();
    }

    private boolean isHidden(String name) {
        for (String hidden : hiddenFolders) {
            // Case-insensitive match on the folder's name only, not on its path.
            if (name.equalsIgnoreCase(hidden)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSupported(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : supportedExtensions) {
            // Example: extension "GPX" and name "Run.gpx" become ".gpx" and "run.gpx", a match;
            // "gpx.bak" does not match.
            if (lower.endsWith("." + extension.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String entry = entries.get(position);
        // Both tests are needed: position 0 holds a folder path when the up entry is absent, as in
        // the start folder.
        if (position == 0 && entry.equals(getString(R.string.up_one_level))) {
            loadDirectory(currentDir.getParentFile());
            return;
        }
        // Every entry but the up label is a full path, so it turns straight back into a File.
        File file = new File(entry);
        if (file.isDirectory()) {
            loadDirectory(file);
        } else {
            openFile(file);
        }
    }

    /**
     * Asks before deleting a file or an empty folder, then lists the folder again.
     */
    protected void requestDelete(final File file) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(getString(R.string.history_delete_file_confirm, file.getName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // File.delete removes a folder only when it is empty; a failure shows a
                        // toast, and the folder is listed again either way.
                        if (!file.delete()) {
                            Toast.makeText(AbstractFileBrowser.this, R.string.history_delete_file_error,
                                    Toast.LENGTH_LONG).show();
                        }
                        loadDirectory(currentDir);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
