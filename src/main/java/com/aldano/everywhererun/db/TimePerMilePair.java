/*
 * Mile counterpart of TimePerKilometerPair: getDistance returns the mile count, and toString
 * prints it as mi with the milliseconds.
 */
package com.aldano.everywhererun.db;

public class TimePerMilePair extends TimePerDistancePair {

	private int mile;

	public TimePerMilePair(int mile, long timeInMillis) {
		this.mile = mile;
		this.time = timeInMillis;
	}

	public int getDistance() {
		return mile;
	}
	
	@Override
	public void setDistance(int mi) {
		this.mile = mi;
	}
	
	@Override
	public String toString() {
		return "<mi = " + mile + ", millis = " + time + ">";
	}

}
