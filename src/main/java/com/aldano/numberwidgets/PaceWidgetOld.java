/*
 * Shows a minutes:seconds value in a text view and changes it while the plus or minus button is
 * held. A touch-down starts a thread that repeatedly parses the shown text, adds or subtracts one
 * step and posts the new text back through the handler, so the text itself is the only stored
 * value. A touch-up or cancel clears repeatThread to end that loop. Tapping the text toggles fast
 * mode, which makes each step one minute instead of one second and moves the highlight from the
 * seconds to the minutes.
 */
package com.aldano.numberwidgets;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PaceWidgetOld extends LinearLayout {

    private final static String TAG = PaceWidgetOld.class.getSimpleName();

    private final Handler handler;
    /**
     * Shared with the repeat thread; the loop runs only while this is non-null, so clearing it is
     * how a repeat ends.
     */
    private volatile Thread repeatThread = null;
    private volatile long stepMillis = 1000L; // 1 second

    private DateFormat format;
    private boolean fastMode = false;

    private View plusButton;
    private View minusButton;
    private TextView timeText;

    public PaceWidgetOld(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(NumberWidgetLayouts.paceLayoutId, this);

        plusButton = findViewById(NumberWidgetIds.plusButtonId);
        minusButton = findViewById(NumberWidgetIds.minusButtonId);
        timeText = findViewById(NumberWidgetIds.timeTextId);

        handler = new Handler();

        plusButton.setOnTouchListener(plusTouchListener);
        minusButton.setOnTouchListener(minusTouchListener);
        // UTC keeps parse and format symmetric with no offset: "01:30" parses to 90000 ms and
        // 90000 ms formats back to "01:30". Hours are not shown, so 3660000 ms displays as
        // "01:00", and a value below zero such as -1000 ms displays as "59:59".
        format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Runs the shown text through parse and format once; an initial layout text that does not
        // parse becomes "00:00".
        updateDisplay();

        timeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fastMode = !fastMode;
                updateDisplay();
            }
        });

    }

    private void updateDisplay() {
        long elapsedMillis = getElapsedMillis();
        updateText(elapsedMillis);
    }

    private void stopRepeat() {
        // Reads the field into a local before clearing it, so the thread that gets interrupted is
        // the one that was running; the interrupt cuts its current sleep short, and its loop then
        // sees null and exits.
        Thread tempThread = repeatThread;
        repeatThread = null;
        if (tempThread != null) {
            tempThread.interrupt();
        }
    }

    private void handleTouch(MotionEvent event, String buttonType) {
        long direction;
        if (buttonType.equalsIgnoreCase("plus")) {
            direction = 1;
        } else if (buttonType.equalsIgnoreCase("minus")) {
            direction = -1;
        } else {
            Log.d(TAG, "startThread: wrong parameter!");
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Each pass reads the current text, so steps build on what is shown: in normal mode
            // plus turns "00:10" into "00:11", in fast mode into "01:10".
            repeatThread = new Thread() {
                boolean first = true;

                @Override
                public void run() {
                    // The loop condition does the stopping; the empty catch below only lets an
                    // interrupted sleep fall through to it.
                    while (repeatThread != null) {
                        long mult = fastMode ? 1 * 60 : 1;
                        long elapsedMillis = getElapsedMillis() + (stepMillis * direction * mult);
                        updateText(elapsedMillis);
                        try {
                            // The first step waits 500 ms before repeating, then steps come every
                            // 40 ms, about 25 per second, so a tap shorter than half a second
                            // changes the value by one step.
                            if (first) {
                                Thread.sleep(500);
                                first = false;
                            } else {
                                Thread.sleep(40);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                }
            };
            repeatThread.start();
        }
        // ACTION_UP or ACTION_CANCEL stops the repeat; other actions such as moves leave it running.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
    }

    /**
     * Parses the displayed text back to milliseconds; text that does not match mm:ss gives 0 after
     * printing the stack trace.
     */
    public long getElapsedMillis() {
        long elapsed;
        try {
            Date date = format.parse(timeText.getText().toString());
            elapsed = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            elapsed = 0;
        }
        return elapsed;
    }

    /**
     * Formats on the calling thread but posts setText through the handler created in the
     * constructor, so the view changes on that thread even when the repeat thread calls this.
     */
    private void updateText(long elapsedMillis) {
        String text;
        try {
            Date date = new Date(elapsedMillis);
            text = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            text = "00:00";
        }

        final String txt = text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(buildStyledText(txt));
            }
        });

    }

    /**
     * Colors the part being stepped: before the colon in fast mode, after it otherwise; for
     * "05:30" that is characters 0 to 2 ("05") or 3 to 5 ("30"). Text with no colon is returned
     * unstyled.
     */
    private Spanned buildStyledText(String content) {
        Context context = getContext();
        SpannableString ss1 = new SpannableString(content);
        if (content.contains(":")) {
            int index = content.indexOf(":");
            if (fastMode) {
                ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.highlightColor)), 0, index, 0);
            } else {
                ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.highlightColor)), index + 1, content.length(), 0);
            }
        }
        return ss1;
    }

    /**
     * Returning true consumes the down event so the later move, up and cancel events of the same
     * touch reach handleTouch.
     */
    private OnTouchListener plusTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            handleTouch(motionEvent, "plus");
            return true;
        }
    };

    private OnTouchListener minusTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            handleTouch(motionEvent, "minus");
            return true;
        }
    };
}
