/*
 * Holds the workout detector definitions as one Koin module, and each getter call returns that
 * same instance.
 */
package com.aldano.everywhererun.di.workoutdetector

import org.koin.core.module.Module
import org.koin.dsl.module

private val workoutDetectorModule: Module = module(false, false, WorkoutDetectorModuleDefinition)

val getWorkoutDetectorModule: Module get() = workoutDetectorModule
