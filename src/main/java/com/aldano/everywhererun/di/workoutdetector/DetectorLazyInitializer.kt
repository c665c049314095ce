/*
 * Wraps a deferred lookup of the workout detector in a given Koin scope as a no-argument function.
 */
package com.aldano.everywhererun.di.workoutdetector

import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class DetectorLazyInitializer(private val scope : Scope
                               , private val paramsQualifier  : Qualifier?
                               , private val params : (() -> DefinitionParameters)?) : () -> WorkoutNotFinalizedDetector {

    override fun invoke(): WorkoutNotFinalizedDetector {
        // Each call repeats the lookup, and with both nulls it reaches the unqualified single
        // definition, so repeated calls yield one detector.
        return scope.get<WorkoutNotFinalizedDetector>(WorkoutNotFinalizedDetector::class, paramsQualifier, params)
    }
}
