/*
 * Tests the three progress wheels under Robolectric. Each wheel is built from one shared attribute
 * set, and the tests read the fields the wheels fill in (topText, barWidth, angle and the base
 * class's textPaint) instead of drawing anything. For the distance and time wheels the tests check
 * the sweep angle, which is the fraction done times 360 degrees. For the speed wheel they check
 * the text colour it picks around a reference value, after laying the view out at 300 by 300
 * pixels.
 */
package com.aldano.everywhererun.progresswheels;

import android.app.Application;
import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.aldano.everywhererun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressWheelsTest {

    /**
     * Supplies the text and bar width as raw attribute strings; the distance test expects "3.2" to
     * stay as text and "12px" to become the integer 12.
     */
    private static AttributeSet attrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wheelText, "3.2")
                .addAttribute(R.attr.wheelBarWidth, "12px")
                .build();
    }

    /**
     * Measures with EXACTLY specs and lays out at 300 by 300, so the wheel has a real size before
     * the speed tests set progress on it.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
    }

    @Test
    public void distanceWheelTakesItsAttributesAndSweepsWithTheDistanceDone() {
        DistanceProgressWheel wheel = new DistanceProgressWheel(RuntimeEnvironment.getApplication(), attrs());
        assertEquals("3.2", wheel.topText);
        assertEquals(12, wheel.barWidth);

        // 2.5 of 10 is a quarter, and 0.25 × 360 = 90 degrees; the full 10 gives 360.
        wheel.setMaxDistance(10);
        wheel.setDistance(2.5);
        assertEquals(90f, wheel.angle, 0.001f);
        wheel.setDistance(10);
        assertEquals(360f, wheel.angle, 0.001f);
    }

    @Test
    public void timeWheelFollowsItsChronometerAgainstTheTotalDuration() {
        // The time wheel is placed in a set-up activity's content view before its durations are
        // set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        TimeProgressWheel wheel = new TimeProgressWheel(activity, attrs());
        parent.addView(wheel);
        activity.setContentView(parent);
        // A base 30 s before now against 120 s total gives 30 000 / 120 000 × 360 = 90 degrees,
        // with 1 degree of slack. While the wheel is disabled, moving the base to 60 s ago leaves
        // 90; once it is enabled again, the same base gives 180.
        wheel.setTotalDuration(120_000);
        wheel.setBaseTime(SystemClock.elapsedRealtime() - 30_000);
        assertEquals(90f, wheel.angle, 1f);

        wheel.setEnabled(false);
        wheel.setBaseTime(SystemClock.elapsedRealtime() - 60_000);
        assertEquals(90f, wheel.angle, 1f);
        wheel.setEnabled(true);
        wheel.setBaseTime(SystemClock.elapsedRealtime() - 60_000);
        assertEquals(180f, wheel.angle, 1f);
    }

    @Test
    public void speedWheelWarnsOutsideTheTargetBandOnly() {
        SpeedProgressWheel wheel = new SpeedProgressWheel(RuntimeEnvironment.getApplication(), attrs());
        layout(wheel);
        int alert = ContextCompat.getColor(wheel.getContext(), R.color.progress_wheel_alert);
        int normal = ContextCompat.getColor(wheel.getContext(), R.color.black);
        ProgressWheel base = wheel;
        // 10.2 counts as on the reference and keeps the normal black text, while 13 above it and 7
        // below it both switch to the alert colour.
        wheel.setReferenceValue(10);

        wheel.setProgress(13f);
        assertEquals(alert, base.textPaint.getColor());
        wheel.setProgress(10.2f);
        assertEquals(normal, base.textPaint.getColor());
        wheel.setProgress(7f);
        assertEquals(alert, base.textPaint.getColor());
    }

    @Test
    public void speedWheelKeepsItsStateWhenIndeterminateOrWithoutProgress() {
        SpeedProgressWheel wheel = new SpeedProgressWheel(RuntimeEnvironment.getApplication(), attrs());
        layout(wheel);
        int normal = ContextCompat.getColor(wheel.getContext(), R.color.black);
        ProgressWheel base = wheel;
        wheel.setReferenceValue(10);

        // Zero progress after an alert leaves the alert colour in place, and in indeterminate mode
        // even 20 gives the normal colour.
        wheel.setProgress(20f);
        wheel.setProgress(0f);
        assertEquals(ContextCompat.getColor(wheel.getContext(), R.color.progress_wheel_alert), base.textPaint.getColor());
        wheel.setIndeterminate(true);
        wheel.setProgress(20f);
        assertEquals(normal, base.textPaint.getColor());
    }
}
