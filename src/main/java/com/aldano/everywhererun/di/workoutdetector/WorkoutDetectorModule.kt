package com.aldano.everywhererun.di.workoutdetector

/**
 * Built once at file load; the getter below returns this same instance.
 */
private val workoutDetectorModule: m.a.c.h.a = m.a.d.a.a(false, false, WorkoutDetectorModuleDefinition)

val getWorkoutDetectorModule: m.a.c.h.a get() = workoutDetectorModule
