/*
 * Pairs a whole-number distance, whose unit each subclass sets, with a time in milliseconds;
 * getTimeSeconds truncates.
 */
package com.aldano.everywhererun.db;

public abstract class TimePerDistancePair {
	
	long time;

	public long getTimeMillis() {
		return time;
	}

	public int getTimeSeconds() {
		return Long.valueOf(time/1000).intValue();
	}

	public void setTimeMillis(long time) {
		this.time = time;
	}

	public abstract int getDistance();

	public abstract void setDistance(int distance);

}
