package com.aldano.everywhererun.filebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of a file browser: one absolute path per entry (or the "up one level" entry), shown by
 * its name.
 */
public class FileBrowserAdapter extends ArrayAdapter<String> {

    protected final Context context;

    public FileBrowserAdapter(Context context, int rowResId, ArrayList<String> entries) {
        super(context, rowResId, entries);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only plain TextView rows are relabelled; any other row layout keeps the adapter's
        // default text.
        if (view instanceof TextView) {
            String entry = getItem(position);
            // getName() is empty for a root path such as "/", so the whole entry is shown rather
            // than a blank row.
            String name = new File(entry).getName();
            ((TextView) view).setText(name.isEmpty() ? entry : name);
        }
        return view;
    }
}
