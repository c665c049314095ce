/*
 * Shows a distance as a fixed arc on the wheel; setMaxDistance sets the value of a full circle and
 * must be called before setDistance.
 */
package com.aldano.everywhererun.progresswheels;

import android.content.Context;
import android.util.AttributeSet;

public class DistanceProgressWheel extends ProgressWheel {
    private double maxDistance;

    public DistanceProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateAngle(double distance) {
        // Degrees of arc drawn from the top; for example, 2.5 of a maximum of 10 gives 90.
        angle = (int)Math.round(distance * 360.0 / maxDistance);
        invalidate();
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setDistance(double distance) {
        spinning = false;
        if (distance > 0.0D) {
            updateAngle(distance);
        }
        updateAngle(distance);
    }
}
