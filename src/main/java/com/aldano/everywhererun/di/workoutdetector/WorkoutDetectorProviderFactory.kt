/*
 * Builds the workout-not-finalized view model for its definition and injects the single
 * WorkoutSource.
 */
package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedViewModel
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.Payload
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters

internal object WorkoutDetectorProviderFactory : (Scope, DefinitionParameters) -> WorkoutNotFinalizedViewModel<Payload> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): WorkoutNotFinalizedViewModel<Payload> {
        // Resolution parameters are unused, and every call yields a new view model while all of
        // them share one source instance.
        return WorkoutNotFinalizedViewModel(
            scope.get<WorkoutSource<Payload>>()
        )
    }
}
