/*
 * Opens FileBrowser on folders made in a JUnit TemporaryFolder and checks the listing it shows,
 * navigation by item clicks, and the result it returns. open passes the start path, the accepted
 * extensions and the hidden folder names as intent extras. entries copies the adapter's items,
 * which are full paths or "..", into a list for comparison.
 */
package com.aldano.everywhererun.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileBrowser open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowser.class);
        intent.putExtra("KEY_DEFAULT_PATH", path);
        // Only gpx files are to be listed.
        intent.putExtra("KEY_SUPPORTED_FILE_EXTENSIONS", new ArrayList<String>(Arrays.asList("gpx")));
        // Folders named .TMP are to be left out.
        intent.putExtra("KEY_HIDDEN_FOLDERS", new ArrayList<String>(Arrays.asList(".TMP")));
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    private static ArrayList<String> entries(ListView list) {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.add((String) list.getAdapter().getItem(i));
        }
        return result;
    }

    @Test
    public void picksAGpxFileThroughItsFolder() throws Exception {
        File runs = folder.newFolder("runs");
        folder.newFolder(".TMP");
        File gpx = new File(runs, "morning.gpx");
        assertTrue(gpx.createNewFile());
        folder.newFile("notes.txt");
        // This file has an upper-case extension, and it appears in the expected listing, so the
        // extension match ignores case. notes.txt is dropped.
        folder.newFile("evening.GPX");

        FileBrowser browser = open(folder.getRoot().getPath());
        ListView list = browser.getListView();
        // folders first, only supported files, hidden folders left out, no way up from the start
        assertEquals(Arrays.asList(runs.getPath(), new File(folder.getRoot(), "evening.GPX").getPath()), entries(list));

        // Item 0 is the runs folder. Opening it lists ".." first, then the one gpx file.
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList("..", gpx.getPath()), entries(list));

        // Item 1 is morning.gpx. Picking it finishes the activity with RESULT_OK and the absolute
        // path under KEY_SELECTED_FILE_RESULT.
        shadowOf(list).performItemClick(1);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(gpx.getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra("KEY_SELECTED_FILE_RESULT"));
    }

    @Test
    public void goesUpAndClosesOnAMissingFolder() throws Exception {
        File runs = folder.newFolder("runs");
        FileBrowser browser = open(folder.getRoot().getPath());
        ListView list = browser.getListView();
        // The first click enters runs. The second clicks ".", which heads that listing, and
        // returns to the root.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList(runs.getPath()), entries(list));

        // A path that does not exist makes the browser close and show a toast.
        FileBrowser missing = open(new File(folder.getRoot(), "nowhere").getPath());
        assertTrue(missing.isFinishing());
        assertEquals("The folder can't be opened", ShadowToast.getTextOfLatestToast());
    }
}
