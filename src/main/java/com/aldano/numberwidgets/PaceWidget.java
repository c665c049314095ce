package com.aldano.numberwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Allows control of a time-like (pace) value
 */
public class PaceWidget extends AbstractNumberWidget {

	// Initial time shown, as a "mm:ss" String
	private String initialTime;

	// Time increment value for buttons, in milliseconds
	private volatile long stepMillis = 1000;

	/**
	 * @param context the context
	 * @param attrs attributes set
	 */
	public PaceWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read the styled attributes (<declare-styleable), default must be passed if not defined in XML
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleIds, 0, 0);

		try {
			initialTime = a.getString(StyleableIds.initialTime);
		} finally {
			a.recycle();
		}

		// Falls back to six minutes when no initialTime is set in XML.
		if (initialTime == null) {
			initialTime = "06:00";
		}

		// Set the initial value
		setTimeText(initialTime);
	}

	/**
	 * Sets the time from a String
	 */
	private void setTimeText(String value) {
		long l = 0;
		try {
			// An unparsable string falls back to 0, shown as 00:00.
			l = ((DateFormat) format).parse(value).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		showTime(l);
	}

	/**
	 * Reads the time currently shown by the widget
	 * @return time in milliseconds
	 */
	private long readTimeMillis() {
		String timeShown = toggleButton.getText().toString();
		long millis = 0;
		if (timeShown.length() != 0) {
			// "--:--" is the out-of-range display and reads as Long.MAX_VALUE, so speed reads near
			// 0 rather than infinite.
			if (timeShown.equalsIgnoreCase("--:--")) {
				millis = Long.MAX_VALUE;
			} else {
				try {
					millis = ((DateFormat) format).parse(timeShown).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return millis;
	}

	/**
	 * Sets the time to a new value
	 * @param time time to be set -- must be a valid DateFormat time String
	 */
	public void setTime(String time) {
		setTimeText(time);
	}

	/**
	 * Called when the value has been changed upstream and must be updated on the UI
	 */
	@Override
	protected void updateValue() {
		showTime(readTimeMillis());
	}

	/**
	 * @return the text currently shown by the widget
	 */
	public String stopRepeat() {
		return toggleButton.getText().toString();
	}

	/**
	 * Reads the widget's pace in seconds
	 * @return pace in seconds
	 */
	public int getPaceSeconds() {
		long millis = readTimeMillis();
		if (millis == 0) {
			return 0;
		}
		return (int) Math.min(millis / 1000, Integer.MAX_VALUE);
	}

	/**
	 * Converts the widget's pace to speed in km/h
	 * @return speed in km/h
	 */
	public double getSpeedKmh() {
		long millis = readTimeMillis();
		if (millis == 0) {
			return 0;
		}
		// milliseconds, km/h
		return (1000 * 3600) / ((Long)millis).doubleValue();
	}

	/**
	 * Posts a time change to the UI
	 * @param time time to be shown, in milliseconds
	 */
	private void postTime(final long time) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showTime(time);
			}
		});
	}

	/**
	 * Sets the pace according to a given speed
	 * @param speed speed in km/h
	 */
	public void setSpeed(double speed) {
		// Inverse of getSpeedKmh; a speed of 0 gives infinity, rounding to Long.MAX_VALUE and
		// showing "--:--".
		double milliseconds = (1000 * 3600);
		milliseconds /= speed;
		showTime(Math.round(milliseconds));
	}

	/**
	 * Sets the text shown, highlighting the right part
	 * @param time time in milliseconds
	 */
	private void showTime(long time) {
		String timeString = "--:--";
		// Above 59:59 (3,599,000 ms) the mm:ss format cannot show the value, so dashes are shown
		// and listeners are not notified.
		if (time > 59 * 1000 * 60 + 59 * 1000) {
			toggleButton.setText(highlightSpan(timeString, ":"));
			return;
		}
		try{
			timeString = ((DateFormat)format).format(new Date(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		toggleButton.setText(highlightSpan(timeString, ":"));
		notifyListeners();
	}

	/**
	 * Creates the format to be used internally
	 */
	@Override
	protected Format createFormat() {
		DateFormat f = new SimpleDateFormat("mm:ss");
		// UTC keeps the parsed and formatted milliseconds free of any local time-zone offset.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/**
	 * Used when the user clicks +/- buttons
	 * @param multiplier multiplier to be applied (eg. 1 or -1)
	 * @param time amount of time the button was kept pressed
	 */
	@Override
	protected void onRepeat(double multiplier, long time) {
		// Even index steps seconds, odd steps minutes (60^1); each step is 1 s times that factor.
		long stepFactor = (long) Math.pow(60, selectedIndex % 2);
		double value = Math.min(readTimeMillis(), 59 * 1000 * 60 + 59 * 1000);
		value += (double) stepMillis * multiplier * stepFactor;
		// No lower bound here; a negative result is formatted as it comes.
		postTime((long) value);
	}
}
