package com.aldano.everywhererun.progresswheels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;

import com.aldano.everywhererun.AttrIds;

/**
 * a simple progress wheel show the time (also in the circle)
 * and the progress circle
 */
public class TimeProgressWheel extends ProgressWheel {

	private Chronometer chronometer;
	private float totalDuration;
	private boolean enabled = true;

	private OnChronometerTickListener tickListener = new OnChronometerTickListener() {

		public void onChronometerTick(Chronometer chronometer) {
			// When disabled, ticks still arrive but neither the progress nor the text changes.
			if (enabled) {

				long now = SystemClock.elapsedRealtime();
				// Elapsed time is measured from the chronometer base, so setBaseTime controls
				// where progress starts.
				long elapsedMillis = now - TimeProgressWheel.this.chronometer.getBase();

				// Converts elapsed time into a 0..360 sweep; e.g. 30000 ms out of 120000 gives 90
				// degrees. totalDuration must be set first; with 0 the float division yields
				// infinity.
				int p = (int) Math.round(360l * elapsedMillis / totalDuration);
				setProgress(p);
				
				String chronoText = TimeProgressWheel.this.chronometer.getText().toString();
				
				setText(chronoText);
				
				invalidate();
			}
		}
	};

	public TimeProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// initialize the Chronometer
		chronometer = new Chronometer(context);

		// the chronometer only ticks the time, its own text stays hidden
		chronometer.setTextSize(0);

		chronometer.setOnChronometerTickListener(tickListener);
		
		// reads the wheel attributes
		TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.attrsGroupE);
		// Reads the wheel attributes again with this view's own styleable.
		applyAttributes(attributes);

	}

	public void stopTimer() {
		chronometer.stop();
	}

	public void setTotalDuration(float duration) {
		this.totalDuration = duration;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// adds the timer on this view
		try {
			ViewGroup parent = (ViewGroup) this.getParent();
			// The chronometer only ticks while it is attached, so it is added to this view's
			// parent; failures such as a missing parent are only logged.
			parent.addView(chronometer);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Draw the background
		canvas.drawArc(barRect, 360, 360, false, backgroundPaint);

		// Draw the rim
		canvas.drawArc(barRect, 360, 360, false, circlePaint);

		// Draw the contours

		canvas.drawArc(outerContourRect, 360, 360, false, contourPaint);
		canvas.drawArc(innerContourRect, 360, 360, false, contourPaint);

		// When spinning, progress is the start angle of a fixed-length bar; otherwise it is the
		// sweep from the top (-90).
		if (spinning) {
			// Draw the spinning bar
			canvas.drawArc(barRect, angle - 90, sweepAngle, false, barPaint);
		} else {
			// Draw the progress
			canvas.drawArc(barRect, -90, angle, false, barPaint);
		}

		// draw the labels
		fitTextSize(textPaint, topText, textSize, textMinSize, 0);
		fitTextSize(titlePaint, bottomText, titleTextSize, titleMinSize, titleOffset / 2);

		drawTexts(canvas);

	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setBaseTime(long baseTime) {
		chronometer.setBase(baseTime);
	}

	public void startTimer() {
		chronometer.start();

	}

}
