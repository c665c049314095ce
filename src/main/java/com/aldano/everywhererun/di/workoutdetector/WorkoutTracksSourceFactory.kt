/*
 * Builds the single WorkoutSource as a WorkoutNotFinalizedRepositoryImpl over the tracks database
 * adapter.
 */
package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.db.ITracksDbAdapter
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutNotFinalizedRepositoryImpl
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.Payload
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

internal object WorkoutTracksSourceFactory : (Scope, DefinitionParameters) -> WorkoutSource<Payload> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): WorkoutSource<Payload> {
        // The adapter is looked up without a qualifier, so a plain ITracksDbAdapter definition
        // must exist in a loaded module, and since this is a single, the adapter is fetched only
        // once.
        return WorkoutNotFinalizedRepositoryImpl(
            scope.get<ITracksDbAdapter>(ITracksDbAdapter::class, null, null)
        )
    }
}
