package com.aldano.numberwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

/**
 * Allows user controlled generation of a double value
 */
public class NumberWidget extends AbstractNumberWidget {
	
	// The last value posted before updating Runnable is launched
	private Double value;

	// Initial double value shown
	private double initialValue;
	
	// If the widget should display 3 decimals
	private boolean threeDecimals; 		
	
	public NumberWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Read the styled attributes (<declare-styleable), default must be passed if not defined in XML
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleIds, 0, 0);

		try {
			initialValue = a.getFloat(StyleableIds.initialValue, 50);
			threeDecimals = a.getBoolean(StyleableIds.threeDecimals, false);
		} finally {
			a.recycle();
		}

		if (threeDecimals) {
			setPattern("00.000");
		}
		
		// Set the initial value
		setValue(initialValue);
	}

	/**
	 * Runnable used to send the value to the UI
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			setValue(value);
		}
	};

	/**
	 * Asynchronously sets the value, so the caller thread does not get locked
	 */
	void setValueAsync(Double value) {
		// Storing then posting means rapid calls collapse: the task shows the latest value, not
		// each one.
		this.value = value;
		handler.post(updateTask);
	}

	@Override
	protected Format createFormat() {
		DecimalFormat f = new DecimalFormat("00.00");
		// Limits the integer part to two digits, so 123.4 formats as "23.40".
		f.setMaximumIntegerDigits(2);
		return f;
	}

	/**
	 * Called when the value has been changed upstream and must be updated on the UI
	 */
	@Override
	protected void updateValue() {
		setValue(stopRepeat());
	}

	/**
	 * Reads the value currently shown
	 *
	 * @return the shown value, 0 if empty or not parsable
	 */
	public Double stopRepeat() {
		double d = 0;
		// An empty display reads as 0.
		if(toggleButton.getText().length() == 0) {
			return d;
		}
		try {
			d = ((DecimalFormat) format).parse(toggleButton.getText().toString()).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Sets the widget's current value
	 */
	public void setValue(final Double v) {
		String value;
		try {
			value = ((DecimalFormat)format).format(v);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback shown when formatting fails.
			value = "0.00";
		}
		String separator;
		// The decimal separator depends on locale, so both comma and dot are accepted.
		if(value.contains(",")) {
			separator = ",";
		} else {
			if(value.contains(".")) {
				separator = ".";
			} else {
				separator = "";
			}
		}
		toggleButton.setText(highlightSpan(value, separator));
		notifyListeners();
	}

	protected void setPattern(String newPattern) {
		((DecimalFormat) format).applyPattern(newPattern);
		((DecimalFormat) format).setMaximumIntegerDigits(2);
		updateValue();
	}

	@Override
	protected void onRepeat(double multiplier, long time) {
		// Each step picks from 0.01, 1, 10 by the selected part; three-decimal mode divides by 10,
		// e.g. index 1 steps by 0.1.
		double factor = new double[]{0.01, 1, 10}[threeDecimals ? selectedIndex % 3 : selectedIndex % 2];
		double scale = threeDecimals ? 10 : 1;
		factor /= scale;
		Double v = stopRepeat();
		double copy = v;
		v += factor * multiplier;
		// Going below zero wraps towards the top of the two-digit range; e.g. 0.00 minus 0.01
		// becomes 99.99.
		if(v < 0) {
			v = copy + (100 * scale - factor);
		}
		NumberWidget.this.setValueAsync(v);
	}

	@Override
	protected Spanned highlightSpan(String text, String separator) {
		if (!threeDecimals) {
			return super.highlightSpan(text, separator);
		}
		SpannableString s = new SpannableString(text);
		if (!active) {
			return s;
		}
		int index;
		if (text.contains(separator)) {
			index = text.indexOf(separator);
		} else {
			return s;
		}
		switch (selectedIndex % 3) {
			case 0:
				// Three-decimal layout: index 0 colors the last two decimals, 1 the first decimal,
				// 2 the integer part.
				s.setSpan(new ForegroundColorSpan(highlightColor), index + 2, index + 4, 0);
				break;
			case 1:
				s.setSpan(new ForegroundColorSpan(highlightColor), index + 1, index + 2, 0);
				break;
			case 2:
				s.setSpan(new ForegroundColorSpan(highlightColor), 0, index, 0);
				break;
		}
		return s;
	}
}
