/*
 * Draws a gauge that compares a progress value with a reference value: the rim is a 300-degree arc
 * with a short target segment at the top and alert segments on both sides, and a triangular arrow
 * rides the rim to show the deviation. setProgress hands the value to updateFromProgress, which
 * clamps the deviation, turns it into an angle, picks a WheelState, recolours the labels through
 * applyState and moves the arrow through applyTransform. radius and labelOffset are set only in
 * computeLayout, so arrow positions computed before it use a zero radius. The suggestion text is
 * drawn above the centre after the parent's own labels.
 */
package com.aldano.everywhererun.progresswheels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;

/**
 * A progress wheel that compares the progress with a reference value
 * and suggests to speed up or to slow down.
 */
public class SpeedProgressWheel extends ProgressWheel {
	private String text = "";
	
	/**
	 * Own paint for the suggestion label; it hides the parent's textPaint, which this class
	 * reaches as super.textPaint.
	 */
	private Paint textPaint = new Paint();

	/**
	 * Overwritten with titleTextSize in initPaints, so the 15 only holds until then.
	 */
	private int textSize = 15;

	/**
	 * Passed to fitTextSize in the slot where the other fitTextSize calls pass a minimum text
	 * size.
	 */
	private int textPadding = 5;
	
	
	private int inTargetColor;
	private int alertColor;
	private int normalColor;
	
	private Context context;
	/**
	 * Distance from the view centre to the arrow's track, set in computeLayout as half the height
	 * minus topInset and the arrow height.
	 */
	protected float radius;
	protected float labelOffset;
	/**
	 * Progress value that counts as on target; updateFromProgress measures the deviation from it.
	 */
	private float referenceValue;
	public enum WheelState { SPEED_UP, NORMAL, REDUCE_SPEED}
	
	private WheelState state = WheelState.NORMAL;
	
	
	
	/**
	 * Arrow triangle rendered once in initArrow; onDraw only places it through arrowMatrix.
	 */
	private Bitmap arrowBitmap;
	private Paint targetPaint = new Paint();
	private Paint alertPaint = new Paint();
	private Paint arrowPaint;
	private Matrix arrowMatrix;
	private Path arrowPath;
	
	private float arrowWidth;
	private float arrowHeight;
	
	private String speedUpMessage;
	private String slowDownMessage;
	
	private boolean indeterminate = false;

	public SpeedProgressWheel(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		this.context = context;
		this.arrowPaint = new Paint();
		this.arrowMatrix = new Matrix();
		this.arrowPath = new Path();
		
		this.speedUpMessage = context.getString(R.string.speed_progress_wheel_suggestion_speedup);
		this.slowDownMessage = context.getString(R.string.speed_progress_wheel_suggestion_slowdown);
		
		initArrow();
	}
	
	public void setReferenceValue(float referenceValue){
		this.referenceValue = referenceValue;
	}

	private void initArrow() {
		this.arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		this.arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

		
	    float topCornerX = arrowWidth / 2;
	    float topCornerY = 0;
	    float bottomLeftCornerX = 0;
	    float bottomLeftCornerY = arrowHeight ;
	    float bottomRightCornerX = arrowWidth;
	    float bottomRightCornerY = arrowHeight;

	    // Apex at the top middle and base along the bottom edge, so with zero rotation the arrow
	    // points straight up.
	    arrowPath.moveTo(bottomLeftCornerX, bottomLeftCornerY);
	    arrowPath.lineTo(topCornerX, topCornerY);
	    arrowPath.lineTo(bottomRightCornerX, bottomRightCornerY);
	    arrowPath.close();
	    
	    arrowPaint = new Paint();
	    arrowPaint.setAntiAlias(true);
	    arrowPaint.setColor(ContextCompat.getColor(context, R.color.black));
	    arrowPaint.setStyle(Paint.Style.FILL);
	    arrowPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
	    
	    
	    // The (int) casts truncate the dp sizes, so the bitmap can be a fraction of a pixel
	    // smaller than the path.
	    arrowBitmap = Bitmap.createBitmap((int)arrowWidth, (int)arrowHeight, Config.ARGB_8888);
	    Canvas c = new Canvas(arrowBitmap);
	    c.drawPath(arrowPath, arrowPaint);
	    
	    this.setState(WheelState.NORMAL);
	}

