/*
 * Builds Crouton notifications from a string resource. Each factory sets the display duration from
 * a ToastDuration value, inflates a TextView layout from ToastIds and puts the text in it. It then
 * binds the view to the container id with that configuration. The Crouton is only built and
 * returned, never shown here, so the caller decides when to show it.
 */
package app.resources.toast;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import app.resources2.ToastIds;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

public final class Toaster {
    public static Crouton makeInfoToast(int textResId, int containerId, ToastDuration toastDuration, Activity activity){
        // Any exception is printed and turns into a null return, so callers must check for null. A
        // layout whose root is not a TextView is one such case.
        try {
            Configuration.Builder builder = new Configuration.Builder();
            builder.setDuration(toastDuration.getMillis());
            Configuration configuration = builder.build();
            TextView textView = (TextView) LayoutInflater.from(activity).inflate(ToastIds.shortLayoutId, null, false);
            textView.setText(textResId);
            Crouton crouton = Crouton.make(activity, textView, containerId, configuration);
            crouton.setConfiguration(configuration);
            return crouton;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Crouton makeAlertToast(int textResId, int containerId, ToastDuration toastDuration,Activity activity){
        try {
            Configuration.Builder builder = new Configuration.Builder();
            builder.setDuration(toastDuration.getMillis());
            Configuration configuration = builder.build();
            // Unlike makeInfoToast, this inflates ToastIds.longLayoutId.
            TextView textView = (TextView) LayoutInflater.from(activity).inflate(ToastIds.longLayoutId, null, false);
            textView.setText(textResId);
            Crouton crouton = Crouton.make(activity, textView, containerId, configuration);
            crouton.setConfiguration(configuration);
            return crouton;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public enum ToastDuration{
        SHORT_INFO_DURATION(3500),
        LONG_INFO_DURATION(6000),
        SHORT_ALERT_DURATION(3500),
        LONG_ALERT_DURATION(6000),
        INFINITE_DURATION(-1);

        private final int millis;

        ToastDuration(int millis){
            this.millis = millis;
        }

        /**
         * getMillis is private, yet the outer class may call it because ToastDuration is nested.
         */
        private int getMillis() {
            return this.millis;
        }
    }
}
