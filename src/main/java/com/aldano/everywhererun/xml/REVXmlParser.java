/*
 * Turns GPX files into stored workouts. importGPXFiles opens one TracksDbAdapter for the whole
 * batch and runs parseGpx on each file. For each parsed track it creates a free workout session
 * and stores the track under it, closing the database in finally. parseGpx collects every trkseg
 * with its trkpt elements, names the workout from the first trk, and has buildWorkoutItem compute
 * its figures; childText, localName and parseTime read the element text. A failing file is logged
 * and reported as false, and the loop goes on with the next file.
 */
package com.aldano.everywhererun.xml;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.aldano.everywhererun.db.DoneVsPlannedResultItem;
import com.aldano.everywhererun.db.GpsTrack;
import com.aldano.everywhererun.db.GpsTrackSegment;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.db.WorkoutSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Imports GPX files (as GpxExporter writes them: trk, trkseg, trkpt lat/lon with ele and time)
 * as free workouts with their points.
 */
public class REVXmlParser {

    private static final String TAG = REVXmlParser.class.getSimpleName();

    /**
     * Files are imported in array order, and results are keyed by path, so a path given twice
     * keeps only its last outcome.
     */
    private final File[] files;
    private final Context context;

    public REVXmlParser(File[] files, Context context) {
        this.files = files;
        this.context = context;
    }

    /**
     * Imports every file; the result maps each file path to whether its workout was stored.
     */
    public Map<String, Boolean> importGPXFiles() {
        Map<String, Boolean> results = new HashMap<String, Boolean>();
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        try {
            for (File file : files) {
                boolean imported = false;
                try {
                    GpsTrack track = parseGpx(file);
                    if (track != null) {
                        // a free workout of its own, as a run recorded without a plan gets
                        WorkoutSession session = db.createFreeWorkoutPlanWithHierarchy(track.getWorkoutItem().getName());
                        // The track's workout must point at the new session before putGpsTrack
                        // stores it.
                        track.getWorkoutItem().setWsessionId(session.getWsession_id());
                        imported = db.putGpsTrack(track) != -1;
                    }
                } catch (Exception e) {
                    // Any exception, whether from parsing, number or date reading, or the
                    // database, marks only this file as failed.
                    Log.w(TAG, "GPX import failed: " + file, e);
                }
                // Recorded for every file, so a file without track points also appears, as false.
                results.put(file.getPath(), imported);
            }
        } finally {
            db.close();
        }
        return results;
    }

    /**
     * Reads a GPX file into a track; null when it holds no track point.
     */
    public static GpsTrack parseGpx(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = factory.newDocumentBuilder().parse(file);

        ArrayList<GpsTrackSegment> segments = new ArrayList<GpsTrackSegment>();
        // Searches the whole document, so segments from all trk elements land in one list in
        // document order.
        NodeList segmentNodes = document.getElementsByTagName("trkseg");
        int pointCount = 0;
        for (int s = 0; s < segmentNodes.getLength(); s++) {
            ArrayList<PointItem> points = new ArrayList<PointItem>();
            NodeList pointNodes = ((Element) segmentNodes.item(s)).getElementsByTagName("trkpt");
            for (int p = 0; p < pointNodes.getLength(); p++) {
                Element pointElement = (Element) pointNodes.item(p);
                PointItem point = new PointItem();
                // A lat or lon that is not a number makes parseDouble throw, and the whole file
                // fails.
                point.setLatitude(Double.parseDouble(pointElement.getAttribute("lat")));
                point.setLongitude(Double.parseDouble(pointElement.getAttribute("lon")));
                String ele = childText(pointElement, "ele");
                if (ele != null) {
                    point.setAltitude(Double.parseDouble(ele));
                }
                String time = childText(pointElement, "time");
                if (time != null) {
                    point.setTimeMillis(parseTime(time));
                }
                points.add(point);
            }
            // Empty segments are dropped, so buildWorkoutItem can rely on each segment having a
            // first point.
            if (!points.isEmpty()) {
                GpsTrackSegment segment = new GpsTrackSegment();
                segment.setPointItems(points);
                segments.add(segment);
                pointCount += points.size();
            }
        }
        // No point at all returns null, which importGPXFiles records as false without writing
        // anything.
        if (pointCount == 0) {
            return null;
        }

        // Only the first trk gives the name and description; item(0) is null when the file has no
        // trk.
        Element trk = (Element) document.getElementsByTagName("trk").item(0);
        String name = trk != null ? childText(trk, "name") : null;
        String description = trk != null ? childText(trk, "desc") : null;
        if (name == null || name.isEmpty()) {
            // Untitled tracks take the file name, for example "morning.gpx".
            name = file.getName();
        }

        GpsTrack track = new GpsTrack();
        track.setWorkoutItem(buildWorkoutItem(name, description == null ? "" : description, segments));
        track.setTrackSegments(segments);
        track.setDoneVsPlannedResultItems(new ArrayList<DoneVsPlannedResultItem>());
        return track;
    }

