/*
 * Drives the package's dialog fragments inside Robolectric and checks what each one shows and
 * which host callbacks it fires. Host is the activity the fragments are shown in. It implements
 * every listener interface they call back to and logs each call as a string in calls, so a test
 * can compare the whole sequence with one toString. show commits the fragment, flushes the
 * fragment manager and the main looper, and returns the live Dialog. The tests then read and click
 * that Dialog and idle the looper again, so posted callbacks and dismissals run before the
 * asserts.
 */
package com.aldano.everywhererun.dialog;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.aldano.everywhererun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogFragmentsTest {

    /**
     * Each callback appends "<kind> <id>" plus, for the button callbacks, the bundle's "k" value.
     * One activity can therefore host every dialog type and record what reached it.
     */
    public static class Host extends FragmentActivity implements SimpleInfoDialogFragment.OnButtonClickListener,
            SimpleInfoDialogFragment.DismissListener, DatePickerFragment.OnDateSelectedListener,
            TimePickerFragment.OnTimeSelectedListener, ComplexAlertDialogFragment.OnFirstButtonListener,
            ComplexAlertDialogFragment.OnSecondButtonListener {
        /**
         * Log of callbacks in arrival order. List.toString renders it as "[a, b]", which is the
         * form the assertions compare against.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The date and time callbacks overwrite this with the reported millis. Tests then read
         * year, month and day, or hour and minute, back out of it in the default time zone.
         */
        final Calendar picked = Calendar.getInstance();

        @Override
        public void onButtonClicked(int id, Bundle bundle) {
            // The tests put a value under "k", so an entry like "button 4 v" proves that both the
            // id and the bundle reached the host.
            calls.add("button " + id + " " + bundle.getString("k"));
        }

        @Override
        public void onDismissed() {
            calls.add("dismissed");
        }

        @Override
        public void onFirstButtonClicked(int id, Bundle extra) {
            // A Bundle without "k" gives null here, which is why the one-button test expects
            // "first 5 null".
            calls.add("first " + id + " " + extra.getString("k"));
        }

        @Override
        public void onSecondButtonClicked(int id, Bundle extra) {
            calls.add("second " + id + " " + extra.getString("k"));
        }

        @Override
        public void onDateSelected(int id, long date) {
            calls.add("date " + id);
            // Stores the reported instant; the tests check calendar fields rather than the raw
            // millis.
            picked.setTimeInMillis(date);
        }

        @Override
        public void onTimeSelected(int id, long date) {
            calls.add("time " + id);
            picked.setTimeInMillis(date);
        }
    }

    /**
     * Used by most tests to get the fragment's Dialog once it has been created and shown.
     */
    private static Dialog show(Host host, DialogFragment fragment) {
        fragment.show(host.getSupportFragmentManager(), "dialog");
        // show only schedules a transaction. Running it now makes the fragment create its dialog,
        // so getDialog below is not null.
        host.getSupportFragmentManager().executePendingTransactions();
        // Runs work posted to the main thread while the dialog comes up, so its views can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        // The TextView cast also covers the buttons, since Button extends TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void simpleInfoButtonCallsTheHostWithItsIdAndBundleThenDismisses() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        Dialog dialog = show(host, SimpleInfoDialogFragment.newInstance(4, "Saved", "Your run is stored", "Fine", bundle, false));

        assertEquals("Saved", text(dialog, R.id.dialogTitle));
        assertEquals("Your run is stored", text(dialog, R.id.dialogText));
        assertEquals("Fine", text(dialog, R.id.Button01));
        // The click posts work such as the dismissal, so the looper is idled before the asserts.
        dialog.findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Order matters: the button callback must arrive before the dismiss callback.
        assertEquals("[button 4 v, dismissed]", host.calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void complexAlertButtonsCallTheHostWithTheCallersIdAndExtra() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle extra = new Bundle();
        extra.putString("k", "week 2");
        // Id 3 and the extra bundle come from the caller and must be handed back unchanged.
        Dialog dialog = show(host, ComplexAlertDialogFragment.newInstance("Delete", "Delete this week?", 3, extra, ButtonType.TWO_BUTTONS, true));

        assertEquals("Delete", text(dialog, R.id.dialogTitle));
        // TWO_BUTTONS must make the second button visible. Clicking it must reach
        // onSecondButtonClicked, not the first-button callback.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.Button02).getVisibility());
        dialog.findViewById(R.id.Button02).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[second 3 week 2]", host.calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void complexAlertWithOneButtonAndNoTitle() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // An empty title with ONE_BUTTON is expected to hide both the title view and the second
        // button.
        Dialog dialog = show(host, ComplexAlertDialogFragment.newInstance("", "Saved", 5, new Bundle(), ButtonType.ONE_BUTTON, false));

        assertEquals(View.GONE, dialog.findViewById(R.id.dialogTitle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.Button02).getVisibility());
        dialog.findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[first 5 null]", host.calls.toString());
    }

    @Test
    public void complexAlertWithoutAListeningHostOnlyCloses() {
        // A plain FragmentActivity implements none of the listener interfaces, and the extra is
        // null. The click is expected only to close the dialog, without an exception.
        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ComplexAlertDialogFragment fragment = ComplexAlertDialogFragment.newInstance("T", "M", 1, null, ButtonType.TWO_BUTTONS, true);
        fragment.show(plain.getSupportFragmentManager(), "dialog");
        plain.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();
        dialog.findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void simpleInfoWithoutTextShowsTheDefaultTitle() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // With an empty message and empty button text, the test expects the default title layout
        // and a button labelled with the views_dialog_ok string.
        Dialog dialog = show(host, SimpleInfoDialogFragment.newInstance(1, "Title only", "", "", null, true));

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogDefaultTitleLayout).getVisibility());
        assertEquals("", text(dialog, R.id.dialogTitle));
        assertEquals(host.getString(R.string.views_dialog_ok), text(dialog, R.id.Button01));
    }

    @Test
    public void progressDialogShowsTheMessageOrKeepsTheDefault() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Dialog dialog = show(host, ProgressDialogFragment.newInstance(2, "Loading runs", false));
        assertEquals("Loading runs", text(dialog, R.id.tvMessage));

        // A second host keeps the second fragment out of the first host's fragment manager, where
        // the tag "dialog" is already in use.
        Host other = Robolectric.buildActivity(Host.class).setup().get();
        // A null message must fall back to the views_progress_message string.
        Dialog empty = show(other, ProgressDialogFragment.newInstance(2, null, true));
        assertEquals(other.getString(R.string.views_progress_message), text(empty, R.id.tvMessage));
    }

    @Test
    public void datePickerReportsThePickedDayToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // 29 February 2024 is a leap day, so the check shows the day is not rolled into March. 7
        // is the caller's id, echoed back as "date 7".
        DatePickerDialog dialog = (DatePickerDialog) show(host, DatePickerFragment.newInstance(2024, Calendar.FEBRUARY, 29, 7));
        // Pressing the positive button is what delivers the picked date to the host.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[date 7]", host.calls.toString());
        assertEquals(2024, host.picked.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, host.picked.get(Calendar.MONTH));
        assertEquals(29, host.picked.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void timePickerReportsTheHourAndMinuteToTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Sets 6:45 with id 3; only the hour and minute of the reported instant are compared.
        TimePickerDialog dialog = (TimePickerDialog) show(host, TimePickerFragment.newInstance(6, 45, 3));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[time 3]", host.calls.toString());
        assertEquals(6, host.picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, host.picked.get(Calendar.MINUTE));
    }
}
