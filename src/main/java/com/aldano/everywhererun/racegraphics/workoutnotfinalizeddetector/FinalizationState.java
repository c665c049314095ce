package com.aldano.everywhererun.racegraphics.workoutnotfinalizeddetector;

/**
 * Enum for the workout finalization state.
 */
enum FinalizationState {
	FINALIZED,
	NOT_FINALIZED
}