    /**
     * The workout's figures from its points: start time, duration and pauses in seconds (the
     * gaps between segments are pauses), distance in metres, speeds in km/h, altitudes.
     */
    static WorkoutItem buildWorkoutItem(String name, String description, ArrayList<GpsTrackSegment> segments) {
        // Precondition, kept by parseGpx: at least one segment, with a point in each. The start is
        // the first point's time.
        long startMillis = segments.get(0).getPointItems().get(0).getTimeMillis();
        long movingMillis = 0;
        long pauseMillis = 0;
        double distance = 0;
        double maxSpeed = 0;
        double minSpeed = Double.MAX_VALUE;
        double altitudeSum = 0;
        double maxAltitude = -Double.MAX_VALUE;
        double minAltitude = Double.MAX_VALUE;
        int points = 0;
        float[] meters = new float[1];
        PointItem previousSegmentEnd = null;

        for (GpsTrackSegment segment : segments) {
            ArrayList<PointItem> items = segment.getPointItems();
            if (previousSegmentEnd != null) {
                // The gap between one segment's last point and the next segment's first point
                // counts as pause, never below zero: 10:00:00 to 10:02:30 adds 150000 ms.
                pauseMillis += Math.max(0, items.get(0).getTimeMillis() - previousSegmentEnd.getTimeMillis());
            }
            for (int i = 0; i < items.size(); i++) {
                PointItem item = items.get(i);
                altitudeSum += item.getAltitude();
                maxAltitude = Math.max(maxAltitude, item.getAltitude());
                minAltitude = Math.min(minAltitude, item.getAltitude());
                points++;
                if (i == 0) {
                    // A segment's first point has no predecessor here, so no distance or time is
                    // counted across a segment gap.
                    continue;
                }
                PointItem previous = items.get(i - 1);
                Location.distanceBetween(previous.getLatitude(), previous.getLongitude(),
                        item.getLatitude(), item.getLongitude(), meters);
                distance += meters[0];
                long millis = item.getTimeMillis() - previous.getTimeMillis();
                movingMillis += Math.max(0, millis);
                // Steps with no positive time are left out of the speeds, which avoids division by
                // zero.
                if (millis > 0) {
                    // Metres per second times 3.6 gives km/h: 50 m in 10000 ms is 5 m/s, or 18
                    // km/h.
                    double speed = meters[0] / (millis / 1000.0) * 3.6;
                    maxSpeed = Math.max(maxSpeed, speed);
                    minSpeed = Math.min(minSpeed, speed);
                }
            }
            previousSegmentEnd = items.get(items.size() - 1);
        }

        // Whole seconds, truncated: 90500 ms gives 90.
        long duration = movingMillis / 1000;
        WorkoutItem item = new WorkoutItem(-1L, name, new Date(startMillis), true, 0L,
                WorkoutItem.DEFAULT_WSESSION_EXT_ID_VALUE);
        item.setDescription(description);
        item.setDuration(duration);
        item.setTotalPauseTime(pauseMillis / 1000);
        item.setDistance(distance);
        // Computed over the truncated duration: 1000 m in 300 s gives 12 km/h, and a zero duration
        // gives 0.
        item.setAvgSpeed(duration > 0 ? distance / duration * 3.6 : 0);
        item.setMaxSpeed(maxSpeed);
        item.setMinSpeed(minSpeed == Double.MAX_VALUE ? 0 : minSpeed);
        // points is at least 1 by the precondition, so this does not divide by zero.
        item.setAvgAltitude(altitudeSum / points);
        item.setMaxAltitude(maxAltitude);
        item.setMinAltitude(minAltitude);
        return item;
    }

    /**
     * Only direct children are searched. The first match's text is trimmed, and null means there
     * is no such child.
     */
    private static String childText(Element parent, String tag) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(localName(child))) {
                return child.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * Drops a namespace prefix, so "gpx:ele" matches "ele".
     */
    private static String localName(Node node) {
        String name = node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /**
     * GPX times are UTC: "2020-01-02T03:04:05Z", with or without milliseconds.
     */
    static long parseTime(String text) throws ParseException {
        // A dot selects the pattern with milliseconds, as in "2020-01-02T03:04:05.123Z".
        String pattern = text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }
}
