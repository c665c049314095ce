package com.aldano.everywhererun.di.workoutdetector

import android.content.SharedPreferences
import com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.WorkoutNotFinalizedDetector
import java.util.concurrent.locks.ReentrantLock

internal object SharedPreferencesDetectorFactory : (m.a.c.l.a, m.a.c.i.a) -> WorkoutNotFinalizedDetector {
    override fun invoke(
        scope: m.a.c.l.a,
        parameters: m.a.c.i.a
    ): WorkoutNotFinalizedDetector {
        // Uses the preferences bound under the "DEFAULT_SHARED_PREFERENCES" qualifier, not an
        // unqualified binding; the new lock stays shared because the detector is a single.
        return WorkoutNotFinalizedDetector(
            scope.a<SharedPreferences>(SharedPreferences::class, m.a.c.j.b.a("DEFAULT_SHARED_PREFERENCES"), null)
            , ReentrantLock()
        )
    }
}
