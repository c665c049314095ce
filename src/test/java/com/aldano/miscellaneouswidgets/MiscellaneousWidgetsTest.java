/*
 * Builds RowView and AutoScaleTextView directly from Robolectric attribute sets and checks what
 * they show. The row test finds the title and value children through the ids in
 * app.resources2.ViewIds, then reads their text and size. The auto-scale test measures and lays
 * the view out at a wide and then a very narrow width. It checks that long text keeps its size
 * when it fits and shrinks only down to the minimum given as an attribute.
 */
package com.aldano.miscellaneouswidgets;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.miscellaneouswidgets.autoscaletextview.AutoScaleTextView;
import com.aldano.miscellaneouswidgets.rowview.RowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Robolectric runs the tests with the plain Application class instead of any application class
 * named in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiscellaneousWidgetsTest {

    @Test
    public void rowViewShowsTitleAndValueFromItsAttributes() {
        RowView row = new RowView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rowTitleText, "Heart rate")
                .addAttribute(R.attr.rowValueTextSize, "20px")
                .build());
        TextView title = row.findViewById(app.resources2.ViewIds.primaryViewId);
        TextView value = row.findViewById(app.resources2.ViewIds.secondaryViewId);

        assertEquals("Heart rate", title.getText().toString());
        // No value attribute is given, so the value starts as empty text.
        assertEquals("", value.getText().toString());
        assertEquals(20f, value.getTextSize(), 0.01f);
        row.setValueText("142 bpm");
        assertEquals("142 bpm", value.getText().toString());
    }

    @Test
    public void autoScaleTextViewShrinksLongTextButNotBelowItsMinimum() {
        AutoScaleTextView view = new AutoScaleTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.autoScaleMinTextSize, "12px")
                .build());
        // The size is read before any layout, giving the unscaled size that the wide layout must
        // keep.
        float base = view.getTextSize();
        view.setText("12345678901234567890");
        layout(view, 2000);
        // At 2000 px the twenty digits fit, so the size stays within half a pixel of base.
        assertEquals(base, view.getTextSize(), 0.5f);

        layout(view, 10);
        // At 10 px the text cannot fit at any size, so it stops at the 12px minimum.
        assertEquals(12f, view.getTextSize(), 0.01f);
    }

    /**
     * Measures with EXACTLY specs and then lays out, so the view gets exactly width by 50 px.
     * Measuring must come first, as layout uses the measured size.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 50);
    }
}
