/*
 * Draws text of one to three characters in white bold, centred on a circular drawable, for use as
 * numbered markers. The constructor decodes the bitmap and prepares one Paint that every render
 * call reuses. render copies the base image onto a new ARGB bitmap, shrinks the paint's text size
 * until a three-character sample fits within half the marker height, then centres the text
 * horizontally and vertically. Empty text, text longer than three characters, or any drawing
 * exception yields null.
 */
package com.aldano.everywhererun.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.aldano.everywhererun.R;

/**
 * Renders short numbers into circular marker icons.
 */
public class NumberIconFactory {

	private Bitmap baseBitmap;
	/**
	 * Shared across calls, so a size reduced by shrinkTextToFit stays on the paint for later
	 * renders.
	 */
	private Paint paint;

	public NumberIconFactory(final Context context) {
		loadResources(context.getResources());
	}

	/**
	 * Make any heavy reads in this method.
	 */
	private void loadResources(final Resources rsrc) {

		baseBitmap = BitmapFactory.decodeResource(rsrc,
				R.drawable.orange_circle_white_border);

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		Typeface bold = Typeface.create("custom", Typeface.BOLD);
		paint.setTypeface(bold);
	}

	public Bitmap render(final String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		} else {
			if (TextUtils.isEmpty(text) || text.length() <= 3) {
				try {
					// Render the default marker pin
					Bitmap.Config conf = Bitmap.Config.ARGB_8888;
					int markerWidth = baseBitmap.getWidth();
					int markerHeight = baseBitmap.getHeight();
					Bitmap bmp = Bitmap.createBitmap(markerWidth, markerHeight,
							conf);
					Canvas canvas = new Canvas(bmp);
					// Integer division: an 81-pixel-high marker gives 40.
					float centerY = markerHeight / 2;
					canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, paint);

					// Resize the text so it's never bigger than the marker
					shrinkTextToFit(paint, "999", 40, 9, 1f, (int) centerY);

					float baselineOffset = getBaselineOffset(paint);
					float halfTextWidth = getHalfTextWidth(paint, text);
					float centerX = getCenteredX(halfTextWidth, markerWidth);
					centerY = getCenteredY(baselineOffset, markerHeight);
					canvas.drawText(text, centerX, centerY, paint);
					return bmp;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		}
	}

	private float getCenteredY(final float baselineOffset,
			final int markerHeight) {
		return (markerHeight / 2) + baselineOffset;
	}

	private float getCenteredX(final float halfTextWidth,
			final int markerWidth) {
		return (markerWidth / 2) - halfTextWidth;
	}

	private float getBaselineOffset(final Paint paint) {
		// Ascent is negative, so with ascent -37 and descent 10 this gives 47/2 - 10 = 13.5. That
		// is the shift from the vertical centre down to the baseline that centres the glyph box.
		return ((paint.descent() - paint.ascent()) / 2) - paint.descent();
	}

	private float getHalfTextWidth(final Paint paint, final String text) {
		return paint.measureText(text) / 2;
	}

	/**
	 * Change the text size on the paint until it fits in the boundaries of the
	 * canvas.
	 */
	private void shrinkTextToFit(final Paint paint, final String text,
			final int maxTextSize, final int minTextSize,
			final float radiusTolerance, final int radius) {
		// Stops once the distance from the centre to a corner of the text box,
		// sqrt(baselineOffset² + halfWidth²), plus the tolerance, falls below the radius. For
		// example, offset 13.5, half width 33 and radius 30 give about 35.7 + 1, so the size drops
		// by one and is measured again.
		for (int currentTextSize = maxTextSize; currentTextSize >= minTextSize;) {

			// If the text size is too big, keep looping. Resize it & measure
			// again.
			double halfLineHeight = Math.sqrt(Math.pow(
					getBaselineOffset(paint), 2) + Math.pow(getHalfTextWidth(paint, text), 2));
			if (radius
					- (halfLineHeight + radiusTolerance) > 0.0) {
				break;
			}

			currentTextSize--;
			paint.setTextSize(currentTextSize);
		}
	}
}
