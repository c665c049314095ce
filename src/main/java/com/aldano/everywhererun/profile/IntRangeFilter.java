package com.aldano.everywhererun.profile;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any keystroke that would make the field's text fall outside [min, max]. The bounds may
 * be given in either order.
 */
public class IntRangeFilter implements InputFilter {
	private int minValue;
	private int maxValue;

	public IntRangeFilter(String min, String max) {
		minValue = Integer.parseInt(min);
		maxValue = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// The inserted text replaces the selected range of the current text, and an empty
			// result fails to parse and is rejected. With a minimum of 1 no leading digit can be
			// deleted down to empty.
			int input = Integer.parseInt(dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end).toString()
					+ dest.subSequence(dend, dest.length()).toString());
			if (isInRange(minValue, maxValue, input)) {
				return null;
			}
		} catch (NumberFormatException nfe) {
		}

		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
