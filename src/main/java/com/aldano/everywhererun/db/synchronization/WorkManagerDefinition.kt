/*
 * Schedules the periodic synchronisation job under one unique WorkManager name. The two public
 * functions differ only in whether an existing job is kept or replaced, and both build their
 * request through getPeriodicSyncWorkRequest.
 */
@file:JvmName("WorkManagerDefinition")

package com.aldano.everywhererun.db.synchronization

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * Both enqueue functions share this name, so at most one periodic sync chain exists under it.
 */
private const val UNIQUE_SYNC_WORK_NAME = "workout_plan_and_results_synchronization"

//    passing ExistingPeriodicWorkPolicy.KEEP keeps an already enqueued synchronisation work
fun enqueueSyncWorkWithKeepPolicy(networkType: NetworkType, context: Context): EnqueueResult {
    val periodicSyncWorkRequest = getPeriodicSyncWorkRequest(networkType)
    val operation = WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(UNIQUE_SYNC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, periodicSyncWorkRequest)
    // This is the id of the freshly built request. Under KEEP, when the work already exists, this
    // request is dropped and the id does not match the running one.
    val requestUUID = periodicSyncWorkRequest.id
    return EnqueueResult(operation, requestUUID)
}

//    passing ExistingPeriodicWorkPolicy.REPLACE replaces an already enqueued synchronisation work with this one
fun enqueueSyncWorkWithReplacePolicy(networkType: NetworkType, context: Context): EnqueueResult {
    val periodicSyncWorkRequest = getPeriodicSyncWorkRequest(networkType)
    val operation = WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(UNIQUE_SYNC_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodicSyncWorkRequest)
    val requestUUID = periodicSyncWorkRequest.id
    return EnqueueResult(operation, requestUUID)
}

/**
 * The first run comes no sooner than two hours after enqueueing, then once per three-hour period
 * while the constraints hold.
 */
private fun getPeriodicSyncWorkRequest(networkType: NetworkType): PeriodicWorkRequest {
    // The network type comes from the caller, and runs also wait while the battery is low.
    val constraints = Constraints.Builder()
            .setRequiredNetworkType(networkType)
            .setRequiresBatteryNotLow(true)
            .build()

    // runs every 3 hours
    return PeriodicWorkRequest.Builder(WorkManagerSyncWorker::class.java, 3, TimeUnit.HOURS)
            .setInitialDelay(2, TimeUnit.HOURS)
            .setConstraints(constraints)
            .build()
}
