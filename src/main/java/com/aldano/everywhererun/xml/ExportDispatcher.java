/*
 * Chooses a track exporter by format and returns its outcome; GPX is written by GpxExporter, while
 * KLM returns NOT_OK without writing anything.
 */
package com.aldano.everywhererun.xml;

import com.aldano.everywhererun.db.GpsTrack;

public class ExportDispatcher {

    public enum ExportFormat {
        GPX,
        KLM
    }

    /**
     * OK means a file was written, NOT_OK means the export failed, and ALREADY means a file with
     * the target name existed and was left untouched.
     */
    public enum ExportResult {
        OK,
        NOT_OK,
        ALREADY
    }

    private GpsTrack track;

    private String outputDir;

    public ExportDispatcher(GpsTrack track, String outputDir) {
        this.track = track;
        this.outputDir = outputDir;
    }

    public ExportResult export(ExportFormat format) {

        GpxExporter exporter = null;

        switch(format) {
            case GPX:
                // A new exporter is built for every call, so no state is carried between exports.
                exporter = new GpxExporter(this.track, this.outputDir);
                return exporter.export();
            case KLM:
                return ExportResult.NOT_OK;
        }

        // This statement will never happen but compiler complains without it..
        return ExportResult.NOT_OK;
    }
}
