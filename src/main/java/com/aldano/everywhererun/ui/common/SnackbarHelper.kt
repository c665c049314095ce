/*
 * Static snackbar helpers for Java and Kotlin callers. Each one builds its snackbar on the view
 * that anchor picks and shows it at once.
 */
package com.aldano.everywhererun.ui.common

import android.app.Activity
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * Snackbars on a screen's container; without a container they go on the activity's content view.
 */
object SnackbarHelper {

    /**
     * JvmOverloads gives Java callers versions without the trailing colour and duration.
     */
    @JvmStatic
    @JvmOverloads
    fun showSnackbar(
        activity: Activity,
        container: View?,
        @StringRes messageResId: Int,
        @ColorRes textColorResId: Int = 0,
        duration: Int = Snackbar.LENGTH_SHORT
    ) {
        val snackbar = Snackbar.make(anchor(activity, container), messageResId, duration)
        // A colour id of 0 keeps the snackbar's default text colour.
        if (textColorResId != 0) snackbar.setTextColor(ContextCompat.getColor(activity, textColorResId))
        snackbar.show()
    }

    /**
     * Returned already shown and with a long duration, so the caller can dismiss or change it.
     */
    @JvmStatic
    fun createSnackbar(activity: Activity, container: View?, @StringRes messageResId: Int): Snackbar =
        Snackbar.make(anchor(activity, container), messageResId, Snackbar.LENGTH_LONG).also { it.show() }

    @JvmStatic
    @JvmOverloads
    fun showSnackbarWithAction(
        activity: Activity,
        container: View?,
        @StringRes messageResId: Int,
        @StringRes actionResId: Int,
        duration: Int = Snackbar.LENGTH_LONG,
        action: () -> Unit
    ) {
        Snackbar.make(anchor(activity, container), messageResId, duration).setAction(actionResId) { action() }.show()
    }

    /**
     * Falls back from the given container to the activity's content view, then to the window's
     * decor view.
     */
    private fun anchor(activity: Activity, container: View?): View =
        container ?: activity.findViewById<View>(android.R.id.content) ?: activity.window.decorView
}
