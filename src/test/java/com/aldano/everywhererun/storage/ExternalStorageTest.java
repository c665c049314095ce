package com.aldano.everywhererun.storage;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExternalStorageTest {

    @Test
    public void exportsGoToTheFilesDirectoryAndSharedFilesToTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        ExternalStorage storage = new ExternalStorage(context);

        File backup = storage.createFile("2026-12-13", "db");
        assertEquals(new File(context.getExternalFilesDir(null), "2026-12-13.db"), backup);
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath(), storage.getExternalFilesDirPath());
        assertEquals(new File(context.getExternalCacheDir(), "chart.jpg"), storage.getExternalCacheFile("chart", "jpg"));
    }
}
