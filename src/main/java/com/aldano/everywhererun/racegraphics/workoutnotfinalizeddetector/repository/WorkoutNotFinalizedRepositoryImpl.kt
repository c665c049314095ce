/*
 * Repository on Dispatchers.IO that returns either an empty payload after a logical removal call,
 * or a workout read from the tracks database and copied into the domain type. Both methods open
 * the adapter before touching it.
 */
package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository

import com.aldano.everywhererun.db.ITracksDbAdapter
import com.aldano.everywhererun.db.WorkoutItem
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.domain.WorkoutItemNotFinalizedDomain
import com.aldano.everywhererun.result.EmptyPayload
import com.aldano.everywhererun.result.Payload
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WorkoutNotFinalizedRepositoryImpl(private val tracksDbAdapter: ITracksDbAdapter) : WorkoutSource<Payload> {
    /**
     * Despite its name, this only calls removeWorkoutResultsLogically with false for the id and
     * returns the shared empty payload instance.
     */
    override suspend fun loadWorkoutSummary(workoutId: Long):EmptyPayload {
        return withContext(Dispatchers.IO) {
            tracksDbAdapter.open()
            tracksDbAdapter.removeWorkoutResultsLogically(workoutId, false)
            return@withContext EmptyPayload.INSTANCE
        }
    }

    override suspend fun loadCachedWorkoutSummary(workoutId:Long) : WorkoutItemNotFinalizedDomain {
        return withContext(Dispatchers.IO) {
            tracksDbAdapter.open()
            val workoutItem = tracksDbAdapter.getWorkoutItem(workoutId)
            return@withContext workoutItem.mapToUi()
        }
    }

    /**
     * Arguments are positional, so their order must follow the domain constructor: id, name,
     * distance, duration, speed, calories, date.
     */
    private fun WorkoutItem.mapToUi() : WorkoutItemNotFinalizedDomain {
        return WorkoutItemNotFinalizedDomain(this.id,this.name,this.distance,this.duration,this.avgSpeed,this.calories,this.creationDate)
    }
}
