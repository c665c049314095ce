/*
 * Sets MainApplication's initialized flag true on resume and false on pause for screens based on
 * ListActivity.
 */
package com.aldano.everywhererun

import android.app.ListActivity

abstract class U4fitListActivity : ListActivity() {
    override fun onPause() {
        super.onPause()
        MainApplication.setInitialized(false)
    }

    override fun onResume() {
        super.onResume()
        MainApplication.setInitialized(true)
    }
}
