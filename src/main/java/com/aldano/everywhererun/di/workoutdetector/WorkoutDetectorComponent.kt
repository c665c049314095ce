/*
 * Lets code outside Koin definitions reach the workout detector.
 */
package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Resolves its detector lazily from Koin's root scope.
 */
class WorkoutDetectorComponent : KoinComponent {

    val detector: WorkoutNotFinalizedDetector
        get() = detectorLazy.value

    private val detectorLazy: Lazy<WorkoutNotFinalizedDetector>

    init {
        // This only creates the Lazy, and the lookup runs on the first read of detector, so Koin
        // must be started with the detector module loaded by then.
        detectorLazy = inject<WorkoutNotFinalizedDetector>()
    }
}
