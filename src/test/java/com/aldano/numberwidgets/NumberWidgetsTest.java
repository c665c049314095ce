/*
 * Covers NumberWidget, PaceWidget and TimeWidget, each read and stepped through the
 * AbstractNumberWidget helpers below. A widget is built from an attribute set, and its displayed
 * value is read from the timeTextId view. step() simulates one repeat step and then drains the
 * main looper before anything is read. The tests expect a click on the value text to move stepping
 * to another part of the value. stopRepeat returns the current value in each widget's own type: a
 * double, a pace string or milliseconds.
 */
package com.aldano.numberwidgets;

import android.app.Application;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aldano.everywhererun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberWidgetsTest {

    private static String shown(AbstractNumberWidget w) {
        return ((TextView) w.findViewById(NumberWidgetIds.timeTextId)).getText().toString();
    }

    /**
     * Drains the main looper so that anything the step queued there has run before the test reads
     * the widget.
     */
    private static void step(AbstractNumberWidget w, double direction) {
        w.onRepeat(direction, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberWidgetStartsFromItsAttributesAndStepsTheSelectedPart() {
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numberInitialValue, "12.5")
                .addAttribute(R.attr.numberValueText, "km")
                .build();
        NumberWidget widget = new NumberWidget(RuntimeEnvironment.getApplication(), set);
        // A one-element array lets the lambda count calls. A plain local int could not be changed
        // from inside a lambda.
        int[] changes = {0};
        widget.addListener(() -> changes[0]++);

        // The initial 12.5 is shown with two decimals.
        assertEquals("12.50", shown(widget));
        assertEquals("km", ((TextView) widget.findViewById(NumberWidgetIds.extraViewId)).getText().toString());

        step(widget, 1);
        // With no part selected, a step of +1 adds 0.01: 12.50 becomes 12.51.
        assertEquals(12.51, widget.stopRepeat(), 1e-9);
        widget.findViewById(NumberWidgetIds.timeTextId).performClick();
        step(widget, -1);
        // After the click, the -1 step changes the whole-number part: 12.51 becomes 11.51.
        assertEquals("11.51", shown(widget));
        assertEquals(3, changes[0]);
    }

    @Test
    public void numberWidgetWrapsBelowZeroAndHidesAMissingLabel() {
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numberInitialValue, "0")
                .build();
        NumberWidget widget = new NumberWidget(RuntimeEnvironment.getApplication(), set);

        // Without a numberValueText attribute, the extra label is hidden rather than shown empty.
        assertEquals(View.GONE, widget.findViewById(NumberWidgetIds.extraViewId).getVisibility());
        step(widget, -1);
        // 0.00 minus 0.01 wraps to 99.99, the top of the two-digit range.
        assertEquals("99.99", shown(widget));
    }

    @Test
    public void numberWidgetWithThreeDecimalsStepsThousandths() {
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numberInitialValue, "5")
                .addAttribute(R.attr.numberThreeDecimals, "true")
                .build();
        NumberWidget widget = new NumberWidget(RuntimeEnvironment.getApplication(), set);

        // In three-decimal mode the whole part is padded to two digits and a step adds 0.001.
        assertEquals("05.000", shown(widget));
        step(widget, 1);
        assertEquals("05.001", shown(widget));
    }

    @Test
    public void paceWidgetConvertsBetweenPaceAndSpeed() {
        PaceWidget widget = new PaceWidget(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());

        // The default pace of 06:00 is 360 s, and 3600 / 360 gives 10 km/h.
        assertEquals("06:00", widget.stopRepeat());
        assertEquals(10.0, widget.getSpeedKmh(), 1e-9);
        widget.findViewById(NumberWidgetIds.timeTextId).performClick();
        step(widget, 1);
        assertEquals("07:00", widget.stopRepeat());
        // The click moves stepping to the minutes, so +1 gives 07:00, which is 7 × 60 = 420 s.
        assertEquals(420, widget.getPaceSeconds());

        widget.setSpeed(12);
        // 12 km/h gives 3600 / 12 = 300 s, shown as 05:00.
        assertEquals("05:00", widget.stopRepeat());
    }

    @Test
    public void paceWidgetShowsDashesForAStandstill() {
        PaceWidget widget = new PaceWidget(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.numberInitialTime, "04:30").build());

        // 04:30 parses to 4 × 60 + 30 = 270 s.
        assertEquals(270, widget.getPaceSeconds());
        widget.setSpeed(0);
        // Zero speed has no finite pace, so the pace text is dashes and the speed reads 0.
        assertEquals("--:--", widget.stopRepeat());
        assertEquals(0.0, widget.getSpeedKmh(), 1e-9);
    }

    @Test
    public void timeWidgetReadsItsTimeAttributeAndStepsHours() {
        TimeWidget widget = new TimeWidget(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.numberTime, "1h 05m 00s").build());

        // 1h 05m 00s is 3 600 000 + 300 000 = 3 900 000 ms.
        assertEquals(3_900_000L, widget.stopRepeat());
        View value = widget.findViewById(NumberWidgetIds.timeTextId);
        value.performClick();
        // After two clicks the hours are selected, so the +1 step adds one hour.
        value.performClick();
        step(widget, 1);
        assertEquals("2h 05m 00s", shown(widget));

        // setTime takes milliseconds: 59 000 ms is shown as 0h 00m 59s.
        widget.setTime(59_000);
        assertEquals("0h 00m 59s", shown(widget));
    }

    @Test
    public void timeWidgetWithoutAttributeStartsAtZero() {
        TimeWidget widget = new TimeWidget(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());

        assertEquals(0L, widget.stopRepeat());
        step(widget, 1);
        // With nothing selected, a step adds one second, 1000 ms, to zero.
        assertEquals(1000L, widget.stopRepeat());
    }
}
