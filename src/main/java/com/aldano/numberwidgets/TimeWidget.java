/*
 * Displays a duration such as "1h 53m 35s" on the inherited toggle button and steps it by a
 * second, minute or hour chosen by selectedIndex. The button text is the stored value: each repeat
 * parses it, adds the step and posts the result, and showTime formats it, highlights the selected
 * unit and notifies listeners. The starting value comes from the time attribute, or zero when the
 * attribute is absent.
 */
package com.aldano.numberwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeWidget extends AbstractNumberWidget {
    private volatile long stepMillis = 1000; // 1 second
    private String initialText;

    public TimeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.styleIds, 0, 0);
        try {
            initialText = ta.getString(StyleableIds.time);
        } finally {
            ta.recycle();
        }

        if (initialText == null) {
            initialText = "0h 0m 0s";
        }
        // The text goes through the same pattern as the display, so "1h 53m 35s" becomes 6815000
        // ms; text that does not parse starts at 0.
        setTimeFromText(initialText);
    }

    private void setTimeFromText(String text) {
        long time;
        try {
            Date date = ((DateFormat) format).parse(text);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = 0;
        }

        showTime(time);
    }

    private void postTimeMillis(final long millis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showTime(millis);
            }
        });
    }

    private long parseDisplayedTime() {
        long elapsed;
        try {
            Date date = ((DateFormat) format).parse(toggleButton.getText().toString());
            elapsed = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            elapsed = 0;
        }
        return elapsed;
    }

    @Override
    protected void updateValue() {
        showTime(parseDisplayedTime());
    }

    /**
     * Returns the duration currently shown, parsed from the button text; nothing else is changed.
     */
    public long stopRepeat() {
        return parseDisplayedTime();
    }

    public void setTime(long millis) {
        showTime(millis);
    }

    @Override
    protected Format createFormat() {
        // example 1h 53m 35s
        DateFormat dateFormat = new SimpleDateFormat("H'h' mm'm' ss's'");
        // UTC stops a time zone offset from shifting the hours. H runs 0 to 23, so whole days drop
        // out: 25 hours shows as "1h 00m 00s".
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    @Override
    protected void onRepeat(double multiplier, long delay) {
        // step unit: 1 for seconds, 60 for minutes, 3600 for hours
        long _minutes = (long) Math.pow(60, selectedIndex % 3);
        double elapsedMillis = parseDisplayedTime();
        // The step is stepMillis times multiplier times the unit: with selectedIndex 1 and
        // multiplier 1, 1000 × 1 × 60 adds 60000 ms, one minute.
        elapsedMillis += stepMillis * multiplier * _minutes;

        // Posted rather than shown directly, so the view update and listener calls run on the
        // handler's thread.
        postTimeMillis((long) elapsedMillis);
    }

    private void showTime(long millis) {
        String text;
        try {
            Date date = new Date(millis);
            text = ((DateFormat) format).format(date);
        } catch (Exception e) {
            e.printStackTrace();
            text = "00:00";
        }
        // Every display change, including setTime and the constructor, notifies listeners.
        toggleButton.setText(highlightSpan(text, ""));
        notifyListeners();
    }

    @Override
    protected Spanned highlightSpan(String text, String prefix) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Only an active widget gets a highlight; an inactive one shows plain text.
        if (!active) {
            return new SpannableString(text);
        }

        String[] split = text.trim().split(" ");

        // The highlight needs exactly three space-separated parts for hours, minutes and seconds;
        // anything else, such as the "00:00" fallback, is returned plain.
        if (split.length == 0 || split.length != 3) {
            return new SpannableString(text);
        }
        SpannableString spannables[] = new SpannableString[split.length];
        for (int i = 0; i < split.length; i++) {
            spannables[i] = new SpannableString(split[i]);

            // selected unit 0 highlights seconds, 1 minutes, 2 hours
            if (i == 2 - (selectedIndex % 3)) {
                spannables[i].setSpan(new ForegroundColorSpan(highlightColor), 0, spannables[i].length(), 0);
            }
            builder.append(spannables[i]);
            if (i < spannables.length - 1) {
                builder.append(" ");
            }
        }
        return builder;
    }

}
