/*
 * Constants for sharing a workout result: a file-private extra key and an invalid-id marker of -1,
 * plus a public action string.
 */
@file:JvmName("ShareWorkoutResultActivityKt")

package com.aldano.everywhererun.social.facebook.share.workoutresult

private const val WORKOUT_ITEM_ID_TO_SHARE = "com.aldano.everywhererun.social.facebook.sharing.workoutresult.WORKOUT_ITEM_ID_TO_SHARE"

const val ACTION_RETURN_TO_MAIN_ACTIVITY = "com.aldano.everywhererun.social.facebook.sharing.workoutresult.ACTION_RETURN_TO_MAIN_ACTIVITY"

private const val INVALID_WORKOUT_ITEM_ID: Long = -1L
