/*
 * Checks that VerticalTextView measures its text turned on its side and picks the direction of the
 * turn from its vertical gravity.
 */
package com.aldano.everywhererun.history;

import android.app.Application;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalTextViewTest {

    @Test
    public void measuresTheTextTurnedOnItsSide() {
        VerticalTextView view = new VerticalTextView(RuntimeEnvironment.getApplication(), null);
        AppCompatTextView plain = new AppCompatTextView(RuntimeEnvironment.getApplication());
        view.setText("Average pace per kilometre");
        plain.setText("Average pace per kilometre");
        int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int forty = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY);
        // The vertical view gets an exact width of 40 and a free height, and the plain view gets
        // the swapped specs, so both lay out the same text in the same box turned a quarter turn.
        view.measure(forty, free);
        plain.measure(free, forty);

        assertEquals(40, view.getMeasuredWidth());
        assertEquals(plain.getMeasuredWidth(), view.getMeasuredHeight());
        // With no gravity attribute the view turns clockwise.
        assertTrue(view.rotatedClockwise);
    }

    @Test
    public void bottomGravityTurnsTheOtherWayFromTheTop() {
        VerticalTextView view = new VerticalTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.gravity, "bottom|center_horizontal").build());

        // Bottom gravity turns the text counter-clockwise; the view then stores its vertical
        // gravity as top and keeps the horizontal part.
        assertFalse(view.rotatedClockwise);
        assertEquals(Gravity.TOP, view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(Gravity.CENTER_HORIZONTAL, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
