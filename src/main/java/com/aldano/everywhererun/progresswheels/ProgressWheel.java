/*
 * Draws a circular indicator made of a background ring, two thin contour rings, a progress arc and
 * two lines of text in the middle. The constructor reads sizes and colors from XML attributes.
 * onSizeChanged then replaces the colors with fixed resource colors, computes each rectangle and
 * text area from the view size, and configures the paints, so colors must be changed in
 * initColors. onDraw draws an arc of angle degrees from the top, or, while spinning, an arc of
 * sweepAngle degrees starting at angle. It shrinks each line of text until it fits inside the
 * ring. setProgress and subclasses set angle and spinning directly, and spinHandler redraws the
 * view.
 */
package com.aldano.everywhererun.progresswheels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.AttrIds;

/**
 * A circular progress indicator that either spins or shows a fixed arc,
 * with two lines of text drawn inside the circle.
 */
public class ProgressWheel extends View {
    protected Paint barPaint = new Paint();
    protected Paint backgroundPaint = new Paint();
    protected Paint circlePaint = new Paint();
    protected Paint textPaint = new Paint();
    protected Paint contourPaint = new Paint();
    protected Paint titlePaint = new Paint();
    /**
     * barRect is the centerline of the bar. The contour rectangles sit half the inner stroke plus
     * half the contour width outside and inside it, and computeLayout rebuilds all three.
     */
    protected RectF barRect = new RectF();
    protected RectF outerContourRect = new RectF();
    protected RectF innerContourRect = new RectF();

    /**
     * The last size from onSizeChanged; computeLayout works from these values.
     */
    protected int viewHeight = 0;
    protected int viewWidth = 0;

    /**
     * Set by computeLayout to half of the bar's right edge.
     */
    protected int maxProgress = 100;

    /**
     * Length in degrees of the arc drawn while spinning.
     */
    protected int sweepAngle = 60;
    protected int barWidth = 20;
    protected int innerStrokeWidth = 20;
    protected int textSize = 40;

    protected float contourWidth = 0;

    /**
     * The title and text sizes are the starting and lowest sizes fitTextSize uses for the bottom
     * and top lines.
     */
    protected int titleTextSize = 23;

    protected int textMinSize = 15;

    protected int titleMinSize = 9;

    /**
     * Returned by the getPadding overrides in place of the view's own padding, and recomputed by
     * computeLayout.
     */
    protected int topInset = 5;
    protected int bottomInset = 5;
    protected int leftInset = 5;
    protected int rightInset = 5;

    private int barColor;
    private int contourColor;
    private int backgroundColor;
    private int circleColor;
    private int textColor;
    private int titleColor;

    /**
     * Degrees added per step and the delay in milliseconds between steps; applyAttributes keeps
     * spinDelay at 0 or more.
     */
    protected int spinStep = 2;
    protected int spinDelay = 0;

