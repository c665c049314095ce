/*
 * Immutable snapshot of one workout's name, distance, duration, average speed, calories and
 * creation time, marked as a Payload so repository results can carry it.
 */
package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.domain

import com.aldano.everywhererun.result.Payload
import java.util.Date

data class WorkoutItemNotFinalizedDomain(val id:Long,
                                         val name:String,
                                         val distanceAsMeters:Double,
                                         val durationAsSeconds:Long,
                                         val avgSpeedAsKmH:Double,
                                         val calories:Int,
                                         val creationDateTime:Date) : Payload
