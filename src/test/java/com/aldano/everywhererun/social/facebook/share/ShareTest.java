/*
 * Builds Facebook share screens from a stored workout or from a purchase item and reads back the
 * Branch link passed to the Facebook share dialog. A local trainer web service is started once for
 * the class, INTERNET is granted and Branch tracking is turned off before each test, so Branch
 * builds a long link locally whose data parameter holds the link fields as Base64 JSON. sharedLink
 * runs the main looper until the share dialog is requested, then unpacks that JSON. Other tests
 * cover onboarding links opening the pager and stepping through to the remote trainer screen, and
 * Facebook event logging being suppressed for test users, counted from Robolectric's captured log.
 */
package com.aldano.everywhererun.social.facebook.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.aldano.everywhererun.AppUtils;
import com.aldano.everywhererun.R;
import com.aldano.everywhererun.advertising.AdvertisingMainActivity;
import com.aldano.everywhererun.db.PointItem;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.WorkoutItem;
import com.aldano.everywhererun.facebook.FacebookEventLogger;
import com.aldano.everywhererun.remotetrainer.RemoteTrainerMain;
import com.aldano.everywhererun.social.facebook.share.purchase.SharePurchaseActivity;
import com.aldano.everywhererun.social.facebook.share.workoutresult.ShareWorkoutResultActivity;
import com.aldano.everywhererun.stub.TrainerWsStub;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

