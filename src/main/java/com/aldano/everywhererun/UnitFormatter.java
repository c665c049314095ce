/*
 * Turns distances, paces, speeds and durations into display strings and numbers for the user's
 * distance unit ("KM" or "MILES") and display type ("PACE" or "SPEED"), both read from Settings.
 * Instance methods cache both settings in the constructor and see later changes only after
 * reloadSettings, while the static methods read Settings on every call through the given Context.
 * Both paths use the same branching and pass the arithmetic to app.units.UnitFormatter. A unit or
 * display type other than these exact strings matches no branch, so the result is "" or 0.
 */
package com.aldano.everywhererun;

import android.content.Context;
import android.content.res.Resources;

import com.aldano.everywhererun.settings.Settings;

import java.text.DecimalFormat;

public class UnitFormatter {

    /**
     * Application context, used for string lookups, for reloadSettings and for the five-argument
     * formatPace overload.
     */
    private Context appContext;
    /**
     * Cached "KM" or "MILES"; only exact, case-sensitive matches select a branch.
     */
    private String distanceUnit;
    /**
     * Cached "PACE" or "SPEED" from the speed-unit setting.
     */
    private String displayType;
    /**
     * Helper instance, used only for formatDistanceKm and formatMilesValue; the other helpers are
     * called statically.
     */
    private app.units.UnitFormatter numberFormatter;

    /**
     * The settings are read through the passed context, not appContext, but both give the same
     * preferences.
     */
    public UnitFormatter(Context context) {
        this.appContext = context.getApplicationContext();

        distanceUnit = Settings.getDistanceUnit(context);
        displayType = Settings.getSpeedUnit(context);
        numberFormatter = new app.units.UnitFormatter();
    }

    /**
     * size is matched ignoring case, so "plural" and "PLURAL" both work; any other size or unit
     * leaves the result "".
     */
    public static String getDistanceUnitName(String size, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        String unitName = "";

        if (size.equalsIgnoreCase("PLURAL")) {
            if (distanceUnit.equals("KM")) {
                unitName = context.getString(R.string.distance_unit_kms);
            } else if (distanceUnit.equals("MILES")) {
                unitName = context.getString(R.string.distance_unit_miles);
            }
        }

        if (size.equalsIgnoreCase("SINGULAR")) {
            if (distanceUnit.equals("KM")) {
                unitName = context.getString(R.string.distance_unit_km);
            } else if (distanceUnit.equals("MILES")) {
                unitName = context.getString(R.string.distance_unit_mile);
            }
        }
        return unitName;
    }

