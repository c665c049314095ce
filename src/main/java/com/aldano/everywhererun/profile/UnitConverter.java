/*
 * Static conversions between metric and imperial distance, weight and height. Height goes through
 * inches: cmToInches, then inchesToFeet and remainingInches split the total, so 180 cm gives 5 ft
 * and 10 in.
 */
package com.aldano.everywhererun.profile;

public class UnitConverter {

	public static double metersToKilometers(double meters) {
		return meters / 1000;
	}

	/**
	 * Computes factor times 0.9 times input and rounds half up, so input 10 with factor 2 gives
	 * 18.
	 */
	public synchronized static int roundedScaledProduct(double input,
			double factor) {
		double result = factor * 0.9 * input;

		return (int) Math.round(result);
	}

	public static double kilometersToMeters(double km) {
		return km * 1000f;
	}

	public static double kgToLbs(double kg) {
		return kg / 0.45359237;
	}

	public static double lbsToKg(double lbs) {
		return lbs * 0.45359237;
	}

	public static double feetInchesToCm(int feet, int inches) {
		int totalInches = feet * 12 + inches;

		return inchesToCm(totalInches);
	}
	public static double inchesToCm(double inches) {
		return inches * 2.54;
	}

	public static double cmToInches(double cm) {
		return cm * 0.39370079;
	}

	public static int inchesToFeet(double inches) {
		return (int) (inches / 12f);
	}

	public static int remainingInches(double inches) {
		return (int) (inches % 12f);
	}
}