	private void loadColors() {
		
		inTargetColor = ContextCompat.getColor(context, R.color.progress_wheel_in_target);
		alertColor = ContextCompat.getColor(context, R.color.progress_wheel_alert);
		normalColor = ContextCompat.getColor(context, R.color.black);
	}
	
	private void showReduceSpeed() {
		textPaint.setColor(alertColor);
		text = slowDownMessage;
		super.textPaint.setColor(alertColor);
	}
	
	private void showSpeedUp() {
		textPaint.setColor(alertColor);
		text = speedUpMessage;
		super.textPaint.setColor(alertColor);		
	}

	@Override
	protected void initPaints() {
		super.initPaints();
		loadColors();
		// The suggestion label starts at the title's size.
		this.textSize = titleTextSize;
		this.textPaint.setStyle(Style.FILL);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(this.textSize);
		Typeface font = Typeface.create("custom", Typeface.BOLD);

		this.textPaint.setTypeface(font);
		
		this.targetPaint.setColor(inTargetColor);
		this.targetPaint.setAntiAlias(true);
		this.targetPaint.setStyle(Style.STROKE);
		this.targetPaint.setStrokeWidth(barWidth);
		
		this.alertPaint.setColor(alertColor);
		this.alertPaint.setAntiAlias(true);
		this.alertPaint.setStyle(Style.STROKE);
		this.alertPaint.setStrokeWidth(barWidth);
		// Re-applies the current state's colours, because the paints were just set up again.
		applyState();
	}	
	@Override
	protected void computeLayout() {
		super.computeLayout();
		// At rest the arrow sits horizontally centred just below topInset and unrotated, which
		// matches a zero deviation.
		float arrowX = getWidth() / 2 - arrowWidth /2 ;
		float arrowY = topInset + arrowHeight / 2;
		
		radius = getHeight() / 2 - (topInset + arrowHeight);
		applyTransform(0, arrowX, arrowY);
		
		// Gap that lifts the suggestion label above the centre, one seventh of the view height.
		labelOffset = getHeight() / 7;
		
		
		
	}
	
