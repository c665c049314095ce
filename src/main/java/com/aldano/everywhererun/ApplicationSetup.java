/*
 * Offers a static initialize hook that takes the Application and performs no work.
 */
package com.aldano.everywhererun;

import android.app.Application;

public final class ApplicationSetup {

    public static void initialize(Application application) {
    }

}
