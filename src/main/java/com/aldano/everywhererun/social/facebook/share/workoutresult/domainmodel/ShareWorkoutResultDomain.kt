/*
 * Workout figures for a shared post, usable as a Payload. The start coordinate and Open Graph URL
 * are nullable vars, filled in after construction.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.domainmodel

import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.social.facebook.share.domain.OpenGraphURLDomain

data class ShareWorkoutResultDomain(
        val distanceAsMeters: Double,
        val durationAsSeconds: Long,
        val avgSpeedAsKmH: Double,
        val calories: Int,
        var startCoordinate: Pair<Double, Double>?,
        var ogUrl: OpenGraphURLDomain?
) : Payload
