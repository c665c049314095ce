// Stand-in for AChartEngine (org.achartengine:achartengine 1.2.0, not served here):
// org.achartengine.GraphicalView, the view that draws a chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;

public class GraphicalView extends View {
    private final BarChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, BarChart chart) {
        super(context);
        mChart = chart;
    }

    /** Redraws the chart with its current data. */
    public void repaint() {
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }
}
