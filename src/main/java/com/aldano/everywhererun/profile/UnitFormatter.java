/*
 * Turns stored metric values into display strings, reading the distance unit setting on every
 * call. "KM" shows kilograms and centimetres, while "MILES" shows pounds and feet-and-inches
 * through UnitConverter. For any other setting, the methods that add a unit return an empty
 * string, while formatWeightValue falls back to kilograms.
 */
package com.aldano.everywhererun.profile;

import android.content.Context;

import com.aldano.everywhererun.settings.Settings;

import java.text.DecimalFormat;

public class UnitFormatter {

	public static String formatWeightValue(Context context, double weightInKg) {
		String unit = Settings.getDistanceUnit(context);
		// The pattern rounds to at most one decimal and drops a trailing zero, so 72.46 gives 72.5
		// and 70.0 gives 70. The decimal separator follows the default locale.
		String format = "###.#";

		//calculate
		String weightAsString;
		if (unit.equals("KM")) {
			weightAsString = new DecimalFormat(format).format(weightInKg);
		} else if (unit.equals("MILES")) {
			double inLbs = UnitConverter.kgToLbs(weightInKg);
			weightAsString = new DecimalFormat(format).format(inLbs);
		} else {
			weightAsString = new DecimalFormat(format).format(weightInKg);
		}
		
		return weightAsString;
	}
	
	public static String formatWeightWithUnit(Context context, double weightInKg) {
		String unit = Settings.getDistanceUnit(context);
		
		String valueAsString = formatWeightValue(context, weightInKg);
		
		if (unit.equals("KM")) {
			valueAsString += " kg";
		} else if (unit.equals("MILES")) {
			valueAsString += " lbs";
		} else {
			valueAsString = "";
		}
		
		return valueAsString;
	}

	public static String formatHeightValue(Context context, double heightInCm) {
		String unit = Settings.getDistanceUnit(context);

		// calculate
		String valueAsString;
		if (unit.equals("KM")) {
			// The value is truncated, so 177.8 gives "177 cm".
			valueAsString = ((int) heightInCm) + " cm";

		} else if (unit.equals("MILES")) {
			double heightInches = UnitConverter.cmToInches(heightInCm);
			int feet = UnitConverter.inchesToFeet(heightInches);
			int inches = UnitConverter.remainingInches(heightInches);

			// For example, 5 ft and 10 in prints as 5'10".
			valueAsString = String.format("%d'%d\"", feet, inches);

		} else {
			valueAsString = "";
		}

		return valueAsString;
	}
	
	public static String formatHeightTitle(Context context, String title) {
		String unit = Settings.getDistanceUnit(context);
		
		String formattedTitle;
		
		if (unit.equals("KM")) {
			// The title's placeholder receives the unit, so a title "Height (%s)" becomes "Height
			// (cm)".
			formattedTitle = String.format(title, "cm");
		} else if (unit.equals("MILES")) {
			formattedTitle = String.format(title, "ft");
		} else {
			formattedTitle = "";
		}
		
		return formattedTitle;
		
	}
	
	public static String formatWeightTitle(Context context, String title) {
		String unit = Settings.getDistanceUnit(context);
		
		String formattedTitle;
		
		if (unit.equals("KM")) {
			formattedTitle = String.format(title, "kg");
		} else if (unit.equals("MILES")) {
			formattedTitle = String.format(title, "lbs");
		} else {
			formattedTitle = "";
		}
		
		return formattedTitle;
	}
	
}
