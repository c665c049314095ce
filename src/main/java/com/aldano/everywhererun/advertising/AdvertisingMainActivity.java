/*
 * Runs an onboarding sequence of remote advertising pages in a ViewPager with Next and Back
 * buttons, then hands off to RemoteTrainerMain. startOnboarding validates its parameters and packs
 * them as intent extras. onCreate reads the extras, logs an onboarding analytics event, and builds
 * a pager whose adapter creates one AdvertisingFragment per page index. currentPage is shared by
 * the swipe listener and both button listeners, and updateButtons must run after every change to
 * keep the Next label and Back visibility in step. The hardware back and menu keys are consumed,
 * so they do not leave the sequence.
 */
package com.aldano.everywhererun.advertising;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.logging.CrashReporter;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerMain;

public class AdvertisingMainActivity extends U4fitActivity {

    private static final String LOG_TAG = AdvertisingMainActivity.class.getSimpleName();

    /**
     * The base URL key also serves as the fragment argument key in AdvertisingFragment.
     */
    public static final String EXTRA_KEY_REMOTE_PAGE_BASE_URL = "EXTRA_KEY_REMOTE_PAGE_BASE_URL";
    public static final String EXTRA_KEY_PAGES_NUMBER = "EXTRA_KEY_PAGES_NUMBER";

    public static final String EXTRA_KEY_CHANNEL = "EXTRA_KEY_CHANNEL";
    public static final String EXTRA_KEY_CAMPAIGN_ID = "EXTRA_KEY_CAMPAIGN_ID";

    public static final String EXTRA_KEY_TRAINER_KEY = "EXTRA_KEY_TRAINER_KEY";

    private ViewPager viewPager;

    // set in the onCreate method and never changed
    private String baseUrl;
    private int pageCount;
    private String trainerKey;

    /**
     * Zero-based index of the page on screen, kept equal to the pager position by onPageSelected
     * and the button listeners.
     */
    private int currentPage;

