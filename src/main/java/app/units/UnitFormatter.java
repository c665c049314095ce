/*
 * Converts between meters, kilometers and miles, derives distance, speed and duration from one
 * another, and renders them as text. Pace formatters turn a speed in km/h into seconds per mile
 * through metersToMiles, and time formatters divide milliseconds by a pace value. Both then split
 * the seconds into mm:ss and fall back to "--:--" for out-of-range results. Only the two instance
 * methods use the format field.
 */
package app.units;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitFormatter {

  /**
   * Always prints three decimals: 1500 m gives "1.500".
   */
  private NumberFormat format = new DecimalFormat("0.000");

  public UnitFormatter() {
    super();
  }

  public String formatDistanceKm(double distanceMeters) {
    return format.format(distanceMeters / 1000.0);
  }

  public String formatMilesValue(double distanceMeters) {
    return format.format(UnitFormatter.metersToMiles(distanceMeters));
  }

  /**
   * m/s times ms over 1000 gives meters: 2.5 m/s over 4000 ms gives 10.0.
   */
  public static double distanceFromSpeedTime(Double metersPerSecond, Long totalMilliseconds) {

    return metersPerSecond * totalMilliseconds / 1000.0;
  }

  /**
   * Zero for either argument returns 0.0 before dividing; otherwise 5000 over 1800000 ms gives
   * 10.0.
   */
  public static double speedFromDistanceTime(Double distanceKilometers, Long totalMilliseconds) {

    if ((totalMilliseconds == 0) || (distanceKilometers == 0)) {
      return 0.0;
    }

    return distanceKilometers * 3600l / totalMilliseconds;
  }

  /**
   * 10 km at 12 km/h gives round(3000.0) = 3000; a zero speed or distance returns 0.
   */
  public static long roundedSecondsFromRatio(Double speedKmh, Double distanceKilometers) {
    if ((speedKmh == 0.0) || (distanceKilometers == 0.0)) {
      return 0l;
    }

    return Math.round(distanceKilometers * 3600 / speedKmh);
  }

  /**
   * 3.14159 with 2 gives round(314.159) = 314, then 3.14; a negative count returns 0.0.
   */
  public static double roundTo(double value, int nbOfDecimals) {
    if (nbOfDecimals < 0) {
      return 0.0;
    }

    double powerOfTen = Math.pow(10.0, nbOfDecimals);

    long roundedValue = Math.round(value * powerOfTen);

    return (double) roundedValue / powerOfTen;
  }

  public static double paceFromSpeed(double speed) {
    return 3600 / speed;
  }

  /**
   * Uses 1609.344 meters per international mile, as do the reverse conversions below.
   */
  public static double metersToMiles(double meters) {
    return meters / 1609.344;
  }

  public static double milesToMeters(double miles) {
    return miles * 1609.344;
  }

  public static double milesToKm(double miles) {
    return miles * 1.609344;
  }

  public static double kmToMiles(double distanceKm) {
    return (distanceKm * 1000.0) / 1609.344;
  }

  /**
   * Returns a string representing the pace in mm:ss.
   * The decimal part of the pace (the seconds) will be floored.
   */
  public static String formatPaceFloor(double paceKmh) {
    if (paceKmh <= 0) {
      return "--:--";
    }

    // metersToMiles(paceKmh * 1000) is miles per hour, so 3600 over it is seconds per mile: 12
    // km/h gives 482.80, floored to 482, shown as "8:02".
    double paceInSeconds = 1/metersToMiles(paceKmh * 1000) * 3600;
    int intPaceInSeconds = (int)Math.floor(paceInSeconds);
    int minutes = intPaceInSeconds / 60;
    int seconds = intPaceInSeconds % 60;

    // Keeps minutes to two digits: 0.5 km/h gives 193 minutes and so "--:--".
    if (minutes >= 100) {
      return "--:--";
    }

    if (intPaceInSeconds == 0) {
      return "--:--";
    }

    return ""+minutes+":"+((seconds<10)?"0":"")+seconds; 
  }

  /**
   * Returns a string representing the pace in mm:ss.
   * The decimal part of the pace (the seconds) will be rounded.
   */
  public static String formatPaceRound(double paceKmh) {
    if (paceKmh <= 0) {
      return "--:--";
    }

    double paceInSeconds = 1/metersToMiles(paceKmh * 1000) * 3600;
    // Rounded instead: 12 km/h gives 483, shown as "8:03".
    int intPaceInSeconds = (int)Math.round(paceInSeconds);
    int minutes = intPaceInSeconds / 60;
    int seconds = intPaceInSeconds % 60;

    if (minutes >= 100) {
      return "--:--";
    }

    if (intPaceInSeconds == 0) {
      return "--:--";
    }

    return ""+minutes+":"+((seconds<10)?"0":"")+seconds; 
  }

  /**
   * Returns a string representing the time in hh:mm:ss.
   * The decimal part of the time (the milliseconds) will be floored.
   */
  public static String formatHms(long millis) {
    // 3725000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours are not capped, so 100 or
    // more print with three digits.
    long seconds = millis / (1000l);
    int hours = (int) seconds / 3600;
    int remainder = (int) seconds % 3600;
    int minutes = remainder / 60;
    int secs = remainder % 60;

    return ((hours<10 ? "0" : "") + hours
        + ":" + (minutes <10 ? "0" : "") + minutes
        + ":" + (secs <10 ? "0" : "") + secs);
  }

  public static String formatElapsed(long millis, String structure) {
    return formatElapsedWithPattern((int) roundToSecond(millis), structure);
  }

  public static long roundToSecond(long millis) {
    // A remainder of 500 ms or more adds a second: 1499 gives 1000, 1500 gives 2000.
    int millisecondsRemainder = (int) (millis % 1000);
    return millis - millisecondsRemainder + Math.round(millisecondsRemainder/1000.0f)*1000;
  }

  public static String formatElapsedWithPattern(long millis, String structure) {
    int seconds = (int) (millis / 1000);
    int hours = seconds / 3600;
    int remainder = seconds % 3600;
    int minutes = remainder / 60;
    int secs = remainder % 60;

    String text = ""; 	// final formatted time

    // Matched ignoring case; any other pattern returns an empty string.
    if (structure.equalsIgnoreCase("hh:mm:ss")) {

      // zeroes
      text = ((hours<10 ? "0" : "") + hours
          	  + ":" + (minutes <10 ? "0" : "") + minutes
          	  + ":" + (secs <10 ? "0" : "") + secs);
    } else if (structure.equalsIgnoreCase("h min sec")) {

      // with no zeroes
      String hh = hours > 0 ? hours + "h " : "";
      // Minutes show whenever hours do: 3605000 ms gives "1h 0min 5sec", and 65000 ms gives "1min
      // 5sec".
      String mm = (hours != 0 || minutes != 0) ? minutes + "min " : "";
      String ss = secs + "sec";

      text = hh + mm + ss;

    } else if (structure.equalsIgnoreCase("h m s")) {

      // with no zeroes
      String hh = hours > 0 ? hours + "h " : "";
      String mm = (hours != 0 || minutes != 0) ? minutes + "m " : "";
      String ss = secs + "s";

      text = hh + mm + ss;

    }

    return text;

  }

  /**
   * Returns a string representing the time in mm:ss.
   * The decimal part of the time (the seconds) will be floored.
   */
  public static String formatTimeFloor(double pace, long totalMilliseconds) {

    // A zero pace also ends in "--:--". Infinity casts to Integer.MAX_VALUE and fails the minutes
    // check, and NaN from 0/0 casts to 0.
    if ((pace < 0.0) || totalMilliseconds < 0) {
      return "--:--";
    }

    double total = totalMilliseconds;
    // Milliseconds over pace give seconds: 13 km/h through formatTimeForSpeed is 3600000 / 13000 =
    // 276.92, floored to 276, shown as "4:36".
    int flooredTotalSeconds = (int) Math.floor(total / pace);

    int minutes = flooredTotalSeconds / 60;
    int seconds = flooredTotalSeconds % 60;     

    if (minutes >= 100) {
      return "--:--";
    }

    if (flooredTotalSeconds == 0) {
      return "--:--";
    }

    return "" + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds; 
  }

  public static String formatTimeRound(double pace, long totalMilliseconds) {

    if ((pace < 0.0) || totalMilliseconds < 0) {
      return "--:--";
    }

    double total = totalMilliseconds;
    // Rounded instead: 276.92 gives 277, shown as "4:37".
    int roundedTotalSeconds = (int) Math.round(total / pace);

    int minutes = roundedTotalSeconds / 60;
    int seconds = roundedTotalSeconds % 60;     

    if (minutes >= 100) {
      return "--:--";
    }

    if (roundedTotalSeconds == 0) {
      return "--:--";
    }

    return "" + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds; 
  }

  public static double paceSecondsPerMile(double paceKmh) {
    return 3600 / metersToMiles(paceKmh * 1000);
  }

  public static String formatTimeForSpeed(double speedKmh) {
    // Speed times 1000 as the pace, over one hour, yields seconds per kilometer: 12 km/h gives
    // "5:00".
    return formatTimeFloor(speedKmh * 1000.0, 1000l * 3600l);
  }

  public static String formatTimeRoundedPerHour(double speedKmh) {
    return formatTimeRound(speedKmh * 1000.0, 1000l * 3600l);
  }
  
  public static String formatKilometers(double distanceMeters) {
    return new DecimalFormat("0.000").format(distanceMeters / 1000.0);
  }

  public static String formatMiles(double distanceMeters) {
    return new DecimalFormat("0.000").format(metersToMiles(distanceMeters));
  }
  
  public static String formatIntegerRounded(double value){
	  // Uses the default locale, rounding half-even with grouping: 2.5 gives "2".
	  return NumberFormat.getIntegerInstance().format(value);
  }
}
