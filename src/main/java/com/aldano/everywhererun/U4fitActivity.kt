/*
 * Base for app-compat screens that flag MainApplication as initialized while resumed and clear the
 * flag on pause.
 */
package com.aldano.everywhererun

import androidx.appcompat.app.AppCompatActivity

abstract class U4fitActivity : AppCompatActivity() {

    override fun onPause() {
        super.onPause()
        MainApplication.setInitialized(false)
    }

    override fun onResume() {
        super.onResume()
        MainApplication.setInitialized(true)
    }
}
