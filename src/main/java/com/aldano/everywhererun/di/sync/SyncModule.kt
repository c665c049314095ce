/*
 * Koin binding that exposes SyncWorkerFactory under the WorkerFactory type.
 */
package com.aldano.everywhererun.di.sync

import com.aldano.everywhererun.db.synchronization.SyncWorkerFactory
import org.koin.dsl.module

import androidx.work.WorkerFactory

val syncModule = module {
    // The three get() calls resolve ITracksDbAdapter, MainApplication and ObjectMapper, which
    // other modules must provide.
    factory<WorkerFactory> { SyncWorkerFactory(get(), get(), get()) }
}
