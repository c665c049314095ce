/*
 * Shows a full-screen dialog with release notes handed over in intent extras and keeps it open
 * until its action button is pressed. Back and touches outside the window are swallowed, so the
 * button is the one way to close it in normal use. The notes text and the version name are
 * required and the activity finishes at once without them; the button label and the class to open
 * afterwards are optional. When the activity is destroyed, it cancels the notification shown by
 * WhatsnewNotifier.
 */
package com.aldano.everywhererun.whatsnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;

/**
 * This activity shows to the user the recent changes after an update of the application
 * it is a custom full screen dialog activity.
 */

public class WhatsnewActivity extends U4fitActivity {

    private static final String TAG = WhatsnewActivity.class.getSimpleName();

    /**
     * Callers set these extras when starting the activity: the HTML text and version name must be
     * present, the button text and the serialized activity Class may be left out.
     */
    public static final String INTENT_EXTRA_TEXT_CONTENT =
            "com.aldano.everywhererun.whatsnew.WhatsnewActivity.INTENT_EXTRA_TEXT_CONTENT";
    public static final String INTENT_EXTRA_ACTIVITY_CLASS =
            "com.aldano.everywhererun.whatsnew.WhatsnewActivity.INTENT_EXTRA_ACTIVITY_CLASS";
    public static final String INTENT_EXTRA_ACTIVITY_VERSION_NAME =
            "com.aldano.everywhererun.whatsnew.WhatsnewActivity.INTENT_EXTRA_ACTIVITY_VERSION_NAME";
    public static final String INTENT_EXTRA_ACTIVITY_BUTTON_STRING =
            "com.aldano.everywhererun.whatsnew.WhatsnewActivity.INTENT_EXTRA_ACTIVITY_BUTTON_STRING";

    private ImageView backgroundView;
    private TextView titleView;
    private TextView contentView;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity tempActivity = this;
        // Stops the dialog-styled window from closing when the user taps outside it.
        tempActivity.setFinishOnTouchOutside(false);

        String appVersionName = null;
        String mainTextContent = null;
        String buttonString = null;
        // Declared final so the click listener below can use it; it is only assigned inside the
        // try, and every failure path returns.
        @SuppressWarnings("rawtypes")
        final Class activityClass;

        Intent intent = getIntent();
        // If the intent has no extras the bundle is null and the first getString throws; the catch
        // then finishes the activity instead of crashing.
        try {
            Bundle bundle = intent.getExtras();
            mainTextContent = bundle.getString(INTENT_EXTRA_TEXT_CONTENT);
            activityClass = (Class) bundle.getSerializable(INTENT_EXTRA_ACTIVITY_CLASS);
            appVersionName = bundle.getString(INTENT_EXTRA_ACTIVITY_VERSION_NAME);
            buttonString = bundle.getString(INTENT_EXTRA_ACTIVITY_BUTTON_STRING);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Something went wrong while retrieving the intent's extras");
            finish();

            return;
        }

        // The action class and button text may still be null at this point; only the two extras
        // checked here stop the dialog from opening.
        if (mainTextContent == null || appVersionName == null) {
            Log.e(TAG, "mainTextContent == null || appVersionName == null!!");
            finish();

            return;
        }

        setContentView(R.layout.dialog_activity_whats_new);

        titleView = findViewById(R.id.whatsnewTextViewTitle);
        // The title resource takes one format argument, and an empty string is passed for it.
        String title = getString(R.string.whatsnew_dialog_activity_title, "");
        titleView.setText(title);

        contentView = findViewById(R.id.whatsnewTextViewContent);
        // The notes are parsed as HTML, and the movement method makes links in them respond to
        // taps.
        contentView.setText(Html.fromHtml(mainTextContent));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        actionButton = findViewById(R.id.whatsnewButton);

        // Without a supplied label the button keeps the text set in the layout.
        if (buttonString != null) {
            actionButton.setText(buttonString);
        }

        // Opens the requested activity when one was passed, then always finishes this dialog, with
        // or without a follow-up.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity tempActivity = WhatsnewActivity.this;

                if (activityClass != null) {
                    Intent intent = new Intent(tempActivity, activityClass);

                    tempActivity.startActivity(intent);
                }
                else {
                    Log.d(TAG, "tempClass IS NULL");
                }

                finish();
            }
        });

        backgroundView = findViewById(R.id.imgViewBackground);

        // Load the animation for the transparent ImageView
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        // Fade out the ImageView to let it not overlay the content
        backgroundView.startAnimation(fadeOutAnimation);
        // The listener is added after startAnimation(), before the animation plays on later
        // frames, so the end callback still runs.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide the ImageView at the end to escape from passing touch events
                backgroundView.setVisibility(View.GONE);
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling here removes the "what's new" notification however the activity ends.
        WhatsnewNotifier.cancelNotification();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable the back button to force user to press the action button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so it neither finishes nor leaves the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning true consumes every touch that reaches the activity itself, so taps do nothing
     * there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Do not perform any action when user touching the screen outside the area for
        // force him/her to press the action button
        return true;
    }

}
