// Stand-in for AChartEngine (org.achartengine:achartengine 1.2.0, not served here):
// org.achartengine.model.XYSeries, a titled list of (x, y) values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    /**
     * Only stored: unlike AChartEngine's XYSeries, this stub has no getTitle, so nothing reads the
     * title.
     */
    private final String mTitle;
    private final List<double[]> mValues = new ArrayList<>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public synchronized void add(double x, double y) {
        mValues.add(new double[]{x, y});
    }

    public synchronized void clear() {
        mValues.clear();
    }

    public synchronized int getItemCount() {
        return mValues.size();
    }

    public synchronized double getX(int index) {
        return mValues.get(index)[0];
    }

    public synchronized double getY(int index) {
        return mValues.get(index)[1];
    }
}
