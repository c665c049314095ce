package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.racecustom.Workout;

/**
 * Draws the race progress graphics on two widgets: a big view centred on the current runner, and a
 * small overview bar with the workout split markers.
 */
public class RaceGraphDrawer {
	private float barWidth;
	private float barHeight;
	private Bitmap cachedBitmap;
	private Canvas cachedCanvas;
	private double smallCanvasHeight;
	private double smallCanvasWidth;
	private RaceDrawSmallCanvas smallCanvas;
	private RaceDrawBigCanvas bigCanvas;
	private double bigCanvasHeight;
	private double bigCanvasWidth;
	private ImageView bigCurrentView;
	private ImageView bigOffsetView;
	private RaceModel raceContext;
	private Paint fillPaint;
	private Paint bigLinePaint;
	private Paint smallLinePaint;
	private float leftViewWidth;
	private float rightViewWidth;
	private float lineTop;
	private float lineBottom;
	private Workout workout;
	private Matrix drawMatrix;
	private float bigLineWidth;
	private float smallLineWidth;

	/** Creates the paints used to draw the range bar and the split markers.
	 * 
	 * @param raceContext
	 * @param context
	 */
	public RaceGraphDrawer(RaceModel raceContext, Context context) {
		this.raceContext = raceContext;

		fillPaint = new Paint();
		fillPaint.setColor(ContextCompat.getColor(context, R.color.gray_lighter));

		bigLinePaint = new Paint();
		bigLinePaint.setAntiAlias(true);
		bigLinePaint.setColor(ContextCompat.getColor(context, R.color.gray_lighter));
		bigLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		bigLinePaint.setStrokeWidth(bigLineWidth);

		smallLinePaint = new Paint();
		smallLinePaint.setAntiAlias(true);
		smallLinePaint.setColor(ContextCompat.getColor(context, R.color.gray_dark));
		smallLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
		smallLinePaint.setStrokeWidth(smallLineWidth);

		workout = raceContext.getChrono().getWorkout();
		drawMatrix = new Matrix();
	}

	/** Displays a view on the bigAnimationWidget
	 * 
	 * @param view - the view being displayed
	 * @param distance - the distance from the center of the view
	 * @param pixelsPerMeter - the pixel width value to convert the distance to pixels
	 */
	private void layoutAt(View view, double distance, double pixelsPerMeter) {
		int viewWidth = view.getWidth();
		int halfViewWidth = viewWidth / 2;
		// The view is centred on the canvas and then shifted left by the distance in pixels. For
		// example, with a canvas 400 px wide, a view 40 px wide, 0.5 px per metre and 100 m, the
		// left edge is 200 - 20 - 50 = 130.
		int centerX = Math.round((float) (bigCanvasWidth / 2) - halfViewWidth - (float) (pixelsPerMeter * distance));
		view.layout(centerX, 0, centerX + viewWidth, (int) bigCanvasHeight);
	}

	private void drawBigMarker(Canvas c, View view, double offsetDistance, double pixelsPerMeter) {
		final double distanceTravelled = raceContext.getCurrentRunner().getProgress();
		double distance = distanceTravelled - offsetDistance;

		// Half the stroke width is subtracted so the 2dp line is centred on the split position,
		// not starting at it.
		float correction = bigLineWidth / 2;
		// A split lies ahead of the runner when distance is negative, so its line appears to the
		// right of centre.
		float xOffset = Math.round((c.getWidth() / 2) - correction - (float) (pixelsPerMeter * distance));
		c.drawLine(xOffset, 0f, xOffset, (float)bigCanvasHeight, bigLinePaint);
	}

	private void drawSmallMarker(Canvas c, double offsetDistance, double pixelsPerMeter) {
		float xOffset = leftViewWidth + (barWidth / 2) + (float) (pixelsPerMeter * offsetDistance);
		c.drawLine(xOffset, lineTop, xOffset, lineBottom, smallLinePaint);
	}

