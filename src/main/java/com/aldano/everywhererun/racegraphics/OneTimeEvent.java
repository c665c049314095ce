package com.aldano.everywhererun.racegraphics;

/**
 * A value published through LiveData that is handed out once: a re-delivery after the screen is
 * recreated reads null.
 */
public class OneTimeEvent {

	private String finishInfo;

	public OneTimeEvent(String finishInfo) {
		this.finishInfo = finishInfo;
	}

	/**
	 * Synchronized so two readers cannot both get the value: the first call returns it, every
	 * later one null.
	 */
	public synchronized String getFinishInfo() {
		String info = finishInfo;
		finishInfo = null;
		return info;
	}
}
