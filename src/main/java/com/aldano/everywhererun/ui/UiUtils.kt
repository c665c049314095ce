package com.aldano.everywhererun.ui

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Makes and shows a short snackbar on the given view. */
fun createSnackbar(view: View, @StringRes messageResId: Int, duration: Int = Snackbar.LENGTH_SHORT): Snackbar =
    Snackbar.make(view, messageResId, duration).also { it.show() }

/**
 * Same as createSnackbar, without handing back the snackbar.
 */
fun showSnackbar(view: View, @StringRes messageResId: Int, duration: Int = Snackbar.LENGTH_SHORT) {
    createSnackbar(view, messageResId, duration)
}

/** A snackbar whose action button runs [action]. */
fun showSnackbarWithAction(
    view: View,
    @StringRes messageResId: Int,
    @StringRes actionResId: Int,
    duration: Int = Snackbar.LENGTH_LONG,
    action: () -> Unit
) {
    // The snackbar dismisses itself when its action button is pressed.
    Snackbar.make(view, messageResId, duration).setAction(actionResId) { action() }.show()
}

/** A moment as a local date and time. */
fun formatTimestamp(timeMillis: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(timeMillis))

/** A duration in milliseconds as hours, minutes and seconds (read in UTC, so no zone shifts it). */
fun formatUtcTimestamp(durationMillis: Long): String =
    SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(durationMillis))
