/*
 * Shows a static guide to gestures and vocal cues under the app's standard header, and the
 * header's back button closes the screen.
 */
package com.aldano.everywhererun.settings

import android.os.Bundle
import android.view.View
import com.aldano.everywhererun.R
import com.aldano.everywhererun.U4fitActivity
import com.aldano.everywhererun.header.HeaderBasic

class GesturesVocalCuesGuideActivity : U4fitActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings_gestures_vocal_cues_guide)

        // Tweak visibility to modify how this activity starts.
        findViewById<View>(R.id.guideLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.titleTv).visibility = View.VISIBLE
        // INVISIBLE hides the close icon but keeps its space in the layout, unlike GONE. The
        // header back button below is this screen's way to dismiss it.
        findViewById<View>(R.id.closeGuideImg).visibility = View.INVISIBLE

        val header: HeaderBasic = findViewById(R.id.header)
        header.setTitle(getString(R.string.settings_gestures_guide_header_title))
        header.setBackButtonListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
