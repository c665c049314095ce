package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedViewModel
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.Payload

/**
 * Builds the view model from the WorkoutSource in the same scope; the parameters are unused.
 */
internal object WorkoutDetectorProviderFactory : (m.a.c.l.a, m.a.c.i.a) -> WorkoutNotFinalizedViewModel<Payload> {
    override fun invoke(
        scope: m.a.c.l.a,
        parameters: m.a.c.i.a
    ): WorkoutNotFinalizedViewModel<Payload> {
        return WorkoutNotFinalizedViewModel(
            scope.a<WorkoutSource<Payload>>(WorkoutSource::class, null, null)
        )
    }
}
