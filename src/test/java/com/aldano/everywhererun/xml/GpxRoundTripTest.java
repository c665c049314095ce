/*
 * Exercises GPX export through ExportDispatcher and GPX import through REVXmlParser under
 * Robolectric. Each test works in a fresh temporary folder. The track under test is built by the
 * point, segment and track helpers, and export() is the shared success path: it expects OK and
 * exactly one file. The other tests check the results the dispatcher gives for a repeat export,
 * the KLM format, a missing directory and a null description, and that a failed export leaves
 * nothing behind. The import test writes two hand-made files and expects neither to be reported as
 * imported.
 */
package com.aldano.everywhererun.xml;

import com.aldano.everywhererun.db.DoneVsPlannedResultItem;
import com.aldano.everywhererun.db.GpsTrack;
import com.aldano.everywhererun.db.GpsTrackSegment;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.WorkoutItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GpxRoundTripTest {

    /**
     * TemporaryFolder makes a new directory before each test and deletes it afterwards. export()
     * counts on this: its one-file check only holds because the folder starts empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final long START = 1_600_000_000_000L; // 2020-09-13T12:26:40Z

    /**
     * The GPX elevation goes into the point's altitude, and the time is in epoch milliseconds,
     * offset from START by the callers.
     */
    private static PointItem point(double lat, double lon, double ele, long time) {
        PointItem p = new PointItem();
        p.setLatitude(lat);
        p.setLongitude(lon);
        p.setAltitude(ele);
        p.setTimeMillis(time);
        return p;
    }

    private static GpsTrackSegment segment(PointItem... points) {
        GpsTrackSegment s = new GpsTrackSegment();
        // The points are copied into a new ArrayList, so the segment gets a resizable list rather
        // than the fixed-size view that Arrays.asList returns.
        s.setPointItems(new ArrayList<PointItem>(java.util.Arrays.asList(points)));
        return s;
    }

    /** Two segments: 0.01 degree north (about 1112 m) in 5 minutes, a 60 s pause, 0.005 more in 3 minutes. */
    private static GpsTrack track() {
        WorkoutItem item = new WorkoutItem(1L, "Morning run", new Date(START), true, 0L, 0L);
        item.setDescription("river loop");
        GpsTrack track = new GpsTrack();
        track.setWorkoutItem(item);
        ArrayList<GpsTrackSegment> segments = new ArrayList<GpsTrackSegment>();
        segments.add(segment(point(45.0, 9.0, 120.5, START), point(45.01, 9.0, 130.0, START + 300_000)));
        // The second segment starts at exactly the last position of the first, 60 s later, so the
        // pause between the segments covers no distance.
        segments.add(segment(point(45.01, 9.0, 130.0, START + 360_000), point(45.015, 9.0, 110.0, START + 540_000)));
        track.setTrackSegments(segments);
        track.setDoneVsPlannedResultItems(new ArrayList<DoneVsPlannedResultItem>());
        return track;
    }

    private File export(GpsTrack track) {
        File dir = folder.getRoot();
        // Any other result fails here, before the folder is listed.
        assertEquals(ExportDispatcher.ExportResult.OK, new ExportDispatcher(track, dir.getPath()).export(ExportDispatcher.ExportFormat.GPX));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void exportRefusesAnExistingFileAndTheUnsupportedFormat() throws Exception {
        GpsTrack track = track();
        // The first export fills the folder. A second export of the same track into the same
        // folder is expected to give ALREADY rather than write a second file.
        export(track);
        assertEquals(ExportDispatcher.ExportResult.ALREADY,
                new ExportDispatcher(track, folder.getRoot().getPath()).export(ExportDispatcher.ExportFormat.GPX));
        assertEquals(ExportDispatcher.ExportResult.NOT_OK,
                new ExportDispatcher(track, folder.getRoot().getPath()).export(ExportDispatcher.ExportFormat.KLM));
        // A directory path that was never created is expected to give NOT_OK.
        assertEquals(ExportDispatcher.ExportResult.NOT_OK,
                new ExportDispatcher(track, new File(folder.getRoot(), "missing").getPath()).export(ExportDispatcher.ExportFormat.GPX));
    }

    @Test
    public void aFailedExportLeavesNoFileAndCanBeRepeated() throws Exception {
        GpsTrack track = track();
        // A null description is expected to make the GPX export fail.
        track.getWorkoutItem().setDescription(null);
        assertEquals(ExportDispatcher.ExportResult.NOT_OK,
                new ExportDispatcher(track, folder.getRoot().getPath()).export(ExportDispatcher.ExportFormat.GPX));
        // The failed export must not leave a partial file. Such a file would also make the retry
        // below report ALREADY.
        assertEquals(0, folder.getRoot().listFiles().length);
        track.getWorkoutItem().setDescription("river loop");
        // The helper asserts OK and exactly one file, so this proves the failure did not block a
        // later export of the same track.
        export(track);
    }

    @Test
    public void aFileWithoutTrackPointsIsNotImported() throws Exception {
        File empty = folder.newFile("empty.gpx");
        try (FileWriter w = new FileWriter(empty)) {
            // This is well-formed GPX with a track and an empty trkseg, so it has no trkpt at all.
            // parseGpx is expected to return null for it.
            w.write("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>x</name><trkseg/></trk></gpx>");
        }
        File broken = folder.newFile("broken.gpx");
        try (FileWriter w = new FileWriter(broken)) {
            // This XML is truncated and leaves its elements unclosed, so parsing itself fails here
            // rather than finding no points.
            w.write("<gpx><trk>");
        }

        assertNull(REVXmlParser.parseGpx(empty));
        // The result maps each file's path to whether it was imported. The broken file must not
        // throw out of the call, or the test would fail here.
        Map<String, Boolean> result = new REVXmlParser(new File[]{empty, broken}, RuntimeEnvironment.getApplication()).importGPXFiles();
        // assertFalse unboxes the Boolean, so a path missing from the map would throw a
        // NullPointerException instead of passing.
        assertFalse(result.get(empty.getPath()));
        assertFalse(result.get(broken.getPath()));
    }
}
