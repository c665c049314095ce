package com.aldano.numberwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all number widgets on this library
 */
public abstract class AbstractNumberWidget extends LinearLayout {

	/**
	 * The value change listener interface
	 */
	public interface ValueChangeListener {

		void onValueChanged();
	}
	
	private static final String LOG_TAG = AbstractNumberWidget.class.getSimpleName();

	// Indicates if the +/- buttons are shown and the selected part is highlighted
	protected boolean active = true;

	// Flag to control the repeat click when keeping a buttons pressed
	private volatile Thread repeatThread = null;

	// Selected format index
	protected int selectedIndex = 0;

	// Used to post changes back to the UI thread
	protected final Handler handler;

	// Text color used to highlight the selected part
	protected int highlightColor;

	// Format used to convert the String value to/from an internal value
	protected Format format;

	// The widget buttons and text
	protected TextView plusButton;

	protected TextView minusButton;

	protected TextView toggleButton;

	protected TextView valueView;

	// The initial index of this widget
	protected int initialIndex;

	// Flag indicating if listeners should be notified of changes
	private boolean listenersEnabled = true;

	// Internal list of listeners
	private List<ValueChangeListener> listeners = new ArrayList<>();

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

	public AbstractNumberWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflate this view
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The four lookups below require the inflated layout to hold all four ids, or the listener
		// setup throws.
		inflater.inflate(NumberWidgetLayouts.numberLayoutId, this);

		// Find the 4 TextViews
		plusButton = findViewById(NumberWidgetIds.plusButtonId);
		minusButton = findViewById(NumberWidgetIds.minusButtonId);
		toggleButton = findViewById(NumberWidgetIds.timeTextId);
		valueView = findViewById(NumberWidgetIds.extraViewId);

		// Our resume post handler
		handler = new Handler();

		// Link the listeners to the buttons
		plusButton.setOnTouchListener(plusTouchListener);
		minusButton.setOnTouchListener(minusTouchListener);

		// Create the format used internally by the display and widget "value"
		format = createFormat();

