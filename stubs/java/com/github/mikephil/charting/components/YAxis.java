// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x, JitPack only, not served here):
// com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mAxisDependency;
    private boolean mDrawZeroLine = false;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    /**
     * Stored only here; MPAndroidChart draws a line at zero when this is set.
     */
    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }
}
