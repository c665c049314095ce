package com.aldano.everywhererun.run;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldano.everywhererun.stub.TrainerWsStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the host does: the manifest's launcher activity, or the activity named
 * with -Dapp.activity (with -Dapp.action, -Dapp.data=uri and -Dapp.extras="key=value;key:long=1;key:int=2;key:bool=true"),
 * or, given only an action (and data), the one the manifest's intent filters choose; prints its view tree,
 * dialog and toast, and saves a PNG (-Dapp.screenshot). The app's web service is the
 * stand-in (stubs/server), started first and set as trainerws.base.url/site.url. Not a test: the
 * normal run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Before the application exists: RequestFactory reads the URL properties once, when it loads. */
    @BeforeClass
    public static void startWebService() throws Exception {
        // Printed so the run's output shows which URL the app was given.
        System.out.println("=== trainer web-service stand-in at " + TrainerWsStub.startForApp());
    }

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("app.qualifiers");
        // Qualifiers are set before the activity is built, so its resources resolve under them
        // (for example "land").
        if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Activity shown = show(intent());
        String png = System.getProperty("app.screenshot");
        if (png != null && !png.isEmpty()) {
            View root = shown.getWindow().getDecorView().getRootView();
            // Math.max(1, …) is needed because a root that was never laid out has width or height
            // 0, and createBitmap rejects 0.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect on the file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + png);
        }
    }

    /**
     * Starts the activity and prints what it shows. One that finishes at once and hands on to another
     * screen of the app (an importer opening its editor) is followed there, as on a device.
     */
    private static Activity show(Intent intent) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        // As on a device, an activity that finishes in onCreate goes no further.
        Activity activity = controller.create().get();
        if (!activity.isFinishing()) controller.start().postCreate(null).resume().visible();
        // Idles, sleeps for app.wait ms (300 by default) so work on other threads can finish, then
        // idles again to run what that work posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(Long.getLong("app.wait", 300));
        shadowOf(Looper.getMainLooper()).idle();
        // Read before printing, so it is the first activity started during the screen's start-up.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("=== " + activity.getClass().getName() + "  title=\"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? "  (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("=== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        if (next != null) System.out.println("=== started " + next);
        // Only a finishing activity that hands on within this package is followed. An intent to
        // another app is printed but not started.
        if (activity.isFinishing() && next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) return show(next);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The component is always set: intent() resolves one when no name is given.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Intent intent() {
        String name = System.getProperty("app.activity", "");
        String action = System.getProperty("app.action", "");
        Intent intent;
        if (!name.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        } else if (!action.isEmpty()) {
            // Starts without a component. The action and data are added below and the manifest's
            // filters then choose the class.
            intent = new Intent();
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("app.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        // Pairs are separated by ';' and split at the first '='. A pair without '=' is skipped, so
        // an unset property adds nothing. A type suffix is cut off the key: "count:int=2" puts the
        // int 2 under "count". The suffix lengths are 5 for ":long" and ":bool" and 4 for ":int".
        // A non-numeric value throws NumberFormatException. ":bool" is true only for "true" in any
        // case.
        for (String pair : System.getProperty("app.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        if (intent.getComponent() == null) {
            // as the system does: the manifest's intent filters choose the activity
            ResolveInfo match = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (match == null) throw new AssertionError("no activity of the manifest handles " + intent);
            intent.setClassName(match.activityInfo.packageName, match.activityInfo.name);
            System.out.println("=== resolved " + intent);
        }
        return intent;
    }

    /**
     * Prints one line per view, indented two more spaces at each depth. The line holds the id's
     * entry name, the text if there is any, and a marker when the view is not visible.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that have no resource entry, such as generated ones, make the lookup throw.
                // Those ids are printed in hex instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) line.append(" \"").append(text).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
