/*
 * Draws a straight line from the bottom-left to the top-right corner over an ordinary TextView's
 * content. The constructor reads the line width and color once from styled attributes and keeps
 * them in a single Paint that every draw reuses.
 */
package com.aldano.miscellaneouswidgets.diagonaltextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import misc.widgets.res.ColorIds;
import app.resources2.StyleableIds;

/**
 * Adds a diagonal line to a TextView
 * In most cases, the TextView should contain an empty string
 */
public class DiagonalStrikethroughTextView extends TextView {

	private float strokeWidth;

	private int lineColor;

	private Paint linePaint;

	public DiagonalStrikethroughTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.pairIds, 0, 0);
		try {
			strokeWidth = a.getDimension(StyleableIds.indexOne, 3);
			lineColor = a.getColor(StyleableIds.indexZero, ContextCompat.getColor(context, ColorIds.lineColor));
		} finally {
			// Recycling in finally returns the TypedArray to its pool even if reading an attribute
			// throws.
			a.recycle();
		}

		initPaint(context, lineColor, strokeWidth);
	}

	private void initPaint(Context context, int color, float strokeWidth) {
		linePaint = new Paint();
		linePaint.setColor(color);
		linePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The line is drawn after the text so it sits on top of it, and its end points use the
		// full view bounds, ignoring padding.
		canvas.drawLine(0, getHeight(), getWidth(), 0, linePaint);
	}
}
