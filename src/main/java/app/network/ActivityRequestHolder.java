package app.network;

import android.app.Activity;

import com.android.volley.Request;

import java.lang.ref.WeakReference;

/**
 * Keeps weak references to the activity that launched a server request
 * and to the request itself.
 *
 */
public abstract class ActivityRequestHolder<T> {

    /**
     * A weak reference lets the activity be collected while a request is still in flight; callers
     * must expect get() to return null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Stays null until setRequest is called, so getRequest can return null as well as a cleared
     * reference.
     */
    private WeakReference<Request> requestRef;

    public ActivityRequestHolder(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public WeakReference<Activity> getActivity() {
        return activityRef;
    }

    public WeakReference<Request> getRequest() {
        return requestRef;
    }

    public void setRequest(Request request) {
        requestRef = new WeakReference<Request>(request);
    }
}
