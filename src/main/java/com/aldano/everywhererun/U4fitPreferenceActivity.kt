/*
 * Sets MainApplication's initialized flag true on resume and false on pause for screens built on
 * AppCompatPreferenceActivity, each time after the superclass handling runs.
 */
package com.aldano.everywhererun

import com.aldano.everywhererun.settings.AppCompatPreferenceActivity

abstract class U4fitPreferenceActivity : AppCompatPreferenceActivity() {
    override fun onPause() {
        super.onPause()
        MainApplication.setInitialized(false)
    }

    override fun onResume() {
        super.onResume()
        MainApplication.setInitialized(true)
    }
}