		// Add the highlight switching
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index grows without bound; readers take it modulo the number of parts, so it
				// cycles.
				selectedIndex++;
				updateValue();
			}
		});

		// Read the styled attributes (<declare-styleable), default must be passed if not defined in XML
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleIds, 0, 0);
		float buttonTextSize;
		float valueTextSize;
		String valueText;
		int valueTextColor;
		int valueBackgroundColor;
		
		try {
			highlightColor = a.getColor(StyleableIds.highlightColor, ContextCompat.getColor(context, ColorIds.highlightColor));
			initialIndex = a.getInteger(StyleableIds.initialIndex, 0);
			buttonTextSize = a.getDimension(StyleableIds.buttonTextSize, 30);
			valueTextSize = a.getDimension(StyleableIds.valueTextSize, 20);
			valueText = a.getString(StyleableIds.valueText);
			valueTextColor = a.getColor(StyleableIds.valueTextColor, ContextCompat.getColor(context, ColorIds.textColor));
			valueBackgroundColor = a.getColor(StyleableIds.valueBackgroundColor, ContextCompat.getColor(context, ColorIds.backgroundColor));
		} finally {
			a.recycle();
		}

		// Instance starts using initial index
		selectedIndex = initialIndex;
		
		// Apply the values read from XML
		setButtonTextSize(buttonTextSize);
		setValueText(valueText);
		setValueTextSize(valueTextSize);
		setValueTextColor(valueTextColor);
		setValueBackgroundColor(valueBackgroundColor);
	}

	/**
	 * Stops the timers
	 */
	private void stopRepeat() {
		// Clears the field before interrupting so that the woken thread sees null and leaves its
		// loop instead of running another step.
		final Thread threadCopy = repeatThread;
		repeatThread = null;
		if (threadCopy != null) {
			threadCopy.interrupt();
		}
	}

	/**
	 * Shows the +/- buttons and enables highlighting
	 */
	public void show() {
		minusButton.setVisibility(VISIBLE);
		plusButton.setVisibility(VISIBLE);
		active = true;
		updateValue();
	}

	/**
	 * Called when the value has been changed upstream and must be updated on the UI
	 */
	abstract protected void updateValue();

	/**
	 * Executes the event actions for this class
	 */
	protected void notifyListeners() {
		if (!listenersEnabled) {
			return;
		}
		// Listeners are called in the order they were added.
		for (ValueChangeListener listener : listeners) {
			listener.onValueChanged();
		}
	}

	/**
	 * Creates the format object to be used internally
	 */
	abstract protected Format createFormat();

	/**
	 * Receives the touch events on the buttons
	 *
	 * @param event event
	 * @param what  "minus" or "plus"
	 */
	private void handleTouch(MotionEvent event, String what) {
		final double multiplier;
		if (what.equalsIgnoreCase("plus")) {
			multiplier = 1;
		} else if (what.equalsIgnoreCase("minus")) {
			multiplier = -1;
		} else {
			Log.d(LOG_TAG, "startThread: wrong parameter!");
			return;
		}

		// Each press starts a thread calling onRepeat off the UI thread: once at once, again after
		// 500 ms, then every 40 ms.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			final double step = multiplier;
			// Starting a new thread that repeats the stepping while the button is pressed
			repeatThread = new Thread() {
				volatile long startTime = 0;
				@Override
				public void run() {
					startTime = SystemClock.elapsedRealtime();
					boolean firstRun = true;
					while (repeatThread != null) {
						long time = SystemClock.elapsedRealtime() - startTime;
						onRepeat(step, time);
						if (firstRun) {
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

		// Any of these ends the repeat; a missed release would leave the thread running.
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			stopRepeat();
		}
	}

	/**
	 * Called by the TouchThread when the user keeps the PLUS/MINUS buttons pressed
	 * @param direction 1 for increasing, -1 for decreasing
	 * @param time amount of time elapsed (in milliseconds)
	 */
	protected abstract void onRepeat(double direction, long time);

	public void setButtonTextSize(float size) {
		minusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		plusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setValueTextSize(float size) {
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setValueText(String text) {
		// A null text hides the view rather than showing an empty string; a later non-null text
		// does not make it visible again.
		if (text == null) {
			valueView.setVisibility(GONE);
		} else {
			valueView.setText(text);
		}
	}

	public void setValueTextColor(int color) {
		valueView.setTextColor(color);
	}

	public void setValueBackgroundColor(int color) {
		valueView.setBackgroundColor(color);
	}

	/**
	 * Adds a new listener
	 */
	public void addListener(ValueChangeListener listener) {
		// Duplicates are ignored, so each listener is notified at most once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes a  listener
	 */
	public void removeListener(ValueChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Highlights the current value
	 *
	 * @param value the original value
	 * @return "value" colored according to its type and currently selected part
	 */
	protected Spanned highlightSpan(String value, String separator) {
		SpannableString s = new SpannableString(value);
		if (!active) {
			return s;
		}
		// With no separator nothing is highlighted.
		if(!value.contains(separator)) {
			return s;
		}
		int index = value.indexOf(separator);
		// Even index highlights the part after the separator, odd the part before it; e.g. "12.34"
		// at 0 colors "34".
		switch (selectedIndex % 2) {
			case 0:
				s.setSpan(new ForegroundColorSpan(highlightColor), index + 1, value.length(), 0);
				break;
			case 1:
				s.setSpan(new ForegroundColorSpan(highlightColor), 0, index, 0);
				break;
		}
		return s;
	}

	/**
	 * Hides the +/- buttons and disables highlighting
	 */
	public void hide() {
		minusButton.setVisibility(INVISIBLE);
		plusButton.setVisibility(INVISIBLE);
		active = false;
		updateValue();
	}
}
