package com.aldano.miscellaneouswidgets.autoscaletextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import misc.widgets.res.AttrIds;
import app.resources2.StyleableIds;

/**
 * A variant of the standard TextView, that resizes the font automatically
 * to fit the available width.
 */
public class AutoScaleTextView extends TextView {
	private Paint paint = new Paint();
	private float upperBound;

	private float lowerBound;

	private float baseTextSize;

	private float minTextSize;

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, AttrIds.toastLayoutIds);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// First let's read the default min text size from the style, use 10 as default
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.toastLayoutIds, defStyleAttr, 0);
		minTextSize = a.getDimension(StyleableIds.indexNone, 10);
		a.recycle();
		// Let's keep the base (default) text size so we can go back up to that
		baseTextSize = getTextSize();
	}

	/**
	 * Binary-searches between lowerBound and upperBound, which the caller must reset first; does
	 * nothing for a zero or negative width or empty text, keeping the current size.
	 */
	private void fitTextSize(String str, int width) {
		if (width <= 0 || str == null || str.length() == 0) {
			return;
		}

		// Padding is subtracted because only the content area holds text; with heavy padding this
		// can be zero or negative, and then every size measures as too wide.
		int availableWidth = width - getPaddingLeft() - getPaddingRight();

		// Copies the view's paint so that measuring at trial sizes never changes the text actually
		// drawn.
		paint.set(getPaint());

		// Binary search for the largest text size that still fits the width
		while (upperBound - lowerBound > 0.5f) {
			float currentSize = (upperBound + lowerBound) / 2;
			paint.setTextSize(currentSize);
			if (paint.measureText(str) >= availableWidth) {
				upperBound = currentSize;
			} else
				lowerBound = currentSize;
		}

		// lowerBound is the largest size measured to fit, or the minimum if none did, so the
		// result never drops below minTextSize.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerBound);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// All values are now initialized, we can safely start resizing
		upperBound = baseTextSize;
		// Resetting the bounds here lets the text grow back to its base size after the view
		// widens.
		lowerBound = minTextSize;

		// Only a width change affects the fit; height changes are skipped.
		if (w != oldw) {
			fitTextSize(getText().toString(), w);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {

		// Resets the bounds before every refit; without it a previous search's narrowed range
		// would cap the new size.
		upperBound = baseTextSize;
		lowerBound = minTextSize;

		// Before layout getWidth() is 0, so the fit is skipped until onSizeChanged runs.
		fitTextSize(text.toString(), getWidth());
	}
}
