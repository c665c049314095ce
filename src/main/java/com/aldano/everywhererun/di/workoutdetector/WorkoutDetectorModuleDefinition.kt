/*
 * Registers the workout detector feature with Koin as a factory-kind view model and two singles:
 * the workout source the view model reads and the preferences-backed detector.
 */
package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedViewModel
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository.WorkoutSource
import com.aldano.everywhererun.result.Payload
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

internal object WorkoutDetectorModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        // The view model's factory resolves WorkoutSource only when it is created, so the
        // registration order here does not matter.
        module.viewModel<WorkoutNotFinalizedViewModel<Payload>>(definition = WorkoutDetectorProviderFactory)

        module.single<WorkoutSource<Payload>>(definition = WorkoutTracksSourceFactory)

        module.single<WorkoutNotFinalizedDetector>(definition = SharedPreferencesDetectorFactory)
    }
}
