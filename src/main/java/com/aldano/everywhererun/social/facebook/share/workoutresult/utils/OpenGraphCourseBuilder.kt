/*
 * Builds a Facebook Open Graph share of a finished workout. A fitness.course object gets a title,
 * an image, a text summary and distance, duration and speed fields, is wrapped in a fitness.runs
 * action, and then goes into share content with a hashtag and a preview property. The private
 * setters each write their keys into the same object builder before buildFitnessCourseGraphObj
 * builds it. Distance follows the unit stored in Settings, while duration and speed are always
 * sent in seconds and metres per second.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.utils

import android.content.Context
import android.net.Uri
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareOpenGraphAction
import com.facebook.share.model.ShareOpenGraphContent
import com.facebook.share.model.ShareOpenGraphObject
import com.aldano.everywhererun.R
import com.aldano.everywhererun.UnitFormatter
import com.aldano.everywhererun.settings.Settings
import com.aldano.everywhererun.social.facebook.share.workoutresult.domainmodel.ShareWorkoutResultDomain
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class OpenGraphCourseBuilder(val context: Context) {

  fun buildFitnessCourseGraphObj(shareResultDomain: ShareWorkoutResultDomain): ShareOpenGraphContent {
    val objectBuilder = ShareOpenGraphObject.Builder()
    objectBuilder.putString("og:type", "fitness.course")
    objectBuilder.putString("og:title", context.getString(R.string.fb_post_title))
    setDescription(objectBuilder, shareResultDomain)
    objectBuilder.putString("og:image", context.getString(R.string.facebook_post_image))
    setDistanceFields(objectBuilder, shareResultDomain.distanceAsMeters)
    setDurationFields(objectBuilder, shareResultDomain.durationAsSeconds)
    setSpeedFields(objectBuilder, shareResultDomain.distanceAsMeters, shareResultDomain.durationAsSeconds)
    // All keys must be written before this point, because the action holds the built object and
    // not the builder.
    val destination = objectBuilder.build()
    val actionBuilder = ShareOpenGraphAction.Builder()
    actionBuilder.setActionType("fitness.runs")
    actionBuilder.putObject("fitness:course", destination)
    val action = actionBuilder.build()
    val contentBuilder = ShareOpenGraphContent.Builder()
    // Must match the key passed to putObject above, so the preview is taken from the course
    // object.
    contentBuilder.setPreviewPropertyName("fitness:course")
    contentBuilder.setContentUrl(Uri.parse("https://m.sharelink.example/course"))
    contentBuilder.setShareHashtag(ShareHashtag.Builder().setHashtag(context.getString(R.string.running_hash_tag)).build())
    contentBuilder.setAction(action)
      return contentBuilder.build()
  }

  /**
   * Joins label and value pairs with ": " and separates the pairs with " | ". Speed or pace is
   * chosen by the speed unit setting, and duration is converted from seconds to milliseconds for
   * formatHms. In km, 5234 m gives 5.234, which is rounded to 5.23.
   */
  private fun setDescription(objectBuilder: ShareOpenGraphObject.Builder, shareResultDomain: ShareWorkoutResultDomain) {
    // Distance here follows the Settings unit used in setDistanceFields (miles or kilometres), while
    // the unit label comes from UnitFormatter.
    val description = context.getString(R.string.distance) + LABEL_VALUE_SEPARATOR +
        computeDistance(if (Settings.getDistanceUnit(context) == "MILES")
          app.units.UnitFormatter.metersToMiles(shareResultDomain.distanceAsMeters)
        else shareResultDomain.distanceAsMeters / 1000) +
        UnitFormatter.getDistanceUnit(context) + STATS_SEPARATOR +
        (if (Settings.getSpeedUnit(context) == "SPEED")
          context.getString(R.string.speed) + LABEL_VALUE_SEPARATOR
        else context.getString(R.string.pace) + LABEL_VALUE_SEPARATOR) +
        UnitFormatter.formatPace(shareResultDomain.avgSpeedAsKmH, Settings.getSpeedUnit(context), "0.00", null, context) +
        UnitFormatter.getPaceOrSpeedSuffix(context) + STATS_SEPARATOR +
        context.getString(R.string.duration) + LABEL_VALUE_SEPARATOR +
        app.units.UnitFormatter.formatHms(shareResultDomain.durationAsSeconds * 1000L) + STATS_SEPARATOR +
        context.getString(R.string.calories) + LABEL_VALUE_SEPARATOR +
        shareResultDomain.calories
     objectBuilder.putString("og:description", description)
   }

  private fun setDistanceFields(objectBuilder: ShareOpenGraphObject.Builder,
                                distanceAsMeters: Double) {
    val distanceUnit = Settings.getDistanceUnit(context)
    // Only KM and MILES are accepted; any other stored value throws IllegalArgumentException and
    // aborts the whole share build. Zero or negative distances are sent as 0.0.
    when (distanceUnit)
    {
      "KM" -> {
        objectBuilder.putDouble("fitness:distance:value",
          computeDistance(if(distanceAsMeters > 0) distanceAsMeters / 1000 else 0.0))
        objectBuilder.putString("fitness:distance:units", "km")
      }
      "MILES" -> {
        objectBuilder.putDouble("fitness:distance:value",
          computeDistance(if(distanceAsMeters > 0) app.units.UnitFormatter.metersToMiles(distanceAsMeters) else 0.0))
        objectBuilder.putString("fitness:distance:units", "mi")
      }
      else -> throw IllegalArgumentException("Distance unit $distanceUnit not recognized")
    }
  }

  private fun computeDistance(distance: Double)
      = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
    .format(distance).toDouble()

  private fun setDurationFields(objectBuilder: ShareOpenGraphObject.Builder,
                                durationAsSeconds: Long) {
    objectBuilder.putDouble("fitness:duration:value", durationAsSeconds.toDouble())
    objectBuilder.putString("fitness:duration:units", "s")
  }

  private fun setSpeedFields(objectBuilder: ShareOpenGraphObject.Builder,
                             distanceAsMeters: Double,
                             durationAsSeconds: Long) {
    // For example, 5000 m over 1500 s gives about 3.33 m/s; a non-positive distance or duration
    // gives 0.0, so no infinite or NaN speed is sent.
    val speedMPerS = if(distanceAsMeters > 0 && durationAsSeconds > 0) {
      distanceAsMeters / durationAsSeconds.toDouble()
    } else {
      0.0
    }
    objectBuilder.putDouble("fitness:speed:value", speedMPerS)
    objectBuilder.putString("fitness:speed:units", "m/s")
  }
}

/**
 * Used only by setDescription to build the summary text.
 */
private const val LABEL_VALUE_SEPARATOR = ": "

private const val STATS_SEPARATOR = " | "
