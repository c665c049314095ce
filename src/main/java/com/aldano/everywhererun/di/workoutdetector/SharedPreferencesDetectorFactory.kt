/*
 * Builds the workout detector for its single definition from the named shared preferences and a
 * fresh lock.
 */
package com.aldano.everywhererun.di.workoutdetector

import android.content.SharedPreferences
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import java.util.concurrent.locks.ReentrantLock
import org.koin.core.scope.Scope
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named

internal object SharedPreferencesDetectorFactory : (Scope, DefinitionParameters) -> WorkoutNotFinalizedDetector {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): WorkoutNotFinalizedDetector {
        // The qualifier string must match the one on the registered SharedPreferences definition
        // or resolution fails, and because the detector is a single, its lock is created once and
        // shared by every holder.
        return WorkoutNotFinalizedDetector(
            scope.get<SharedPreferences>(SharedPreferences::class, named("DEFAULT_SHARED_PREFERENCES"), null)
            , ReentrantLock()
        )
    }
}
