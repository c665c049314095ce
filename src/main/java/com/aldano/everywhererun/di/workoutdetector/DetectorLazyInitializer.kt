package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector

/**
 * Lazy initializer that defers resolution until first read, using the qualifier and parameter
 * supplier it was given.
 */
class DetectorLazyInitializer(private val scope : m.a.c.l.a
                               , private val paramsQualifier  : m.a.c.j.a?
                               , private val params : (() -> m.a.c.i.a)?) : () -> WorkoutNotFinalizedDetector {

    override fun invoke(): WorkoutNotFinalizedDetector {
        return scope.a<WorkoutNotFinalizedDetector>(WorkoutNotFinalizedDetector::class, paramsQualifier, params)
    }
}