    /**
     * PACE gives a per-distance suffix such as "/km", SPEED gives a rate unit such as "km/h";
     * format is compared case-sensitively, unlike size above.
     */
    public static String getUnitSuffix(String format, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        String suffix = "";

        if (format.equals("PACE")) {
            if (distanceUnit.equals("KM")) {
                suffix = "/km";
            } else if (distanceUnit.equals("MILES")) {
                suffix = "/mi";
            }
        } else if (format.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                suffix = "km/h";
            } else if (distanceUnit.equals("MILES")) {
                suffix = "mph";
            }
        }
        return suffix;
    }

    /**
     * Same choice as getDistanceUnitName, but it uses the cached unit, so it can lag behind
     * Settings until reloadSettings is called.
     */
    public String getDistanceUnitLabel(String size) {
        String unitString = "";

        if (size.equalsIgnoreCase("PLURAL")) {
            if (distanceUnit.equals("KM")) {
                unitString = appContext.getString(R.string.distance_unit_kms);
            } else if (distanceUnit.equals("MILES")) {
                unitString = appContext.getString(R.string.distance_unit_miles);
            }
        }

        if (size.equalsIgnoreCase("SINGULAR")) {
            if (distanceUnit.equals("KM")) {
                unitString = appContext.getString(R.string.distance_unit_km);
            } else if (distanceUnit.equals("MILES")) {
                unitString = appContext.getString(R.string.distance_unit_mile);
            }
        }

        return unitString;
    }

    /**
     * Passes meters unchanged to the helper chosen by the cached unit, with no unit label added;
     * an unknown unit returns "".
     */
    public String formatDistance(double meters) {
        String result = "";
        if (distanceUnit.equals("KM")) {
            result = numberFormatter.formatDistanceKm(meters);
        } else if (distanceUnit.equals("MILES")) {
            result = numberFormatter.formatMilesValue(meters);
        }
        return result;
    }

    /**
     * Must be called after the user changes units, or the instance methods keep using the values
     * read in the constructor.
     */
    public void reloadSettings() {
        distanceUnit = Settings.getDistanceUnit(appContext);
        displayType = Settings.getSpeedUnit(appContext);
    }

    /**
     * The format argument takes the place of the speed setting; PACE gives "mm:ss/km" or
     * "mm:ss/mi", SPEED gives "km/h" or "mph".
     */
    public static String getPaceOrSpeedPattern(String format, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        String paceOrSpeedPattern = "";

        if (format.equals("PACE")) { //prendo il paceOrSpeedPattern riferito alla distance unit
            if (distanceUnit.equals("KM")) {
                paceOrSpeedPattern = "mm:ss/km";
            } else if (distanceUnit.equals("MILES")) {
                paceOrSpeedPattern = "mm:ss/mi";
            }
        } else if (format.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                paceOrSpeedPattern = "km/h";
            } else if (distanceUnit.equals("MILES")) {
                paceOrSpeedPattern = "mph";
            }
        }
        return paceOrSpeedPattern;
    }

    /**
     * Uses the static helpers formatKilometers and formatMiles, not the instance helpers used by
     * formatDistance(double), and reads the unit fresh.
     */
    public static String formatDistance(double meters, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);

        String distanceString = "";
        if (distanceUnit.equals("KM")) {
            distanceString = app.units.UnitFormatter.formatKilometers(meters);
        } else if (distanceUnit.equals("MILES")) {
            distanceString = app.units.UnitFormatter.formatMiles(meters);
        }
        return distanceString;
    }

    /**
     * Same table as the static version, but keyed on the cached displayType and distanceUnit.
     */
    public String getPaceOrSpeedPattern() {
        String paceOrSpeedPattern = "";

        if (displayType.equals("PACE")) { //prendo il paceOrSpeedPattern riferito alla distance unit
            if (distanceUnit.equals("KM")) {
                paceOrSpeedPattern = "mm:ss/km";
            } else if (distanceUnit.equals("MILES")) {
                paceOrSpeedPattern = "mm:ss/mi";
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                paceOrSpeedPattern = "km/h";
            } else if (distanceUnit.equals("MILES")) {
                paceOrSpeedPattern = "mph";
            }
        }
        return paceOrSpeedPattern;
    }

    /**
     * Short unit label "km" or "mi" for the cached unit, "" otherwise.
     */
    public String getDistanceUnit() {
        String label = "";
        if (distanceUnit.equals("KM")) {
            label = "km";
        } else if (distanceUnit.equals("MILES")) {
            label = "mi";
        }
        return label;
    }

    /**
     * With KM, 1000 m and more go to formatDistanceKm, while 850.6 m goes to formatIntegerRounded
     * as a meter count; MILES has no such split and always uses formatMilesValue.
     */
    public String formatDistanceAuto(double meters) {
        String distanceString = "";

        if (distanceUnit.equals("KM")) {
            if (meters >= 1000) {
                distanceString = numberFormatter.formatDistanceKm(meters);
            } else {
                distanceString = app.units.UnitFormatter.formatIntegerRounded(meters);
            }
        } else if (distanceUnit.equals("MILES")) {
            distanceString = numberFormatter.formatMilesValue(meters);
        }
        return distanceString;
    }

    /**
     * Static counterpart of getDistanceUnit() that reads the unit fresh from Settings.
     */
    public static String getDistanceUnit(Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        String distanceString = "";
        if (distanceUnit.equals("KM")) {
            distanceString = "km";
        } else if (distanceUnit.equals("MILES")) {
            distanceString = "mi";
        }
        return distanceString;
    }

    /**
     * Reads both settings fresh, so the result matches the current preferences even if an
     * instance's cache is out of date.
     */
    public static String getPaceOrSpeedPattern(Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        String displayType = Settings.getSpeedUnit(context);
        String defaultPaceOrSpeedPattern = "";

        if (displayType.equals("PACE")) { //prendo il defaultPaceOrSpeedPattern riferito alla distance unit
            if (distanceUnit.equals("KM")) {
                defaultPaceOrSpeedPattern = "mm:ss/km";
            } else if (distanceUnit.equals("MILES")) {
                defaultPaceOrSpeedPattern = "mm:ss/mi";
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                defaultPaceOrSpeedPattern = "km/h";
            } else if (distanceUnit.equals("MILES")) {
                defaultPaceOrSpeedPattern = "mph";
            }
        }
        return defaultPaceOrSpeedPattern;
    }

    public double toDistanceUnit(double meters) {
        // The float literal widens to 0.0, which is returned for an unknown unit; KM divides by
        // 1000, so 2500 m gives 2.5.
        double value = 0.0f;

        if (distanceUnit.equals("KM")) {
            value = meters / 1000.0d;
        } else if (distanceUnit.equals("MILES")) {
            value = app.units.UnitFormatter.metersToMiles(meters);
        }
        return value;
    }

    /**
     * Suffix for the cached settings: "/km" or "/mi" for PACE, "km/h" or "mph" for SPEED.
     */
    public String getPaceOrSpeedSuffix() {
        String label = "";

        if (displayType.equals("PACE")) {
            if (distanceUnit.equals("KM")) {
                label = "/km";
            } else if (distanceUnit.equals("MILES")) {
                label = "/mi";
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                label = "km/h";
            } else if (distanceUnit.equals("MILES")) {
                label = "mph";
            }
        }
        return label;
    }

    /**
     * Static counterpart of toDistanceUnit that reads the unit fresh; 2500 m gives 2.5 in KM.
     */
    public static double toDistanceUnit(double meters, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        double value = 0.0f;

        if (distanceUnit.equals("KM")) {
            value = meters / 1000.0d;
        } else if (distanceUnit.equals("MILES")) {
            value = app.units.UnitFormatter.metersToMiles(meters);
        }

        return value;
    }

    /**
     * Static counterpart of getPaceOrSpeedSuffix, with both settings read on each call.
     */
    public static String getPaceOrSpeedSuffix(Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        String displayType = Settings.getSpeedUnit(context);

        String paceSuffix = "";

        if (displayType.equals("PACE")) {
            if (distanceUnit.equals("KM")) {
                paceSuffix = "/km";
            } else if (distanceUnit.equals("MILES")) {
                paceSuffix = "/mi";
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                paceSuffix = "km/h";
            } else if (distanceUnit.equals("MILES")) {
                paceSuffix = "mph";
            }
        }
        return paceSuffix;
    }

    /**
     * Expects "m:s", for example "5:07", which gives m=5 and s=7 and so "5 <minutes> 7 <seconds>";
     * "0:30" drops the minutes part. Any parts after the second are ignored.
     */
    public static String formatMinutesSeconds(String duration, Context context) {
        String formatted = "";

        String[] durationArray = duration.split(":");
        int m = 0;
        int s = 0;

        // Only a NumberFormatException is turned into ""; the input must contain a colon for index
        // 1 to exist.
        try {
            m = Integer.parseInt(durationArray[0]);
            s = Integer.parseInt(durationArray[1]);
        } catch (NumberFormatException nfe) {
            return formatted;
        }

        Resources res = context.getResources();
        StringBuilder strBuilder = new StringBuilder(50);
        if (m != 0) {
            strBuilder.append(m);
            strBuilder.append(' ');
            // getQuantityString picks the plural form from m, so 1 and 2 can give different words
            // in each language.
            strBuilder.append(res.getQuantityString(R.plurals.minutes, m));
            strBuilder.append(' ');
        }
        strBuilder.append(s);
        strBuilder.append(' ');
        strBuilder.append(res.getQuantityString(R.plurals.seconds, s));
        return strBuilder.toString();
    }

    /**
     * valueKm holds a pace in PACE mode and a km-based speed in SPEED mode. Only PACE mode
     * replaces zero with defaultText when one is given; in SPEED mode zero is formatted normally.
     */
    public static String formatPace(double valueKm, String paceOrSpeedPattern, String defaultText, Context context) {
        String displayType = Settings.getSpeedUnit(context);
        String distanceUnit = Settings.getDistanceUnit(context);

        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (valueKm == 0 && (defaultText != null)) {
                return defaultText;
            }
            if (distanceUnit.equals("KM")) {
                formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                // MILES pace uses the floor helper on the same input value; no miles conversion is
                // done here.
                formattedValue = app.units.UnitFormatter.formatPaceFloor(valueKm);
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                // A new DecimalFormat is built from the caller's pattern on each call, so pattern
                // "0.0" turns 12.34 into "12.3".
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                // The speed is treated as kilometers: it is multiplied by 1000 to get meters
                // before the miles conversion.
                double miles = app.units.UnitFormatter.metersToMiles(valueKm * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    /**
     * Same logic as the static four-argument overload, but with the cached display type and unit.
     */
    public String formatPace(double valueKm, String paceOrSpeedPattern, String defaultText) {
        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (valueKm == 0 && (defaultText != null)) {
                return defaultText;
            }
            if (distanceUnit.equals("KM")) {
                formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                formattedValue = app.units.UnitFormatter.formatPaceFloor(valueKm);
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(valueKm * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    // type 1 selects the rounded pace format
    public static String formatPace(double valueKm, String paceOrSpeedPattern, String defaultText, Context context, int type) {
        // Reads both settings fresh; any type other than 1 uses the same helpers as the
        // four-argument overload, and type has no effect in SPEED mode.
        String displayType = Settings.getSpeedUnit(context);
        String distanceUnit = Settings.getDistanceUnit(context);

        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (valueKm == 0 && (defaultText != null)) {
                return defaultText;
            }
            if (distanceUnit.equals("KM")) {
                if (1 == type) {
                    formattedValue = app.units.UnitFormatter.formatTimeRoundedPerHour(valueKm);
                } else {
                    formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
                }
            } else if (distanceUnit.equals("MILES")) {
                if (1 == type) {
                    formattedValue = app.units.UnitFormatter.formatPaceRound(valueKm);
                } else {
                    formattedValue = app.units.UnitFormatter.formatPaceFloor(valueKm);
                }
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(valueKm * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    // an empty or null displayType falls back to the setting; type 1 selects the rounded pace format
    public String formatPace(double valueKm, String displayType, String paceOrSpeedPattern, String defaultText, int type) {
        // Null or "" means "use the saved speed setting"; any other string is used as given and
        // matched exactly, so "pace" selects no branch and gives "".
        if (displayType == null || (displayType != null && displayType.length() == 0)) {
            displayType = Settings.getSpeedUnit(appContext);
        }
        // The unit is read fresh here, not taken from the cached field, so this overload can
        // disagree with the other instance methods until reloadSettings runs.
        String distanceUnit = Settings.getDistanceUnit(appContext);

        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (valueKm == 0 && (defaultText != null)) {
                return defaultText;
            }
            if (distanceUnit.equals("KM")) {
                if (1 == type) {
                    formattedValue = app.units.UnitFormatter.formatTimeRoundedPerHour(valueKm);
                } else {
                    formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
                }
            } else if (distanceUnit.equals("MILES")) {
                if (1 == type) {
                    formattedValue = app.units.UnitFormatter.formatPaceRound(valueKm);
                } else {
                    formattedValue = app.units.UnitFormatter.formatPaceFloor(valueKm);
                }
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(valueKm * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    /**
     * The caller supplies the display type and Settings supplies the unit; with no type argument,
     * PACE always uses the non-rounded helpers.
     */
    public static String formatPace(double valueKm, String displayType, String paceOrSpeedPattern, String defaultText, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);

        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (valueKm == 0 && (defaultText != null)) {
                return defaultText;
            }
            if (distanceUnit.equals("KM")) {
                formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                formattedValue = app.units.UnitFormatter.formatPaceFloor(valueKm);
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(valueKm * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    /**
     * The displayType argument replaces the cached field, while the unit comes from the cache.
     * PACE returns whole seconds per km or per mile; a zero speed returns defaultValue when one is
     * given. SPEED with KM returns mPerSec unchanged.
     */
    public double toPaceOrSpeedValue(double mPerSec, String displayType, Double defaultValue) {
        double value = 0.0f;

        if (displayType.equals("PACE")) {
            if (mPerSec == 0 && (defaultValue != null)) {
                return defaultValue.doubleValue();
            }
            if (distanceUnit.equals("KM")) {
                // The int cast truncates toward zero, so a helper result of 305.9 becomes 305
                // seconds.
                int secKm = (int) app.units.UnitFormatter.paceFromSpeed(mPerSec);
                value = secKm;
            } else if (distanceUnit.equals("MILES")) {
                int secMiles = (int) app.units.UnitFormatter.paceSecondsPerMile(mPerSec);
                value = secMiles;
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                value = mPerSec;
            } else if (distanceUnit.equals("MILES")) {
                // mPerSec is multiplied by 1000 before metersToMiles, so the input is treated as a
                // kilometer value here.
                double miles = app.units.UnitFormatter.metersToMiles(mPerSec * 1000);
                value = miles;
            }
        }
        return value;
    }

    /**
     * Static counterpart of toPaceOrSpeedValue that reads the unit fresh; the truncation and zero
     * handling are the same.
     */
    public static double toPaceOrSpeedValue(double mPerSec, String displayType, Double defaultValue, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);
        double value = 0.0f;

        if (displayType.equals("PACE")) {
            if (mPerSec == 0 && (defaultValue != null)) {
                return defaultValue.doubleValue();
            }
            if (distanceUnit.equals("KM")) {
                int secKm = (int) app.units.UnitFormatter.paceFromSpeed(mPerSec);
                value = secKm;
            } else if (distanceUnit.equals("MILES")) {
                int secMiles = (int) app.units.UnitFormatter.paceSecondsPerMile(mPerSec);
                value = secMiles;
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                value = mPerSec;
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(mPerSec * 1000);
                value = miles;
            }
        }
        return value;
    }

    /**
     * The caller passes precomputed values for both units and the cached unit picks one; there is
     * no zero default. In MILES speed mode, valueMiles is multiplied by 1000 and converted like a
     * kilometer value.
     */
    public String formatPace(double valueKm, double valueMiles, String paceOrSpeedPattern) {
        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                formattedValue = app.units.UnitFormatter.formatPaceFloor(valueMiles);
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(valueMiles * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    /**
     * Static counterpart of the two-value formatPace; the display type comes from the caller and
     * the unit from Settings.
     */
    public static String formatPace(double valueKm, double valueMiles, String displayType, String paceOrSpeedPattern, Context context) {
        String distanceUnit = Settings.getDistanceUnit(context);

        String formattedValue = "";

        if (displayType.equals("PACE")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = app.units.UnitFormatter.formatTimeForSpeed(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                formattedValue = app.units.UnitFormatter.formatPaceFloor(valueMiles);
            }
        } else if (displayType.equals("SPEED")) {
            if (distanceUnit.equals("KM")) {
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(valueKm);
            } else if (distanceUnit.equals("MILES")) {
                double miles = app.units.UnitFormatter.metersToMiles(valueMiles * 1000);
                formattedValue = (new DecimalFormat(paceOrSpeedPattern)).format(miles);
            }
        }
        return formattedValue;
    }

    /**
     * Picks the seconds count for the cached unit, such as a per-km or per-mile split, and spells
     * it out with formatDuration; an unknown unit gives "".
     */
    public String formatDuration(int deltaKm, int deltaMiles) {
        String durationString = "";
        if (distanceUnit.equals("KM")) {
            durationString = formatDuration(deltaKm, appContext);
        } else if (distanceUnit.equals("MILES")) {
            durationString = formatDuration(deltaMiles, appContext);
        }
        return durationString;
    }

    /**
     * Returns valueKm or valueMiles for the cached unit, and 0 for an unknown unit.
     */
    public long selectLongByUnit(long valueKm, long valueMiles) {
        long value = 0l;
        if (distanceUnit.equals("KM")) {
            value = valueKm;
        } else if (distanceUnit.equals("MILES")) {
            value = valueMiles;
        }
        return value;
    }

    public String formatDistanceInUnit(double deltaKm, double deltaMiles) {
        String distanceString = "";
        if (distanceUnit.equals("KM")) {
            distanceString = formatDistance(deltaKm);
        } else if (distanceUnit.equals("MILES")) {
            // The miles value goes back to meters through milesToMeters, because
            // formatDistance(double) expects meters.
            distanceString = formatDistance(app.units.UnitFormatter.milesToMeters(deltaMiles));
        }
        return distanceString;
    }

    public static String formatDuration(int seconds, Context context) {
        StringBuilder strBuilder = new StringBuilder();
        // The cast to long comes before the multiplication, so a large value such as 3,000,000 s
        // times 1000 does not overflow int.
        String durationString = app.units.UnitFormatter.formatHms((long) seconds * 1000);

        // This needs formatHms to return at least three colon-separated integer fields; if it
        // gives "1:02:05" for 3725 s, h=1, m=2 and s=5.
        String[] durationArray = durationString.split(":");
        int h = Integer.parseInt(durationArray[0]);
        int m = Integer.parseInt(durationArray[1]);
        int s = Integer.parseInt(durationArray[2]);

        Resources res = context.getResources();
        if (h != 0) {
            strBuilder.append(h);
            strBuilder.append(' ');
            strBuilder.append(res.getQuantityString(R.plurals.hours, h));
            strBuilder.append(' ');
        }
        // Minutes are kept whenever hours are shown, so 3605 s keeps a "0 minutes" part between
        // hours and seconds; seconds are always shown, even as 0.
        if (h != 0 || m != 0) {
            strBuilder.append(m);
            strBuilder.append(' ');
            strBuilder.append(res.getQuantityString(R.plurals.minutes, m));
            strBuilder.append(' ');
        }
        strBuilder.append(s);
        strBuilder.append(' ');
        strBuilder.append(res.getQuantityString(R.plurals.seconds, s));
        return strBuilder.toString();
    }

    /**
     * Turns a decimal string into speakable words: the separator becomes the TTS_COMMA or
     * TTS_POINT word, a whole part of exactly 1 becomes TTS_ONE, and leading zeros of the fraction
     * are spoken one by one. So "3,05" becomes "3 <comma> 0 5" and "1.5" becomes "<one> <point>
     * 5". Input with no separator is returned unchanged.
     */
    public static String toSpokenNumber(String number, Context context) {
        try {
            char[] array;
            String[] components;
            boolean isComma = false;
            Integer integer;
            // The comma is checked first, so "1.234,5" splits on the comma, its whole part "1.234"
            // fails to parse, and the input comes back unchanged.
            if (number.contains(",")) {
                components = number.split(",");
                isComma = true;
            } else if (number.contains(".")) {
                components = number.split("\\.");
            } else {
                return number;
            }
            // A whole part that is not an integer makes valueOf throw, and the catch below then
            // returns the input as given.
            integer = Integer.valueOf(components[0]);

            if (integer == 1) {
                components[0] = context.getString(R.string.TTS_ONE);
            }
            StringBuilder zeros = new StringBuilder(50);
            // "5." splits to a single element because split drops the trailing empty string, so
            // this index throws and the original string is returned.
            array = components[1].toCharArray();
            int i;
            // Each leading '0' is emitted as a separate "0 " so it is read as a digit; i stops at
            // the first non-zero digit.
            for (i = 0; i < array.length; i++) {
                if (array[i] == '0') {
                    zeros.append("0 ");
                } else {
                    break;
                }
            }
            // The remaining digits from i onward are appended as one run, with no spaces between
            // them.
            for (int j = i; j < array.length; j++) {
                zeros.append(array[j]);
            }

            StringBuilder strBuilder = new StringBuilder(50);
            if (isComma) {
                strBuilder.append(components[0]);
                strBuilder.append(' ');
                strBuilder.append(context.getString(R.string.TTS_COMMA));
                strBuilder.append(' ');
                strBuilder.append(zeros);
            } else {
                strBuilder.append(components[0]);
                strBuilder.append(' ');
                strBuilder.append(context.getString(R.string.TTS_POINT));
                strBuilder.append(' ');
                strBuilder.append(zeros);
            }
            // Only reached when every step succeeded; on any exception the original number string
            // is kept.
            number = strBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    
}