    private Button nextButton;
    private Button backButton;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Swipes update the page index here. Button-driven setCurrentItem can report here too, but
        // it sets the same value the button listener already stored.
        @Override
        public void onPageSelected(int position) {

            currentPage = position;
            updateButtons();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Next on the last page leaves the sequence: with pageCount 3 that is when currentPage
            // is 2. With pageCount 0 neither branch matches (0 is neither equal to nor less than
            // -1), so Next does nothing.
            if (currentPage == pageCount - 1) {
                // User clicked next on the last page.
                // Show info about the trainer

                Intent intent = new Intent(AdvertisingMainActivity.this, RemoteTrainerMain.class);
                intent.setAction("ACTION_INVOKED_FROM_ADVERTISING");

                // The trainer extra is forwarded only when non-empty. Otherwise RemoteTrainerMain
                // receives just the action.
                if (! TextUtils.isEmpty(trainerKey)) {
                    // use pushed trainer
                    intent.putExtra("KEY_PARAM_TRAINER_KEY", trainerKey);
                }

                startActivity(intent);
                // Finishing here keeps the onboarding out of the back stack once the trainer
                // screen is open.
                AdvertisingMainActivity.this.finish();

            } else if (currentPage < pageCount - 1) {

                currentPage ++;
                viewPager.setCurrentItem(currentPage, true);
                updateButtons();
            }

        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Back stops at page zero, where updateButtons also hides the button.
            if (currentPage > 0) {

                currentPage --;
                viewPager.setCurrentItem(currentPage, true);
                updateButtons();
            }
        }
    };

    /**
     * The last page gets the "go to the service" label and every other page gets "next page". With
     * pageCount 1, page 0 is both first and last: Next shows the service label and Back is hidden.
     */
    private void updateButtons() {

        if (currentPage == pageCount - 1) {

            nextButton.setText(getString(R.string.ads_go_to_the_service));

        } else {

            nextButton.setText(getString(R.string.ads_next_page));
        }

        if (currentPage > 0) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.advertising_main_layout);

        viewPager = findViewById(R.id.viewpager);

        Bundle extras = getIntent().getExtras();

        // Without extras the activity closes before any listener or adapter is set up.
        if (extras == null) {

            Log.e(LOG_TAG, "No extras detected");
            finish();
            return;
        }

        // If the pages extra is absent, getInt returns 0 and the pager is empty.
        baseUrl = extras.getString(EXTRA_KEY_REMOTE_PAGE_BASE_URL);
        pageCount = extras.getInt(EXTRA_KEY_PAGES_NUMBER);

        if (extras.containsKey(EXTRA_KEY_TRAINER_KEY)) {

            trainerKey = extras.getString(EXTRA_KEY_TRAINER_KEY);
        }

        // This runs on every onCreate, so a recreated activity logs the event again.
        logOnboardingEvent(extras);

        currentPage = 0;

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(nextClickListener);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(backClickListener);

        updateButtons();
    }

    /**
     * getCount follows pageCount. getItem creates a new fragment for each position the pager asks
     * for, passing the shared baseUrl and the position as the page index.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {

            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            return AdvertisingFragment.newInstance(baseUrl, position);
        }
    }

    /**
     * Returning true consumes back and menu presses. All other keys fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK: {

                return true;

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Invalid input (empty resource, channel or campaign id, pageCount below 1, or a null context)
     * is reported through CrashReporter and nothing starts. trainerKey is optional and is only
     * added when non-empty.
     */
    public static void startOnboarding(String targetResource, int pageCount, String channel, String campaignId, Context context, String trainerKey) {

        if (TextUtils.isEmpty(targetResource)
                || TextUtils.isEmpty(channel)
                || TextUtils.isEmpty(campaignId)
                || pageCount < 1
                || context == null) {


            String logMessage = "Invalid params during onboarding: " + "targetResource: " + targetResource + " pages: " + pageCount +
                    " channel: " + channel + " campaignId: " + campaignId + "context is null:" + ((context == null) ? "null" : "not null");
            CrashReporter.logError(logMessage, null);
            return;
        }

        Intent intent = new Intent(context, AdvertisingMainActivity.class);
        intent.putExtra(EXTRA_KEY_REMOTE_PAGE_BASE_URL, targetResource);
        intent.putExtra(EXTRA_KEY_PAGES_NUMBER, pageCount);
        intent.putExtra(EXTRA_KEY_CHANNEL, channel);
        intent.putExtra(EXTRA_KEY_CAMPAIGN_ID, campaignId);
        if (!TextUtils.isEmpty(trainerKey)) {
            intent.putExtra(EXTRA_KEY_TRAINER_KEY, trainerKey);
        }
        context.startActivity(intent);
    }

    // business use case;
    private void logOnboardingEvent(Bundle bundle) {

        String eventName = bundle.getString(EXTRA_KEY_CHANNEL);
        String campaignId = bundle.getString(EXTRA_KEY_CAMPAIGN_ID);
        String selectedTrainer = bundle.getString(EXTRA_KEY_TRAINER_KEY);

        if (eventName == null) {
            Log.e(LOG_TAG, "Nothing to log without needed references");
            return;
        }

        Bundle paramBundle = new Bundle();
        paramBundle.putString(FacebookEventLogger.EventParam.PRM_ONBOARD_START.name(), String.valueOf(true));
        paramBundle.putString(FacebookEventLogger.EventParam.PRM_CAMPAIGNID.name(), campaignId);

        if (!TextUtils.isEmpty(selectedTrainer)) {
            paramBundle.putString(FacebookEventLogger.EventParam.PRM_SELECTED_TRAINER.name(), selectedTrainer);
        }

        // logEventByName adds the flavor suffix in business flavors and catches its own errors,
        // including the 40-character name limit.
        FacebookEventLogger.logEventByName(eventName.trim(), paramBundle, this);
    }
}
