/*
 * Suspending contract, also extending Container, that loads a workout's share payload of type D by
 * its id.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.repository

import com.aldano.everywhererun.result.Container
import com.aldano.everywhererun.result.Payload

interface ShareWorkoutResultRepository<D : Payload> : Container<D> {

    suspend fun getWorkoutPostData(workoutItemId: Long): D
}
