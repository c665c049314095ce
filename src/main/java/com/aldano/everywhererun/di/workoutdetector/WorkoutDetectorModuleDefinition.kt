package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedViewModel
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.Payload
import m.a.c.e.b
import m.a.c.e.d_2
import m.a.c.e.e_2

/**
 * Registers the view model per lookup, while the source and detector are shared singles.
 */
internal object WorkoutDetectorModuleDefinition : (m.a.c.h.a) -> Unit {
    override fun invoke(module: m.a.c.h.a) {
        val viewModelDefinition = b<WorkoutNotFinalizedViewModel<Payload>>(null, null, WorkoutNotFinalizedViewModel::class)
        viewModelDefinition.a(WorkoutDetectorProviderFactory)
        // Factory kind: a fresh view model on each resolution, each wrapping the shared
        // WorkoutSource.
        viewModelDefinition.a(d_2.Factory)
        module.a(viewModelDefinition, e_2(false, false))
        m.a.b.a.c.a.a(viewModelDefinition)

        val sourceDefinition = b<WorkoutSource<Payload>>(null, null, WorkoutSource::class)
        sourceDefinition.a(WorkoutTracksSourceFactory)
        // Single kind: one tracks source is kept and reused by every view model.
        sourceDefinition.a(d_2.Single)
        module.a(sourceDefinition, e_2(false, false))

        val detectorDefinition = b<WorkoutNotFinalizedDetector>(null, null, WorkoutNotFinalizedDetector::class)
        detectorDefinition.a(SharedPreferencesDetectorFactory)
        // Single kind: one detector, and so one lock, is shared by every caller of this scope.
        detectorDefinition.a(d_2.Single)
        module.a(detectorDefinition, e_2(false, false))
    }
}
