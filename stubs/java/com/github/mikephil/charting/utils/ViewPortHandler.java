// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x, JitPack only, not served here):
// com.github.mikephil.charting.utils.ViewPortHandler, the drawing area of a chart; only the type that
// IValueFormatter names (the app's formatter does not read it).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
