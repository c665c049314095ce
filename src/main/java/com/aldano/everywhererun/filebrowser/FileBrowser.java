package com.aldano.everywhererun.filebrowser;

import android.content.Intent;

import com.aldano.everywhererun.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks a file: the chosen file's absolute path goes back to the caller in
 * KEY_SELECTED_FILE_RESULT with RESULT_OK.
 */
public class FileBrowser extends AbstractFileBrowser {

    @Override
    protected FileBrowserAdapter createAdapter(ArrayList<String> entries) {
        // Rows use the platform's one-text-view layout, which FileBrowserAdapter relabels with the
        // file name only.
        return new FileBrowserAdapter(this, android.R.layout.simple_list_item_1, entries);
    }

    @Override
    protected void openFile(File selectedFile) {
        Intent result = new Intent();
        // The caller reads the path under this key; an absolute path stays valid whatever folder
        // the browser had open.
        result.putExtra("KEY_SELECTED_FILE_RESULT", selectedFile.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.race_filelist;
    }
}
