/*
 * Exercises the custom DatePicker widget: its plus and minus buttons for day, month and year, and
 * how it keeps the day inside the month. It also checks that years wrap between 1900 and 2100,
 * that typed years are clamped to that range, and that the listener hears each new Calendar.
 */
package com.aldano.everywhererun.pickers;

import android.app.Application;
import android.widget.EditText;

import com.aldano.everywhererun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerTest {

    /**
     * Builds the picker with an 18px text size attribute, which the first test checks on the day
     * field.
     */
    private DatePicker picker() {
        return new DatePicker(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.datePickerTextSize, "18px").build());
    }

    /**
     * Calendar.set changes only the year, month and day and keeps the current time of day.
     */
    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    @Test
    public void buttonsStepTheDateAndTellTheListener() {
        DatePicker picker = picker();
        assertEquals(18f, ((EditText) picker.findViewById(R.id.date_display)).getTextSize(), 0.01f);
        List<String> heard = new ArrayList<>();
        picker.setDatePickerListener(c -> heard.add(c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH)));
        picker.setTimeInMillis(millis(2023, Calendar.JANUARY, 31));
        // Drops any notice caused by setting the start date, so heard.get(0) holds the first
        // button's notice.
        heard.clear();

        picker.findViewById(R.id.month_plus).performClick();
        assertEquals("February", ((EditText) picker.findViewById(R.id.month_display)).getText().toString());
        // 2023 is not a leap year, so day 31 is cut to February's 28.
        assertEquals(28, picker.getDay());
        picker.findViewById(R.id.date_minus).performClick();
        Calendar selected = calendar(picker.getSelectedTimeMillis());
        assertEquals(2023, selected.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, selected.get(Calendar.MONTH));
        assertEquals(27, selected.get(Calendar.DAY_OF_MONTH));
        // The first notice came from month_plus; months count from zero, so 1 is February.
        assertEquals("2023-1-28", heard.get(0));
    }

    @Test
    public void yearsWrapAtTheBoundsAndTypedYearsAreClamped() {
        DatePicker picker = picker();
        picker.setTimeInMillis(millis(2100, Calendar.MAY, 10));
        // Stepping past 2100 wraps to 1900, and stepping back wraps to 2100 again.
        picker.findViewById(R.id.year_plus).performClick();
        assertEquals(1900, picker.getYear());
        picker.findViewById(R.id.year_minus).performClick();
        assertEquals(2100, picker.getYear());

        EditText year = picker.findViewById(R.id.year_display);
        year.setText("2500");
        // The typed year is read on the next button press and clamped into 1900 to 2100;
        // month_plus leaves the year itself unstepped.
        picker.findViewById(R.id.month_plus).performClick();
        assertEquals(2100, picker.getYear());
        year.setText("1850");
        picker.findViewById(R.id.month_plus).performClick();
        assertEquals(1900, picker.getYear());
    }

    @Test
    public void aDayOutsideTheMonthCannotBeTyped() {
        DatePicker picker = picker();
        picker.setTimeInMillis(millis(2024, Calendar.JANUARY, 2));
        // This February has 29 days, since 2024 is a leap year.
        picker.findViewById(R.id.month_plus).performClick();
        EditText day = picker.findViewById(R.id.date_display);
        day.setText("");
        day.append("3");
        day.append("0");
        // Typing 30 is refused at the second digit, which leaves 3, while typing 29 is accepted.
        assertEquals("3", day.getText().toString());
        day.setText("");
        day.append("2");
        day.append("9");
        assertEquals(29, picker.getDay());
    }
}
