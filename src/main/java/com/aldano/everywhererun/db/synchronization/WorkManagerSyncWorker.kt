/*
 * Runs one synchronisation pass each time WorkManager fires the periodic job, handing the work to
 * a fresh WorkManagerSyncLogic built from the injected dependencies and this worker.
 */
package com.aldano.everywhererun.db.synchronization

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.fasterxml.jackson.databind.ObjectMapper
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.db.ITracksDbAdapter

open class WorkManagerSyncWorker(private val tracksDbAdapter: ITracksDbAdapter,
                            private val mainApplication: MainApplication,
                            private val objectMapper: ObjectMapper,
                            appContext: Context,
                            workerParameters: WorkerParameters)
    : Worker(appContext, workerParameters) {

    override fun doWork(): Result {
        // A new logic object is built for each run and receives this worker.
        val databaseSynchronizer = WorkManagerSyncLogic(this, tracksDbAdapter, mainApplication, objectMapper)
        databaseSynchronizer.syncData()
        logExecutionToFileInDebugMode()
        // Success is reported once syncData returns, and an exception thrown from it leaves doWork
        // instead.
        return Result.success()
    }

    private fun logExecutionToFileInDebugMode() {}
}
