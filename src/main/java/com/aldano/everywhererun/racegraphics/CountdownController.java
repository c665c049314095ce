/*
 * Shows a full-screen countdown over the activity's main view and tells registered listeners when
 * it reaches zero. start() makes the view visible and launches a background thread that polls the
 * shared end time about every 100 ms. The thread posts the rounded-up seconds to the UI thread and
 * vibrates on the last seconds. The on-screen buttons only move that end time, so they restart or
 * end the run the thread is already watching. At the end the thread notifies listeners, gives a
 * long vibration and hides the view.
 */
package com.aldano.everywhererun.racegraphics;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldano.everywhererun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * When ready, start the countdown... or alternatively press
 * one of the waiting buttons (10s, 30s, 60s) to restart it with that duration,
 * or the start button to end it immediately.
 */

public class CountdownController
{
    // **************** Private Members *********** //
    private int lastSecond = Integer.MAX_VALUE;
    /**
     * Wall-clock end time in milliseconds, written by the click handlers on the UI thread and read
     * by the countdown thread on every pass, hence volatile.
     */
    private volatile long countdownEnd = 0;
    private LayoutInflater inflater;
    private ViewGroup container;
    private View countdownView;
    private View button10;
    private View button20;
    private View button30;
    private View startNowView;
    private TextView countdownText;
    private RaceManagerGraphic activity;
    private List<CountdownListener> listeners = new ArrayList<>();
    private Vibrator vibrator;

    // ********************************************** //
    public CountdownController(RaceManagerGraphic activity)
    {
        this.activity = activity;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = activity.findViewById(R.id.mainGesture);
        // Inflated without attaching so that attachViews can add it and hide it in one place; the
        // activity must contain a mainGesture view group.
        countdownView = inflater.inflate(R.layout.countdown, container, false);

        button10 = countdownView.findViewById(R.id.tv10);
        button20 = countdownView.findViewById(R.id.tv20);
        button30 = countdownView.findViewById(R.id.tv30);
        countdownText = countdownView.findViewById(R.id.tvCountdown);
        startNowView = countdownView.findViewById(R.id.tvStartNow);

        attachViews();

        vibrator = (Vibrator)this.activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void attachViews()
    {
        container.addView(countdownView);
        // Stays hidden until start() is called.
        countdownView.setVisibility(View.GONE);

        button10.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                countdownEnd = System.currentTimeMillis() + 10000;
            }
        });

        // This button restarts the count with 30 seconds and button30 with 60; the running loop
        // picks up the new end on its next poll.
        button20.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                countdownEnd = System.currentTimeMillis() + 30000;
            }
        });

        button30.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                countdownEnd = System.currentTimeMillis() + 60000;
            }
        });

        startNowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startNow();
            }
        });
    }

    /**
     * Runs on the countdown thread, not the UI thread, so listeners must post any view changes
     * themselves; null entries are skipped.
     */
    private void notifyListeners()
    {
        for (CountdownListener l: listeners)
        {
            if (l != null)
            {
                l.onFinished();
            }
        }
    }

    // ************************** PUBLIC **************** //

    public interface CountdownListener
    {
        void onFinished();
    }

    /**
     * Starts immediately, without waiting for countdown.
     */
    private void startNow()
    {
        // Makes the remaining time zero or less, so the loop exits within one poll and finishes
        // normally, notifying listeners.
        countdownEnd = System.currentTimeMillis();
    }

    public void start()
    {
        countdownView.setVisibility(View.VISIBLE);
        // Each call starts with 10 seconds.
        countdownEnd = System.currentTimeMillis() + 10000;

        Thread t = new Thread()
        {
            int second = 0;
            double remainingSeconds;

            @Override
            public void run()
            {
                remainingSeconds = ((double)countdownEnd - (double)System.currentTimeMillis()) / 1000;

                while (remainingSeconds > 0)
                {
                    // Rounding up means 2.3 s remaining displays 3, and 0.4 s displays 1, so the
                    // text never shows 0.
                    second = (int)Math.ceil(remainingSeconds);
                    onSecondChanged(second);

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                countdownText.setText(Integer.toString(second));
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });

                    try
                    {
                        // An interrupt only shortens this sleep; the loop ends solely when the end
                        // time passes.
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    remainingSeconds = ((double)countdownEnd - (double)System.currentTimeMillis()) / 1000;
                }

                // Listeners are told before the final vibration and before the view is hidden.
                notifyListeners();
                onSecondChanged(0);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            countdownView.setVisibility(View.GONE);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
            }
        };

        t.start();
    }

    public void reset()
    {
        // Listeners are cleared before the end time is moved, so a countdown ended this way
        // reports to none of the previously registered listeners.
        listeners.clear();
        startNow();
    }

    private void onSecondChanged(int second)
    {
        // lastSecond starts at Integer.MAX_VALUE and only a drop triggers vibration, so a button
        // that raises the count (3 to 30) stays silent.
        if (second < lastSecond)
        {
            vibrateFor(second);
        }

        lastSecond = second;
    }

    private void vibrateFor(int second)
    {
        try
        {
            if (vibrator == null)
            {
                return;
            }

            // Seconds 3, 2 and 1 each give 500 ms and zero gives 2000 ms; larger values give
            // nothing.
            if (second >= 1 && second <= 3)
            {
                vibrator.vibrate(500);
            }
            else if (second == 0)
            {
                vibrator.vibrate(2000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void addListener(CountdownListener listener)
    {
        // Duplicates are detected with equals and ignored, so each listener is notified at most
        // once per finish.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }
}
