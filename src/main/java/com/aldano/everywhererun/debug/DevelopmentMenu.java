package com.aldano.everywhererun.debug;

import android.app.Activity;

import com.aldano.everywhererun.header.HeaderAdvanced;

/**
 * The developers' header menu. This build has no development screens, so it adds no button.
 */
public final class DevelopmentMenu {

    private DevelopmentMenu() {}

    /**
     * Callers may call this in every build, and it leaves the header unchanged.
     */
    public static void addDevelopmentMenu(Activity activity, HeaderAdvanced header) {
    }
}
