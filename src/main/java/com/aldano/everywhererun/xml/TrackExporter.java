/*
 * Holds the shared state that format-specific exporters need: the track, the output directory, its
 * segment list, cursor fields for the segment and points being written, and a reusable date with a
 * UTC formatter. Subclasses fill currentSegment and currentPoints while walking segments.
 */
package com.aldano.everywhererun.xml;

import com.aldano.everywhererun.db.GpsTrack;
import com.aldano.everywhererun.db.GpsTrackSegment;
import com.aldano.everywhererun.db.PointItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public abstract class TrackExporter {

    protected GpsTrack track;

    protected String filePath;

    protected DateFormat dateFormat;

    protected Date date;

    protected ArrayList<GpsTrackSegment> segments;

    protected GpsTrackSegment currentSegment;

    protected ArrayList<PointItem> currentPoints;

    public TrackExporter(GpsTrack track, String filePath) {

        this.track = track;
        this.filePath = filePath;

        // Timestamps are formatted in UTC with a literal Z suffix, as GPX time values expect.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        this.dateFormat.setTimeZone(utc);

        // Reused for every point instead of creating one per point.
        this.date = new Date();

        // The segment list is taken once at construction, so the track must already have its
        // segments loaded.
        this.segments = track.getTrackSegments();

    }
}
