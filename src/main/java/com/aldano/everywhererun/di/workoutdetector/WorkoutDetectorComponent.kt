package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import org.koin.core.component.KoinComponent

/**
 * Resolves its detector lazily from the scope obtained at construction.
 */
class WorkoutDetectorComponent : KoinComponent {

    val detector: WorkoutNotFinalizedDetector
        get() = detectorLazy.value

    private val detectorLazy: Lazy<WorkoutNotFinalizedDetector>

    init {
        val scope = getKoin().scopeRegistry.rootScope

        // Passing no qualifier and no parameters means the unqualified WorkoutNotFinalizedDetector
        // binding is used on first access.
        detectorLazy = lazy(DetectorLazyInitializer(scope, null, null))
    }
}
