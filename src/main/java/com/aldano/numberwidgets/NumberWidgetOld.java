package com.aldano.numberwidgets;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Standalone widget with only the decimal and integer parts; value changes are posted to the UI
 * thread.
 */
public class NumberWidgetOld extends LinearLayout {
	private static final String LOG_TAG = NumberWidgetOld.class.getSimpleName();

	// Flag to control the repeat click when keeping a buttons pressed
	private volatile Thread repeatThread = null;

	// Number increment value for buttons
	private volatile double step = 0.01;

	// Whether the integer part is selected instead of the decimal part
	private boolean expanded = false;

	// Format used to convert the String value to/from an internal value
	private DecimalFormat format;

	// Used to post changes back to the UI thread
	private final Handler handler;

	// The widget buttons
	private View plusButton;
	private View minusButton;
	private TextView valueView;

	// Touch listener on the "plus" sign
	private OnTouchListener plusTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handleTouch(event, "plus");
			return true;
		}
	};

	// Touch listener on the "minus" sign
	private OnTouchListener minusTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handleTouch(event, "minus");
			return true;
		}
	};

	public NumberWidgetOld(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate this view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(NumberWidgetLayouts.numberLayoutId, this);

		// Find the 3 buttons
		plusButton = findViewById(NumberWidgetIds.plusButtonId);
		minusButton = findViewById(NumberWidgetIds.minusButtonId);
		valueView = findViewById(NumberWidgetIds.timeTextId);

		// Our resume post handler
		handler = new Handler();

		// Link the listeners to the buttons
		plusButton.setOnTouchListener(plusTouchListener);
		minusButton.setOnTouchListener(minusTouchListener);

		// Create the format used internally by the display and widget "value"
		format = new DecimalFormat("00.00");
		format.setMaximumIntegerDigits(2);

		// Initial update value
		updateValue();

		// Add the highlight switching
		valueView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				updateValue();
			}
		});
	}

	/**
	 * Called when the value has been changed upstream and must be updated on the UI
	 */
	private void updateValue() {
		setValue(getValue());
	}

	/**
	 * Stops the timers
	 */
	private void stopRepeat() {
		final Thread threadCopy = repeatThread;
		repeatThread = null;
		if(threadCopy != null) {
			threadCopy.interrupt();
		}
	}

	/**
	 * Receives the touch events on the buttons
	 * @param what "minus" or "plus"
	 */
	private void handleTouch(MotionEvent event, String what) {
		final double multiplier;
		if(what.equalsIgnoreCase("plus")) {
			multiplier = 1;
		} else if(what.equalsIgnoreCase("minus")) {
			multiplier = -1;
		} else {
			Log.d(LOG_TAG, "startThread: wrong parameter!");
			return;
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			final double factor = multiplier;
			// Starting a new thread that repeats the stepping while the button is pressed
			repeatThread = new Thread() {
				boolean firstRun = true;
				@Override
				public void run() {
					// Runs off the UI thread but reads the text directly, and the value set is
					// posted; a step can therefore read a value not yet shown.
					while (repeatThread != null) {
						double stepFactor = expanded ? 100 : 1;
						double copy = getValue();
						Double v = copy + step * factor * stepFactor;
						// Below zero wraps up near 100; e.g. 0.00 minus 0.01 gives 99.99, and 0.50
						// minus 1 in integer mode gives 99.50.
						if(v < 0) {
							v = copy + (100 - step * stepFactor);
						}
						setValue(v);
						if(firstRun) {
							try {
								Thread.sleep(500);
								firstRun = false;
							} catch (InterruptedException e) {
							}
						} else {
							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			};
			repeatThread.start();
		}
		// Handle the button release
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			stopRepeat();
		}
	}

	/**
	 * @return the value currently shown on the widget
	 */
	public Double getValue() {
		double d = 0;
		try {
			d = format.parse(valueView.getText().toString()).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Sets the widget's current value
	 */
	private void setValue(Double v) {
		String value;
		try {
			value = format.format(v);
		} catch (Exception e) {
			e.printStackTrace();
			value = "0.00";
		}
		final String finalValue = value;
		// Posted so calls from the repeat thread touch the view only on the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				valueView.setText(highlightSpan(finalValue));
			}
		});
	}


	/**
	 * Highlights the current value
	 * @param value the original value
	 * @return "value" with colored decimal part
	 */
	private Spanned highlightSpan(String value) {
		Context context= getContext();
		SpannableString s = new SpannableString(value);
		int index;
		if(value.contains(",")) {
			index = value.indexOf(",");
		} else {
			if(value.contains(".")) {
				index = value.indexOf(".");
			} else {
				return s;
			}
		}
		if(expanded) {
			s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.highlightColor)), 0, index, 0);
		} else {
			s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.highlightColor)), index + 1, value.length(), 0);
		}
		return s;
	}
}
