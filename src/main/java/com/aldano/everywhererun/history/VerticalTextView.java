/*
 * Text view that draws its text turned a quarter turn: clockwise by default, and counter-clockwise
 * when its vertical gravity is bottom. Measuring swaps width and height, and drawing rotates the
 * canvas before drawing the text layout.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

	final boolean rotatedClockwise;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final int gravity = getGravity();
		// Bottom gravity selects the other rotation and is replaced by top gravity, keeping the
		// horizontal part, so the text is laid out as for top gravity.
		if (Gravity.isVertical(gravity)
				&& (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
					| Gravity.TOP);
			rotatedClockwise = false;
		} else {
			rotatedClockwise = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final TextPaint textPaint = getPaint();
		// super.onDraw is not called, so the paint's color and drawable state are set here by
		// hand.
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		canvas.save();

		// Mirror vertically and horizontally around the center
		canvas.scale(1.0F, -1.0F, getWidth() * 0.5F, getHeight() * 0.5F);
		canvas.scale(-1.0F, 1.0F, getWidth() * 0.5F, getHeight() * 0.5F);

		if (!rotatedClockwise) {
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}

		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		getLayout().draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The specs are passed in swapped and the result is swapped back, so the view's width is
		// the text's height and its height is the text's length.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

}
