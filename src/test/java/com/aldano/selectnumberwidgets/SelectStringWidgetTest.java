/*
 * Checks that SelectStringWidget steps through a list of strings with its plus and minus buttons.
 * It reports each change of index to its listeners, stays put at either end and shows the selected
 * string. An index beyond the values is expected to throw.
 */
package com.aldano.selectnumberwidgets;

import android.app.Application;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.numberwidgets.NumberWidgetIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectStringWidgetTest {

    private SelectStringWidget widget(String value) {
        return new SelectStringWidget(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.selectValue, value).build());
    }

    @Test
    public void nextAndPrevStepThroughTheValuesAndStopAtTheEnds() {
        SelectStringWidget widget = widget("2024");
        // Before setValues, the widget shows the selectValue attribute as it is.
        assertEquals("2024", widget.getValueText());
        List<String> heard = new ArrayList<>();
        widget.addListener(heard::add);
        // The expected log implies that setValues starts at index 0 ("2023") without notifying.
        // The three plus clicks then report 2024 and 2025, and the third click does nothing at the
        // end.
        widget.setValues(new String[]{"2023", "2024", "2025"}, false);

        widget.findViewById(NumberWidgetIds.plusButtonId).performClick();
        widget.findViewById(NumberWidgetIds.plusButtonId).performClick();
        widget.findViewById(NumberWidgetIds.plusButtonId).performClick();
        assertEquals(2, widget.getIndex());
        assertEquals("2025", ((TextView) widget.findViewById(NumberWidgetIds.timeTextId)).getText().toString());

        widget.findViewById(NumberWidgetIds.minusButtonId).performClick();
        // Passing false moves the selection without telling the listeners, so nothing is logged
        // for "2023".
        widget.setIndex(0, false);
        // At index 0, minus changes nothing and reports nothing, which leaves the log at three
        // entries.
        widget.findViewById(NumberWidgetIds.minusButtonId).performClick();
        assertEquals("[2024, 2025, 2024]", heard.toString());
        assertEquals(0, widget.getIndex());
    }

    @Test
    public void anIndexOutsideTheValuesIsRefused() {
        SelectStringWidget widget = widget("x");
        widget.setValues(null, true);
        // Even with null values, setIndex(1) is expected to throw IndexOutOfBoundsException rather
        // than a NullPointerException.
        assertThrows(IndexOutOfBoundsException.class, () -> widget.setIndex(1, true));
    }
}
