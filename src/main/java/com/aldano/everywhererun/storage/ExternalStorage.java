package com.aldano.everywhererun.storage;

import android.content.Context;

import java.io.File;

/**
 * Files the app writes on external storage: its own files directory (exports, backups) and its
 * cache directory (pictures and files handed to other apps). A method returns null when the
 * storage isn't there.
 */
public class ExternalStorage {

    private final Context context;

    public ExternalStorage(Context context) {
        // Holds the application context so that storing this object keeps no activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The app's external files directory, created when missing; null without external storage. */
    public String getExternalFilesDirPath() {
        File dir = context.getExternalFilesDir(null);
        return usable(dir) ? dir.getAbsolutePath() : null;
    }

    /** A file named name.extension in the external files directory. */
    public File createFile(String name, String extension) {
        String dir = getExternalFilesDirPath();
        return dir == null ? null : new File(dir, fileName(name, extension));
    }

    /** A file named name.extension in the external cache directory. */
    public File getExternalCacheFile(String name, String extension) {
        File dir = context.getExternalCacheDir();
        return usable(dir) ? new File(dir, fileName(name, extension)) : null;
    }

    private static boolean usable(File dir) {
        // mkdirs runs only when the directory is missing; if it cannot be made, callers get null.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    private static String fileName(String name, String extension) {
        // A null or empty extension gives the bare name: ("run", "gpx") gives "run.gpx", ("run",
        // "") gives "run".
        return extension == null || extension.isEmpty() ? name : name + "." + extension;
    }
}
