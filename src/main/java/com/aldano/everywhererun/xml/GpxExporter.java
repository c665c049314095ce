/*
 * Writes a GPS track as a GPX 1.1 XML file named after the workout's creation time in the output
 * directory. export() refuses to overwrite an existing file, opens the stream, writes the metadata
 * and track header, then writeSegments() and writePoints() emit every segment and point using the
 * segment list, shared date and UTC formatter set up by TrackExporter. Any exception during
 * writing deletes the file and reports NOT_OK.
 */
package com.aldano.everywhererun.xml;

import android.os.Build;
import android.util.Xml;

import com.aldano.everywhererun.db.GpsTrack;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.xml.ExportDispatcher.ExportResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlSerializer;

/**
 * GPX (GPS eXchange format) is an open standard for GPS track file representation,
 * based in XML; supported by most brands GPS devices and software since its release.
 */

public class GpxExporter extends TrackExporter {

    private static final String NAMESPACE = "http://www.topografix.com/GPX/1/1";

    /**
     * Created anew by each export() call; writeSegments and writePoints depend on it being set
     * before they run.
     */
    private XmlSerializer serializer;

    public GpxExporter(GpsTrack track, String filePath) {
        super(track, filePath);
    }

    /**
     * Sets currentSegment and currentPoints for each segment before calling writePoints(), which
     * reads them, so the two must keep this order.
     */
    private void writeSegments() throws IOException {

        for (int i = 0, size = segments.size(); i < size; i++) {

            currentSegment = segments.get(i);
            currentPoints = currentSegment.getPointItems();

            serializer.startTag(NAMESPACE, "trkseg");
            writePoints();
            serializer.endTag(NAMESPACE, "trkseg");
        }
    }

    private void writePoints() throws IOException {

        for (int i = 0, size = currentPoints.size(); i < size; i++) {

            PointItem item = currentPoints.get(i);

            serializer.startTag(NAMESPACE, "trkpt");

            // Coordinates are attributes with no namespace, as GPX expects on trkpt.
            serializer.attribute("", "lat", Double.toString(item.getLatitude()));
            serializer.attribute("", "lon", Double.toString(item.getLongitude()));

            serializer.startTag(NAMESPACE, "ele");
            serializer.text(Double.toString(item.getAltitude()));
            serializer.endTag(NAMESPACE, "ele");

            serializer.startTag(NAMESPACE, "time");
            // One shared Date is reset per point and formatted in UTC by TrackExporter's
            // formatter.
            date.setTime(item.getTimeMillis());
            serializer.text(dateFormat.format(date));
            serializer.endTag(NAMESPACE, "time");

            serializer.endTag(NAMESPACE, "trkpt");
        }
    }

    public ExportResult export() {

        serializer = Xml.newSerializer();

        // Uses the default time zone and hyphens between time fields, so the file name holds no
        // colons; workouts created in the same second map to the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
        String friendlyCreationDate = df.format(track.getWorkoutItem().getCreationDate());

        String gpxName = new StringBuilder()
                .append(friendlyCreationDate)
                .append(".gpx")
                .toString();



        File file = new File(this.filePath, gpxName);
        // An existing file is never overwritten; the caller gets ALREADY and nothing is written.
        if (file.exists()) {
            return ExportResult.ALREADY;
        }

        BufferedOutputStream os;
        // Any failure to open the file is reported as NOT_OK before the serializer is touched.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            os = new BufferedOutputStream(fos);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return ExportResult.NOT_OK;
        }
        catch (Exception e) {
            e.printStackTrace();
            return ExportResult.NOT_OK;
        }

        try {
            // A failure after this point removes the partly written file, so a later export
            // writes it again.
            serializer.setOutput(os, "utf-8");
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startDocument("UTF-8", null);

            // Prefixes are bound before the root tag opens, so the namespace declarations appear
            // on the gpx element.
            serializer.setPrefix("", "http://www.topografix.com/GPX/1/1");
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");

            serializer.startTag(NAMESPACE, "gpx");

            serializer.attribute("", "version", "1.1");
            serializer.attribute("", "creator", "u4fit");


            //Metadata tags
            serializer.startTag(NAMESPACE, "metadata");

            serializer.startTag(NAMESPACE, "name");
            serializer.text("u4fit");
            serializer.endTag(NAMESPACE, "name");

            serializer.startTag(NAMESPACE, "link");
            serializer.attribute("", "href", "www.tracker.example");
            serializer.endTag(NAMESPACE, "link");

            serializer.endTag(NAMESPACE, "metadata");

            //Track tags

            serializer.startTag(NAMESPACE, "trk");

            serializer.startTag(NAMESPACE, "name");
            serializer.text(track.getWorkoutItem().getName());
            serializer.endTag(NAMESPACE, "name");

            serializer.startTag(NAMESPACE, "desc");
            serializer.text(track.getWorkoutItem().getDescription());
            serializer.endTag(NAMESPACE, "desc");

            serializer.startTag(NAMESPACE, "src");
            // The device's manufacturer, model and device name fill the track's src element.
            serializer.text(Build.MANUFACTURER + " " + Build.MODEL + " "
                    + Build.DEVICE);
            serializer.endTag(NAMESPACE, "src");

            // Track segments
            writeSegments();

            // Close tags
            serializer.endTag(NAMESPACE, "trk");
            serializer.endTag(NAMESPACE, "gpx");
            serializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
            file.delete();

            return ExportResult.NOT_OK;
        }
        finally {
            // Runs on both outcomes; a failed close is only printed, so a file that was fully
            // written still returns OK.
            try {
                os.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ExportResult.OK;
    }
}
