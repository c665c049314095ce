/*
 * Builds the text of a workout result post from a stored WorkoutItem and the user's unit settings.
 * Labels, the title and the image URL come from string resources, and values are formatted by
 * UnitFormatter. The description joins four label-value pairs with " | ".
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.repository

import android.content.Context
import com.aldano.everywhererun.R
import com.aldano.everywhererun.UnitFormatter
import com.aldano.everywhererun.db.WorkoutItem
import com.aldano.everywhererun.settings.Settings

private const val LABEL_VALUE_SEPARATOR = ": "

private const val WHITESPACE = " "

private const val STATS_SEPARATOR = " | "

class ResultPostContentBuilder {

    /**
     * Chooses the speed label only when the stored unit setting equals "SPEED"; any other value,
     * including an unexpected one, yields the pace label.
     */
    private fun getSpeedLabel(context: Context): String {
        val prefsSpeedUnit = Settings.getSpeedUnit(context)

        return if (prefsSpeedUnit == "SPEED") {
            context.getString(R.string.speed)
        } else {
            context.getString(R.string.pace)
        }
    }

    fun getPostData(workoutItem: WorkoutItem, context: Context): PostData {

        val strDistanceLabel = context.getString(R.string.distance)
        val strDistanceValue = UnitFormatter.formatDistance(workoutItem.distance, context)
        val strDistanceUnit = UnitFormatter.getDistanceUnit(context)
        val strSpeedLavel = getSpeedLabel(context)
        // The same unit setting that chose the label is passed to the formatter here.
        val strSpeedValue = UnitFormatter.formatPace(workoutItem.avgSpeed, Settings.getSpeedUnit(context), "0.00", null, context)
        val strSpeedUnit = UnitFormatter.getPaceOrSpeedSuffix(context)

        val strDurationLabel = context.getString(R.string.duration)
        // duration is stored in seconds, the formatter expects milliseconds
        val strDurationUnit = app.units.UnitFormatter.formatHms(workoutItem.duration * 1000L)

        val strCaloriesLabel = context.getString(R.string.calories)
        // Calories go into the text as the raw integer, with no formatting or unit.
        val strCaloriesValue = workoutItem.calories


        // The title is a resource format string that takes the distance value and unit as its two
        // arguments.
        val strTitle = context.getString(R.string.fb_workout_result_post_title, strDistanceValue, strDistanceUnit)

        // Produces text shaped like "<distance label>: <value> <unit> | <speed label>: <value>
        // <unit> | <duration label>: <formatted duration> | <calories label>: <n>"; no unit is
        // appended after the duration.
        val strDescription = "$strDistanceLabel$LABEL_VALUE_SEPARATOR$strDistanceValue$WHITESPACE$strDistanceUnit$STATS_SEPARATOR" +
                "$strSpeedLavel$LABEL_VALUE_SEPARATOR$strSpeedValue$WHITESPACE$strSpeedUnit$STATS_SEPARATOR" +
                "$strDurationLabel$LABEL_VALUE_SEPARATOR$strDurationUnit$STATS_SEPARATOR" +
                "$strCaloriesLabel$LABEL_VALUE_SEPARATOR$strCaloriesValue"

        val strImageUrl = context.getString(R.string.facebook_post_image)

        return PostData(strTitle, strDescription, strImageUrl)
    }
}
