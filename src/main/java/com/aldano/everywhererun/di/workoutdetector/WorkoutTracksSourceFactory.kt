package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.db.ITracksDbAdapter
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutNotFinalizedRepositoryImpl
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.Payload

/**
 * Wraps the tracks database adapter from the scope; resolution fails unless an ITracksDbAdapter
 * binding exists.
 */
internal object WorkoutTracksSourceFactory : (m.a.c.l.a, m.a.c.i.a) -> WorkoutSource<Payload> {
    override fun invoke(
        scope: m.a.c.l.a,
        parameters: m.a.c.i.a
    ): WorkoutSource<Payload> {
        return WorkoutNotFinalizedRepositoryImpl(
            scope.a<ITracksDbAdapter>(ITracksDbAdapter::class, null, null)
        )
    }
}