	private void applyState() {
		
		switch (this.state) {
		case SPEED_UP:
			showSpeedUp();
			break;
		case NORMAL:
			resetText();
			break;
		case REDUCE_SPEED:
			showReduceSpeed();
			break;
		}
	}
	
	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate  = indeterminate;
	}
	
	/**
	 * Used for NORMAL and for indeterminate mode: empties the suggestion and puts both this paint
	 * and the parent's paint back to the normal colour.
	 */
	public void resetText(){
		textPaint.setColor(normalColor);
		text = "";
		super.textPaint.setColor(normalColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// In indeterminate mode only the rim is drawn over the same span, with no target segment
		// and no arrow.
		if (this.indeterminate) {
	         // draw only the rim
	         canvas.drawArc(barRect, 120, 300, false, circlePaint);
			
			
		} else {
			// Canvas angles run clockwise from three o'clock, so 270 is the top: alert from 120 to
			// 260, the 20-degree target from 260 to 280, then alert again to 420, the same
			// 300-degree span as the indeterminate rim.
			canvas.drawArc(barRect, 120, 140, false, alertPaint);
			canvas.drawArc(barRect, 260, 20, false, targetPaint);
			canvas.drawArc(barRect, 280, 140, false, alertPaint);			
			canvas.drawBitmap(arrowBitmap, arrowMatrix, arrowPaint);
		}
		
		
		fitTextSize(super.textPaint, topText, super.textSize, textMinSize, 0);
		fitTextSize(titlePaint, bottomText, titleTextSize, titleMinSize, titleOffset / 2);
		
		

		fitTextSize(textPaint, text, textSize, textPadding, labelOffset / 2);

		drawTexts(canvas);

	}
	
	private void setState(WheelState state) {
		this.state = state;
	}

	private float scaleToDegrees(float progress) {
		// Maps the clamped deviation range -4..4 onto -150..150 degrees, which reaches the rim
		// ends at 270 ± 150. Example: a deviation of 1 gives 37.5, rounded to 38.
		return Math.round(progress * 150 / 4f);
	}
	
	private void applyTransform(float degrees, float arrowX, float arrowY) {
		// Reset first so rotations do not pile up; rotating about the bitmap centre and only then
		// translating turns the arrow in place before it moves onto the rim.
		arrowMatrix.reset();
		float pivotX = (float) ((arrowBitmap.getWidth())/2);
	    float pivotY = (float) ((arrowBitmap.getHeight())/2);
	    arrowMatrix.postRotate(degrees, pivotX, pivotY);
		arrowMatrix.postTranslate(arrowX, arrowY);
		invalidate();
	}
	
	private float computeTextX(float labelLength) {
		return (getWidth() / 2 - labelLength) ;
	}
	
	private float computeTextY(float labelHeight) {
		return (getHeight() / 2 - labelHeight - labelOffset );
	}
	
	private float computeArrowX(float angle) {
		
		// The angle is in radians, counter-clockwise from three o'clock; π/2 puts the arrow
		// straight above the centre.
		return (float) (radius * Math.cos(angle)) + getWidth() / 2 - arrowWidth / 2;
		
		
	}
	
	private float computeArrowY(float angle) {
		return getHeight() /2 - (float)(radius * Math.sin(angle)) - arrowWidth / 2 ;
	}
	
	private void updateFromProgress(float p) {
		// Deviations beyond ±4 are clamped, so the arrow stops at the rim ends instead of running
		// past them.
		float deviation = p - referenceValue;
		if (deviation <= -4) {
			deviation = -4;
		} else if (deviation >= 4) {
			deviation = 4;
		}
		
		float degrees = scaleToDegrees(deviation);
		// A positive deviation gives an angle below 90 degrees, which moves the arrow clockwise to
		// the right of the top; the same degrees rotate the bitmap clockwise, so it keeps pointing
		// away from the centre.
		float angle = (float) Math.toRadians(90 - degrees);
		float arrowX = computeArrowX(angle);
		float arrowY = computeArrowY(angle);
		
		// Dead band of 10 degrees. A deviation of 0.27 gives 10.125, rounded to 10, and stays
		// NORMAL. A deviation of 0.28 gives 10.5, rounded to 11, and switches to REDUCE_SPEED.
		if (Math.abs(degrees) > 10) { 
			if (degrees > 0) {
				setState(WheelState.REDUCE_SPEED);
			} else if (degrees < 0) {
				setState(WheelState.SPEED_UP);
			}
		} else {
			setState(WheelState.NORMAL);
		}
		// Text and colours change before applyTransform calls invalidate, so one redraw shows the
		// new state and the moved arrow together.
		applyState();
		applyTransform(degrees, arrowX, arrowY);
		
	}
	
	
	
	@Override
	protected void drawTexts(Canvas canvas) {
		super.drawTexts(canvas);
		float labelHeight = getBaselineOffset(textPaint);
		float labelLength = getTextHalfWidth(textPaint, text);
		// x centres the label horizontally, and y raises it by labelOffset above the centre.
		float x = computeTextX(labelLength);
		float y = computeTextY(labelHeight);
		canvas.drawText(text, x, y, textPaint);

	}
	
	/**
	 * Set the progress to a specific value
	 */
	public void setProgress(float i) {
		// Leaves spinning mode before a fixed value is shown.
		spinning = false;
		
		spinHandler.sendEmptyMessage(0);
		
		// While indeterminate, the suggestion is cleared and the arrow is not moved.
		if (this.indeterminate) {
			this.resetText();
			return;
		}
		
		// Values of zero or below are ignored, so the arrow and suggestion keep their last state.
		if (i > 0) {
			
			updateFromProgress(i);
		}
	}
}
