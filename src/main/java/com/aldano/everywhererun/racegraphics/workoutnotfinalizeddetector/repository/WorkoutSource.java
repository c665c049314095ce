/*
 * Declares two Kotlin suspend-style loaders of a workout summary for a start date: each takes a
 * Continuation and returns Object, either the result or the coroutine suspension marker.
 */
package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector.repository;

import com.aldano.everywhererun.result.Container;
import com.aldano.everywhererun.result.Payload;

import kotlin.coroutines.Continuation;

public interface WorkoutSource<D extends Payload> extends Container<D> {

	Object loadCachedWorkoutSummary(long startDate, Continuation<? super D> continuation);

	Object loadWorkoutSummary(long startDate, Continuation<? super D> continuation);
}
