// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x, JitPack only, not served here):
// com.github.mikephil.charting.data.BarEntry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
