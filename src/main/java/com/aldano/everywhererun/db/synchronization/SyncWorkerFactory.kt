/*
 * Creates WorkManager workers and injects the track database adapter, the application and the JSON
 * mapper, which the sync worker's constructor needs in addition to context and parameters.
 */
package com.aldano.everywhererun.db.synchronization

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.WorkerFactory

import com.fasterxml.jackson.databind.ObjectMapper
import com.aldano.everywhererun.MainApplication
import com.aldano.everywhererun.db.ITracksDbAdapter

open class SyncWorkerFactory(
        private val tracksDbAdapter: ITracksDbAdapter,
        private val mainApplication: MainApplication,
        private val objectMapper: ObjectMapper) : WorkerFactory() {
    /**
     * The workerClassName is ignored, so every requested class name yields a new
     * WorkManagerSyncWorker.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? {
        return WorkManagerSyncWorker(tracksDbAdapter, mainApplication, objectMapper, appContext, workerParameters)
    }
}
