// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x, JitPack only, not served here):
// com.github.mikephil.charting.charts.BarChart, only the members the app calls. It keeps the data and
// axis settings it is given and draws them plainly: bars scaled to the left axis range, axis labels
// from the axis formatters and bar values from the value formatter. There is no zoom or gesture.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    private static final int Y_LABEL_COUNT = 6;

    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    /**
     * The right axis is given ranges but never drawn in this stub. MPAndroidChart draws a right y
     * axis by default.
     */
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final XAxis mXAxis = new XAxis();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private String mNoDataText = "No chart data available.";
    private boolean mDrawValueAboveBar = true;
    private int mMaxVisibleCount = 100;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public BarData getData() {
        return mData;
    }

    public void setData(BarData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Works the axis ranges out again from the data. */
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        mAxisLeft.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        mAxisRight.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
    }

    /** Back to the whole range of the axes (the only view this chart has: nothing zooms). */
    public void fitScreen() {
        invalidate();
    }

    /** Nothing zooms here, so the whole axis range is always in view: this only redraws. */
    public void moveViewToY(float yValue, YAxis.AxisDependency axis) {
        invalidate();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(dp(11));
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float left = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled() ? dp(44) : dp(8);
        float bottom = getHeight() - (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? dp(20) : dp(8));
        float top = dp(16);
        float right = getWidth() - dp(8);
        if (right <= left || bottom <= top) {
            return;
        }
        float yMin = mAxisLeft.getAxisMinimum();
        float yMax = mAxisLeft.getAxisMaximum();
        float xMin = mXAxis.getAxisMinimum();
        float xMax = mXAxis.getAxisMaximum();
        float ySpan = yMax - yMin == 0 ? 1f : yMax - yMin;
        float xSpan = xMax - xMin == 0 ? 1f : xMax - xMin;

        // left axis: line and labels
        mPaint.setStrokeWidth(dp(1));
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getTextColor());
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, top, left, bottom, mPaint);
            }
            if (mAxisLeft.isDrawLabelsEnabled()) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                for (int i = 0; i < Y_LABEL_COUNT; i++) {
                    // The six labels are spread evenly from minimum to maximum. MPAndroidChart
                    // instead rounds the label interval to tidy steps and honours granularity,
                    // which this stub stores but never reads.
                    float value = yMin + ySpan * i / (Y_LABEL_COUNT - 1);
                    float y = bottom - (value - yMin) / ySpan * (bottom - top);
                    canvas.drawText(mAxisLeft.getFormattedLabel(value), left - dp(4), y + dp(4), mPaint);
                }
            }
        }

        // x axis: line, and one label per bar
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            if (mXAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, bottom, right, bottom, mPaint);
            }
        }
        float barWidthPx = mData.getBarWidth() / xSpan * (right - left);
        boolean drawValues = mData.getEntryCount() <= mMaxVisibleCount;
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            BarDataSet set = mData.getDataSets().get(s);
            IValueFormatter formatter = set.getValueFormatter();
            for (BarEntry e : set.getValues()) {
                float cx = left + (e.getX() - xMin) / xSpan * (right - left);
                float value = Math.max(yMin, Math.min(yMax, e.getY()));
                float yTop = bottom - (value - yMin) / ySpan * (bottom - top);
                mPaint.setColor(set.getColor());
                canvas.drawRect(cx - barWidthPx / 2f, yTop, cx + barWidthPx / 2f, bottom, mPaint);
                if (drawValues) {
                    String text = formatter != null
                            ? formatter.getFormattedValue(e.getY(), e, s, mViewPortHandler)
                            : String.valueOf(e.getY());
                    mPaint.setColor(Color.BLACK);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    float ty = mDrawValueAboveBar ? yTop - dp(3) : yTop + dp(12);
                    canvas.drawText(text, cx, ty, mPaint);
                }
                if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(mXAxis.getFormattedLabel(e.getX()), cx, bottom + dp(14), mPaint);
                }
            }
        }
        if (mDescription.isEnabled()) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), right, bottom - dp(4), mPaint);
        }
    }
}
