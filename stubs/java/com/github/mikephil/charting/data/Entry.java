// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.0.x, JitPack only, not served here):
// com.github.mikephil.charting.data.Entry, one (x, y) value.
package com.github.mikephil.charting.data;

public class Entry {
    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
