package com.aldano.everywhererun;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * FileProvider exposing files of the app through its own authority.
 */
public class InternalFileProvider extends FileProvider {
    public static Uri getUriForFile(Context context, File file) {
        // This authority must match the one declared for this provider, or FileProvider cannot
        // build the URI.
        return FileProvider.getUriForFile(context, "com.aldano.everywhererun.fileprovider", file);
    }
}
