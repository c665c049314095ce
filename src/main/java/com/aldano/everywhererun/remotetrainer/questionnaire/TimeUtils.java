package com.aldano.everywhererun.remotetrainer.questionnaire;

import java.util.Calendar;

/**
 * Time helpers of the questionnaire.
 */
public final class TimeUtils
{
	private TimeUtils()
	{
	}

	/**
	 * The start of the local day holding the given instant, in epoch milliseconds: a subscription
	 * starts on a day, whatever time of day the date picker carries.
	 */
	public static long toTimestamp(long millis)
	{
		// Uses the device's default time zone: 14:35 on a day gives 00:00:00.000 of that same
		// local day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// HOUR_OF_DAY rather than HOUR, so an afternoon time goes to midnight, not noon.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