	/** Draws the big Canvas image with grey lines representing workout split distances.
	 *
	 * @param canvas - the Canvas image
	 * @param bigCanvasWidgets - the widget containing this canvas
	 */
	public void drawBigCanvas(Canvas canvas, RaceDrawBigCanvas bigCanvasWidgets) {
		// Sizes and child views are captured on the first call only. A later resize of the widget
		// is not picked up.
		if (bigCanvas == null) {
			bigCanvas = bigCanvasWidgets;
			bigCurrentView = bigCanvasWidgets.getStartImage();
			bigOffsetView = bigCanvasWidgets.getEndImage();
			bigCanvasWidth = bigCanvasWidgets.getWidth();
			bigCanvasHeight = bigCanvasWidgets.getHeight();
		}
		double currentDistance = raceContext.getCurrentRunner().getProgress();

		Double minDistance = raceContext.getMinDistance();
		Double maxDistance = raceContext.getMaxDistance();

		// The whole big canvas width spans maxDistance metres, so the scale depends only on the
		// canvas width and maxDistance.
		double pixelsPerMeter = bigCanvasWidth / maxDistance;
		layoutAt(bigCurrentView, currentDistance, pixelsPerMeter);

		double currentSplit = 0;
		// The loop stops before the last split because the cumulative end of the final split is
		// the finish, which is not marked.
		for (int i = 0; i < workout.size() - 1; i++) {
			currentSplit += workout.get(i).getDistance();
			drawBigMarker(canvas, bigCanvasWidgets, currentSplit, pixelsPerMeter);
		}
		// The offset view is placed minDistance metres behind the runner's current position.
		layoutAt(bigOffsetView, currentDistance - minDistance, pixelsPerMeter);
	}

	/**
	 * Draws the small Canvas image with grey lines representing workout split distances.
	 * 
	 * @param canvas - the Canvas image
	 * @param smallCanvasWidgets - the widget containing this canvas
	 */
	public void drawSmallCanvas(Canvas canvas, RaceDrawSmallCanvas smallCanvasWidgets) {
		if (smallCanvas == null) {
			smallCanvas = smallCanvasWidgets;
			barHeight = raceContext.getCurrentRunner().getSmallBitmap().getHeight();
			barWidth = raceContext.getCurrentRunner().getSmallBitmap().getWidth();
			smallCanvasHeight = smallCanvasWidgets.getHeight();
			smallCanvasWidth = smallCanvasWidgets.getWidth();
			leftViewWidth = smallCanvasWidgets.getStartLabel().getWidth();
			rightViewWidth = smallCanvasWidgets.getEndFlag().getWidth();
			// The markers extend 2 px above and below the runner icon's height, centred
			// vertically.
			lineTop = (float) (smallCanvasHeight / 2 - barHeight / 2) - 2;
			lineBottom = (float) (smallCanvasHeight / 2 + barHeight / 2) + 2;
		}
		Double minDistance = raceContext.getMinDistance();
		Double maxDistance = raceContext.getMaxDistance();

		// determine the pixels per meter on the track between the start and end views
		double pixelsPerMeter = (smallCanvasWidth - barWidth - leftViewWidth - rightViewWidth) / minDistance;
		float x = raceContext.getCurrentRunner().getX() + barWidth / 2;
		// The gray range bar is maxDistance metres wide and centred on the runner icon.
		float left = x - (float) ((maxDistance / 2) * pixelsPerMeter);
		float right = x + (float) ((maxDistance / 2) * pixelsPerMeter);
		canvas.drawRect(left, lineBottom, right, lineTop, fillPaint);

		// The split markers are drawn once into an offscreen bitmap and reused on every frame.
		// This only holds while the canvas size and the scale do not change.
		if (cachedBitmap == null) {
			cachedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			cachedCanvas = new Canvas(cachedBitmap);

			double currentSplit = 0;
			for (int i = 0; i < workout.size() - 1; i++) {
				// increment the distance travelled in each split
				currentSplit += workout.get(i).getDistance();
				drawSmallMarker(cachedCanvas, currentSplit, pixelsPerMeter);
			}
		}
		canvas.drawBitmap(cachedBitmap, drawMatrix, null);
	}
}
