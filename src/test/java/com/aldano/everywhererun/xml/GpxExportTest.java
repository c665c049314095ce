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
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MainApplication is not in the build yet
public class GpxExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static final long START = 1_600_000_000_000L; // 2020-09-13T12:26:40Z

    static PointItem point(double lat, double lon, double ele, long time) {
        PointItem p = new PointItem();
        p.setLatitude(lat);
        p.setLongitude(lon);
        p.setAltitude(ele);
        p.setTimeMillis(time);
        return p;
    }

    static GpsTrackSegment segment(PointItem... points) {
        GpsTrackSegment s = new GpsTrackSegment();
        s.setPointItems(new ArrayList<PointItem>(Arrays.asList(points)));
        return s;
    }

    /** Two segments: 0.01 degree north in 5 minutes, a 60 s pause, 0.005 degree more in 3 minutes. */
    static GpsTrack track() {
        WorkoutItem item = new WorkoutItem(1L, "Morning run", new Date(START), true, 0L, 0L);
        item.setDescription("river loop");
        GpsTrack track = new GpsTrack();
        track.setWorkoutItem(item);
        ArrayList<GpsTrackSegment> segments = new ArrayList<GpsTrackSegment>();
        segments.add(segment(point(45.0, 9.0, 120.5, START), point(45.01, 9.0, 130.0, START + 300_000)));
        segments.add(segment(point(45.01, 9.0, 130.0, START + 360_000), point(45.015, 9.0, 110.0, START + 540_000)));
        track.setTrackSegments(segments);
        track.setDoneVsPlannedResultItems(new ArrayList<DoneVsPlannedResultItem>());
        return track;
    }

    @Test
    public void writesEachSegmentAndPointUnderTheWorkoutDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the file is named by the local time
        ExportDispatcher.ExportResult result;
        try {
            result = new ExportDispatcher(track(), folder.getRoot().getPath()).export(ExportDispatcher.ExportFormat.GPX);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(ExportDispatcher.ExportResult.OK, result);
        File gpx = new File(folder.getRoot(), "2020-09-13T12-26-40.gpx");
        String xml = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<name>Morning run</name>"));
        assertEquals(2, xml.split("<trkseg>", -1).length - 1);
        assertEquals(4, xml.split("<trkpt ", -1).length - 1);
        assertTrue(xml.contains("lat=\"45.015\" lon=\"9.0\""));
        assertTrue(xml.contains("<time>2020-09-13T12:35:40Z</time>"));
        assertTrue(xml.contains("<ele>120.5</ele>"));
    }

    @Test
    public void refusesAnExistingFileAndTheUnsupportedFormat() throws Exception {
        GpsTrack track = track();
        String dir = folder.getRoot().getPath();
        assertEquals(ExportDispatcher.ExportResult.OK, new ExportDispatcher(track, dir).export(ExportDispatcher.ExportFormat.GPX));
        assertEquals(ExportDispatcher.ExportResult.ALREADY, new ExportDispatcher(track, dir).export(ExportDispatcher.ExportFormat.GPX));
        assertEquals(ExportDispatcher.ExportResult.NOT_OK, new ExportDispatcher(track, dir).export(ExportDispatcher.ExportFormat.KLM));
        assertEquals(ExportDispatcher.ExportResult.NOT_OK,
                new ExportDispatcher(track, new File(folder.getRoot(), "missing").getPath()).export(ExportDispatcher.ExportFormat.GPX));
    }
}
