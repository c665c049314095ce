// Stand-in for AChartEngine (org.achartengine:achartengine 1.2.0, not served here):
// org.achartengine.chart.BarChart. It draws the dataset's series as plain bars inside the
// renderer's margins and axis ranges, with the x text labels, y labels, y title and bar values.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.text.NumberFormat;

public class BarChart {

    public enum Type {
        DEFAULT, STACKED
    }

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    /**
     * draw never reads this type, so STACKED series are drawn side by side like DEFAULT, where
     * AChartEngine piles STACKED bars on top of each other.
     */
    private final Type mType;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        mDataset = dataset;
        mRenderer = renderer;
        mType = type;
    }

    /**
     * Unlike AChartEngine, draws no legend, even though the renderer's setShowLegend defaults to
     * true, and no numeric x labels, whatever setXLabels was given.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = mRenderer;
        int[] m = r.getMargins();
        float left = x + m[1];
        float top = y + m[0];
        float right = x + width - m[3];
        float bottom = y + height - m[2];
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getMarginsColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (right <= left || bottom <= top) {
            return;
        }

        double minX = r.getXAxisMin();
        double maxX = r.getXAxisMax();
        double minY = r.getYAxisMin();
        double maxY = r.getYAxisMax();
        // bounds the caller left unset come from the data
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (r.getXAxisMin() == Double.MAX_VALUE) {
                    minX = Math.min(minX, series.getX(i));
                }
                if (r.getXAxisMax() == -Double.MAX_VALUE) {
                    maxX = Math.max(maxX, series.getX(i));
                }
                if (r.getYAxisMin() == Double.MAX_VALUE) {
                    minY = Math.min(minY, series.getY(i));
                }
                if (r.getYAxisMax() == -Double.MAX_VALUE) {
                    maxY = Math.max(maxY, series.getY(i));
                }
            }
        }
        if (minX > maxX || minY > maxY) {
            return;
        }
        double xSpan = maxX - minX == 0 ? 1 : maxX - minX;
        double ySpan = maxY - minY == 0 ? 1 : maxY - minY;
        float xScale = (float) ((right - left) / xSpan);
        float yScale = (float) ((bottom - top) / ySpan);

        // axes
        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // y labels and title
        paint.setTextSize(r.getLabelsTextSize());
        paint.setColor(r.getYLabelsColor(0));
        paint.setTextAlign(r.getYLabelsAlign());
        for (int i = 0; i < r.getYLabels(); i++) {
            // Y labels split the range evenly and are rounded to whole numbers, where AChartEngine
            // picks rounded label steps: minY 0, maxY 10 and 5 labels give 0, 2.5 → 3, 5, 7.5 → 8
            // and 10.
            double value = minY + ySpan * i / (r.getYLabels() - 1);
            float py = bottom - (float) ((value - minY) * yScale);
            canvas.drawText(NumberFormat.getInstance().format(Math.round(value)), left - r.getYLabelsPadding(), py, paint);
        }
        paint.setColor(r.getLabelsColor());
        paint.setTextSize(r.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.rotate(-90, x + r.getAxisTitleTextSize(), (top + bottom) / 2);
        canvas.drawText(r.getYTitle(), x + r.getAxisTitleTextSize(), (top + bottom) / 2, paint);
        canvas.restore();

        // x text labels
        paint.setTextSize(r.getLabelsTextSize());
        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        for (Double location : r.getXTextLabelLocations()) {
            if (location < minX || location > maxX) {
                continue;
            }
            float px = left + (float) ((location - minX) * xScale);
            float py = bottom + r.getLabelsTextSize() * 4 / 3;
            canvas.save();
            canvas.rotate(r.getXLabelsAngle(), px, py);
            canvas.drawText(r.getXTextLabel(location), px, py, paint);
            canvas.restore();
        }

        // bars: each x slot holds one bar per series, with the renderer's spacing between slots
        int seriesCount = Math.max(1, mDataset.getSeriesCount());
        float barWidth = (float) (xScale / (1 + r.getBarSpacing())) / seriesCount;
        for (int s = 0; s < mDataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            SimpleSeriesRenderer sr = r.getSeriesRendererAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double xv = series.getX(i);
                if (xv < minX || xv > maxX) {
                    continue;
                }
                float cx = left + (float) ((xv - minX) * xScale);
                float barLeft = cx - barWidth * seriesCount / 2 + s * barWidth;
                float yv = bottom - (float) ((Math.min(series.getY(i), maxY) - minY) * yScale);
                paint.setColor(sr.getColor());
                canvas.drawRect(barLeft, Math.min(yv, bottom), barLeft + barWidth, bottom, paint);
                if (sr.isDisplayChartValues()) {
                    NumberFormat format = sr.getChartValuesFormat() != null
                            ? sr.getChartValuesFormat() : NumberFormat.getInstance();
                    paint.setTextSize(sr.getChartValuesTextSize());
                    paint.setTextAlign(sr.getChartValuesTextAlign());
                    canvas.drawText(format.format(series.getY(i)), barLeft + barWidth / 2,
                            yv - sr.getChartValuesSpacing(), paint);
                }
            }
        }
    }
}
