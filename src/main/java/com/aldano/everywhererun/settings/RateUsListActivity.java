/*
 * Lists ways to rate, follow or share the app and runs the chosen action when a row is tapped. On
 * creation it checks whether the Play Store package is installed. If it is, three rows are shown
 * (store rating, social page, share); if not, only the social page row appears. Each row is a
 * title/summary map bound by a SimpleAdapter, and onListItemClick maps the tapped row to one of
 * three actions. Each action catches a failure to start its activity and shows an error toast.
 */
package com.aldano.everywhererun.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.ToastHelper;
import com.aldano.everywhererun.U4fitListActivity;
import com.aldano.everywhererun.header.HeaderBasic;

import java.util.ArrayList;
import java.util.HashMap;

public class RateUsListActivity extends U4fitListActivity {

    private static final String TAG = RateUsListActivity.class.getSimpleName();

    /**
     * Asks PackageManager for the package's info; NameNotFoundException means the package is
     * absent, and the method returns false.
     */
    private boolean isGooglePlayInstalled() {
        try {
            PackageManager pm = getPackageManager();
            pm.getApplicationInfo("com.android.vending", PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void openFacebookPage() {
        String facebookUrl = "https://www.facebook.com/sample-fitness-page";

        Intent openFacebookIntent = null;

        try {
            // Used only as a presence check: if this lookup throws anything, the catch below falls
            // back to the web URL intent.
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            openFacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));

        } catch (Exception ex) {
            openFacebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        }

        try {
            startActivity(openFacebookIntent);

        } catch (ActivityNotFoundException e) {
            // Reached when no activity can handle the chosen intent.
            ToastHelper.showToast(this, R.string.error);
        }
    }

    private void openStoreRating() {
        try {
            // An ActivityNotFoundException from AppUtils.openStorePage is caught here; other
            // exceptions propagate.
            AppUtils.openStorePage(this);

        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
            Toast.makeText(RateUsListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    private void suggestApp() {
        String appSubject = getString(R.string.suggest_the_app_subject);

        String emailSendChartText = getString(R.string.email_send_chart_text);
        String appLink = "https://play.google.com/store/apps/details?id=com.example.sampleapp";

        String chooserTitle = getString(R.string.suggest_the_app_chooser);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appSubject);
        // The message body is the store link followed directly by the share text resource.
        sendIntent.putExtra(Intent.EXTRA_TEXT, appLink + emailSendChartText);
        sendIntent.setType("text/plain");

        try {
            // Wrapping the intent in a chooser makes the user pick the target app each time.
            startActivity(Intent.createChooser(sendIntent, chooserTitle));

        } catch (Exception ae) {
            ae.printStackTrace();
            Toast.makeText(RateUsListActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<HashMap<String,String>> buildFullMenuItems() {
        final ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
        final String[] itemTitles = {
                getString(R.string.rate_us_screen_title),
                getString(R.string.like_on_fb_screen_title),
                getString(R.string.suggest_the_app_screen_title)
        };

        final String[] itemSummaries = {
                getString(R.string.rate_us_screen_summary),
                getString(R.string.like_on_fb_screen_summary),
                getString(R.string.suggest_the_app_screen_summary)
        };

        // titles and summaries are parallel arrays, and index i of each forms one row. Both must
        // keep the same length and the order that onListItemClick's positions expect.
        for (int i = 0; i < itemTitles.length; i++) {
            HashMap<String, String> menuItem = new HashMap<>();
            menuItem.put("title", itemTitles[i]);
            menuItem.put("summary", itemSummaries[i]);
            menuItems.add(menuItem);
        }

        return menuItems;
    }

    /**
     * This list has a single item at position 0, which onListItemClick sends to the Facebook
     * page.
     */
    private ArrayList<HashMap<String,String>> buildFollowOnlyItems() {
        final ArrayList<HashMap<String, String>> menuItems = new ArrayList<>();
        final String[] itemTitles = {
                getString(R.string.like_on_fb_screen_title)
        };
        final String[] itemSummaries = {
                getString(R.string.like_on_fb_screen_summary)
        };

        // Uses the same map keys as the full menu, so one adapter setup binds either list.
        for (int i = 0; i < itemTitles.length; i++) {
            HashMap<String, String> menuItem = new HashMap<>();
            menuItem.put("title", itemTitles[i]);
            menuItem.put("summary", itemSummaries[i]);
            menuItems.add(menuItem);
        }

        return menuItems;
    }

    private void setupHeader() {
        HeaderBasic header = findViewById(R.id.header);
        header.setTitle(getString(R.string.rate_or_follow_us_activity_title));
        header.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.rate_us_list);
        setupHeader();

        Log.d(TAG, "isGooglePlayStoreInstalled() " + isGooglePlayInstalled());

        // The chosen list sets the row count that onListItemClick uses to tell the two menus
        // apart.
        final ArrayList<HashMap<String, String>> menuItems = isGooglePlayInstalled() ? buildFullMenuItems() : buildFollowOnlyItems();

        // The keys "title" and "summary" map, in order, to the two text view ids in each row
        // layout.
        setListAdapter(new SimpleAdapter(
            this,
            menuItems,
            R.layout.rate_us_row,
            new String[] {"title", "summary"},
            new int[] {R.id.rowRateUsTitle, R.id.rowRateUsSummary})
        );
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions are fixed indexes into the full menu built by buildFullMenuItems; the
        // follow-only menu's single row maps to the Facebook entry.
        switch (l.getCount() == 1 ? 1 : position) {
            case 0:
                openStoreRating();
                break;

            case 1:
                openFacebookPage();
                break;

            case 2:
                suggestApp();
                break;

            // Any other position does nothing.
            default:
        }
    }
}
