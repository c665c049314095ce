/*
 * Static helpers that turn pace and distance values into display text and back, reading the user's
 * distance unit from Settings on every call. Durations are handled as epoch milliseconds formatted
 * or parsed with SimpleDateFormat set to UTC, so a count of seconds appears as a clock-style time
 * with no time-zone offset added. formatPace gives a total race time, parsePaceSeconds reads a
 * pace label back into seconds, and buildPaceLabels builds the stepped list of pace labels.
 * roundDistanceForUnits rounds distances in miles mode.
 */
package com.aldano.everywhererun.events;

import android.content.Context;

import com.aldano.everywhererun.settings.Settings;

import app.units.UnitFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Home for all general utils for event parts that were needed in multiple places.
 */
public final class EventFormatUtils {

    /**
     * Compared against the Settings distance unit; when equal, each helper takes its miles branch.
     */
    public static final String UNITY_MILES = "MILES";

    public static String getIso3Language() {
        return Locale.getDefault().getISO3Language();
    }

    /**
     * Total time is distance in the current unit multiplied by seconds per unit. For example,
     * 10000 m in kilometre mode gives 10.0, and 10.0 × 300 s = 3000 s, which formats as "0h 50m
     * 00s".
     */
    public static String formatPace(double paceAsSecondsPerUnit, int distanceAsMeters, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);

        double distanceAsUnit = UNITY_MILES.equals(distanceUnit) ? UnitFormatter.metersToMiles(distanceAsMeters) : (double) distanceAsMeters / 1000;
        long totalSeconds = Math.round(distanceAsUnit * paceAsSecondsPerUnit);

        SimpleDateFormat sdf = new SimpleDateFormat("H'h' mm'm' ss's'", Locale.getDefault());
        // UTC keeps the device time zone from shifting the hours of what is really a duration.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(totalSeconds * 1000);

        return sdf.format(date);
    }

    public static int roundDistanceForUnits(int distanceAsMeters, Context context) {
        String unit = Settings.getDistanceUnit(context);
        // In miles mode the result is thousandths of a mile rounded to a multiple of 5. For
        // example, a metersToMiles result of 3.107 becomes 3107, then 621.4, then 621, then 3105.
        // In other modes the meters come back unchanged.
        if (UNITY_MILES.equals(unit)) {
            // round to a multiple of 5
            distanceAsMeters = (int) (Math.round((int) Math.round(UnitFormatter.metersToMiles(distanceAsMeters) * 1000) / 5.0) * 5.0);
        }
        return distanceAsMeters;
    }

    /**
     * The text must match "mm'm' ss's'". Because parsing is in UTC, the parsed Date's millis are
     * seconds since midnight; "05m 30s" gives 330000 ms, which is 330. A parse failure is rethrown
     * unchecked, carrying only the message.
     */
    public static int parsePaceSeconds(String paceText) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm'm' ss's'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = sdf.parse(paceText);
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage());
        }
        long paceSeconds = date.getTime() / 1000;
        return (int) paceSeconds;
    }

    /**
     * Labels run from min to max inclusive in steps of cadence, so cadence must be positive; zero
     * makes the division below throw. In miles mode min goes through milesToKm and is rounded up
     * to a multiple of 5, so a result of 186.4 becomes 186, then 37.2, then 38, then 190. Max is
     * only rounded.
     */
    public static String[] buildPaceLabels(int minPaceSeconds, int maxPaceSeconds, int cadence, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);

        if (UNITY_MILES.equals(distanceUnit)) {
            minPaceSeconds = (int) (Math.ceil((int) Math.round(UnitFormatter.milesToKm(minPaceSeconds)) / 5.0) * 5.0);
            maxPaceSeconds = (int) Math.round(UnitFormatter.milesToKm(maxPaceSeconds));
        }

        // build text labels
        SimpleDateFormat sdf = new SimpleDateFormat("mm'm' ss's'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Used only as the initial capacity; the loop decides the real number of labels.
        int numValues = (maxPaceSeconds - minPaceSeconds) / cadence + 1;
        List<String> labels = new ArrayList<>(numValues);
        Date date = new Date();
        for (int i = minPaceSeconds; i <= maxPaceSeconds; i += cadence) {
            // The long literal keeps the seconds-to-millis product from overflowing int.
            date.setTime(i * 1000L);
            labels.add(sdf.format(date));
        }

        String[] result = new String[labels.size()];
        return labels.toArray(result);
    }
}
