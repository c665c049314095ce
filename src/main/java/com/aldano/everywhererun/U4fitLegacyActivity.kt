/*
 * Sets MainApplication's initialized flag true on resume and false on pause for plain platform
 * Activity screens.
 */
package com.aldano.everywhererun

import android.app.Activity

abstract class U4fitLegacyActivity : Activity() {
    override fun onPause() {
        super.onPause()
        MainApplication.setInitialized(false)
    }

    override fun onResume() {
        super.onResume()
        MainApplication.setInitialized(true)
    }
}
