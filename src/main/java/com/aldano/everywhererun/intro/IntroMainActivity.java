/*
 * Runs a paged introduction: a ViewPager shows one IntroPageFragment per page index, and Next and
 * Back buttons move through the pages while the page-change listener keeps currentPage in step
 * with swipes. The page count is fixed at creation, with one extra page when AppUtils reports the
 * pro version. Next on the last page, Skip, or a successful return from the login flow each close
 * the activity. The hardware Back and Menu keys are swallowed, so the intro can only be left
 * through these buttons.
 */
package com.aldano.everywhererun.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.U4fitActivity;
import com.aldano.everywhererun.profile.login.LoginUtils;

public class IntroMainActivity extends U4fitActivity {

    private ViewPager viewPager;
    private int currentPage;
    private int pageCount;

    private Button nextButton;
    private Button backButton;
    private Button loginButton;
    private Button skipButton;

    /**
     * Must run before the adapter is set in onCreate, since the adapter's getCount reads
     * pageCount. For example, the pro version gives 5 pages, indices 0 to 4.
     */
    private void computePageCount() {
        if (AppUtils.isProVersion()) {
            pageCount = 5;
        } else  {
            pageCount = 4;
        }
    }

    private class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return IntroPageFragment.newInstance(position);
        }
    }

    /**
     * Swipes change the page without going through the buttons, so this listener copies the new
     * position into currentPage to keep Next and Back working from the page actually shown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            updateNavigationButtons();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // no-op
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // no-op
        }

    };

    /**
     * Back is hidden on the first page and shown on every later one. Next's label is reset to the
     * same string on each call.
     */
    private void updateNavigationButtons() {
        nextButton.setText(getString(R.string.intro_next_page));
        if (currentPage > 0) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // On the last index, Next ends the intro instead of paging. For example, with 4 pages,
            // pressing Next at index 3 finishes the activity.
            if (currentPage == pageCount - 1) {
                finish();
            } else {
                if (currentPage < pageCount - 1) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage, true);
                    updateNavigationButtons();
                }
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(currentPage > 0){
                currentPage--;
                viewPager.setCurrentItem(currentPage, true);
                updateNavigationButtons();
            }
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Request code 100 is matched in onActivityResult, which closes the intro only when
            // login reports RESULT_OK.
            LoginUtils.startLogin(IntroMainActivity.this, 100, null);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private View.OnClickListener skipClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_app_main_layout);

        viewPager = findViewById(R.id.viewpager);
        currentPage = 0;

        computePageCount();

        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(nextClickListener);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(backClickListener);

        loginButton = findViewById(R.id.btnLogin);
        loginButton.setText(loginButton.getText().toString().toUpperCase());
        loginButton.setOnClickListener(loginClickListener);

        skipButton = findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(skipClickListener);

        updateNavigationButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Menu, so these keys never close or change the intro.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
