/*
 * newFragment adds a headless instance of this fragment to a host's fragment manager. From then
 * on, each lifecycle callback writes one debug log line tagged with the host class's simple name,
 * so the host's lifecycle can be followed in the log.
 */
package com.aldano.everywhererun.lifecycle;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A fragment without a view that logs its host's lifecycle, added once per host.
 */
public class LifecycleLogFragment extends Fragment {

    private static final String KEY_OWNER = "KEY_OWNER";
    private static final String TAG_SUFFIX = ".LifecycleLogFragment";

    public static void newFragment(FragmentManager fragmentManager, Class<?> owner) {
        // The tag uses the full class name, so a repeated call for the same host class finds the
        // fragment already added and adds no second one.
        String tag = owner.getName() + TAG_SUFFIX;
        if (fragmentManager.findFragmentByTag(tag) != null) {
            return;
        }
        LifecycleLogFragment fragment = new LifecycleLogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_OWNER, owner.getSimpleName());
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the add proceed even after the host's state has been saved,
        // though the fragment may then be lost on restore.
        fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    private void log(String event) {
        Log.d(getArguments() == null ? "LifecycleLog" : getArguments().getString(KEY_OWNER), event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        log("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy log before calling super, while create, start and resume log
        // after it.
        log("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        log("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        super.onDestroy();
    }
}