import io.branch.referral.Branch;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Started once before all tests in the class, since the share screens call the trainer web
     * service.
     */
    @BeforeClass
    public static void standIn() throws Exception {
        TrainerWsStub.startForApp();
    }

    @Before
    public void branchOffline() {
        // Granted at install on a device; Robolectric grants nothing by itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Branch's link server can't be had here; with tracking off the SDK builds its long link
        // on the device, carrying the same link data a short link would.
        Branch.getInstance().disableTracking(true);
    }

    /** Waits for the share dialog's request and returns the link it was handed. */
    private static Uri sharedLink(Activity activity) throws InterruptedException {
        // The link is built in the background, so the main looper is run in short steps for up to
        // 15 seconds until the dialog is requested.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(activity).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // If the wait timed out, nothing was started and the line below fails on a null intent.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The share parameters sit in a nested bundle inside the extras, so they are found by
        // searching for the link key.
        Bundle params = find(dialog.getExtras(), "link");
        assertNotNull(params);
        assertEquals("#everywhererun", params.getString("hashtag"));
        return Uri.parse(params.getString("link"));
    }

    private static Bundle find(Bundle bundle, String key) {
        // Depth-first search: returns the first bundle, at any depth, that holds the key, or null
        // when none does.
        if (bundle.containsKey(key)) return bundle;
        for (String name : bundle.keySet()) {
            if (bundle.get(name) instanceof Bundle) {
                Bundle found = find((Bundle) bundle.get(name), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JSONObject linkData(Uri link) throws Exception {
        // The data query parameter is Base64 of UTF-8 JSON; a link without it makes decode throw.
        return new JSONObject(new String(Base64.decode(link.getQueryParameter("data"), Base64.DEFAULT), "UTF-8"));
    }

    private static long storeWorkout(TracksDbAdapter db, double meters, long seconds, double kmh, int calories) {
        // Only distance, duration, speed and calories matter for the shared text; the other fields
        // are zero, empty or false.
        return db.createWorkoutItem(new WorkoutItem(0, "Run", new Date(), seconds, 0, meters, kmh, kmh, 0, 0, 0, 0, "",
                0, true, calories, 0, false, false, 0, 0, 0, 0, 0, false));
    }

    @Test
    public void twoStoredWorkoutsAreSharedWithTheirFigures() throws Exception {
        TracksDbAdapter db = new TracksDbAdapter();
        db.open();
        long first = storeWorkout(db, 5200, 1653, 11.32, 310);
        // Only the first workout gets a point, which shows that the shared text does not depend on
        // track points.
        db.insertPoint(new PointItem(first, 45.1, 7.6, 240, 5, 1000, true, false, false, 0, 0, 0, 0));
        long second = storeWorkout(db, 10000, 3000, 12.0, 640);

        // Worked numbers: 5200 m gives 5.200 km, 1653 s gives 27 min 33 s, shown as 00:27:33, and
        // 3000 s gives 00:50:00; speed is shown with two decimals, so 12.0 gives 12.00.
        String[][] expected = {
                {"I ran 5.200 km", "Distance: 5.200 km | Speed: 11.32 km/h | Duration: 00:27:33 | Calories: 310"},
                {"I ran 10.000 km", "Distance: 10.000 km | Speed: 12.00 km/h | Duration: 00:50:00 | Calories: 640"}};
        long[] ids = {first, second};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareWorkoutResultActivity.class)
                    .putExtra("com.aldano.everywhererun.social.facebook.sharing.workoutresult.WORKOUT_ITEM_ID_TO_SHARE", ids[i]);
            Activity share = Robolectric.buildActivity(ShareWorkoutResultActivity.class, intent).setup().get();
            Uri link = sharedLink(share);
            assertEquals("result_post_fb", link.getQueryParameter("tags"));
            assertEquals("sharing", link.getQueryParameter("feature"));
            JSONObject data = linkData(link);
            assertEquals(expected[i][0], data.getString("$og_title"));
            assertEquals(expected[i][1], data.getString("$og_description"));
            assertEquals("https://m.sharelink.example/images/post.png", data.getString("$og_image_url"));
            assertEquals("fb_result_post_android", data.getString("~campaign"));
        }
    }

    @Test
    public void purchaseIsSharedWithItsSocialItem() throws Exception {
        // The purchase item arrives as a JSON string whose fields become the og title,
        // description, image and type.
        String item = "{\"title\":\"My plan with coach Ann\",\"description\":\"Twelve weeks to a half marathon\","
                + "\"urlImage\":\"https://m.sharelink.example/images/plan.png\",\"socialCustomType\":\"fitness.course\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePurchaseActivity.class)
                .putExtra("com.aldano.everywhererun.social.facebook.share.purchase.SOCIAL_ITEM_BUNDLE_KEY", item);
        Activity share = Robolectric.buildActivity(SharePurchaseActivity.class, intent).setup().get();
        Uri link = sharedLink(share);
        assertEquals("purchase_post_fb", link.getQueryParameter("tags"));
        JSONObject data = linkData(link);
        assertEquals("My plan with coach Ann", data.getString("$og_title"));
        assertEquals("Twelve weeks to a half marathon", data.getString("$og_description"));
        assertEquals("fitness.course", data.getString("$og_type"));
        assertEquals(share.getString(R.string.facebook_app_id), data.getString("$og_app_id"));
        assertEquals("fb_purch_post_android", data.getString("~campaign"));
    }

    @Test
    public void onboardingLinkOpensThePager() throws Exception {
        // The parameters a Branch onboarding link carries, handed on as Main hands them on.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // This first call passes 0 pages, another channel and no trainer key, and starts nothing.
        AdvertisingMainActivity.startOnboarding("https://m.sharelink.example/onboard/", 0, "ch", "spring", main, null);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        AdvertisingMainActivity.startOnboarding("https://m.sharelink.example/onboard/", 3, "onboard_channel", "spring", main, "coach-ann");
        Intent intent = shadowOf(main).getNextStartedActivity();
        AdvertisingMainActivity pager = Robolectric.buildActivity(AdvertisingMainActivity.class, intent).setup().get();
        // The pager shows as many pages as the count passed in, here 3.
        assertEquals(3, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());
        Button next = pager.findViewById(R.id.btnNext);
        assertEquals(pager.getString(R.string.ads_next_page), next.getText().toString());
        // Two clicks reach the last page, where the button text changes; the third click starts
        // the remote trainer screen with the trainer key.
        next.performClick();
        next.performClick();
        assertEquals(pager.getString(R.string.ads_go_to_the_service), next.getText().toString());
        next.performClick();
        Intent trainer = shadowOf(pager).getNextStartedActivity();
        assertEquals(RemoteTrainerMain.class.getName(), trainer.getComponent().getClassName());
        assertEquals("coach-ann", trainer.getStringExtra("KEY_PARAM_TRAINER_KEY"));
    }

    @Test
    public void eventLoggingIsOffForTestUsers() {
        Context context = RuntimeEnvironment.getApplication();
        // Debug mode with APP_EVENTS logging makes the SDK write a log line for each event it
        // creates, which createdEvents counts.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // With the tester flag set, logEvent creates no event, so the count stays at 0.
        AppUtils.setUserTester(context, true);
        FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_USER_LOGIN, context);
        assertEquals(0, createdEvents());
        AppUtils.setUserTester(context, false);
        FacebookEventLogger.logEvent(FacebookEventLogger.EventName.EVENT_NAME_USER_LOGIN, context);
        assertEquals(1, createdEvents());
    }

    private static long createdEvents() {
        // Counts every captured log message containing the phrase, from all tests' logs since
        // Robolectric resets them.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.contains("Created app event")).count();
    }
}