    // Redraws the wheel and, while spinning, advances the angle and schedules the next step
    protected Handler spinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
            if (spinning) {
                angle += spinStep;
                if (angle > 5) angle = 0;

                // Each message schedules the next, so the chain runs until spinning is false and
                // then stops after one more redraw.
                spinHandler.sendEmptyMessageDelayed(0, spinDelay);
            }
        }
    };

    /**
     * In degrees: the filled sweep when still, or the start offset of the moving arc while
     * spinning. Package access lets subclasses set it directly.
     */
    float angle = 0;
    boolean spinning = false;

    protected String topText = "";
    protected String bottomText = "";
    /**
     * The distance from the center to the inside of the ring, used by fitTextSize as the radius
     * the text must fit within.
     */
    protected float textSpace;
    protected float centerY;
    protected float titleOffset;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before the view has a size, so any colors read here are replaced
        // later in onSizeChanged.
        applyAttributes(context.obtainStyledAttributes(attrs, AttrIds.attrsGroupE));
    }

    /**
     * Centers a square of side min(width, height) by splitting the long side's excess between the
     * insets. Example: a 300 by 200 view with the starting insets of 5 gets left and right insets
     * of 55 and top and bottom insets of 5. With barWidth 20, barRect then spans 75 to 225 across
     * and 25 to 175 down.
     */
    protected void computeLayout() {
        final int minValue = Math.min(viewWidth, viewHeight);

        //Compute the inset from the layout minus the padding
        int innerWidth = viewWidth - minValue;
        int innerHeight = viewHeight - minValue;

        topInset = getPaddingTop() + (innerHeight / 2);
        bottomInset = getPaddingBottom() + (innerHeight / 2);
        leftInset = getPaddingLeft() + (innerWidth / 2);
        rightInset = getPaddingRight() + (innerWidth / 2);

        final int left = leftInset;
        final int right = getWidth() - rightInset;
        final int top = topInset;
        final int bottom = getHeight() - bottomInset;

        RectF mRectF = new RectF(left, top, right, bottom);
        barRect = new RectF(left + barWidth, top + barWidth, right - barWidth, bottom - barWidth);

        innerContourRect = new RectF(barRect.left + (innerStrokeWidth / 2.0F) + (contourWidth / 2), barRect.top + (innerStrokeWidth / 2.0F) + (contourWidth / 2), barRect.right - (innerStrokeWidth / 2.0F) - (contourWidth / 2), barRect.bottom - (innerStrokeWidth / 2.0F) - (contourWidth / 2));
        outerContourRect = new RectF(barRect.left - (innerStrokeWidth / 2.0F) - (contourWidth / 2), barRect.top - (innerStrokeWidth / 2.0F) - (contourWidth / 2), barRect.right + (innerStrokeWidth / 2.0F) + (contourWidth / 2), barRect.bottom + (innerStrokeWidth / 2.0F) + (contourWidth / 2));

        maxProgress = (right - barWidth) / 2;
        // Continuing the example: 100 - 5 - 20 - 20 gives a textSpace of 55.
        textSpace = getHeight()/2 - topInset - barWidth - innerStrokeWidth;
        centerY = getHeight() / 2;
        // The bottom text sits a fifth of the height below the center; getTitleY adds this offset.
        titleOffset = getHeight() / 5;
    }

    /**
     * Copies the current colors, widths and sizes into the paints, so it must run after
     * initColors. The bar and rings use stroke style, so drawArc draws only their outlines.
     */
    protected void initPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.STROKE);
        circlePaint.setStrokeWidth(innerStrokeWidth);

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        contourPaint.setColor(contourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Style.STROKE);
        contourPaint.setStrokeWidth(contourWidth);

        titlePaint.setStyle(Style.FILL);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(titleColor);

        Typeface main=Typeface.create("custom", Typeface.BOLD);
        titlePaint.setTypeface(main);
    }

    protected float getTitleY(float textY) {
        return titleOffset + getHeight() / 2 + textY;
    }

    /**
     * These overrides make measuring and layout use the insets instead of the padding set on the
     * view.
     */
    @Override
    public int getPaddingBottom() {
        return bottomInset;
    }

    @Override
    public int getPaddingLeft() {
        return leftInset;
    }

    @Override
    public int getPaddingRight() {
        return rightInset;
    }

    @Override
    public int getPaddingTop() {
        return topInset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Canvas.drawArc puts 0 degrees at three o'clock and sweeps clockwise, so -90 starts at
        // the top, and a 360-degree sweep draws a whole ring.
        final RectF inOval = barRect;
        float degreePart = 360f;
        float startAngle = 360f;
        canvas.drawArc(inOval, startAngle, degreePart, false, backgroundPaint);
        canvas.drawArc(inOval, startAngle, degreePart, false, circlePaint);
        canvas.drawArc(outerContourRect, 360, 360, false, contourPaint);
        canvas.drawArc(innerContourRect, 360, 360, false, contourPaint);

        if (spinning) {
            canvas.drawArc(inOval, angle - 90, sweepAngle, false, barPaint);
        } else {
            // Example: an angle of 90 fills the quarter from twelve to three o'clock.
            canvas.drawArc(inOval, -90, angle, false, barPaint);
        }

        // Each paint is only ever shrunk here and keeps the smaller size until initPaints runs
        // again. The bottom text must also leave room for half the title offset.
        fitTextSize(textPaint, topText, textSize, textMinSize, 0);
        fitTextSize(titlePaint, bottomText, titleTextSize, titleMinSize, titleOffset/2);
        drawTexts(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The first thing that happen is that we call the superclass
        // implementation of onMeasure. The reason for that is that measuring
        // can be quite a complex process and calling the super method is a
        // convenient way to get most of this complexity handled.

        // We can’t use getWidth() or getHeight() here. During the measuring
        // pass, the view has not yet received its final size, and the values
        // we get back by calling these methods would reflect the layout size
        // of the previous layout pass. Instead, to respect the measure specs
        // that we were passed as parameters to the method, we need to obtain
        // the measured width and measured height and pass them to the
        // setMeasuredDimension() method.

        // Make the content area square, keeping the padding around it
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a measured 300 by 200 with insets of 5 gives d = 190 and a 200 by 200 result.
        final int d = Math.min(contentWidth, contentHeight);

        setMeasuredDimension(getPaddingLeft() + d + getPaddingRight(), d + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Order matters: colors first, then geometry, then paints, because initPaints reads both;
        // invalidate then redraws at the new size.
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        initColors();
        computeLayout();

        initPaints();

        invalidate();
    }

    /**
     * The left x that centers text of the given half-width horizontally.
     */
    protected float getTitleX(float textX) {
        return getWidth() / 2 - textX;
    }

    /**
     * Indices are positions in AttrIds.attrsGroupE. Dimensions are truncated to whole
     * pixels, and a negative spinDelay is clamped to 0. recycle must stay last, because the array
     * cannot be read afterwards.
     */
    protected void applyAttributes(TypedArray attributes) {
        barWidth = (int) attributes.getDimension(2, barWidth);
        innerStrokeWidth = (int) attributes.getDimension(10, innerStrokeWidth);
        spinStep = (int) attributes.getDimension(11, spinStep);
        spinDelay = attributes
                .getInteger(6, spinDelay);
        if (spinDelay < 0) {
            spinDelay = 0;
        }
        barColor = attributes.getColor(0, barColor);
        sweepAngle = (int) attributes.getDimension(1, sweepAngle);
        textSize = (int) attributes.getDimension(7, textSize);
        titleTextSize = (int) attributes.getDimension(14, titleTextSize);
        textColor = attributes.getColor(13, textColor);
        // setText runs only when the attribute is present; otherwise topText stays empty.
        if (attributes.hasValue(12)) {
            setText(attributes.getString(12));
        }
        circleColor = attributes.getColor(9, circleColor);
        backgroundColor = attributes.getColor(3, backgroundColor);
        contourColor = attributes.getColor(4, contourColor);
        contourWidth = attributes.getDimension(5, contourWidth);
        attributes.recycle();

    }

    private void initColors() {
        Context c = getContext();

        barColor = ContextCompat.getColor(c, R.color.orange);
        circleColor = ContextCompat.getColor(c, R.color.white);
        backgroundColor = ContextCompat.getColor(c, R.color.transparent);
        textColor = ContextCompat.getColor(c, R.color.black);
        contourColor = ContextCompat.getColor(c, R.color.white);
        titleColor = ContextCompat.getColor(c, R.color.orange);
    }

    /**
     * Adding getBaselineOffset to the center puts the vertical middle of the top text on the
     * center line.
     */
    protected float getTextY(float textY) {
        return centerY + textY;
    }

    /**
     * toUpperCase uses the default locale, and a null s throws.
     */
    public void setBottomText(String s) {
        bottomText = s.toUpperCase();
        bottomText.split("\n");
    }

    /**
     * Treats the text as a box centered on the wheel. It shrinks the paint one unit at a time
     * until the corner distance, found from the half-width and the baseline offset by Pythagoras,
     * plus delta is less than textSpace. It also stops once the size drops below minSize, so the
     * last size set can be one below minSize. Example: a half-width of 60 and an offset of 10 give
     * about 60.8, which does not fit a textSpace of 55, so the size drops.
     */
    protected void fitTextSize(Paint p, String s, int textSize, int minSize, float delta) {
        int currentSize = textSize;
        double x1 = getTextHalfWidth(p, s);
        double x2 = getBaselineOffset(p);
        double hip = Math.sqrt(Math.pow(x2,2) + Math.pow(x1,2));
        while(textSpace - (hip + delta)  <= 0 && currentSize >= minSize) {
            --currentSize;
            p.setTextSize(currentSize);
            x1 = getTextHalfWidth(p, s);
            x2 = getBaselineOffset(p);
            hip = Math.sqrt(Math.pow(x2,2) + Math.pow(x1,2));
        }
    }

    /**
     * Centers both lines horizontally; the top line sits on the center and the bottom line sits
     * titleOffset lower.
     */
    protected void drawTexts(Canvas canvas) {
        float baseline = getBaselineOffset(textPaint);

        float centerX = getTextHalfWidth(textPaint, topText);
        float textX = getTextX(centerX);
        float textY = getTextY(baseline);

        canvas.drawText(topText, textX, textY, textPaint);

        baseline = getBaselineOffset(titlePaint);
        centerX = getTextHalfWidth(titlePaint, bottomText);
        float titleX = getTitleX(centerX);
        float titleY = getTitleY(baseline);
        canvas.drawText(bottomText, titleX, titleY, titlePaint);
    }

    protected float getTextX(float textX) {
        return getWidth() / 2 - textX;
    }

    /**
     * The distance from the text's vertical middle to its baseline. Ascent is negative, so an
     * ascent of -30 and a descent of 10 give 20 - 10 = 10.
     */
    protected float getBaselineOffset(Paint p) {
        return (p.descent() - p.ascent()) / 2 - p.descent();
    }

    protected float getTextHalfWidth(Paint p, String s) {
        return p.measureText(s) / 2;
    }

    /**
     * Shows a fixed arc of i degrees; the message triggers the redraw and, with spinning now
     * false, schedules no further steps.
     */
    public void setProgress(int i) {
        spinning = false;
        angle = i;
        spinHandler.sendEmptyMessage(0);
    }

    /**
     * Replaces the top text without redrawing; the next draw shows it.
     */
    public void setText(String s) {
        topText = s;
        topText.split("\n");
    }
}
