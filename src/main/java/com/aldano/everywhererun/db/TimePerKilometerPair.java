/*
 * Stores a time in milliseconds against a kilometre count, e.g. km 3 with 905000 ms, which
 * getTimeSeconds returns as 905.
 */
package com.aldano.everywhererun.db;

public class TimePerKilometerPair extends TimePerDistancePair {

	private int kilometer;

	public TimePerKilometerPair(int km, long timeInMillis) {
		this.kilometer = km;
		this.time = timeInMillis;
	}

	public int getDistance() {
		return kilometer;
	}

	@Override
	public void setDistance(int km) {
		this.kilometer = km;
	}
	
	@Override
	public String toString() {
		return "<km = " + kilometer + ", millis = " + time + ">";
	}

}
